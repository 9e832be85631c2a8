// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: method, path, host, and ONE parameter map made of the query string and the
 * application/x-www-form-urlencoded body (a form field wins over a query parameter of the same name).
 */
public final class Request {
    public final String method;
    /** Path without the query, always starting with "/", e.g. "/index.php", "/api/". */
    public final String path;
    /** Host header without the port. */
    public final String host;
    public final boolean https;
    public final Headers headers;
    public final Map<String, String> params;
    public final String remote;

    Request(HttpExchange ex, boolean https) throws IOException {
        this.method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath();
        this.path = p == null || p.isEmpty() ? "/" : decode(p);
        String h = ex.getRequestHeaders().getFirst("Host");
        this.host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
        this.https = https;
        this.headers = ex.getRequestHeaders();
        this.remote = ex.getRemoteAddress().getAddress().getHostAddress();
        Map<String, String> m = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), m);
        String type = headers.getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
            parse(new String(body, StandardCharsets.UTF_8), m);
        }
        this.params = Collections.unmodifiableMap(m);
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    /** The parameter, or "" when absent. */
    public String str(String name) {
        return str(name, "");
    }

    public String str(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    /** The parameter as a number, or def when absent or not a number. */
    public long num(String name, long def) {
        try {
            return Long.parseLong(str(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int integer(String name, int def) {
        return (int) num(name, def);
    }

    @Override
    public String toString() {
        return method + " " + (https ? "https://" : "http://") + host + path + " " + params;
    }
}
