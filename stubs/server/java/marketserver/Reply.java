// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A reply with its own status, content type and body (for what is not plain JSON). */
public final class Reply {
    /** Writes bytes [from, from + length) of the body. */
    public interface Body {
        void write(OutputStream out, long from, long length) throws IOException;
    }

    public final int code;
    public final String type;
    public final long length;
    public final Body body;
    /** Set for bodies that may be asked for in ranges (Range: bytes=...). */
    public final boolean ranges;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int code, String type, long length, boolean ranges, Body body) {
        this.code = code;
        this.type = type;
        this.length = length;
        this.ranges = ranges;
        this.body = body;
    }

    public static Reply bytes(int code, String type, byte[] b) {
        return new Reply(code, type, b.length, false, (out, from, len) -> out.write(b, (int) from, (int) len));
    }

    public static Reply text(int code, String type, String s) {
        return bytes(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
