// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * What the server is told and keeps (users, statistics, ...): one object per name, held in memory
 * and saved as target/server/&lt;name&gt;.json after every change, so it survives a restart.
 * Use: {@code Store<Users> s = Store.open("users", Users.class, Users::new);
 * s.write(u -> ...); s.read(u -> ...);}. Calls on one store are serialized.
 */
public final class Store<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final Map<String, Store<?>> OPEN = new HashMap<>();
    private static Path dir = Paths.get("target", "server");

    private final Path file;
    private final T value;

    private Store(Path file, T value) {
        this.file = file;
        this.value = value;
    }

    static synchronized void directory(Path d) {
        dir = d;
        OPEN.clear();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> Store<T> open(String name, Class<T> type, Supplier<T> fresh) {
        Store<?> s = OPEN.get(name);
        if (s == null) {
            Path f = dir.resolve(name + ".json");
            T v = null;
            try {
                if (Files.isRegularFile(f)) {
                    v = GSON.fromJson(new String(Files.readAllBytes(f), StandardCharsets.UTF_8), type);
                }
            } catch (Exception e) {
                System.err.println("store " + f + " unreadable, starting empty: " + e);
            }
            s = new Store<>(f, v == null ? fresh.get() : v);
            OPEN.put(name, s);
        }
        return (Store<T>) s;
    }

    public synchronized <R> R read(Function<T, R> f) {
        return f.apply(value);
    }

    /** Changes the object and saves it. */
    public synchronized <R> R write(Function<T, R> f) {
        R r = f.apply(value);
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.write(tmp, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return r;
    }
}
