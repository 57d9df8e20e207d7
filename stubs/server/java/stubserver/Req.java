// Backend replacement (test code, not part of the app): one request as the actions see it, with
// ABP's lenient input rules: parameters from the query, a form body and a JSON body merged, names
// case-insensitive, numbers and booleans also accepted as strings, JSON read leniently (single
// quotes, unquoted words), plus the uploaded file of a multipart body and the caller's user.
package stubserver;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Req {
    final String path;
    final String base; // scheme://host of this request, used for the URLs handed out
    final Map<String, Object> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    Object json; // the parsed JSON body (object or array), if any
    byte[] file;
    String fileName;
    String fileType;
    Db.Row user;

    Req(String path, String base) {
        this.path = path;
        this.base = base;
    }

    /** The caller, or 401 when the request carries no valid token. */
    Db.Row me() {
        if (user == null) {
            throw new Fail(401, "error");
        }
        return user;
    }

    long myId() {
        return me().id();
    }

    boolean has(String k) {
        Object v = p.get(k);
        return v != null && !"".equals(v);
    }

    String s(String k) {
        Object v = p.get(k);
        return v == null ? null : String.valueOf(v);
    }

    /** The text value, or "" when absent. */
    String t(String k) {
        String v = s(k);
        return v == null ? "" : v;
    }

    long l(String k) {
        return toLong(p.get(k));
    }

    double d(String k) {
        return toDouble(p.get(k));
    }

    boolean b(String k) {
        return toBool(p.get(k));
    }

    /** A list parameter: a JSON array, or a comma separated / repeated query value. */
    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        Object v = p.get(k);
        if (v instanceof List) {
            return (List<Object>) v;
        }
        List<Object> out = new ArrayList<>();
        if (v != null && !"".equals(v)) {
            for (String part : String.valueOf(v).split(",")) {
                if (!part.trim().isEmpty()) {
                    out.add(part.trim());
                }
            }
        }
        return out;
    }

    List<Long> ids(String k) {
        List<Long> out = new ArrayList<>();
        for (Object o : list(k)) {
            out.add(toLong(o));
        }
        return out;
    }

    /** ABP paging: SkipCount offset, MaxResultCount (10 when absent). */
    Map<String, Object> page(List<?> rows) {
        return Db.page(rows, l("SkipCount"), has("MaxResultCount") ? l("MaxResultCount") : 10);
    }

    static long toLong(Object v) {
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v == null) {
            return 0;
        }
        String s = String.valueOf(v).trim();
        try {
            return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(500, "不是数字: " + s);
        }
    }

    static double toDouble(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        String s = v == null ? "" : String.valueOf(v).trim();
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail(500, "不是数字: " + s);
        }
    }

    static boolean toBool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue() != 0;
        }
        String s = v == null ? "" : String.valueOf(v).trim();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** Adds k=v pairs of a query string or form body. */
    void addForm(String text) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            p.put(k, v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // raw text that is not valid percent-encoding is taken as it is
        }
    }

    /** Reads a text body: JSON (object keys become parameters) or a form. */
    @SuppressWarnings("unchecked")
    void addBody(String body, String contentType) {
        String t = body.trim();
        if (t.startsWith("{") || t.startsWith("[")) {
            json = parseJson(t);
            if (json instanceof Map) {
                p.putAll((Map<String, Object>) json);
            }
        } else if (t.startsWith("?")) {
            addForm(t.substring(1));
        } else if (t.contains("=") || (contentType != null && contentType.contains("form-urlencoded"))) {
            addForm(t);
        }
    }

    /** Takes the first file part of a multipart/form-data body; plain fields become parameters. */
    void addMultipart(byte[] body, String contentType) {
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = headerParam(head, "name");
            String fname = headerParam(head, "filename");
            if (fname != null) {
                if (file == null) {
                    file = data;
                    fileName = fname;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            fileType = line.substring(13).trim();
                        }
                    }
                }
            } else if (name != null) {
                p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String part : head.split(";")) {
            String t = part.trim();
            if (t.toLowerCase().startsWith(key + "=")) {
                return t.substring(key.length() + 1).split("\r\n")[0].replace("\"", "").trim();
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Lenient JSON -> Map / List / String / Long / Double / Boolean / null. */
    static Object parseJson(String text) {
        try {
            JsonReader r = new JsonReader(new StringReader(text));
            r.setLenient(true);
            return read(r);
        } catch (IOException | IllegalStateException | NumberFormatException e) {
            throw new Fail(400, "JSON 格式错误: " + e.getMessage());
        }
    }

    private static Object read(JsonReader r) throws IOException {
        JsonToken t = r.peek();
        switch (t) {
            case BEGIN_OBJECT:
                Map<String, Object> m = new LinkedHashMap<>();
                r.beginObject();
                while (r.hasNext()) {
                    String k = r.nextName();
                    m.put(k, read(r));
                }
                r.endObject();
                return m;
            case BEGIN_ARRAY:
                List<Object> l = new ArrayList<>();
                r.beginArray();
                while (r.hasNext()) {
                    l.add(read(r));
                }
                r.endArray();
                return l;
            case NUMBER:
                String n = r.nextString();
                if (n.contains(".") || n.contains("e") || n.contains("E")) {
                    return Double.parseDouble(n);
                }
                return Long.parseLong(n);
            case BOOLEAN:
                return r.nextBoolean();
            case NULL:
                r.nextNull();
                return null;
            default:
                return r.nextString();
        }
    }
}
