// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * index.php?module=app_info, form field id: one app's detail page. data holds the app (name,
 * icon, sizes, version, introduction, screenShot list, download address), "related" (apps of the
 * same kind, its own category first) and "hot" (the most downloaded of the same kind), each a list
 * of catalogue items. An unknown id answers status 0.
 */
final class AppInfoModule {
    /** Items in each of the related and hot lists. */
    private static final int ROWS = 6;

    private AppInfoModule() {
    }

    static Object info(Request r, Catalogue c) {
        String id = r.str("id");
        Catalogue.App a = c.byId(id);
        if (a == null) {
            return Catalogue.map("status", 0, "reason", "应用不存在: " + id);
        }
        Map<String, Object> d = c.item(a);
        d.put("packname", a.pkg);
        d.put("versionCode", String.valueOf(a.versioncode));
        d.put("intro", a.description);
        d.put("screenShot", a.screenshots);
        d.put("tags", a.tags);

        List<Catalogue.App> sameKind = new ArrayList<>();
        for (Catalogue.App o : c.byDownloads(c.apps())) {
            if (o.classtype == a.classtype && !o.id.equals(a.id)) {
                sameKind.add(o);
            }
        }
        List<Catalogue.App> related = new ArrayList<>(sameKind);
        related.sort(Comparator.comparingInt(o -> o.classid == a.classid ? 0 : 1));
        d.put("related", items(c, Catalogue.page(related, 0, ROWS)));
        d.put("hot", items(c, Catalogue.page(sameKind, 0, ROWS)));
        return Catalogue.map("status", 1, "data", d);
    }

    private static List<Map<String, Object>> items(Catalogue c, List<Catalogue.App> apps) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.App o : apps) {
            Map<String, Object> m = c.item(o);
            m.put("versionCode", String.valueOf(o.versioncode));
            list.add(m);
        }
        return list;
    }
}
