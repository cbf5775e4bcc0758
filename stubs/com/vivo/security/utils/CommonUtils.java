package com.vivo.security.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone maker's security SDK URL helpers: splits a URL into base and query,
 * parses a query into a map and joins a map back into a query, URL-encoding values as asked.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** The URL before its first '?' (the whole URL when it has none). */
    public static String getBaseUrl(String url) {
        int q = url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    /**
     * The query part of {@code url} (after the first '?', "" when none). With a charset, each
     * value is URL-encoded in it; with null the query is returned as it stands.
     */
    public static String encodeParameters(String url, String charset) {
        int q = url.indexOf('?');
        String query = q < 0 ? "" : url.substring(q + 1);
        if (charset == null || query.isEmpty()) {
            return query;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : parseRequestParams(query).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(encode(e.getValue(), charset));
        }
        return sb.toString();
    }

    /** "a=1&amp;b=2" to an ordered map; a pair without '=' maps to "". Values are kept raw. */
    public static Map<String, String> parseRequestParams(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * Joins the map as "k=v&amp;k2=v2" in map order. {@code decodeFirst}: values came from a URL
     * and are URL-decoded first. {@code urlEncode}: values are URL-encoded (UTF-8) once.
     */
    public static String joinMapString_old(Map<String, String> map, boolean decodeFirst, boolean urlEncode) {
        return join(map, decodeFirst, urlEncode ? 1 : 0);
    }

    /** As joinMapString_old, but values get one URL-encoding more (once, or twice with urlEncode). */
    public static String joinMapString_new(Map<String, String> map, boolean decodeFirst, boolean urlEncode) {
        return join(map, decodeFirst, urlEncode ? 2 : 1);
    }

    private static String join(Map<String, String> map, boolean decodeFirst, int encodeCount) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            String value = e.getValue() == null ? "" : e.getValue();
            if (decodeFirst) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            for (int i = 0; i < encodeCount; i++) {
                value = encode(value, "UTF-8");
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(value);
        }
        return sb.toString();
    }

    private static String encode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
