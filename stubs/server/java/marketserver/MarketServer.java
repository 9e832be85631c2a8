// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in market server: answers every host the app names (they all resolve to 127.0.0.1
 * through the JVM hosts file), over http and https, dispatching by path and the "module"
 * parameter (see {@link Modules}) and serving generated files (see {@link Media}).
 * <p>
 * Options (argument {@code --name=value} or system property {@code market.name}):
 * basedir (default "."), http (80), https (443; a negative port turns a server off), bind
 * (127.0.0.1), data (basedir/stubs/server/data), state (basedir/target/server: stores, log and built APKs),
 * keystore (state/market.p12, password changeit, alias market; made with keytool when missing).
 * <p>
 * Test hooks under /__admin/: ping, shutdown, config?apkRate=bytesPerSecond&amp;delay=ms.
 */
public final class MarketServer {
    static final Gson JSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    /** Milliseconds every module answer waits (for "loading" states), set through /__admin/config. */
    static volatile long delay;

    private final Catalogue catalogue;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "market-server");
        t.setDaemon(true);
        return t;
    });

    private MarketServer(Catalogue catalogue, String bind, int httpPort, int httpsPort, Path keystore) throws Exception {
        this.catalogue = catalogue;
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
            http.createContext("/", ex -> handle(ex, false));
            http.setExecutor(pool);
        } else {
            http = null;
        }
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
            https.createContext("/", ex -> handle(ex, true));
            https.setExecutor(pool);
        } else {
            https = null;
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path base = Paths.get(option(args, "basedir", "."));
        String bind = option(args, "bind", "127.0.0.1");
        int httpPort = Integer.parseInt(option(args, "http", "80"));
        int httpsPort = Integer.parseInt(option(args, "https", "443"));
        Path data = Paths.get(option(args, "data", base.resolve("stubs/server/data").toString()));
        Path state = Paths.get(option(args, "state", base.resolve("target/server").toString()));
        Path keystore = Paths.get(option(args, "keystore", state.resolve("market.p12").toString()));
        Files.createDirectories(state);
        Store.directory(state);
        Media.apkDir = state.resolve("apk");
        Catalogue c = new Catalogue(data.resolve("catalogue.json"));
        UserModule.seed(c);
        if (httpsPort >= 0 && !Files.isRegularFile(keystore)) {
            makeKeystore(keystore);
        }
        MarketServer s = new MarketServer(c, bind, httpPort, httpsPort, keystore);
        s.start();
        System.out.println("market server: " + c.apps().size() + " apps, http " + httpPort + ", https " + httpsPort
                + ", state " + state.toAbsolutePath());
    }

    private static String option(String[] args, String name, String def) {
        for (String a : args) {
            if (a.startsWith("--" + name + "=")) {
                return a.substring(name.length() + 3);
            }
        }
        return System.getProperty("market." + name, def);
    }

    void start() {
        if (http != null) {
            http.start();
        }
        if (https != null) {
            https.start();
        }
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        pool.shutdownNow();
    }

    /** The same certificate the build script makes (build/android-resources.sh). */
    static void makeKeystore(Path keystore) throws Exception {
        Files.createDirectories(keystore.toAbsolutePath().getParent());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "market", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.appmarket.example",
                "-ext", "SAN=dns:api.appmarket.example,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keystore.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.to(new File("/dev/null"))).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed for " + keystore);
        }
    }

    private static SSLContext tls(Path keystore) throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex, boolean secure) {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Request r = new Request(ex, secure);
            line = r.toString();
            Reply reply = route(r);
            line += " -> " + reply.code;
            send(ex, r, reply);
        } catch (IOException e) {
            line += " (" + e + ")";
        } catch (Throwable t) {
            t.printStackTrace();
            line += " -> 500 " + t;
            try {
                send(ex, null, Reply.text(500, "text/plain", String.valueOf(t)));
            } catch (Throwable ignored) {
                // the answer has already begun
            }
        } finally {
            ex.close();
            System.out.println(line);
        }
    }

    private Reply route(Request r) throws Exception {
        if (r.path.startsWith("/__admin/")) {
            return admin(r);
        }
        Module m = Modules.find(r);
        if (m != null) {
            if (delay > 0) {
                Thread.sleep(delay);
            }
            Object o = m.answer(r, catalogue);
            if (o instanceof Reply) {
                return (Reply) o;
            }
            if (o == null) {
                return json(404, Catalogue.map("status", 0, "reason", "not found"));
            }
            return json(200, o);
        }
        Reply file = Media.serve(r, catalogue);
        if (file != null) {
            return file;
        }
        return json(404, Catalogue.map("status", 0, "reason", "unknown module " + r.str("module") + " at " + r.path));
    }

    static Reply json(int code, Object o) {
        return Reply.text(code, "application/json", JSON.toJson(o));
    }

    private Reply admin(Request r) {
        switch (r.path) {
            case "/__admin/ping":
                return Reply.text(200, "text/plain", "market-server " + ManagementFactory.getRuntimeMXBean().getName());
            case "/__admin/shutdown":
                Thread t = new Thread(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                        // exit anyway
                    }
                    stop();
                    System.exit(0);
                });
                t.start();
                return Reply.text(200, "text/plain", "bye");
            case "/__admin/config":
                Media.apkRate = r.num("apkRate", Media.apkRate);
                delay = r.num("delay", delay);
                return Reply.text(200, "text/plain", "apkRate=" + Media.apkRate + " delay=" + delay);
            case "/__admin/modules":
                return json(200, Modules.keys());
            default:
                return Media.notFound(r);
        }
    }

    /** Sends a reply; a body that allows ranges answers "Range: bytes=a-b" with 206. */
    private static void send(HttpExchange ex, Request r, Reply reply) throws IOException {
        int code = reply.code;
        long from = 0;
        long len = reply.length;
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.ranges) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = r == null ? null : r.headers.getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                long total = reply.length;
                long a;
                long b;
                if (m.group(1).isEmpty()) {
                    a = Math.max(0, total - Long.parseLong(m.group(2)));
                    b = total - 1;
                } else {
                    a = Long.parseLong(m.group(1));
                    b = m.group(2).isEmpty() ? total - 1 : Math.min(total - 1, Long.parseLong(m.group(2)));
                }
                if (a >= total || a > b) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                from = a;
                len = b - a + 1;
                ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + total);
            }
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        if (len > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                reply.body.write(out, from, len);
            }
        }
    }

    @Override
    public String toString() {
        return "MarketServer" + Arrays.asList(http, https);
    }
}
