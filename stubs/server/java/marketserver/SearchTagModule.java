// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * module=searchtags: data.result = the names of the two most downloaded apps (with their appid,
 * they open the detail page) followed by the catalogue's tags ranked by the downloads of the apps
 * that carry them (appid "", they start a search), "rows" in all (default 12);
 * data.resulticon = the "iconrows" (default 8) most downloaded apps with their icons.
 */
final class SearchTagModule {
    private SearchTagModule() {
    }

    static Object tags(Request r, Catalogue c) {
        int rows = Math.max(1, r.integer("rows", 12));
        int iconRows = Math.max(0, r.integer("iconrows", 8));
        List<Catalogue.App> top = c.byDownloads(c.apps());
        Map<String, Long> weight = new LinkedHashMap<>();
        for (Catalogue.App a : top) {
            for (String t : a.tags) {
                weight.merge(t, c.downloads(a), Long::sum);
            }
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(weight.entrySet());
        ranked.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
        List<Object> result = new ArrayList<>();
        for (Catalogue.App a : Catalogue.page(top, 0, Math.min(2, rows))) {
            result.add(Catalogue.map("name", a.name, "appid", a.id));
        }
        for (Map.Entry<String, Long> e : ranked) {
            if (result.size() >= rows) {
                break;
            }
            result.add(Catalogue.map("name", e.getKey(), "appid", ""));
        }
        List<Object> icons = new ArrayList<>();
        for (Catalogue.App a : Catalogue.page(top, 0, iconRows)) {
            icons.add(Catalogue.map("name", a.name, "appid", a.id, "image", a.icon));
        }
        return Catalogue.map("status", 1, "data", Catalogue.map("result", result, "resulticon", icons));
    }
}
