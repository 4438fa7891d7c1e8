// The build's Android step, run by Maven (exec-maven-plugin) with `java build/AndroidBuild.java`:
// unpacks the AAR libraries onto the class paths, compiles the app's res/ with the libraries' res/
// through Debian's aapt into R.java and a resource APK, writes each library's R class with the
// app's ids, and the test_config.properties that Robolectric reads.
// Arguments: project folder, build folder, aapt command, framework-res.apk.

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidBuild {

    /**
     * The app's own package. Libraries that declare it get no R class written (see main), and
     * Robolectric is given it as the package in which to look up resources.
     */
    static final String APP_PACKAGE = "com.ixvofen.upsave";
    /**
     * Namespace URI used to spot android:lStar attributes in library drawables and colors.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Matches resource folder names whose first qualifier is a language, such as "values-de",
     * "values-pt-rBR", "values-de-v21" or "values-b+sr+Latn". It does not match "values-v21",
     * "values-night" or "drawable-hdpi", because a two-letter code must be followed by "-r", "-"
     * or the end of the name. unpack drops the matching folders.
     */
    static final Pattern LOCALE_DIR = Pattern.compile("^[a-z]+-([a-z]{2}(-r[A-Z]{2})?|b\\+[^-]*)(-.*)?$");

    /**
     * Absolute paths that main sets before anything else runs; readList, unpack and the config
     * path all resolve against build.
     */
    static Path project, build;
    /**
     * Attr names already defined by libraries handled earlier in this run. collectAttrs fills the
     * set and fixValues reads it. The order of the AAR list therefore decides which library keeps
     * a definition and which has its copy stripped. The set starts empty in every JVM, so cached
     * libraries refill it too.
     */
    static final Set<String> definedAttrs = new HashSet<>();

    public static void main(String[] args) throws Exception {
        project = Paths.get(args[0]).toAbsolutePath();
        build = Paths.get(args[1]).toAbsolutePath();
        // Argument order is fixed: project folder, build folder, aapt command, framework APK.
        String aapt = args[2], framework = args[3];

        List<Path> aars = readList(build.resolve("aars.txt"));
        List<Path> testAars = readList(build.resolve("test-aars.txt"));
        // A library listed for both main and test is removed from the test list, so it is unpacked
        // only once, into classes/.
        testAars.removeAll(aars);

        List<Path> libs = new ArrayList<>();
        for (Path aar : aars) {
            libs.add(unpack(aar, build.resolve("classes")));
        }
        // Test-only AARs get their jars unpacked into test-classes/. Their res/ is not passed to
        // aapt, because only the main libraries are in libs.
        for (Path aar : testAars) {
            unpack(aar, build.resolve("test-classes"));
        }

        // One aapt run over the app's res/ and every library's res/ (the app's first: it wins).
        Path gen = build.resolve("generated-sources/r");
        // aapt writes R.java under -J but needs the folder to exist. writeLibraryR puts the
        // libraries' R classes in the same tree.
        Files.createDirectories(gen);
        // -m makes aapt create package folders for R.java. --auto-add-overlay lets a later -S
        // folder add resources that are not in the earlier ones. --output-text-symbols writes
        // build/R.txt, which readSymbols reads below. -F names the resource APK that the test
        // config points at.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "--max-res-version", "29", "-J", gen.toString(),
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", framework, "-F", build.resolve("resources.ap_").toString(),
                "--output-text-symbols", build.toString()));
        // -A is passed only when an assets folder exists.
        if (Files.isDirectory(project.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", project.resolve("src/main/assets").toString()));
        }
        cmd.addAll(List.of("-S", project.resolve("src/main/res").toString()));
        // Libraries without a res/ folder add no -S argument.
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) {
                cmd.addAll(List.of("-S", lib.resolve("res").toString()));
            }
        }
        // inheritIO sends aapt's messages to the build log. A non-zero exit stops the step with
        // exit code 1 before any library R class or config is written.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            System.err.println("aapt failed");
            System.exit(1);
        }

        // Each library's R class, with the app's ids.
        Map<String, String> ids = readSymbols(build.resolve("R.txt"));
        // Sorted by package. Several AARs that share a package are merged into one TreeSet, which
        // drops identical R.txt lines and sorts the rest.
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Path lib : libs) {
            Path rtxt = lib.resolve("R.txt");
            // The "package" file is written by unpack. It is empty when the AAR manifest had no
            // package attribute.
            String pkg = lib.resolve("package").toFile().exists() ? Files.readString(lib.resolve("package")) : "";
            // Libraries are skipped when they have no package, share the app's package (aapt
            // already wrote that R), or have no R.txt.
            if (pkg.isEmpty() || pkg.equals(APP_PACKAGE) || !Files.exists(rtxt)) continue;
            byPackage.computeIfAbsent(pkg, k -> new TreeSet<>()).addAll(Files.readAllLines(rtxt));
        }
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            writeLibraryR(gen, e.getKey(), e.getValue(), ids);
        }

        // Under test-classes, so the file is on the test class path. The manifest and resource APK
        // are the same ones aapt used above.
        Path config = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + build.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * The file holds paths joined by the platform path separator (':' on Linux). A missing file
     * gives an empty list, and empty pieces are skipped. The list is a mutable ArrayList because
     * main calls removeAll on it.
     */
    static List<Path> readList(Path file) throws IOException {
        List<Path> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isEmpty()) list.add(Paths.get(s));
        }
        return list;
    }

    /** Unpacks one AAR's jars into classesDir and its res/, R.txt and package into build/aar/NAME. */
    static Path unpack(Path aar, Path classesDir) throws Exception {
        // group-artifact-version: two groups here have an artifact named "library" at 2.4
        String name = aar.getParent().getParent().getParent().getFileName() + "-" + aar.getFileName().toString().replace(".aar", "");
        Path out = build.resolve("aar").resolve(name);
        // The marker is written only after every file has been copied and rewritten, so an
        // interrupted unpack is done again on the next run.
        Path done = out.resolve(".done");
        if (Files.exists(done)) {
            // On a cached run the res/ is already rewritten. Re-reading its attrs keeps
            // definedAttrs, and so the results for later libraries, the same as on a fresh run.
            collectAttrs(out.resolve("res"));
            return out;
        }
        Files.createDirectories(out);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String n = entry.getName();
                if (entry.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    unzipJar(zip.getInputStream(entry), classesDir);
                } else if (n.equals("R.txt")) {
                    Files.copy(zip.getInputStream(entry), out.resolve("R.txt"), StandardCopyOption.REPLACE_EXISTING);
                } else if (n.equals("AndroidManifest.xml")) {
                    String manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    // The package is read with a regex rather than an XML parse, and the first
                    // package="..." in the text wins.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    Files.writeString(out.resolve("package"), m.find() ? m.group(1) : "");
                } else if (n.startsWith("res/")) {
                    // The folder directly under res/, e.g. "values-de" from
                    // "res/values-de/strings.xml". Directory entries were skipped above, so index
                    // 1 always exists.
                    String dir = n.split("/")[1];
                    // Translated folders and any folder whose name contains -v31, -v33 or -v34 are
                    // not copied, so aapt never sees them.
                    if (LOCALE_DIR.matcher(dir).matches() || dir.contains("-v31") || dir.contains("-v33")
                            || dir.contains("-v34")) continue;
                    Path target = out.resolve(n);
                    Files.createDirectories(target.getParent());
                    Files.copy(zip.getInputStream(entry), target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Rewriting happens before the .done marker, so a cached copy is always the rewritten one.
        fixResources(out.resolve("res"));
        Files.writeString(done, "");
        return out;
    }

    static void unzipJar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
            Path target = dir.resolve(e.getName());
            Files.createDirectories(target.getParent());
            Files.copy(zin, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---- aapt 1 cannot read some of today's library resources: rewrite them in the copy ----

    static void fixResources(Path res) throws Exception {
        // An AAR without res/ has nothing to fix, and it adds no attrs to definedAttrs.
        if (!Files.isDirectory(res)) return;
        // First pass: every <macro name="x"> in a values* folder maps "@macro/x" to its trimmed
        // text. Files are sorted, so if two macros share a name the later path wins.
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
        for (Path f : files) {
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Document doc = parse(f);
            for (Element m : elements(doc.getDocumentElement(), "macro")) {
                macros.put("@macro/" + m.getAttribute("name"), m.getTextContent().trim());
            }
        }
        // The queue starts with every XML file. Files split out of aapt:attr are appended, so they
        // are fixed in turn.
        Deque<Path> queue = new ArrayDeque<>(files);
        // One counter for the whole res/ keeps split-file names unique across files, e.g.
        // "ic_x_inline_0", then "ic_x_inline_1".
        int inline = 0;
        while (!queue.isEmpty()) {
            Path f = queue.poll();
            String text = Files.readString(f);
            String dir = f.getParent().getFileName().toString();
            boolean values = dir.startsWith("values");
            // Non-values files with none of the handled markers are left byte-for-byte untouched.
            // Values files are always reparsed and rewritten.
            if (!values && !text.contains("aapt:attr") && !text.contains("@macro/") && !text.contains("lStar")
                    && !(dir.startsWith("layout") && text.contains("\"@id/"))) continue;
            // Macros are inlined as plain text before parsing, so references in attribute values
            // and in text are both replaced.
            for (Map.Entry<String, String> m : macros.entrySet()) text = text.replace(m.getKey(), m.getValue());
            // In layouts every "@id/ reference becomes "@+id/, so the reference itself declares
            // the id.
            if (dir.startsWith("layout")) text = text.replace("\"@id/", "\"@+id/");
            Document doc = parseString(text);
            Element root = doc.getDocumentElement();
            if (values) {
                fixValues(doc, root);
            } else {
                for (Attr a : new ArrayList<>(attributes(doc))) {
                    // android:lStar is moved to the res-auto namespace as app:lStar. If the root
                    // has no xmlns:app, one is added so the new attribute serializes with a bound
                    // prefix.
                    if (a.getNamespaceURI() != null && a.getNamespaceURI().equals(ANDROID_NS)
                            && a.getLocalName().equals("lStar")) {
                        Element owner = a.getOwnerElement();
                        owner.removeAttributeNode(a);
                        owner.setAttributeNS("http://schemas.android.com/apk/res-auto", "app:lStar", a.getValue());
                        if (!root.hasAttribute("xmlns:app")) {
                            root.setAttribute("xmlns:app", "http://schemas.android.com/apk/res-auto");
                        }
                    }
                }
                // <aapt:attr name="android:x"><child/></aapt:attr> becomes a file of its own.
                for (Element attr : descendants(root, "aapt:attr")) {
                    // firstElement throws if an aapt:attr has no element child.
                    Element child = firstElement(attr);
                    // The resource type comes from the child tag. Tags ending in "nimator", plus
                    // <set> and <propertyValuesHolder>, become animator; tags ending in
                    // "Interpolator" become interpolator; anything else, e.g. <vector> or
                    // <gradient>, becomes drawable.
                    String type = child.getTagName().endsWith("nimator") || child.getTagName().equals("set")
                            || child.getTagName().equals("propertyValuesHolder") ? "animator"
                            : child.getTagName().endsWith("Interpolator") ? "interpolator" : "drawable";
                    // The source folder's qualifiers are kept: a file in "drawable-v24" is split
                    // into "animator-v24". An unqualified folder gives "".
                    String qualifier = dir.contains("-") ? dir.substring(dir.indexOf('-')) : "";
                    String fileName = f.getFileName().toString().replace(".xml", "") + "_inline_" + (inline++);
                    // The target is a sibling folder of the source under the same res/.
                    Path target = f.getParent().getParent().resolve(type + qualifier).resolve(fileName + ".xml");
                    Document part = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Element copy = (Element) part.importNode(child, true);
                    part.appendChild(copy);
                    // The split subtree is written as its own file, so the root's xmlns
                    // declarations are copied onto it to keep its prefixes bound.
                    NamedNodeMap rootAttrs = root.getAttributes();
                    for (int i = 0; i < rootAttrs.getLength(); i++) {
                        Attr a = (Attr) rootAttrs.item(i);
                        if (a.getName().startsWith("xmlns:")) copy.setAttribute(a.getName(), a.getValue());
                    }
                    Files.createDirectories(target.getParent());
                    write(part, target);
                    // Queued so that lStar and other rewrites also reach the new file.
                    queue.add(target);
                    Element parent = (Element) attr.getParentNode();
                    // The parent gains the attribute that the aapt:attr named, e.g.
                    // android:drawable="@drawable/ic_x_inline_0", and the inline element is
                    // removed.
                    parent.setAttribute(attr.getAttribute("name"), "@" + type + "/" + fileName);
                    parent.removeChild(attr);
                }
            }
            write(doc, f);
        }
        // Runs after the rewrite, so the attrs this library still defines count against the
        // libraries unpacked after it.
        collectAttrs(res);
    }

    /**
     * Only direct children of <resources> are visited. elements() returns a snapshot list, so
     * removing nodes during the loop is fine.
     */
    static void fixValues(Document doc, Element root) {
        for (Element e : elements(root, null)) {
            switch (e.getTagName()) {
                case "macro":
                    // Macros were already inlined as text, so their declarations are dropped.
                    root.removeChild(e);
                    break;
                case "id":
                    // <id name="x"/> becomes <item type="id" name="x"/>.
                    doc.renameNode(e, null, "item");
                    e.setAttribute("type", "id");
                    break;
                case "dimen":
                    String v = e.getTextContent().trim();
                    // Only unit-less numbers are changed. "0.5" becomes an item with format float
                    // and "50%" becomes an item with format fraction; "16dp" fails the regex and
                    // is left as it is.
                    if (v.matches("-?[0-9.]+%?")) {
                        doc.renameNode(e, null, "item");
                        e.setAttribute("type", "dimen");
                        e.setAttribute("format", v.endsWith("%") ? "fraction" : "float");
                    }
                    break;
                case "attr":
                    // The first library to define an attr keeps it, and a later top-level
                    // duplicate is removed.
                    if (definedAttrs.contains(e.getAttribute("name"))) root.removeChild(e);
                    break;
                case "declare-styleable":
                    for (Element a : elements(e, "attr")) {
                        String name = a.getAttribute("name");
                        if (name.equals("android:lStar")) {
                            e.removeChild(a);
                        } else if (name.startsWith("android:") || definedAttrs.contains(name)) {
                            a.removeAttribute("format");
                            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                        }
                    }
                    break;
                default:
            }
        }
    }

    /** Remembers the attributes a library defines, so a later library's second definition is dropped. */
    static void collectAttrs(Path res) throws Exception {
        // Only the unqualified values/ folder is read. Top-level attrs always count. Styleable
        // attrs count only with a format or children, i.e. when they define rather than refer.
        Path values = res.resolve("values");
        if (!Files.isDirectory(values)) return;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(values, "*.xml")) {
            for (Path f : ds) {
                Element root = parse(f).getDocumentElement();
                for (Element a : elements(root, "attr")) definedAttrs.add(a.getAttribute("name"));
                for (Element s : elements(root, "declare-styleable")) {
                    for (Element a : elements(s, "attr")) {
                        if (a.hasAttribute("format") || a.getFirstChild() != null) definedAttrs.add(a.getAttribute("name"));
                    }
                }
            }
        }
    }

    // ---- R classes of the libraries ----

    static Map<String, String> readSymbols(Path rtxt) throws IOException {
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            // An R.txt line such as "int id title 0x7f0b0001" splits into type, class, name and
            // value, giving the key "id title". Styleable arrays keep their whole "{ 0x..., ... }"
            // value, because the split stops at four pieces.
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) ids.put(parts[1] + " " + parts[2], parts[3]);
        }
        return ids;
    }

    static void writeLibraryR(Path gen, String pkg, Set<String> lines, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        // With merged R.txt files, only the first line seen for each class and name is kept.
        Set<String> seen = new HashSet<>();
        for (String line : lines) {
            String[] parts = line.split(" ", 4);
            if (parts.length < 4 || !seen.add(parts[1] + " " + parts[2])) continue;
            boolean array = parts[0].equals("int[]");
            // Values come from the app's R.txt, so library code sees the ids that are actually in
            // the resource APK.
            String value = ids.get(parts[1] + " " + parts[2]);
            // Styleable entries for android:lStar were renamed to app:lStar by fixResources. For
            // example, "Foo_android_lStar" falls back to the app's "Foo_lStar".
            if (value == null && parts[2].endsWith("_android_lStar")) {
                value = ids.get(parts[1] + " " + parts[2].replace("_android_lStar", "_lStar"));
            }
            // A symbol the app's R.txt lacks becomes 0 or an empty array, so the class still
            // compiles.
            if (value == null) value = array ? "{ }" : "0";
            classes.computeIfAbsent(parts[1], k -> new StringBuilder())
                    .append("        public static ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(array ? "new int[] " : "").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
            src.append("    public static final class ").append(c.getKey()).append(" {\n")
                    .append(c.getValue()).append("    }\n");
        }
        src.append("}\n");
        // Written under the same folder as the app's R.java, e.g. package a.b gives
        // gen/a/b/R.java.
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src);
    }

    // ---- XML helpers ----

    static Document parse(Path f) throws Exception {
        return parseString(Files.readString(f));
    }

    static Document parseString(String text) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getNamespaceURI and getLocalName checks on lStar.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    static void write(Document doc, Path f) throws Exception {
        // An identity transform: the DOM is serialized unchanged, with UTF-8 declared and used.
        var t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(f.toFile()));
    }

    /**
     * Only direct element children are returned, and a null tag matches all of them. The result is
     * a new list, so callers may remove nodes while looping.
     */
    static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) list.add((Element) n);
        }
        return list;
    }

    static List<Element> descendants(Element root, String tag) {
        List<Element> list = new ArrayList<>();
        // This matches the literal qualified tag name, e.g. "aapt:attr", and returns nodes in
        // document order.
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        // innermost first, so that a nested inline resource is split before its parent
        Collections.reverse(list);
        return list;
    }

    static Element firstElement(Element parent) {
        return elements(parent, null).get(0);
    }

    /**
     * Every attribute of every element in the document, copied into a list.
     */
    static List<Attr> attributes(Document doc) {
        List<Attr> list = new ArrayList<>();
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            NamedNodeMap attrs = all.item(i).getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) list.add((Attr) attrs.item(j));
        }
        return list;
    }
}
