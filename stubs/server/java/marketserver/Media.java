// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Files the app fetches, generated at request time: PNG placeholders (one solid colour derived
 * from the app id or picture key) for icons, screenshots and other pictures, APKs that Android
 * reads as the catalogue's apps, of their exact size (Range requests supported, so a download can
 * resume), and small HTML pages for the web links.
 * <ul>
 * <li>/icon/&lt;appid&gt;.png (96x96), /shot/&lt;appid&gt;_&lt;n&gt;.png (270x480)</li>
 * <li>/pic/&lt;key&gt;_&lt;w&gt;x&lt;h&gt;.png: any other picture (splash, banners, avatars, ...)</li>
 * <li>/apk/&lt;appid&gt;.apk</li>
 * <li>any *.html / *.htm path on any host</li>
 * </ul>
 */
final class Media {
    private static final Pattern ICON = Pattern.compile("/icon/([\\w.-]+)\\.png");
    private static final Pattern SHOT = Pattern.compile("/shot/([\\w.-]+)_(\\d+)\\.png");
    private static final Pattern PIC = Pattern.compile("/pic/([\\w.-]+)_(\\d{1,4})x(\\d{1,4})\\.(png|jpg)");
    private static final Pattern APK = Pattern.compile("/apk/([\\w.-]+)\\.apk");
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();
    /** Bytes per second for APK bodies, 0 = as fast as possible (set through /__admin/config). */
    static volatile long apkRate;
    /** Where the APKs are kept once built (state/apk). */
    static Path apkDir = Paths.get("target", "server", "apk");

    private Media() {
    }

    /** The file for this path, a 404 reply for an unknown app, or null if the path is no file. */
    static Reply serve(Request r, Catalogue c) throws IOException {
        Matcher m;
        if ((m = ICON.matcher(r.path)).matches()) {
            Catalogue.App a = c.byId(m.group(1));
            return a == null ? notFound(r) : png(a.id, 0, 96, 96);
        }
        if ((m = SHOT.matcher(r.path)).matches()) {
            Catalogue.App a = c.byId(m.group(1));
            int n = Integer.parseInt(m.group(2));
            return a == null || n < 1 || n > a.screenshots.size() ? notFound(r) : png(a.id, n, 270, 480);
        }
        if ((m = PIC.matcher(r.path)).matches()) {
            int w = Integer.parseInt(m.group(2));
            int h = Integer.parseInt(m.group(3));
            return w < 1 || h < 1 || w > 2000 || h > 2000 ? notFound(r) : png(m.group(1), 0, w, h);
        }
        if ((m = APK.matcher(r.path)).matches()) {
            Catalogue.App a = c.byId(m.group(1));
            return a == null ? notFound(r) : apk(a);
        }
        if (r.path.endsWith(".html") || r.path.endsWith(".htm")) {
            return page(r, c);
        }
        return null;
    }

    static Reply notFound(Request r) {
        return Reply.text(404, "text/plain", "not found: " + r.path);
    }

    /** Colour of a key: hue from its hash, a bit darker for each shade step. */
    static Color colour(String key, int shade) {
        int h = key.hashCode() * 0x9E3779B1;
        float hue = ((h >>> 8) % 360) / 360f;
        return Color.getHSBColor(hue, 0.55f, Math.max(0.35f, 0.9f - 0.12f * shade));
    }

    private static Reply png(String key, int shade, int w, int h) throws IOException {
        String k = key + "/" + shade + "/" + w + "x" + h;
        byte[] b = PNGS.get(k);
        if (b == null) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = colour(key, shade).getRGB();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            b = out.toByteArray();
            PNGS.put(k, b);
        }
        return Reply.bytes(200, "image/png", b).header("Cache-Control", "max-age=3600");
    }

    /**
     * The APK of an app, a.size bytes: a manifest with its package, version and label, and a
     * stored filler asset of pseudo-random bytes that makes up the size.
     */
    static Reply apk(Catalogue.App a) throws IOException {
        final ByteBuffer apk;
        try (FileChannel ch = FileChannel.open(apkFile(a))) {
            apk = ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
        }
        Reply r = new Reply(200, "application/vnd.android.package-archive", apk.capacity(), true, (out, from, len) -> {
            byte[] buf = new byte[64 * 1024];
            ByteBuffer src = apk.duplicate();
            long p = from;
            long end = from + len;
            long started = System.nanoTime();
            while (p < end) {
                int n = (int) Math.min(buf.length, end - p);
                src.position((int) p);
                src.get(buf, 0, n);
                out.write(buf, 0, n);
                p += n;
                long rate = apkRate;
                if (rate > 0) {
                    long due = started + (p - from) * 1_000_000_000L / rate;
                    long wait = (due - System.nanoTime()) / 1_000_000L;
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                }
            }
        });
        return r.header("Content-Disposition", "attachment; filename=\"" + a.pkg + "_" + a.versioncode + ".apk\"");
    }

    /**
     * Builds the app's APK with aapt on its first request and keeps it in apkDir: once with an
     * empty filler to learn what the rest takes, then with the filler that makes it a.size.
     */
    private static synchronized Path apkFile(Catalogue.App a) throws IOException {
        Path apk = apkDir.resolve(a.pkg + "_" + a.versioncode + ".apk");
        if (Files.isRegularFile(apk)) {
            return apk;
        }
        Path work = apkDir.resolve(a.id + ".build");
        Path filler = Files.createDirectories(work.resolve("assets")).resolve("filler");
        Path out = work.resolve("out.apk");
        Files.write(work.resolve("AndroidManifest.xml"), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + esc(a.pkg)
                + "\" android:versionCode=\"" + a.versioncode + "\" android:versionName=\"" + esc(a.versionname)
                + "\">\n    <application android:label=\"" + esc(a.name) + "\" />\n</manifest>\n")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(filler, new byte[0]);
        aapt(work, out);
        long rest = a.size - Files.size(out);
        Random random = new Random((a.id + "@" + a.versioncode).hashCode());
        byte[] buf = new byte[64 * 1024];
        try (OutputStream o = Files.newOutputStream(filler)) {
            for (long p = 0; p < rest; p += buf.length) {
                random.nextBytes(buf);
                o.write(buf, 0, (int) Math.min(buf.length, rest - p));
            }
        }
        aapt(work, out);
        Files.move(out, apk, StandardCopyOption.ATOMIC_MOVE);
        Files.delete(filler);
        Files.delete(filler.getParent());
        Files.delete(work.resolve("AndroidManifest.xml"));
        Files.delete(work);
        return apk;
    }

    private static void aapt(Path work, Path out) throws IOException {
        Process p = new ProcessBuilder("aapt", "package", "-f", "-0", "", "-M", "AndroidManifest.xml", "-A", "assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", out.toString())
                .directory(work.toFile()).redirectErrorStream(true).redirectOutput(work.resolve("aapt.log").toFile()).start();
        try {
            if (p.waitFor() != 0) {
                throw new IOException("aapt failed, see " + work.resolve("aapt.log"));
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        Files.delete(work.resolve("aapt.log"));
    }

    private static Reply page(Request r, Catalogue c) {
        Catalogue.App a = c.byId(r.str("id", r.str("appid")));
        String title = a != null ? a.name : r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.html?$", "");
        StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
        if (a != null) {
            s.append("<p>").append(esc(a.description)).append("</p><p>").append(esc(a.versionname))
                    .append(" · ").append(esc(a.filesize)).append("</p>");
        }
        s.append("<p>").append(esc(r.host + r.path)).append("</p></body></html>");
        return Reply.text(200, "text/html", s.toString());
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
