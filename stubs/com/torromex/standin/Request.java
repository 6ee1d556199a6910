// Part of the stand-in for the game's servers: reads a request for the services.
package com.torromex.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One call to the stand-in: its parameters from the query string and from the body (form fields,
 * multipart parts or JSON text), its headers and the caller's address.
 */
class Request {
    final String method;
    final String remoteAddress;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, String> headers = new LinkedHashMap<>();
    String body = "";

    private Request(String method, String remoteAddress) {
        this.method = method;
        this.remoteAddress = remoteAddress;
    }

    static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(),
                exchange.getRemoteAddress().getAddress().getHostAddress());
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
        }
        request.parseForm(exchange.getRequestURI().getRawQuery());

        byte[] bytes = readAll(exchange.getRequestBody());
        String contentType = request.headers.getOrDefault("content-type", "");
        if (contentType.startsWith("multipart/")) {
            request.parseMultipart(bytes, contentType);
        } else {
            request.body = new String(bytes, StandardCharsets.UTF_8);
            if (contentType.startsWith("application/x-www-form-urlencoded")
                    || (!request.body.isEmpty() && !request.body.trim().startsWith("{") && request.body.contains("="))) {
                request.parseForm(request.body);
            }
        }
        return request;
    }

    String get(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String get(String name, String fallback) {
        String value = get(name);
        return value == null ? fallback : value;
    }

    List<String> getAll(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    long getLong(String name, long fallback) {
        String value = get(name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return new BigDecimal(value.trim()).longValue();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    BigDecimal getDecimal(String name) {
        String value = get(name);
        if (value == null || value.isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseForm(String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /**
     * Splits a multipart/form-data body into its named parts; each part's content is kept as text.
     */
    private void parseMultipart(byte[] bytes, String contentType) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "").trim();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String partHeaders = part.substring(0, headerEnd);
            int nameAt = partHeaders.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = partHeaders.substring(nameAt + 6, partHeaders.indexOf('"', nameAt + 6));
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            add(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
