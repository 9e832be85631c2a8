// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

/**
 * One API module. {@link #answer} computes the reply from the request and the data; it returns a
 * bean or Map (sent as JSON), a {@link Reply} (status, type and body of its own), or null for
 * "no such thing" (404 JSON). Register it with one line in {@link Modules}.
 */
@FunctionalInterface
public interface Module {
    Object answer(Request r, Catalogue c) throws Exception;
}
