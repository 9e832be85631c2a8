// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The older app's requests (index.php, parameters as RequestParamesUtil builds them):
 * module=search: the apps whose name, tags or description hold "keyword", most downloaded first;
 * module=searchtags: the search screen's 16 tags, 8 for apps then 8 for games; each half starts
 * with its most downloaded app (appid set: opens its detail page), then that kind's tags ranked by
 * the downloads of the apps carrying them (appid "": starts a search);
 * module=app_info: app "id" with its screenshots and tags, "related" (same class) and "hot" (most
 * downloaded) apps, or status 2 for an unknown id;
 * /download_pv.php: a finished download of app "pid" by phone "mobileimei", counted per app in
 * target/server/download_pv.json.
 */
final class OldMarketModule {
    private static final int RELATED_ROWS = 8;
    private static final int TAGS_PER_KIND = 8;

    static final class Pv {
        Map<String, Long> downloads = new LinkedHashMap<>();
    }

    private OldMarketModule() {
    }

    static Object search(Request r, Catalogue c) {
        String keyword = r.str("keyword").trim().toLowerCase(Locale.ROOT);
        List<Object> result = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Catalogue.App a : c.byDownloads(c.apps())) {
                if (matches(a, keyword)) {
                    result.add(listItem(c, a));
                }
            }
        }
        return Catalogue.map("status", "1", "data", Catalogue.map("result", result));
    }

    static Object searchTags(Request r, Catalogue c) {
        List<Object> result = new ArrayList<>();
        for (int classtype = 1; classtype <= 2; classtype++) {
            List<Catalogue.App> kind = new ArrayList<>();
            for (Catalogue.App a : c.byDownloads(c.apps())) {
                if (a.classtype == classtype) {
                    kind.add(a);
                }
            }
            List<Object> half = new ArrayList<>();
            if (!kind.isEmpty()) {
                half.add(Catalogue.map("name", kind.get(0).name, "appid", kind.get(0).id));
            }
            Map<String, Long> weight = new LinkedHashMap<>();
            for (Catalogue.App a : kind) {
                for (String t : a.tags) {
                    weight.merge(t, c.downloads(a), Long::sum);
                }
            }
            List<Map.Entry<String, Long>> ranked = new ArrayList<>(weight.entrySet());
            ranked.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
            for (Map.Entry<String, Long> e : ranked) {
                if (half.size() >= TAGS_PER_KIND) {
                    break;
                }
                half.add(Catalogue.map("name", e.getKey(), "appid", ""));
            }
            result.addAll(half);
        }
        return Catalogue.map("status", "1", "data", Catalogue.map("result", result));
    }

    static Object appInfo(Request r, Catalogue c) {
        Catalogue.App a = c.byId(r.str("id"));
        if (a == null) {
            return Catalogue.map("status", "2", "code", 404, "message", "应用不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", a.id);
        data.put("name", a.name);
        data.put("goodName", a.name);
        data.put("platformId", "2");
        data.put("filesize", a.filesize);
        data.put("intro", a.description != null ? a.description : a.des);
        data.put("modifyTime", a.updatetime);
        data.put("downloads", String.valueOf(c.downloads(a)));
        data.put("score", String.valueOf(a.score));
        data.put("downloadUrl", a.apk);
        data.put("headPictureSrc", a.icon);
        data.put("package", a.pkg);
        data.put("versionCode", String.valueOf(a.versioncode));
        data.put("version", a.versionname);
        data.put("subclassId", String.valueOf(a.classid));
        data.put("classId", String.valueOf(a.classid));
        data.put("versiontype", String.valueOf(a.classtype));
        data.put("tags", a.tags);
        data.put("screenShot", a.screenshots);
        List<Object> related = new ArrayList<>();
        List<Object> hot = new ArrayList<>();
        for (Catalogue.App o : c.byDownloads(c.apps())) {
            if (o == a) {
                continue;
            }
            if (o.classid == a.classid && related.size() < RELATED_ROWS) {
                related.add(listItem(c, o));
            }
            if (hot.size() < RELATED_ROWS) {
                hot.add(listItem(c, o));
            }
        }
        data.put("related", related);
        data.put("hot", hot);
        return Catalogue.map("status", "1", "data", data);
    }

    static Object downloadPv(Request r, Catalogue c) {
        String pid = r.str("pid");
        if (c.byId(pid) == null) {
            return Catalogue.map("status", "2", "code", 404, "message", "应用不存在");
        }
        long count = Store.open("download_pv", Pv.class, Pv::new)
                .write(s -> s.downloads.merge(pid, 1L, Long::sum));
        return Catalogue.map("status", "1", "data", Catalogue.map("pid", pid, "downloads", count));
    }

    /** The new app's search match, or the short description. */
    private static boolean matches(Catalogue.App a, String keyword) {
        return SearchModule.matches(a, keyword) || a.des != null && a.des.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private static Map<String, Object> listItem(Catalogue c, Catalogue.App a) {
        Map<String, Object> m = c.item(a);
        m.put("goodName", a.name);
        m.put("versiontype", String.valueOf(a.classtype));
        return m;
    }
}
