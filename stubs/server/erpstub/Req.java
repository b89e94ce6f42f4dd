// Stands in for the ERP server's reading of one call: the parameters from the query string and the
// JSON body (RxHttp.postJson), a url-encoded form, or a multipart form with files (inside/fileUpload).
// Parameter names ignore case, as the app mixes "Fname"/"fname"; they are taken as sent, spaces
// included.
package erpstub;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {

    final String path;
    final Map<String, Object> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Uploaded files: part name -> {file name, bytes}. */
    final Map<String, Object[]> files = new LinkedHashMap<>();

    Req(String path) {
        this.path = path;
    }

    static Req read(HttpExchange ex) throws IOException {
        Req q = new Req(ex.getRequestURI().getPath());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && b.find()) {
            q.multipart(body, b.group(1));
        } else {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) JSON.parseObject(s).forEach(q::put);
            else q.form(s);
        }
        q.form(ex.getRequestURI().getRawQuery());   // the query string wins (getdb?db=...)
        return q;
    }

    void put(String k, Object v) {
        p.put(k, v);
    }

    /** This request with one parameter set (for paths that send it under another name). */
    Req with(String k, Object v) {
        if (!Store.str(v).isEmpty()) put(k, v);
        return this;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String n = name.find() ? name.group(1) : "file";
            if (file.find()) files.put(n, new Object[]{file.group(1), data});
            else put(n, new String(data, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- typed reads

    boolean has(String k) {
        return !s(k).isEmpty();
    }

    String s(String k) {
        return Store.str(p.get(k));
    }

    /** The first of several names the app uses for the same parameter. */
    String any(String... keys) {
        for (String k : keys) if (has(k)) return s(k);
        return "";
    }

    int i(String k, int def) {
        return has(k) ? (int) Store.num(p.get(k)) : def;
    }

    double d(String k) {
        return Store.dbl(p.get(k));
    }

    /** The lines of a save ("param"): a JSON array, the same as text, or Gson's view of org.json. */
    List<Map<String, Object>> lines(String key) {
        Object v = unwrap(p.get(key));
        if (v instanceof String && ((String) v).trim().startsWith("[")) v = JSON.parseArray((String) v);
        List<Map<String, Object>> out = new ArrayList<>();
        if (v instanceof List)
            for (Object o : (List<?>) v) {
                o = unwrap(o);
                if (o instanceof String && ((String) o).trim().startsWith("{")) o = JSON.parseObject((String) o);
                if (o instanceof Map) out.add(Store.ci((Map<?, ?>) o));
            }
        return out;
    }

    private static Object unwrap(Object o) {
        if (o instanceof Map && ((Map<?, ?>) o).containsKey("values")) return ((Map<?, ?>) o).get("values");
        if (o instanceof Map && ((Map<?, ?>) o).containsKey("nameValuePairs")) return ((Map<?, ?>) o).get("nameValuePairs");
        return o;
    }
}
