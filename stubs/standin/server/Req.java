/*
 * Builds the whole request in the constructor: the target is split at its first '?', the path is
 * normalized, the query is decoded, and the body is decoded as a URL-encoded form or as multipart
 * according to the content type. pathParams is package-private and starts as an empty map, so path
 * values reach param only once that map is replaced. Multipart parsing walks from one boundary
 * delimiter to the next and stops at the closing "--" delimiter. It reads each part's headers up
 * to the blank line, then files a part that has a filename under files() and one without under the
 * form fields. Numeric getters trim the value and try a long, then a double truncated toward zero
 * ("2.9" gives 2), and fall back to the default.
 */
package standin.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: one request. param(name) looks in the path ({name} segments), then the body's form or
 * multipart fields, then the query string. Uploaded files of a multipart body are in files().
 */
public final class Req {

    /** One uploaded file of a multipart body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String method;
    private final String path;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, List<String>> query = new LinkedHashMap<>();
    private final Map<String, List<String>> form = new LinkedHashMap<>();
    private final List<Part> files = new ArrayList<>();
    private final byte[] body;
    Map<String, String> pathParams = Collections.emptyMap();

    /** method, the request target ("/path?query"), headers (names in lower case) and the body. */
    Req(String method, String target, Map<String, String> headers, byte[] body) {
        this.method = method.toUpperCase();
        int q = target.indexOf('?');
        path = normalize(q < 0 ? target : target.substring(0, q));
        this.headers.putAll(headers);
        parseUrlEncoded(q < 0 ? null : target.substring(q + 1), query);
        this.body = body;
        String type = header("content-type").toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
        } else if (type.startsWith("multipart/")) {
            parseMultipart(header("content-type"));
        }
    }

    /** The path without leading, trailing or doubled slashes, still URL-encoded. */
    static String normalize(String p) {
        StringBuilder b = new StringBuilder();
        for (String s : (p == null ? "" : p).split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    public String method() {
        return method;
    }

    /** e.g. "v2/user/7" */
    public String path() {
        return path;
    }

    /** A request header (name in any case), or "". */
    public String header(String name) {
        String v = headers.get(name.toLowerCase());
        return v == null ? "" : v;
    }

    /** The named path segment, form field or query parameter, or null. */
    public String param(String name) {
        String v = pathParams.get(name);
        if (v != null) return v;
        List<String> l = form.get(name);
        if (l == null) l = query.get(name);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    /** Every value of a form field or query parameter given more than once. */
    public List<String> params(String name) {
        List<String> out = new ArrayList<>();
        if (form.containsKey(name)) out.addAll(form.get(name));
        if (query.containsKey(name)) out.addAll(query.get(name));
        return out;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public boolean has(String name) {
        return param(name) != null;
    }

    public long longParam(String name, long def) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(v.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    /** The signed-in user of the request: the "ssid" parameter is the user id ("" + userid). 0 if none. */
    public long userId() {
        return longParam("ssid", 0);
    }

    /** All form fields and query parameters (first value of each), path parameters last. */
    public Map<String, String> allParams() {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : query.entrySet()) m.put(e.getKey(), e.getValue().get(0));
        for (Map.Entry<String, List<String>> e : form.entrySet()) m.put(e.getKey(), e.getValue().get(0));
        m.putAll(pathParams);
        return m;
    }

    public List<Part> files() {
        return files;
    }

    /** The uploaded file of that part name, or the first uploaded file when name is null; null if none. */
    public Part file(String name) {
        for (Part p : files) if (name == null || name.equals(p.name)) return p;
        return null;
    }

    public byte[] body() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body read as JSON. */
    public Object json() {
        return Json.parse(text());
    }

    private static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String type) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            String name = null, filename = null, ctype = "";
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (filename != null) files.add(new Part(name, filename, ctype, content));
                else form.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
