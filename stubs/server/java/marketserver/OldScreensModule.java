// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The older version's other screens, from the "oldscreens" section of the data file: topics
 * (special, special_app_list), welfare gifts (home, cate=welfare), the two game lists
 * (category_app_list, classid 131 and 15), wallpaper and ringtone categories (maincate) and their
 * items (otherlist), and the ringtone sound files (/ring.php?id=...). The old screens send the
 * page number as "offset" (1 = first page).
 */
final class OldScreensModule {
    private static final String HOST = "http://api.appstore.example/";

    private OldScreensModule() {
    }

    private static JsonObject data(Catalogue c) {
        return c.section("oldscreens").getAsJsonObject();
    }

    /** Items of a 1-based page of the given size. */
    private static <T> List<T> page(List<T> list, Request r, int rows) {
        int page = Math.max(1, r.integer("offset", 1));
        return Catalogue.page(list, (page - 1) * rows, rows);
    }

    private static Map<String, Object> ok(Object data) {
        return Catalogue.map("status", "1", "data", data);
    }

    private static Map<String, Object> error(String message) {
        return Catalogue.map("status", "2", "code", 404, "message", message);
    }

    /** An app as the old list handlers read it (HomeNewsHandler). */
    private static Map<String, Object> app(Catalogue.App a, Catalogue c) {
        Map<String, Object> m = c.item(a);
        m.put("goodName", a.name);
        return m;
    }

