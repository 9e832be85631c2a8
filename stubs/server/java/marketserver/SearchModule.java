// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * module=search (keyword): the catalogue's apps whose name or one of whose tags holds the keyword
 * (case ignored), most downloaded first: {status 1, data: {result: [items]}}; no such app, or an
 * empty keyword: {status 2, message}.
 */
final class SearchModule {
    private SearchModule() {
    }

    static Object search(Request r, Catalogue c) {
        String keyword = r.str("keyword").trim().toLowerCase(Locale.ROOT);
        List<Object> result = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Catalogue.App a : c.byDownloads(c.apps())) {
                if (matches(a, keyword)) {
                    result.add(item(c, a));
                }
            }
        }
        if (result.isEmpty()) {
            return Catalogue.map("status", 2, "message", "没有找到关于" + r.str("keyword") + "的应用");
        }
        return Catalogue.map("status", 1, "data", Catalogue.map("result", result));
    }

    /** The usual list item, with the version code under the name the app's list bean reads. */
    static Map<String, Object> item(Catalogue c, Catalogue.App a) {
        Map<String, Object> m = c.item(a);
        m.put("versionCode", String.valueOf(a.versioncode));
        return m;
    }

    static boolean matches(Catalogue.App a, String keyword) {
        if (a.name != null && a.name.toLowerCase(Locale.ROOT).contains(keyword)) {
            return true;
        }
        for (String t : a.tags) {
            if (t.toLowerCase(Locale.ROOT).contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
