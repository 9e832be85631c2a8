// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The App and Game tabs' modules.
 * <ul>
 * <li>ecyindex (pid 203 apps, 204 games): one block per category of that kind with its three
 * most downloaded apps: {status, message, data: [{catename, bigid, smallid, banner, items}]}</li>
 * <li>categories_list (classtype 1 apps, 2 games): {status, data: {result: [{classId, name, total,
 * headPic, otherPic, cons, date, items}]}}; a category of the data's "categories" section and of
 * the "appgame" section's "categories" (ones that hold no app yet)</li>
 * <li>category_app_list (classid, classtype, offset = page from 1, rows): the category's apps, most
 * downloaded first: {status, data: {result: [...]}}</li>
 * <li>ecylist (bigid, smallid, offset = page from 1, rows = 15; sessionid): the list the
 * "appgame" section's "lists" names for that pair (kind, classid, tag, order, limit), {status,
 * data: [...]}; the new-game list ("newgames": true) holds the "newgames" section with res_time
 * (now + release_in_hours), res_url and is_yuyue (1 when the session reserved it)</li>
 * <li>sendyuyue (pid, sessionid): reserves a new game for a signed-in session: {status, reason}</li>
 * <li>yuyuelist (sessionid): the session's reserved new games, like ecylist's new-game list</li>
 * </ul>
 */
final class AppGameModule {
    static final int ROWS = 15;

    /** One list of ecylist, keyed by bigid/smallid. */
    static final class ListDef {
        String bigid;
        String smallid;
        String name;
        /** 0 = apps and games, 1 = apps, 2 = games. */
        int classtype;
        /** 0 = any category. */
        int classid;
        /** Only apps with this tag, when set. */
        String tag;
        /** downloads (default), updatetime or score; most first. */
        String order;
        /** At most this many apps, when above 0. */
        int limit;
        /** The new-game (reservation) list. */
        boolean newgames;
    }

    /** A game of the new-game list: a catalogue app (appid) or one described here. */
    static final class NewGame {
        String appid;
        String name;
        @com.google.gson.annotations.SerializedName("package")
        String pkg;
        String versioncode;
        String filesize;
        String des;
        /** Hours from now to the release; below 0 for a game already out. */
        long release_in_hours;
    }

    static final class Section {
        List<ListDef> lists = new ArrayList<>();
        List<NewGame> newgames = new ArrayList<>();
        List<Map<String, Object>> categories = new ArrayList<>();
    }

    /** Reserved game ids per session id. */
    static final class Reservations {
        Map<String, Set<String>> bySession = new LinkedHashMap<>();
    }

    private AppGameModule() {
    }

    private static Section section(Catalogue c) {
        Section s = c.section("appgame", Section.class);
        return s == null ? new Section() : s;
    }

    private static Store<Reservations> reservations() {
        return Store.open("reservations", Reservations.class, Reservations::new);
    }

    private static Map<String, Object> ok(Object data) {
        return Catalogue.map("status", 1, "message", "ok", "data", data);
    }

