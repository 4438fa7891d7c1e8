/*
 * Builds a URL query string. Each key and value is encoded with URLEncoder in UTF-8, which turns
 * spaces into "+", and pairs are joined with "&" in the map's iteration order.
 */
package com.ixvofen.upsave.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncoder {

    private static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this wrapper only turns the
            // checked exception into an unchecked one.
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * The query string "name=value&..." with names and values encoded in UTF-8; "" for no params.
     */
    public static String urlEncodeUTF8(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: {q: "a b&c"} gives "q=a+b%26c".
            sb.append(urlEncodeUTF8(entry.getKey())).append('=').append(urlEncodeUTF8(entry.getValue()));
        }
        return sb.toString();
    }
}