    private static List<Map<String, Object>> apps(JsonArray ids, Catalogue c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement id : ids) {
            Catalogue.App a = c.byId(id.getAsString());
            if (a != null) {
                list.add(app(a, c));
            }
        }
        return list;
    }

    /** module=special: the topics, newest first, paged by rows. */
    static Object special(Request r, Catalogue c) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement e : data(c).getAsJsonArray("topics")) {
            topics.add(e.getAsJsonObject());
        }
        topics.sort(Comparator.comparing((JsonObject t) -> t.get("date").getAsString()).reversed());
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonObject t : page(topics, r, r.integer("rows", 15))) {
            String id = t.get("classId").getAsString();
            result.add(Catalogue.map("classId", id, "name", t.get("name").getAsString(),
                    "cons", t.get("cons").getAsString(), "date", t.get("date").getAsString(),
                    "otherPic", HOST + "pic/topic_" + id + "_640x280.png"));
        }
        return ok(Catalogue.map("result", result));
    }

    /** module=special_app_list, classid=topic: the topic's apps. */
    static Object specialApps(Request r, Catalogue c) {
        String id = r.str("classid", "");
        for (JsonElement e : data(c).getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("classId").getAsString().equals(id)) {
                return ok(Catalogue.map("result", page(apps(t.getAsJsonArray("apps"), c), r, r.integer("rows", 15))));
            }
        }
        return error("专题不存在");
    }

    /**
     * home with cate=welfare: the apps with a gift, newest gift first, as recommendAppList items
     * (consPictureSrc is the gift's picture). Rows per page from "rows".
     */
    static Object welfare(Request r, Catalogue c) {
        List<JsonObject> gifts = new ArrayList<>();
        for (JsonElement e : data(c).getAsJsonArray("welfare")) {
            gifts.add(e.getAsJsonObject());
        }
        gifts.sort(Comparator.comparing((JsonObject g) -> g.get("date").getAsString()).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject g : page(gifts, r, r.integer("rows", 15))) {
            Catalogue.App a = c.byId(g.get("appid").getAsString());
            if (a == null) {
                continue;
            }
            Map<String, Object> m = app(a, c);
            m.put("goodName", g.get("goodName").getAsString());
            m.put("des", g.get("des").getAsString());
            m.put("date", g.get("date").getAsString());
            m.put("consPictureSrc", HOST + "pic/gift_" + a.id + "_640x200.png");
            list.add(m);
        }
        return ok(Catalogue.map("recommendAppList", list));
    }

    /** category_app_list with classid 131 (破解) or 15 (街机): that game list, most downloaded first. */
    static Object gameList(Request r, Catalogue c) {
        JsonElement ids = data(c).getAsJsonObject("gamelists").get(r.str("classid", ""));
        if (ids == null) {
            return null;
        }
        List<Catalogue.App> games = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            Catalogue.App a = c.byId(id.getAsString());
            if (a != null) {
                games.add(a);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Catalogue.App a : page(c.byDownloads(games), r, r.integer("rows", 15))) {
            result.add(app(a, c));
        }
        return ok(Catalogue.map("result", result));
    }

    /** module=maincate: wallpaper and ringtone categories with their sub-categories. */
    static Object mainCate(Request r, Catalogue c) {
        List<Map<String, Object>> cates = new ArrayList<>();
        for (JsonElement e : data(c).getAsJsonArray("maincate")) {
            JsonObject m = e.getAsJsonObject();
            String path = m.get("catepath").getAsString();
            List<Map<String, Object>> subs = new ArrayList<>();
            for (JsonElement s : m.getAsJsonArray("subcates")) {
                JsonObject sub = s.getAsJsonObject();
                String sp = sub.get("path").getAsString();
                subs.add(Catalogue.map("name", sub.get("name").getAsString(), "cons", sub.get("cons").getAsString(),
                        "date", sub.get("date").getAsString(), "path", sp,
                        "headPic", HOST + "pic/cate_" + sp + "_96x96.png",
                        "otherPic", HOST + "pic/cate_" + sp + "_240x120.png"));
            }
            cates.add(Catalogue.map("catename", m.get("catename").getAsString(), "catecons", m.get("catecons").getAsString(),
                    "catepath", path, "catepic", HOST + "pic/cate_" + path + "_96x96.png",
                    "cateotherPic", HOST + "pic/cate_" + path + "_240x120.png", "cate", subs));
        }
        return Catalogue.map("status", "1", "data", cates);
    }

    /**
     * module=otherlist, cate=wallpaper|ring, subcate: 16 items a page, type=new by date (newest
     * first) or hot by download number (most first).
     */
    static Object otherList(Request r, Catalogue c) {
        String cate = r.str("cate", "");
        boolean ring = "ring".equals(cate);
        if (!ring && !"wallpaper".equals(cate)) {
            return error("分类不存在");
        }
        String subcate = r.str("subcate", "");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : data(c).getAsJsonArray(ring ? "ringtones" : "wallpapers")) {
            JsonObject o = e.getAsJsonObject();
            if (subcate.isEmpty() || subcate.equals(o.get("subcate").getAsString())) {
                items.add(o);
            }
        }
        if ("hot".equals(r.str("type", "new"))) {
            items.sort(Comparator.comparingInt((JsonObject o) -> o.get("number").getAsInt()).reversed());
        } else {
            items.sort(Comparator.comparing((JsonObject o) -> o.get("date").getAsString()).reversed());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject o : page(items, r, 16)) {
            String id = o.get("id").getAsString();
            list.add(Catalogue.map("appid", id, "name", o.get("name").getAsString(),
                    "number", o.get("number").getAsString(),
                    "wallpapericon", ring ? "" : HOST + "pic/wp_" + id + "_240x400.jpg",
                    "wallpaperpic", ring ? "" : HOST + "pic/wp_" + id + "_720x1280.jpg",
                    "mp3wxsrc", ring ? HOST + "ring.php?id=" + id : ""));
        }
        return ok(Catalogue.map("AppList", list));
    }

    /** /ring.php?id=...: the ringtone's sound, a WAV tone whose pitch and length follow the item. */
    static Object ring(Request r, Catalogue c) {
        String id = r.str("id", "");
        for (JsonElement e : data(c).getAsJsonArray("ringtones")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(id)) {
                int seconds = o.get("seconds").getAsInt();
                int hz = 300 + (o.get("number").getAsInt() % 600);
                return Reply.bytes(200, "audio/wav", wav(hz, seconds));
            }
        }
        return null;
    }

    private static byte[] wav(int hz, int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, n);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char ch : s.toCharArray()) {
            out.write(ch);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }
}
