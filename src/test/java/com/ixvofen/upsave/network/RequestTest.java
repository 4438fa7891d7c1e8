/*
 * Checks the two request encoders byte for byte. UrlEncoder.urlEncodeUTF8 turns a parameter map
 * into a query string. VolleyMultipartRequest builds a multipart/form-data body, fed by an
 * anonymous subclass that overrides getParams and getByteData, so no queue or network is involved.
 * The body is split on the boundary taken from the content type.
 */
package com.ixvofen.upsave.network;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void queryStringEncodesNamesAndValuesInUtf8() {
        // LinkedHashMap keeps insertion order, so the expected string can put startDate before q.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("startDate", "2024-03-05");
        params.put("q", "a b&c=d/é");
        // A space becomes +, the reserved &, = and / are percent-escaped, and é becomes its two
        // UTF-8 bytes %C3%A9.
        assertEquals("startDate=2024-03-05&q=a+b%26c%3Dd%2F%C3%A9", UrlEncoder.urlEncodeUTF8(params));
        // An empty map gives an empty string.
        assertEquals("", UrlEncoder.urlEncodeUTF8(new HashMap<String, String>()));
    }

    @Test
    public void multipartBodyHasATextPartPerParamAndAFilePart() throws Exception {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "José");
        params.put("color", "3");
        final Map<String, DataPart> files = new HashMap<>();
        // Includes 0, 13 and 10, so the file part must carry zero and line-break bytes through
        // unchanged.
        final byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 0, 13, 10, (byte) 0xFF, (byte) 0xD9};
        files.put("avatar", new DataPart("image.jpg", jpeg, "image/jpg"));
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, "http://127.0.0.1/api/user", null, null) {
            @Override
            protected Map<String, DataPart> getByteData() {
                return files;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        String contentType = request.getBodyContentType();
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        String boundary = contentType.substring(contentType.indexOf('=') + 1);
        byte[] body = request.getBody();
        // ISO-8859-1 maps each byte to exactly one char, so splitting and then re-encoding gives
        // the raw bytes back. The -1 limit keeps the piece after the last boundary.
        String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary, -1);

        // There are five pieces: the empty text before the first boundary, two text parts, the
        // file part, and the closing -- after the final boundary.
        assertEquals(5, parts.length);
        assertEquals("", parts[0]);
        // Text values are written as UTF-8, so the expected string is José's UTF-8 bytes read one
        // char per byte.
        assertEquals("\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\n"
                + new String("José".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1) + "\r\n", parts[1]);
        assertEquals("\r\nContent-Disposition: form-data; name=\"color\"\r\n\r\n3\r\n", parts[2]);
        String fileHead = "\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"image.jpg\"\r\nContent-Type: image/jpg\r\n\r\n";
        assertTrue(parts[3], parts[3].startsWith(fileHead));
        // Drops the part header and the CR LF that ends the part before the next boundary, leaving
        // only the file's bytes.
        byte[] content = parts[3].substring(fileHead.length(), parts[3].length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        assertArrayEquals(jpeg, content);
        assertEquals("--\r\n", parts[4]);
    }
}
