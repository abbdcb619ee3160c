// Part of the replacement for the app's backend (which can't be had), used by tests and the start command.
// One request to a web-service endpoint: its params (form field "params" or multipart text parts),
// uploaded file parts (picN, videoN, audioN) and headers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

final class Req {
    final String endpoint;
    final JSONObject p;
    /** The exact JSON text of the form field (what the client signed); "" for multipart. */
    final String rawParams;
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileTypes = new LinkedHashMap<>();
    final HttpExchange ex;

    Req(String endpoint, HttpExchange ex) throws Exception {
        this.endpoint = endpoint;
        this.ex = ex;
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            rawParams = "";
            p = new JSONObject();
            parseMultipart(body, boundary(type));
        } else {
            String raw = "";
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "params".equals(decode(pair.substring(0, eq)))) raw = decode(pair.substring(eq + 1));
            }
            rawParams = raw;
            p = raw.trim().isEmpty() ? new JSONObject() : new JSONObject(raw);
        }
    }

    String s(String key) { return p.optString(key, ""); }

    String header(String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    int page() {
        int n = p.has("pageNo") ? p.optInt("pageNo", 1) : p.optInt("pageNum", 1);
        return n < 1 ? 1 : n;
    }

    /** File parts whose name starts with prefix, in index order. */
    List<String> fileNames(String prefix) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100; i++) if (files.containsKey(prefix + i)) names.add(prefix + i);
        return names;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String boundary(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) return part.substring(9).replace("\"", "");
        }
        return "";
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, delim, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = "", ctype = "text/plain";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition")) {
                    int i = line.indexOf("name=\"");
                    if (i >= 0) name = line.substring(i + 6, line.indexOf('"', i + 6));
                } else if (lower.startsWith("content-type:")) {
                    ctype = line.substring(13).trim();
                }
            }
            if (name.matches("(pic|video|audio)\\d+")) {
                files.put(name, content);
                fileTypes.put(name, ctype);
            } else if (!name.isEmpty()) {
                Store.set(p, name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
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
