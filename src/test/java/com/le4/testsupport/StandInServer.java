// Launcher of the stand-in for the market's servers (stubs/server), for tests and by hand.
package com.le4.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the stand-in market server (marketserver.MarketServer, compiled into target/test-classes)
 * as a separate JVM on 127.0.0.1:80 and :443 (a server inside the Robolectric JVM fails its TLS
 * handshake), with this JVM's class path. The project directory comes from the system property
 * market.basedir (set in surefire's argLine), else the working directory; the server's log and
 * stores are in target/server.
 * <pre>
 *   StandInServer.ensureRunning();   // in @BeforeClass / @Before: starts it unless port 80 answers
 *   StandInServer.stop();            // take it down (e.g. "server down shows error state")
 *   StandInServer.ensureRunning();   // and back up ("retry loads")
 *   StandInServer.configure(200_000, 0);  // slow APK downloads to 200 KB/s; no answer delay
 * </pre>
 * By hand: {@code java -cp target/test-classes:<gson jar> com.le4.testsupport.StandInServer [start|stop]}.
 */
public final class StandInServer {
    /**
     * Both ports can be moved with -Dmarket.http and -Dmarket.https. The server is started on
     * them, and every admin call goes to HTTP_PORT.
     */
    public static final int HTTP_PORT = Integer.getInteger("market.http", 80);
    public static final int HTTPS_PORT = Integer.getInteger("market.https", 443);
    private static final long START_TIMEOUT_MS = 30_000;

    private static Process process;
    private static boolean hooked;

    private StandInServer() {
    }

    /** The project directory. */
    public static Path baseDir() {
        return Paths.get(System.getProperty("market.basedir", System.getProperty("user.dir"))).toAbsolutePath();
    }

    /** target/server: keystore, users.json, stats.json, server.log. */
    public static Path stateDir() {
        return baseDir().resolve("target").resolve("server");
    }

    /** Starts the server unless one already answers on the http port, and waits until it answers. */
    public static synchronized void ensureRunning() {
        ensureRunning(true);
    }

    /**
     * stopOnExit is false only from main, so a server started by hand outlives the JVM that
     * launched it. Callers hold the class lock.
     */
    private static void ensureRunning(boolean stopOnExit) {
        // A server that already answers is left alone and process stays null, so destroyOwn never
        // kills a server this JVM did not start.
        if (isRunning()) {
            return;
        }
        try {
            Files.createDirectories(stateDir());
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            ProcessBuilder pb = new ProcessBuilder(java, "-Xmx256m", "-Djava.awt.headless=true",
                    "-cp", System.getProperty("java.class.path"), "marketserver.MarketServer",
                    "--basedir=" + baseDir(), "--http=" + HTTP_PORT, "--https=" + HTTPS_PORT);
            pb.directory(baseDir().toFile());
            // stderr is merged and appended, so server.log keeps every run; logTail shows its last
            // 20 lines.
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.appendTo(stateDir().resolve("server.log").toFile()));
            process = pb.start();
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        }
        // Only one hook is added per JVM, however often the server restarts. At exit it kills
        // whichever child process is held then.
        if (stopOnExit && !hooked) {
            hooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::destroyOwn, "stand-in-server-stop"));
        }
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!isRunning()) {
            // The wait ends when the child has exited or nothing answers within 30 s. The child is
            // killed before the throw.
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                destroyOwn();
                throw new IllegalStateException("the stand-in server did not start; see " + logTail());
            }
            sleep(100);
        }
    }

    /** Takes the server down, whoever started it, and waits until the port no longer answers. */
    public static synchronized void stop() {
        if (isRunning()) {
            admin("shutdown");
        }
        // This waits at most 10 s. A server from another JVM that has not stopped by then is still
        // up when this returns.
        long deadline = System.currentTimeMillis() + 10_000;
        while (isRunning() && System.currentTimeMillis() < deadline) {
            sleep(50);
        }
        // This covers a child of this JVM that did not exit on its own.
        destroyOwn();
    }

    /** stop() then ensureRunning(). */
    public static synchronized void restart() {
        stop();
        ensureRunning();
    }

    /** Whether something answers the server's ping on the http port. */
    public static boolean isRunning() {
        // Any 200 reply on the port counts, even one from another program.
        return admin("ping") != null;
    }

    /**
     * APK download speed in bytes per second (0 = unlimited) and a delay in milliseconds before
     * every API answer (0 = none); they hold until changed or the server restarts.
     */
    public static void configure(long apkBytesPerSecond, long delayMs) {
        if (admin("config?apkRate=" + apkBytesPerSecond + "&delay=" + delayMs) == null) {
            throw new IllegalStateException("the stand-in server is not running");
        }
    }

    private static String admin(String what) {
        try {
            URL url = new URL("http", "127.0.0.1", HTTP_PORT, "/__admin/" + what);
            // NO_PROXY keeps a configured HTTP proxy from catching these loopback calls.
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(1000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[256];
                // Only the first read is kept, at most 256 bytes. An empty body (n = -1) gives "".
                // Error statuses throw from getInputStream and end up as null.
                int n = in.read(b);
                return c.getResponseCode() == 200 ? new String(b, 0, Math.max(0, n), StandardCharsets.UTF_8) : null;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * This is synchronized because the shutdown hook thread can run it while stop runs.
     */
    private static synchronized void destroyOwn() {
        if (process != null) {
            process.destroy();
            try {
                if (!process.waitFor(5, java.util.concurrent.TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    private static String logTail() {
        File log = stateDir().resolve("server.log").toFile();
        try {
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
            return log + ":\n" + String.join("\n", lines.subList(Math.max(0, lines.size() - 20), lines.size()));
        } catch (IOException e) {
            return log.toString();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // With the flag restored, later sleeps return at once, so the wait loops keep polling
            // until their deadlines.
            Thread.currentThread().interrupt();
        }
    }

    /** "start" (the default) leaves the server running after this JVM exits; "stop" takes it down. */
    public static void main(String[] args) {
        if (args.length > 0 && args[0].equals("stop")) {
            stop();
            System.out.println("stand-in server stopped");
        } else {
            // ensureRunning(boolean) relies on the caller holding the class lock.
            synchronized (StandInServer.class) {
                ensureRunning(false);
            }
            System.out.println("stand-in server running: " + admin("ping"));
        }
    }
}
