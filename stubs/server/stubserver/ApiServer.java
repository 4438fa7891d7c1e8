/*
 * Stand-in for the app's REST server (the API the services reach under Config's base URL), which
 * cannot be had here. It implements the routes of the API contract on the JDK's built-in HTTP
 * server, keeps everything in memory and computes every reply from what it was sent.
 * Start it with ApiServer.start(port) (0 picks a free port) and point the app at baseUrl() through
 * the upsave.api setting. Uploaded photos are served back under /files/, icon images under /icons/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int TOKEN_DAYS = 30;
    private static final String PREMIUM_PRODUCT = "lifetime_premium";
    /** The icon catalogue: paths relative to the icon base; the premium/ folder holds premium icons. */
    private static final String[] ICONS = {
            "food/apple.svg", "food/coffee.svg", "home/house.svg", "home/bulb.svg", "transport/car.svg",
            "transport/bus.svg", "shopping/cart.svg", "health/heart.svg", "leisure/music.svg",
            "money/coin.svg", "premium/diamond.svg", "premium/star.svg", "premium/crown.svg"};
    private static final String[] COLORS = {"#e53935", "#fb8c00", "#43a047", "#1e88e5", "#8e24aa", "#546e7a"};

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<Long, Goal> goals = new TreeMap<>();
    private final List<GoalTx> goalTxs = new ArrayList<>();
    private final List<Tx> txs = new ArrayList<>();
    private final List<Pending> pendings = new ArrayList<>();
    private final Map<String, Plan> plans = new HashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        // Listens only on the loopback address and over plain HTTP, whereas Config's default API
        // base is an HTTPS address on another host.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base the app's routes are appended to. */
    public String baseUrl() {
        return rootUrl() + "/api";
    }

    /** Where the icon images of GET /icons are served (icon urls are relative to it). */
    public String iconBaseUrl() {
        return rootUrl() + "/icons/";
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: makes the user with this e-mail premium (the only way besides POST /purchase). */
    public synchronized void setPremium(String email) {
        User u = findByEmail(email);
        if (u == null)
            throw new IllegalArgumentException("No user " + email);
        u.premium = true;
        u.updatedAt = now();
    }

    // ---------------------------------------------------------------- state

    static class User {
        long id;
        String email, password, name, photoUrl, currency, fbId, createdAt, updatedAt;
        Integer age;
        boolean newsletter, premium;
        int avatarId, color;
    }

    static class Token {
        String value;
        long userId;
        LocalDateTime expires;
    }

    static class Goal {
        long id, creatorId, total;
        String name, startDate, targetDate, completeDate, photoUrl, createdAt, updatedAt;
        Map<Long, Boolean> members = new LinkedHashMap<>(); // user id -> can edit
        List<SubGoal> subgoals = new ArrayList<>();
    }

    static class SubGoal {
        long id, total, saved;
        int sortId;
        String name, targetDate, createdAt;
        boolean payed;
    }

    static class GoalTx {
        long id, goalId, userId, amount;
        boolean deposit;
        String note, createdAt;

        long signed() {
            return deposit ? amount : -amount;
        }
    }

    static class Tx {
        long id, userId, amount;
        int type;
        String categoryId, categoryName, name, madeAt, createdAt;
        boolean repeatMonthly;
    }

    static class Pending {
        long id, userId;
        String createdAt;
        Tx tx;
    }

    static class Plan {
        long id, income, saving;
        String createdAt;
        List<Object> categories;
    }

    static class Invite {
        String code;
        long goalId, creatorId;
        boolean canEdit;
    }

    static class Purchase {
        String token, orderId, productId, purchasedAt;
        long userId;
    }

    static class ApiError extends RuntimeException {
        final int code;
        final Object messages;

        ApiError(int code, Object messages) {
            super(String.valueOf(messages));
            this.code = code;
            this.messages = messages;
        }
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                type = "image/jpeg";
                out = files.get(path.substring(7));
            } else if (path.startsWith("/icons/") && Arrays.asList(ICONS).contains(path.substring(7))) {
                type = "image/svg+xml";
                out = iconSvg(path.substring(7)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/")) {
                Object data = route(new Req(ex, path.substring(5)));
                out = json(obj("status", 200, "message", "OK", "data", data));
            } else {
                throw new ApiError(404, "Not found.");
            }
        } catch (ApiError e) {
            code = e.code;
            out = json(obj("status", e.code, "message", e.messages));
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = json(obj("status", 500, "message", "Server error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One request: its method, path segments, query/form/multipart text params and file parts. */
    private class Req {
        final String method;
        final String[] seg;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> fileParts = new HashMap<>();
        final String authorization;
        private User user;

        Req(HttpExchange ex, String path) throws IOException {
            method = ex.getRequestMethod();
            seg = path.split("/");
            authorization = ex.getRequestHeaders().getFirst("Authorization");
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
                if (!m.find())
                    throw new ApiError(400, "Multipart body without boundary.");
                parseMultipart(body, m.group(1), params, fileParts);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }

        boolean is(String method, String pattern) {
            if (!this.method.equals(method))
                return false;
            String[] p = pattern.split("/");
            if (p.length != seg.length)
                return false;
            for (int i = 0; i < p.length; i++)
                if (!p[i].equals("*") && !p[i].equals(seg[i]))
                    return false;
            return true;
        }

        /** The token's owner; a missing, unknown or expired token is a 401 (and has no side effect). */
        User user() {
            if (user != null)
                return user;
            String value = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
            Token t = tokens.get(value);
            if (t == null || t.expires.isBefore(LocalDateTime.now(ZoneOffset.UTC)) || !users.containsKey(t.userId))
                throw new ApiError(401, "Please log in again.");
            return user = users.get(t.userId);
        }

        String p(String key) {
            return params.get(key);
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.isEmpty())
                throw new ApiError(400, key + " is required.");
            return v;
        }

        int integer(String key, int fallback) {
            String v = params.get(key);
            if (v == null || v.isEmpty())
                return fallback;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, key + " must be a whole number.");
            }
        }

        int integer(String key) {
            need(key);
            return integer(key, 0);
        }

        /** A yyyy-MM-dd query date, or null when absent. */
        String day(String key) {
            String v = params.get(key);
            if (v == null || v.isEmpty())
                return null;
            try {
                return LocalDate.parse(v).toString();
            } catch (RuntimeException e) {
                throw new ApiError(400, key + " must be a date like 2024-05-31.");
            }
        }

        /** "yyyy-MM" of the month and year params. */
        String month() {
            int month = integer("month"), year = integer("year");
            if (month < 1 || month > 12)
                throw new ApiError(400, "month must be 1 to 12.");
            return String.format("%04d-%02d", year, month);
        }

        Map<String, Object> add() {
            try {
                return map(new JsonParser(need("add")).parse());
            } catch (IllegalArgumentException e) {
                throw new ApiError(400, "add is not valid JSON: " + e.getMessage());
            }
        }
    }

    private Object route(Req r) {
        if (r.is("POST", "register")) return register(r);
        if (r.is("POST", "login")) return login(r);
        if (r.is("POST", "password/forgot")) return forgotPassword(r);
        if (r.is("GET", "user")) return obj("user", userJson(r.user()));
        if (r.is("POST", "user")) return editUser(r);
        if (r.is("POST", "updatetoken")) return tokenJson(issueToken(r.user()));
        if (r.is("POST", "user/password")) return changePassword(r);
        if (r.is("POST", "user/delete")) return deleteAccount(r);
        if (r.is("POST", "purchase")) return purchase(r);
        if (r.is("GET", "goals")) return goalList(r);
        if (r.is("GET", "goals/*")) return goalJson(memberGoal(r, r.seg[1]), true, r.integer("resolution", 0));
        if (r.is("POST", "goals")) return saveGoal(r);
        if (r.is("POST", "goals/*/subgoals")) return saveSubgoal(r);
        if (r.is("POST", "goals/*/delete")) return deleteGoal(r);
        if (r.is("POST", "goals/*/invite")) return createInvite(r);
        if (r.is("GET", "invite/*")) return obj("invite", inviteJson(invite(r)));
        if (r.is("POST", "invite/*/join")) return join(r);
        if (r.is("GET", "goals/*/transactions")) return goalHistory(r, memberGoal(r, r.seg[1]));
        if (r.is("POST", "goals/*/transactions")) return saveGoalTx(r);
        if (r.is("POST", "goals/*/transactions/*/delete")) return deleteGoalTx(r);
        if (r.is("GET", "transactions")) return r.p("month") != null ? monthlyTransactions(r) : goalHistory(r, null);
        if (r.is("GET", "transactions/*")) return txJson(ownTx(r, r.seg[1]));
        if (r.is("POST", "transactions")) return saveTx(r);
        if (r.is("POST", "transactions/*/delete")) return obj("deleted", txs.remove(ownTx(r, r.seg[1])));
        if (r.is("GET", "pending/transactions")) return pendingList(r);
        if (r.is("POST", "pending/transactions/*/delete")) return deletePending(r);
        if (r.is("GET", "budget")) return budget(r);
        if (r.is("GET", "budgetplan")) return planJson(plans.get(planKey(r)), r.month());
        if (r.is("POST", "budgetplan")) return savePlan(r);
        if (r.is("GET", "stats")) return stats(r);
        if (r.is("GET", "icons")) return icons(r);
        throw new ApiError(404, "Not found.");
    }

    // ---------------------------------------------------------------- account

    private Object register(Req r) {
        String email = r.p("email"), password = r.p("password"), currency = r.p("preferred_currency");
        List<String> errors = new ArrayList<>();
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            errors.add("Please enter a valid e-mail address.");
        if (password == null || password.length() < 8 || password.length() > 25)
            errors.add("The password must have 8 to 25 characters.");
        if (currency != null && !isCurrency(currency))
            errors.add("Unknown currency " + currency + ".");
        if (!errors.isEmpty())
            throw new ApiError(400, errors);
        if (findByEmail(email) != null)
            throw new ApiError(400, "This e-mail address is already registered.");
        User u = newUser(email, null);
        u.password = password;
        u.newsletter = "1".equals(r.p("newsletter"));
        u.currency = currency == null ? null : currency.toUpperCase();
        return session(u, false);
    }

    private Object login(Req r) {
        String email = r.p("email");
        if (email == null || email.isEmpty() || email.equals("null"))
            email = null;
        String name = r.p("name");
        User u;
        if (r.p("google_token") != null) {
            // A Google ID token cannot be verified here: the e-mail it came with identifies the user.
            if (email == null)
                throw new ApiError(400, "Google sign-in gave no e-mail address.");
            u = findByEmail(email);
            if (u == null)
                u = newUser(email, name);
        } else if (r.p("fb_token") != null || r.p("fbid") != null) {
            String fbId = r.p("fbid");
            if (fbId == null)
                throw new ApiError(400, "Facebook sign-in gave no account id.");
            u = null;
            for (User each : users.values())
                if (fbId.equals(each.fbId))
                    u = each;
            if (u == null && email != null)
                u = findByEmail(email);
            if (u == null)
                u = newUser(email, name);
            if (u.fbId == null)
                u.fbId = fbId;
        } else {
            u = email == null ? null : findByEmail(email);
            if (u == null || u.password == null || !u.password.equals(r.p("password")))
                throw new ApiError(400, "Wrong e-mail or password.");
        }
        return session(u, true);
    }

    private Object forgotPassword(Req r) {
        // No mail leaves this stand-in; the request is only recorded.
        passwordResets.add(r.need("email"));
        return obj();
    }

    private Object editUser(Req r) {
        User u = r.user();
        List<String> errors = new ArrayList<>();
        Integer age = optionalInt(r, "age", errors), color = optionalInt(r, "color", errors),
                avatarId = optionalInt(r, "avatar_id", errors);
        String currency = r.p("preferred_currency");
        if (currency != null && !isCurrency(currency))
            errors.add("Unknown currency " + currency + ".");
        if (!errors.isEmpty())
            throw new ApiError(400, errors);
        if (r.p("name") != null)
            u.name = r.p("name");
        if (age != null)
            u.age = age;
        if (color != null)
            u.color = color;
        if (avatarId != null) {
            // a built-in avatar and an uploaded photo are exclusive: the one sent last is shown
            u.avatarId = avatarId;
            u.photoUrl = null;
        }
        if (currency != null)
            u.currency = currency.toUpperCase();
        if (r.p("newsletter") != null)
            u.newsletter = "1".equals(r.p("newsletter"));
        if (r.fileParts.containsKey("avatar"))
            u.photoUrl = storeFile(r.fileParts.get("avatar"));
        u.updatedAt = now();
        return obj("user", userJson(u));
    }

    private Object changePassword(Req r) {
        User u = r.user();
        if (u.password != null && !u.password.equals(r.p("currentpassword")))
            throw new ApiError(400, "The current password is wrong.");
        String password = r.p("newpassword");
        if (password == null || password.length() < 8)
            throw new ApiError(400, "The new password must have at least 8 characters.");
        u.password = password;
        u.updatedAt = now();
        return obj("user", userJson(u));
    }

    private Object deleteAccount(Req r) {
        User u = r.user();
        if (u.password != null && !u.password.equals(r.p("password")))
            throw new ApiError(400, "The password is wrong.");
        for (Goal g : new ArrayList<>(goals.values()))
            if (g.creatorId == u.id)
                removeGoal(g);
        for (Goal g : goals.values())
            g.members.remove(u.id);
        for (GoalTx t : new ArrayList<>(goalTxs))
            if (t.userId == u.id)
                removeGoalTx(t);
        invites.values().removeIf(i -> i.creatorId == u.id);
        tokens.values().removeIf(t -> t.userId == u.id);
        txs.removeIf(t -> t.userId == u.id);
        pendings.removeIf(p -> p.userId == u.id);
        plans.keySet().removeIf(k -> k.startsWith(u.id + ":"));
        purchases.values().removeIf(p -> p.userId == u.id);
        users.remove(u.id);
        return obj();
    }

    private Object purchase(Req r) {
        User u = r.user();
        String token = r.need("purchase_token");
        if (!PREMIUM_PRODUCT.equals(r.p("product_id")))
            throw new ApiError(400, "Unknown product " + r.p("product_id") + ".");
        Purchase p = purchases.get(token);
        if (p != null && p.userId != u.id)
            throw new ApiError(400, "This purchase belongs to another account.");
        if (p == null) {
            p = new Purchase();
            p.token = token;
            p.userId = u.id;
            p.orderId = r.p("order_id");
            p.productId = r.p("product_id");
            p.purchasedAt = date(r.p("purchased_at"));
            purchases.put(token, p);
        }
        if (!u.premium) {
            u.premium = true;
            u.updatedAt = now();
        }
        return obj("purchase", obj("purchase_token", p.token, "order_id", p.orderId, "product_id", p.productId,
                "purchased_at", p.purchasedAt), "user", userJson(u));
    }

    private User newUser(String email, String name) {
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.name = name;
        u.createdAt = u.updatedAt = now();
        users.put(u.id, u);
        return u;
    }

    private User findByEmail(String email) {
        for (User u : users.values())
            if (u.email != null && u.email.equalsIgnoreCase(email))
                return u;
        return null;
    }

    private Token issueToken(User u) {
        Token t = new Token();
        t.value = randomCode(40);
        t.userId = u.id;
        t.expires = LocalDateTime.now(ZoneOffset.UTC).plusDays(TOKEN_DAYS).withNano(0);
        tokens.put(t.value, t);
        return t;
    }

    private Map<String, Object> tokenJson(Token t) {
        return obj("token", t.value, "expires_at", t.expires.format(DATE));
    }

    private Object session(User u, boolean withCount) {
        Map<String, Object> data = tokenJson(issueToken(u));
        data.put("user", userJson(u));
        if (withCount)
            data.put("transaction_count", transactionCount(u));
        return data;
    }

    private long transactionCount(User u) {
        return txs.stream().filter(t -> t.userId == u.id).count();
    }

    private static Integer optionalInt(Req r, String key, List<String> errors) {
        String v = r.p(key);
        if (v == null)
            return null;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            errors.add(key + " must be a whole number.");
            return null;
        }
    }

    private static boolean isCurrency(String code) {
        try {
            Currency.getInstance(code.toUpperCase());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String displayName(User u) {
        return u.name != null && !u.name.isEmpty() ? u.name : u.email;
    }

    private Map<String, Object> userJson(User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "age", u.age, "newsletter", u.newsletter,
                "photo_url", u.photoUrl, "has_set_password", u.password != null, "credits", 0,
                "created_at", u.createdAt, "updated_at", u.updatedAt, "is_premium", u.premium,
                "preferred_currency", u.currency, "avatar_id", u.avatarId, "color", u.color);
    }

    // ---------------------------------------------------------------- goals

    /** A goal the caller is a member of; unknown and foreign goals are both 404. */
    private Goal memberGoal(Req r, String id) {
        User me = r.user();
        Goal g = goals.get(parseId(id));
        if (g == null || !g.members.containsKey(me.id))
            throw new ApiError(404, "Goal not found.");
        return g;
    }

    private Goal editableGoal(Req r, String id) {
        Goal g = memberGoal(r, id);
        if (!g.members.get(r.user().id))
            throw new ApiError(403, "You may not change this goal.");
        return g;
    }

    private Object goalList(Req r) {
        User me = r.user();
        List<Object> list = new ArrayList<>();
        for (Goal g : goals.values())
            if (g.members.containsKey(me.id))
                list.add(goalJson(g, false, 0));
        return list;
    }

    private Object saveGoal(Req r) {
        User me = r.user();
        Map<String, Object> add = r.add();
        long id = lng(add, "id");
        Goal g = id != 0 ? editableGoal(r, String.valueOf(id)) : new Goal();
        // Everything is read and checked before the goal changes.
        String name = str(add, "name"), target = date(add.get("target_date")), start = date(add.get("start_date"));
        long total = lng(add, "total");
        if (total < 0)
            throw new ApiError(400, "The goal amount cannot be negative.");
        List<SubGoal> subgoals = new ArrayList<>();
        for (Object o : list(add.get("subgoals")))
            subgoals.add(readSubgoal(g, map(o)));
        if (id == 0) {
            g.id = nextId++;
            g.creatorId = me.id;
            g.createdAt = now();
            g.members.put(me.id, true);
            goals.put(g.id, g);
        }
        g.name = name;
        g.targetDate = target;
        g.startDate = start;
        g.total = total;
        g.subgoals = subgoals;
        if (r.fileParts.containsKey("photo_file"))
            g.photoUrl = storeFile(r.fileParts.get("photo_file"));
        g.updatedAt = now();
        checkComplete(g);
        return obj("add", g.id);
    }

    private Object saveSubgoal(Req r) {
        Goal g = editableGoal(r, r.seg[1]);
        SubGoal s = readSubgoal(g, r.add());
        if (findSubgoal(g, s.id) == null)
            g.subgoals.add(s);
        else
            g.subgoals.set(g.subgoals.indexOf(findSubgoal(g, s.id)), s);
        g.updatedAt = now();
        checkComplete(g);
        return obj("add", s.id);
    }

    /** A new copy of the sent subgoal: the stored one (same id) is replaced by it on save. */
    private SubGoal readSubgoal(Goal g, Map<String, Object> m) {
        SubGoal old = findSubgoal(g, lng(m, "id"));
        SubGoal s = new SubGoal();
        s.id = old != null ? old.id : nextId++;
        s.createdAt = old != null ? old.createdAt : now();
        s.sortId = (int) lng(m, "sort_id");
        s.name = str(m, "name");
        s.targetDate = date(m.get("target_date"));
        s.total = lng(m, "total");
        s.saved = lng(m, "saved");
        s.payed = bool(m.get("payed"));
        return s;
    }

    private SubGoal findSubgoal(Goal g, long id) {
        for (SubGoal s : g.subgoals)
            if (s.id == id && id != 0)
                return s;
        return null;
    }

    private Object deleteGoal(Req r) {
        Goal g = memberGoal(r, r.seg[1]);
        if (g.creatorId == r.user().id)
            removeGoal(g);
        else
            g.members.remove(r.user().id);
        return obj();
    }

    private void removeGoal(Goal g) {
        goals.remove(g.id);
        goalTxs.removeIf(t -> t.goalId == g.id);
        invites.values().removeIf(i -> i.goalId == g.id);
    }

    private long total(Goal g) {
        if (g.subgoals.isEmpty())
            return g.total;
        long sum = 0;
        for (SubGoal s : g.subgoals)
            sum += s.total;
        return sum;
    }

    /** Net saving on the goal, of one member or (userId null) of everyone. */
    private long saved(Goal g, Long userId) {
        long sum = 0;
        for (GoalTx t : goalTxs)
            if (t.goalId == g.id && (userId == null || t.userId == userId))
                sum += t.signed();
        return sum;
    }

    /** complete_date is when saved first reached total; it is cleared when saved drops below again. */
    private void checkComplete(Goal g) {
        long total = total(g);
        if (total > 0 && saved(g, null) >= total) {
            if (g.completeDate == null)
                g.completeDate = now();
        } else {
            g.completeDate = null;
        }
    }

    /** Deposits fill subgoals in sort order up to their totals; withdrawals empty them from the last. */
    private void allocate(Goal g, long amount) {
        List<SubGoal> sorted = new ArrayList<>(g.subgoals);
        sorted.sort(Comparator.comparingInt(s -> s.sortId));
        if (amount < 0)
            Collections.reverse(sorted);
        long left = Math.abs(amount);
        for (SubGoal s : sorted) {
            long take = Math.min(left, amount > 0 ? Math.max(0, s.total - s.saved) : Math.max(0, s.saved));
            s.saved += amount > 0 ? take : -take;
            left -= take;
        }
    }

    private Map<String, Object> goalJson(Goal g, boolean withStats, int resolution) {
        Map<String, Object> j = obj("id", g.id, "name", g.name, "created_at", g.createdAt, "updated_at", g.updatedAt,
                "start_date", g.startDate, "target_date", g.targetDate, "complete_date", g.completeDate,
                "total", total(g), "saved", saved(g, null), "photo_url", g.photoUrl);
        List<SubGoal> sorted = new ArrayList<>(g.subgoals);
        sorted.sort(Comparator.comparingInt(s -> s.sortId));
        List<Object> subgoals = new ArrayList<>(), savings = new ArrayList<>(), members = new ArrayList<>();
        for (SubGoal s : sorted)
            subgoals.add(obj("id", s.id, "sort_id", s.sortId, "name", s.name, "created_at", s.createdAt,
                    "target_date", s.targetDate, "total", s.total, "saved", s.saved, "payed", s.payed,
                    "transactions_count", 0));
        for (long userId : g.members.keySet()) {
            members.add(userJson(users.get(userId)));
            savings.add(obj("user", userJson(users.get(userId)), "saved", saved(g, userId)));
        }
        j.put("subgoals", subgoals);
        j.put("user_saving", savings);
        j.put("users", members);
        if (withStats) {
            List<Object[]> items = new ArrayList<>();
            for (GoalTx t : goalTxs)
                if (t.goalId == g.id)
                    items.add(new Object[]{t.createdAt, t.signed()});
            j.put("stats", history(items, resolution));
        }
        return j;
    }

    // ---------------------------------------------------------------- sharing

    private Object createInvite(Req r) {
        Goal g = editableGoal(r, r.seg[1]);
        Invite i = new Invite();
        i.code = randomCode(12);
        i.goalId = g.id;
        i.creatorId = r.user().id;
        i.canEdit = "1".equals(r.p("can_edit"));
        invites.put(i.code, i);
        return obj("invite", inviteJson(i));
    }

    private Invite invite(Req r) {
        r.user();
        Invite i = invites.get(r.seg[1]);
        if (i == null || !goals.containsKey(i.goalId))
            throw new ApiError(404, "This invitation is no longer valid.");
        return i;
    }

    private Object join(Req r) {
        Invite i = invite(r);
        Goal g = goals.get(i.goalId);
        if (!g.members.containsKey(r.user().id))
            g.members.put(r.user().id, i.canEdit);
        return obj("joined", true);
    }

    private Map<String, Object> inviteJson(Invite i) {
        User creator = users.get(i.creatorId);
        return obj("goal_id", i.goalId, "goal_name", goals.get(i.goalId).name, "creator_user_id", i.creatorId,
                "creator_name", displayName(creator), "shareurl", i.code, "payed", i.canEdit);
    }

    // ---------------------------------------------------------------- goal transactions

    /** History of one goal, or (goal null) of every goal the caller belongs to; newest first, paged. */
    private Object goalHistory(Req r, Goal goal) {
        User me = r.user();
        String from = r.day("startDate"), to = r.day("endDate");
        int start = Math.max(0, r.integer("start", 0)), limit = r.integer("limit", Integer.MAX_VALUE);
        List<GoalTx> found = new ArrayList<>();
        long deposits = 0, withdrawals = 0;
        for (GoalTx t : goalTxs) {
            boolean mine = goal != null ? t.goalId == goal.id : goals.get(t.goalId).members.containsKey(me.id);
            if (mine && inRange(t.createdAt, from, to)) {
                found.add(t);
                if (t.deposit)
                    deposits += t.amount;
                else
                    withdrawals += t.amount;
            }
        }
        found.sort((a, b) -> Long.compare(b.id, a.id));
        List<Object> page = new ArrayList<>();
        for (int i = start; i < found.size() && i - start < limit; i++) {
            GoalTx t = found.get(i);
            page.add(obj("id", t.id, "goal_id", t.goalId, "user_id", t.userId, "amount", t.amount,
                    "is_deposit", t.deposit, "note", t.note, "created_at", t.createdAt));
        }
        return obj("currency", me.currency, "transactions", page, "deposit_total", deposits,
                "withdraw_total", withdrawals);
    }

    private Object saveGoalTx(Req r) {
        Goal g = memberGoal(r, r.seg[1]);
        Map<String, Object> add = r.add();
        GoalTx t = new GoalTx();
        t.amount = lng(add, "amount");
        if (t.amount <= 0)
            throw new ApiError(400, "The amount must be more than zero.");
        t.id = nextId++;
        t.goalId = g.id;
        t.userId = r.user().id;
        t.deposit = bool(add.get("is_deposit"));
        t.note = str(add, "note");
        t.createdAt = now();
        goalTxs.add(t);
        allocate(g, t.signed());
        checkComplete(g);
        return obj("add", t.id);
    }

    private Object deleteGoalTx(Req r) {
        Goal g = memberGoal(r, r.seg[1]);
        long id = parseId(r.seg[3]);
        for (GoalTx t : goalTxs) {
            if (t.id == id && t.goalId == g.id) {
                if (t.userId != r.user().id && !g.members.get(r.user().id))
                    throw new ApiError(403, "You may not delete this transaction.");
                removeGoalTx(t);
                return obj();
            }
        }
        throw new ApiError(404, "Transaction not found.");
    }

    private void removeGoalTx(GoalTx t) {
        goalTxs.remove(t);
        Goal g = goals.get(t.goalId);
        allocate(g, -t.signed());
        checkComplete(g);
    }

    // ---------------------------------------------------------------- budget transactions

    private Tx ownTx(Req r, String id) {
        User me = r.user();
        long txId = parseId(id);
        for (Tx t : txs)
            if (t.id == txId && t.userId == me.id)
                return t;
        throw new ApiError(404, "Transaction not found.");
    }

    private Object saveTx(Req r) {
        User me = r.user();
        Map<String, Object> add = r.add();
        long id = lng(add, "id"), amount = lng(add, "amount");
        String madeAt = date(add.get("made_at"));
        List<String> errors = new ArrayList<>();
        if (amount <= 0)
            errors.add("The amount must be more than zero.");
        if (madeAt == null)
            errors.add("made_at is required.");
        if (!errors.isEmpty())
            throw new ApiError(400, errors);
        Tx t = id != 0 ? ownTx(r, String.valueOf(id)) : new Tx();
        t.amount = amount;
        t.madeAt = madeAt;
        t.type = (int) lng(add, "type");
        t.categoryId = str(add, "category_id");
        t.categoryName = str(add, "category_name");
        t.name = str(add, "name");
        t.repeatMonthly = bool(add.get("repeat_monthly"));
        if (id == 0) {
            t.id = nextId++;
            t.userId = me.id;
            t.createdAt = now();
            txs.add(t);
            if (t.repeatMonthly) {
                // A monthly transaction proposes next month's copy as a pending entry.
                Pending p = new Pending();
                p.id = nextId++;
                p.userId = me.id;
                p.createdAt = now();
                p.tx = new Tx();
                p.tx.userId = me.id;
                p.tx.amount = t.amount;
                p.tx.type = t.type;
                p.tx.categoryId = t.categoryId;
                p.tx.categoryName = t.categoryName;
                p.tx.name = t.name;
                p.tx.repeatMonthly = true;
                p.tx.createdAt = p.createdAt;
                p.tx.madeAt = LocalDateTime.parse(t.madeAt, DATE).plusMonths(1).format(DATE);
                pendings.add(p);
            }
        }
        return obj("add", t.id);
    }

    private boolean matches(Tx t, String month, String categoryId, Integer type) {
        return t.madeAt.startsWith(month) && (categoryId == null || categoryId.equals(t.categoryId))
                && (type == null || t.type == type);
    }

    private Object monthlyTransactions(Req r) {
        User me = r.user();
        String month = r.month(), categoryId = r.p("category_id");
        Integer type = r.p("type") == null ? null : r.integer("type");
        List<Tx> found = new ArrayList<>();
        long income = 0, expenses = 0, saved = 0;
        for (Tx t : txs) {
            if (t.userId == me.id && matches(t, month, categoryId, type)) {
                found.add(t);
                if (t.type == 0)
                    income += t.amount;
                else if (t.type == 1)
                    expenses += t.amount;
            }
        }
        found.sort((a, b) -> a.madeAt.equals(b.madeAt) ? Long.compare(b.id, a.id) : b.madeAt.compareTo(a.madeAt));
        List<Object> list = new ArrayList<>(), pending = new ArrayList<>();
        for (Tx t : found)
            list.add(txJson(t));
        for (Pending p : sortedPending(me))
            if (matches(p.tx, month, categoryId, type))
                pending.add(pendingJson(p));
        for (GoalTx t : goalTxs)
            if (t.userId == me.id && t.createdAt.startsWith(month))
                saved += t.signed();
        return obj("transactions", list, "pending", pending, "transaction_count", transactionCount(me),
                "income_total", income, "expense_total", expenses, "saved_total", saved,
                "left_to_allocate", income - expenses - saved);
    }

    private List<Pending> sortedPending(User me) {
        List<Pending> list = new ArrayList<>();
        for (Pending p : pendings)
            if (p.userId == me.id)
                list.add(p);
        list.sort(Comparator.comparing(p -> p.tx.madeAt));
        return list;
    }

    private Object pendingList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Pending p : sortedPending(r.user()))
            list.add(pendingJson(p));
        return list;
    }

    private Object deletePending(Req r) {
        User me = r.user();
        long id = parseId(r.seg[2]);
        if (!pendings.removeIf(p -> p.id == id && p.userId == me.id))
            throw new ApiError(404, "Pending transaction not found.");
        return obj();
    }

    private Map<String, Object> txJson(Tx t) {
        return obj("id", t.id, "category_id", t.categoryId, "category_name", t.categoryName, "name", t.name,
                "amount", t.amount, "type", t.type, "made_at", t.madeAt, "created_at", t.createdAt, "user_id", t.userId);
    }

    private Map<String, Object> pendingJson(Pending p) {
        return obj("id", p.id, "created_at", p.createdAt, "transaction", txJson(p.tx));
    }

    // ---------------------------------------------------------------- budget

    private String planKey(Req r) {
        return r.user().id + ":" + r.month();
    }

    private Object budget(Req r) {
        User me = r.user();
        String month = r.month();
        long income = 0;
        Map<String, Long> spent = new LinkedHashMap<>();
        for (Tx t : txs) {
            if (t.userId != me.id || !t.madeAt.startsWith(month))
                continue;
            if (t.type == 0)
                income += t.amount;
            else if (t.type == 1)
                spent.put(t.categoryId, spent.getOrDefault(t.categoryId, 0L) + t.amount);
        }
        List<Object> spentList = new ArrayList<>();
        for (Map.Entry<String, Long> e : spent.entrySet())
            spentList.add(obj("category_id", e.getKey(), "amount", e.getValue()));
        Map<String, Object> data = obj("income", income, "spent", spentList);
        Plan plan = plans.get(planKey(r));
        if (plan != null)
            data.put("budget", planJson(plan, month));
        return data;
    }

    private Object savePlan(Req r) {
        String key = planKey(r);
        Map<String, Object> add = r.add();
        List<Object> categories = new ArrayList<>();
        for (Object o : list(add.get("categories"))) {
            Map<String, Object> c = map(o);
            String id = str(c, "id");
            categories.add(obj("id", id != null ? id : UUID.randomUUID().toString(), "name", str(c, "name"),
                    "planned", lng(c, "planned"), "color_id", (int) lng(c, "color_id"), "icon_url", str(c, "icon_url")));
        }
        Plan plan = plans.get(key);
        if (plan == null) {
            plan = new Plan();
            plan.id = nextId++;
            plan.createdAt = now();
            plans.put(key, plan);
        }
        plan.income = lng(add, "income");
        plan.saving = lng(add, "saving");
        plan.categories = categories;
        return planJson(plan, r.month());
    }

    /** The stored plan, or an empty one (id 0) for a month without a plan. */
    private Map<String, Object> planJson(Plan plan, String month) {
        if (plan == null)
            return obj("id", 0, "month", month + "-01 00:00:00", "income", 0, "saving", 0, "categories", new ArrayList<>());
        return obj("id", plan.id, "created_at", plan.createdAt, "month", month + "-01 00:00:00",
                "income", plan.income, "saving", plan.saving, "categories", plan.categories);
    }

    // ---------------------------------------------------------------- stats

    private Object stats(Req r) {
        User me = r.user();
        int resolution = r.integer("resolution", 0);
        String from = r.day("startDate"), to = r.day("endDate");
        if (from == null || to == null)
            throw new ApiError(400, "startDate and endDate are required.");
        Map<Long, Long> perGoal = new LinkedHashMap<>();
        List<Object[]> savingItems = new ArrayList<>();
        for (GoalTx t : goalTxs) {
            if (t.userId == me.id && inRange(t.createdAt, from, to)) {
                perGoal.put(t.goalId, perGoal.getOrDefault(t.goalId, 0L) + t.signed());
                savingItems.add(new Object[]{t.createdAt, t.signed()});
            }
        }
        List<Object> distribution = new ArrayList<>();
        for (Map.Entry<Long, Long> e : perGoal.entrySet())
            distribution.add(obj("goalId", e.getKey(), "name", goals.get(e.getKey()).name, "amount", e.getValue()));
        Map<String, Object> savings = section(distribution, history(savingItems, resolution));
        return obj("savings", savings, "income", budgetSection(me, 0, from, to, resolution),
                "expenses", budgetSection(me, 1, from, to, resolution));
    }

    private Map<String, Object> budgetSection(User me, int type, String from, String to, int resolution) {
        Map<String, Long> perCategory = new LinkedHashMap<>();
        List<Object[]> items = new ArrayList<>();
        for (Tx t : txs) {
            if (t.userId == me.id && t.type == type && inRange(t.madeAt, from, to)) {
                perCategory.put(t.categoryName, perCategory.getOrDefault(t.categoryName, 0L) + t.amount);
                items.add(new Object[]{t.madeAt, t.amount});
            }
        }
        List<Object> distribution = new ArrayList<>();
        for (Map.Entry<String, Long> e : perCategory.entrySet())
            distribution.add(obj("category_name", e.getKey(), "amount", e.getValue()));
        return section(distribution, history(items, resolution));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(List<Object> distribution, List<Object> history) {
        distribution.sort((a, b) -> Long.compare((Long) ((Map<String, Object>) b).get("amount"),
                (Long) ((Map<String, Object>) a).get("amount")));
        return obj("distribution", distribution, "history", history);
    }

    /**
     * Items {date, signed amount} summed per day (resolution 0), month (1) or year (else), oldest first;
     * each period is stamped 12:00 UTC of its first day so it stays in the same local period.
     */
    private static List<Object> history(List<Object[]> items, int resolution) {
        int length = resolution == 0 ? 10 : resolution == 1 ? 7 : 4;
        String suffix = resolution == 0 ? " 12:00:00" : resolution == 1 ? "-01 12:00:00" : "-01-01 12:00:00";
        Map<String, long[]> periods = new TreeMap<>();
        for (Object[] item : items) {
            long[] sum = periods.computeIfAbsent(((String) item[0]).substring(0, length), k -> new long[2]);
            sum[0] += (Long) item[1];
            sum[1]++;
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, long[]> e : periods.entrySet())
            list.add(obj("amount", e.getValue()[0], "transactions", e.getValue()[1], "created_at", e.getKey() + suffix,
                    "day_done", e.getKey()));
        return list;
    }

    /** Whether the UTC calendar date of a stored instant lies in [from, to] (a null bound is open). */
    private static boolean inRange(String date, String from, String to) {
        String day = date.substring(0, 10);
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }

    // ---------------------------------------------------------------- icons and files

    private Object icons(Req r) {
        r.user();
        List<Object> list = new ArrayList<>();
        for (String path : ICONS) {
            String file = path.substring(path.lastIndexOf('/') + 1);
            list.add(obj("is_premium", path.startsWith("premium/"), "url", path, "name", file.substring(0, file.indexOf('.'))));
        }
        return list;
    }

    /** A plain generated picture: a coloured disc with the icon name's initial. */
    private static String iconSvg(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String color = COLORS[Math.floorMod(path.hashCode(), COLORS.length)];
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\">"
                + "<circle cx=\"24\" cy=\"24\" r=\"22\" fill=\"" + color + "\"/>"
                + "<text x=\"24\" y=\"32\" font-size=\"22\" text-anchor=\"middle\" fill=\"#ffffff\">"
                + Character.toUpperCase(name.charAt(0)) + "</text></svg>";
    }

    private String storeFile(byte[] content) {
        String name = "upload-" + nextId++ + ".jpg";
        files.put(name, content);
        return rootUrl() + "/files/" + name;
    }

    // ---------------------------------------------------------------- values

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    /** A sent date kept verbatim: yyyy-MM-dd HH:mm:ss (UTC), or null. */
    private static String date(Object value) {
        if (value == null || value.toString().isEmpty())
            return null;
        try {
            return LocalDateTime.parse(value.toString(), DATE).format(DATE);
        } catch (RuntimeException e) {
            throw new ApiError(400, "Invalid date " + value + ".");
        }
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(404, "Not found.");
        }
    }

    private static long lng(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null)
            return 0;
        if (v instanceof Number)
            return ((Number) v).longValue();
        try {
            return Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, key + " must be a number.");
        }
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? null : v.toString();
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).longValue() != 0;
        return v != null && (v.equals("1") || v.toString().equalsIgnoreCase("true"));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object v) {
        if (v == null)
            return new ArrayList<>();
        if (!(v instanceof List))
            throw new ApiError(400, "A list was expected.");
        return (List<Object>) v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object v) {
        if (!(v instanceof Map))
            throw new ApiError(400, "A JSON object was expected.");
        return (Map<String, Object>) v;
    }

    /** An ordered JSON object from key, value pairs. */
    private static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- wire formats

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params (UTF-8), parts with a filename to files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        // One character per byte, so an index in the text is the same index in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1), delimiter = "\r\n--" + boundary;
        int pos = text.indexOf(delimiter.substring(2));
        while (pos >= 0) {
            int start = pos + delimiter.length() - 2;
            if (text.startsWith("--", start))
                break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(delimiter, headersEnd + 4);
            if (headersEnd < 0 || next < 0)
                throw new ApiError(400, "Broken multipart body.");
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            String name = headerAttribute(headers, "name"), filename = headerAttribute(headers, "filename");
            if (name != null && filename != null)
                files.put(name, content);
            else if (name != null)
                params.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String headerAttribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] json(Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\')
                    sb.append('\\').append(c);
                else if (c == '\n')
                    sb.append("\\n");
                else if (c < 0x20 || c == '\u2028' || c == '\u2029')
                    sb.append(String.format("\\u%04x", (int) c));
                else
                    sb.append(c);
            }
            sb.append('"');
        } else if (v instanceof Map) {
            sb.append('{');
            String comma = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(comma);
                writeJson(sb, e.getKey().toString());
                sb.append(':');
                writeJson(sb, e.getValue());
                comma = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String comma = "";
            for (Object item : (List<?>) v) {
                sb.append(comma);
                writeJson(sb, item);
                comma = ",";
            }
            sb.append(']');
        } else {
            sb.append(v); // numbers and booleans
        }
    }

    /** A small JSON reader: objects become ordered maps, integers Long, other numbers Double, null null. */
    static class JsonParser {
        private final String s;
        private int i;

        JsonParser(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            space();
            if (i != s.length())
                throw error();
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length())
                throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}'))
                    return m;
                do {
                    space();
                    if (s.charAt(i) != '"')
                        throw error();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                space();
                if (peek(']'))
                    return l;
                do {
                    l.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"')
                return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String number = s.substring(start, i);
            try {
                return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (i < s.length() && s.charAt(i) != '"') {
                char c = s.charAt(i++);
                if (c == '\\') {
                    if (i >= s.length())
                        throw error();
                    char e = s.charAt(i++);
                    if (e == 'u') {
                        if (i + 4 > s.length())
                            throw error();
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    } else {
                        int k = "\"\\/bfnrt".indexOf(e);
                        if (k < 0)
                            throw error();
                        sb.append("\"\\/\b\f\n\r\t".charAt(k));
                    }
                } else {
                    sb.append(c);
                }
            }
            expect('"');
            return sb.toString();
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c))
                throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("unexpected input at " + i);
        }
    }
}