    private static List<Catalogue.App> ofKind(Catalogue c, int classtype, int classid) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App a : c.apps()) {
            if ((classtype == 0 || a.classtype == classtype) && (classid == 0 || a.classid == classid)) {
                list.add(a);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> items(Catalogue c, List<Catalogue.App> apps) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Catalogue.App a : apps) {
            items.add(c.item(a));
        }
        return items;
    }

    /** Page p (from 1) of ROWS-long pages; page 0 or below is page 1. */
    private static <T> List<T> page(List<T> list, Request r, int rows) {
        int p = Math.max(1, r.integer("offset", 1));
        return Catalogue.page(list, (p - 1) * rows, rows);
    }

    /** All categories of a kind (0 = both): the catalogue's, then the ones with no app yet. */
    private static List<Map<String, Object>> categories(Catalogue c, int classtype) {
        List<Map<String, Object>> all = c.section("categories", new TypeToken<List<Map<String, Object>>>() { }.getType());
        List<Map<String, Object>> list = new ArrayList<>();
        for (List<Map<String, Object>> part : listOf(all, section(c).categories)) {
            for (Map<String, Object> m : part) {
                if (classtype == 0 || ((Number) m.get("classtype")).intValue() == classtype) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    private static List<List<Map<String, Object>>> listOf(List<Map<String, Object>> a, List<Map<String, Object>> b) {
        List<List<Map<String, Object>>> l = new ArrayList<>();
        l.add(a == null ? new ArrayList<Map<String, Object>>() : a);
        l.add(b == null ? new ArrayList<Map<String, Object>>() : b);
        return l;
    }

    private static int classid(Map<String, Object> category) {
        return ((Number) category.get("classid")).intValue();
    }

    /** ecyindex: the App (pid 203) or Game (pid 204) tab's feed. */
    static Object index(Request r, Catalogue c) {
        if (!r.has("pid")) {
            return FindModule.acg(r, c); // the Find tab's ACG screen asks without a pid
        }
        String pid = r.str("pid");
        int classtype = "203".equals(pid) ? 1 : "204".equals(pid) ? 2 : 0;
        if (classtype == 0) {
            return Catalogue.map("status", 0, "message", "unknown pid: " + pid);
        }
        String bigid = classtype == 1 ? "32" : "35";
        List<Map<String, Object>> blocks = new ArrayList<>();
        for (Map<String, Object> cat : categories(c, classtype)) {
            List<Catalogue.App> top = Catalogue.page(c.byDownloads(ofKind(c, classtype, classid(cat))), 0, 3);
            blocks.add(Catalogue.map("catename", cat.get("classname"), "bigid", bigid,
                    "smallid", String.valueOf(classid(cat)), "banner", cat.get("icon"), "items", items(c, top)));
        }
        return ok(blocks);
    }

    /** categories_list: the categories of a kind with their app counts. */
    static Object categoriesList(Request r, Catalogue c) {
        int classtype = r.integer("classtype", 0);
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> cat : categories(c, classtype)) {
            List<Catalogue.App> apps = c.byDownloads(ofKind(c, classtype, classid(cat)));
            result.add(Catalogue.map("classId", String.valueOf(classid(cat)), "name", cat.get("classname"),
                    "total", apps.size(), "headPic", cat.get("icon"), "otherPic", cat.get("icon"),
                    "cons", apps.isEmpty() ? "" : apps.get(0).name, "date",
                    apps.stream().map(a -> a.updatetime).max(Comparator.naturalOrder()).orElse(""),
                    "items", items(c, Catalogue.page(apps, 0, 3))));
        }
        return ok(Catalogue.map("result", result));
    }

    /**
     * category_app_list: one page of a category's apps, most downloaded first. Games (classtype 2)
     * with classid 131 or 15 are the older screens' game lists.
     */
    static Object categoryApps(Request r, Catalogue c) {
        if (r.integer("classtype", 0) == 2) {
            Object old = OldScreensModule.gameList(r, c);
            if (old != null) {
                return old;
            }
        }
        int classid = r.integer("classid", -1);
        List<Catalogue.App> apps = classid <= 0 ? new ArrayList<>()
                : c.byDownloads(ofKind(c, r.integer("classtype", 0), classid));
        return ok(Catalogue.map("result", items(c, page(apps, r, r.integer("rows", ROWS)))));
    }

    /** ecylist: one page of the list named by bigid/smallid (empty for a pair no list has). */
    static Object list(Request r, Catalogue c) {
        ListDef def = null;
        for (ListDef d : section(c).lists) {
            if (d.bigid.equals(r.str("bigid")) && d.smallid.equals(r.str("smallid"))) {
                def = d;
            }
        }
        if (def == null) {
            return ok(new ArrayList<>());
        }
        if (def.newgames) {
            return ok(page(newGames(c, r.str("sessionid"), false), r, ROWS));
        }
        List<Catalogue.App> apps = new ArrayList<>();
        for (Catalogue.App a : ofKind(c, def.classtype, def.classid)) {
            if (def.tag == null || a.tags.contains(def.tag)) {
                apps.add(a);
            }
        }
        if ("updatetime".equals(def.order)) {
            apps.sort(Comparator.comparing((Catalogue.App a) -> a.updatetime).reversed());
        } else if ("score".equals(def.order)) {
            apps.sort(Comparator.comparingDouble((Catalogue.App a) -> a.score).reversed());
        } else {
            apps = c.byDownloads(apps);
        }
        if (def.limit > 0) {
            apps = Catalogue.page(apps, 0, def.limit);
        }
        return ok(items(c, page(apps, r, ROWS)));
    }

    /** The new games as list items, in the data's order; onlyReserved keeps the session's. */
    private static List<Map<String, Object>> newGames(Catalogue c, String session, boolean onlyReserved) {
        Set<String> mine = reservations().read(s -> new LinkedHashSet<>(
                s.bySession.getOrDefault(session, new LinkedHashSet<>())));
        long now = System.currentTimeMillis() / 1000;
        String host = c.setting("host", "http://api.appstore.example/");
        List<Map<String, Object>> list = new ArrayList<>();
        for (NewGame g : section(c).newgames) {
            if (onlyReserved && !mine.contains(g.appid)) {
                continue;
            }
            Catalogue.App a = c.byId(g.appid);
            Map<String, Object> m;
            if (a != null) {
                m = c.item(a);
            } else {
                m = Catalogue.map("appid", g.appid, "name", g.name, "package", g.pkg, "versioncode", g.versioncode,
                        "filesize", g.filesize, "des", g.des, "headPictureSrc", host + "pic/newgame" + g.appid + "_96x96.png",
                        "downloadUrl", "", "is_down", "0", "downloads", "0");
            }
            m.put("res_time", String.valueOf(now + g.release_in_hours * 3600));
            m.put("res_url", "http://www.market.example/yuyue/" + g.appid + ".html");
            m.put("is_yuyue", mine.contains(g.appid) ? 1 : 0);
            list.add(m);
        }
        return list;
    }

    /** sendyuyue: reserves game pid for the signed-in session. */
    static Object reserve(Request r, Catalogue c) {
        String session = r.str("sessionid");
        String pid = r.str("pid");
        if (!signedIn(session)) {
            return Catalogue.map("status", 0, "reason", "请先登录");
        }
        NewGame game = null;
        for (NewGame g : section(c).newgames) {
            if (g.appid.equals(pid)) {
                game = g;
            }
        }
        if (game == null || game.release_in_hours <= 0) {
            return Catalogue.map("status", 0, "reason", game == null ? "没有这个新游" : "游戏已上线");
        }
        boolean added = reservations().write(s -> s.bySession.computeIfAbsent(session, k -> new LinkedHashSet<>()).add(pid));
        return Catalogue.map("status", 1, "reason", added ? "预约成功" : "已预约");
    }

    /** yuyuelist: the session's reservations. */
    static Object reserved(Request r, Catalogue c) {
        return ok(newGames(c, r.str("sessionid"), true));
    }

    /** Whether a user of the users store holds this session. */
    private static boolean signedIn(String session) {
        if (session.isEmpty()) {
            return false;
        }
        return Store.open("users", UserModule.Users.class, UserModule.Users::new).read(u -> {
            for (UserModule.User x : u.users) {
                if (session.equals(x.sessionid)) {
                    return true;
                }
            }
            return false;
        });
    }
}
