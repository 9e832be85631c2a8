// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Find tab's modules, from the data's "find" section.
 * <ul>
 * <li>home (cate, offset = page from 1, rows): cate "recommend" is the feed: the catalogue's apps,
 * most downloaded first, with the section's "ads" put in at their places ("at", counted in the
 * whole feed) as the feed's other rows (admorepicstatus 1 introduction, 2 big pictures, 3 video,
 * 4 several pictures; apps are 0), one page of it in data.recommendAppList; page 1 also carries
 * data.focusPicture (the carousel) and data.indexgameicon. The other cates ("cates": cate →
 * order: downloads, score or updatetime) are the catalogue's apps in that order, one page.
 * {status, data: {recommendAppList, ...}}; an unknown cate: {status: 2, code, message}.</li>
 * <li>ecyindex without pid (the ACG screen; offset = page from 1, rows): one block per list of
 * the "appgame" section with bigid {@link #ACG_BIGID}, with its three most downloaded apps:
 * {status, data: [{catename, bigid, smallid, items}]} (ecylist gives a block's whole list)</li>
 * <li>opentest: the section's "opentest" games (appid, date of the test), soonest first, each
 * with date in seconds: {status, data: [...]}</li>
 * </ul>
 */
final class FindModule {
    static final String ACG_BIGID = "134";
    static final int ROWS = 15;

    static final class Ad {
        int at;
        String admorepicstatus;
        String appid;
        String goodName;
        String shorttitle;
        String arc_url = "";
        List<String> adlist = new ArrayList<>();
    }

    static final class Focus {
        String focusPictureName;
        String mixed;
        String date;
    }

    static final class Test {
        String appid;
        String date;
    }

    static final class Section {
        String indexgameicon;
        List<Focus> focus = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
        Map<String, String> cates = new LinkedHashMap<>();
        /** Apps shown with the 推广 tag. */
        List<String> promoted = new ArrayList<>();
        /** A game with one of these tags is shown as 网游, another game as 单机. */
        List<String> onlineTags = new ArrayList<>();
        List<Test> opentest = new ArrayList<>();
    }

    private FindModule() {
    }

    private static Section section(Catalogue c) {
        Section s = c.section("find", Section.class);
        return s == null ? new Section() : s;
    }

    private static Map<String, Object> ok(Object data) {
        return Catalogue.map("status", 1, "message", "ok", "data", data);
    }

    private static String host(Catalogue c) {
        return c.setting("host", "http://api.appstore.example/");
    }

    /** Page p (from 1) of rows-long pages; page 0 or below is page 1. */
    private static <T> List<T> page(List<T> list, Request r, int rows) {
        int p = Math.max(1, r.integer("offset", 1));
        return Catalogue.page(list, (p - 1) * rows, rows);
    }

    /** An app as a Find list item: the usual item with the keys the Find rows read. */
    private static Map<String, Object> item(Catalogue c, Section s, Catalogue.App a) {
        Map<String, Object> m = c.item(a);
        m.put("versionCode", String.valueOf(a.versioncode));
        m.put("goodName", a.name);
        m.put("admorepicstatus", "0");
        String type = "0";
        if (s.promoted.contains(a.id)) {
            type = "1";
        } else if (a.classtype == 2) {
            type = "2";
            for (String t : a.tags) {
                if (s.onlineTags.contains(t)) {
                    type = "3";
                }
            }
        }
        m.put("type", type);
        return m;
    }

    /** An ad of the feed: its app's item with the ad's own keys; null when its app is unknown. */
    private static Map<String, Object> ad(Catalogue c, Section s, Ad ad) {
        Catalogue.App a = c.byId(ad.appid);
        if (a == null) {
            return null;
        }
        Map<String, Object> m = item(c, s, a);
        m.put("admorepicstatus", ad.admorepicstatus);
        m.put("goodName", ad.goodName == null ? a.name : ad.goodName);
        m.put("arc_url", ad.arc_url);
        m.put("consPictureSrc", host(c) + "pic/findad_" + a.id + "_720x300.png");
        m.put("shorttitle", ad.shorttitle == null ? a.name : ad.shorttitle);
        m.put("shorttxt", host(c) + "video/" + a.id + ".mp4");
        List<Map<String, Object>> adlist = new ArrayList<>();
        for (String id : ad.adlist) {
            Catalogue.App x = c.byId(id);
            if (x != null) {
                Map<String, Object> e = item(c, s, x);
                e.put("adpics", host(c) + "pic/findad_" + x.id + "_360x150.png");
                adlist.add(e);
            }
        }
        m.put("adlist", adlist);
        return m;
    }

    private static List<Catalogue.App> ordered(Catalogue c, String order) {
        List<Catalogue.App> apps = new ArrayList<>(c.apps());
        if ("updatetime".equals(order)) {
            apps.sort(Comparator.comparing((Catalogue.App a) -> a.updatetime).reversed());
        } else if ("score".equals(order)) {
            apps.sort(Comparator.comparingDouble((Catalogue.App a) -> a.score).reversed());
        } else {
            apps = c.byDownloads(apps);
        }
        return apps;
    }

    /** home: the feed (cate recommend) or a list of one cate; cate welfare is the older screens' gifts. */
    static Object home(Request r, Catalogue c) {
        Section s = section(c);
        String cate = r.str("cate");
        if ("welfare".equals(cate)) {
            return OldScreensModule.welfare(r, c);
        }
        String order = s.cates.get(cate);
        if (order == null) {
            return Catalogue.map("status", 2, "code", 404, "message", "unknown cate: " + cate);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Catalogue.App a : ordered(c, order)) {
            list.add(item(c, s, a));
        }
        boolean feed = "recommend".equals(cate);
        if (feed) {
            List<Ad> ads = new ArrayList<>(s.ads);
            ads.sort(Comparator.comparingInt((Ad x) -> x.at));
            for (Ad x : ads) {
                Map<String, Object> m = ad(c, s, x);
                if (m != null) {
                    list.add(Math.max(0, Math.min(x.at, list.size())), m);
                }
            }
        }
        Map<String, Object> data = Catalogue.map("recommendAppList", page(list, r, r.integer("rows", ROWS)));
        if (feed && Math.max(1, r.integer("offset", 1)) == 1) {
            List<Map<String, Object>> focus = new ArrayList<>();
            for (int i = 0; i < s.focus.size(); i++) {
                Focus f = s.focus.get(i);
                focus.add(Catalogue.map("focusPictureName", f.focusPictureName, "mixed", f.mixed, "date", f.date,
                        "pictureSrc", host(c) + "pic/findfocus_" + (i + 1) + "_720x280.png"));
            }
            data.put("focusPicture", focus);
            data.put("indexgameicon", s.indexgameicon);
        }
        return ok(data);
    }

    /** ecyindex without pid: the ACG screen's blocks. */
    static Object acg(Request r, Catalogue c) {
        Section s = section(c);
        AppGameModule.Section lists = c.section("appgame", AppGameModule.Section.class);
        List<Map<String, Object>> blocks = new ArrayList<>();
        for (AppGameModule.ListDef d : lists == null ? new ArrayList<AppGameModule.ListDef>() : lists.lists) {
            if (!ACG_BIGID.equals(d.bigid)) {
                continue;
            }
            List<Catalogue.App> apps = new ArrayList<>();
            for (Catalogue.App a : c.byDownloads(c.apps())) {
                if ((d.classtype == 0 || a.classtype == d.classtype) && (d.classid == 0 || a.classid == d.classid)
                        && (d.tag == null || a.tags.contains(d.tag))) {
                    apps.add(a);
                }
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Catalogue.App a : Catalogue.page(apps, 0, 3)) {
                items.add(item(c, s, a));
            }
            blocks.add(Catalogue.map("catename", d.name, "bigid", d.bigid, "smallid", d.smallid, "items", items));
        }
        return ok(page(blocks, r, r.integer("rows", ROWS)));
    }

    /** opentest: the games in test, soonest first. */
    static Object openTest(Request r, Catalogue c) {
        Section s = section(c);
        List<Test> tests = new ArrayList<>(s.opentest);
        tests.sort(Comparator.comparing((Test t) -> t.date));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Test t : tests) {
            Catalogue.App a = c.byId(t.appid);
            if (a != null) {
                Map<String, Object> m = item(c, s, a);
                m.put("date", LocalDate.parse(t.date).atStartOfDay().toEpochSecond(ZoneOffset.ofHours(8)));
                list.add(m);
            }
        }
        return ok(list);
    }
}
