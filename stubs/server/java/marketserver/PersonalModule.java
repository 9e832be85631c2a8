// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The personal center's modules, for the users of {@link UserModule}'s store (found by sessionid):
 * <ul>
 * <li>favlist (sessionid): the user's favourite apps, last added first: {status 1, data: [items]};
 * none, or not signed in: {status 2, message}</li>
 * <li>sendfav / cancelfav (sessionid, id): adds / removes app id: {status 1}; {status 0, message}
 * when not signed in, no such app, or (cancelfav) not a favourite; sendfav of a favourite: 2</li>
 * <li>usereditpic (files = the picture, Base64; sessionid): keeps the JPEG or PNG picture in
 * target/server/avatars.json and points the user's icon at module useravatar: {state 1}; not signed
 * in or not a picture: {state 0}</li>
 * <li>useravatar (uid): the picture sent last, image/jpeg or image/png; 404 without one</li>
 * <li>/task_set.php (id, appid, userid, imei, stepid, auth): records a reward task's step (data
 * section "tasks") and adds its coins to the user's coolb when auth = md5(id + appid + userid + imei
 * + stepid + salt) and userid is a user: {status 1}; a step recorded before: {status 2}; a wrong auth,
 * unknown user or step: {status 0}. The salt is the setting "taskSalt" (default AUTH_SALT_PLACEHOLDER, the app's).</li>
 * </ul>
 */
final class PersonalModule {
    private PersonalModule() {
    }

    /** Favourite app ids per uid, in the order added. */
    static final class Favourites {
        Map<String, List<String>> byUid = new LinkedHashMap<>();
    }

    /** Uploaded pictures (Base64) per uid, with a count that changes the icon's address. */
    static final class Avatars {
        Map<String, String> byUid = new LinkedHashMap<>();
        Map<String, Integer> version = new LinkedHashMap<>();
    }

    /** Steps recorded, as "id/appid/userid/stepid", with the imei and time of each. */
    static final class Tasks {
        Set<String> done = new LinkedHashSet<>();
        List<Map<String, String>> log = new ArrayList<>();
    }

    private static Store<UserModule.Users> users() {
        return Store.open("users", UserModule.Users.class, UserModule.Users::new);
    }

    private static Store<Favourites> favourites() {
        return Store.open("favourites", Favourites.class, Favourites::new);
    }

    private static Store<Avatars> avatars() {
        return Store.open("avatars", Avatars.class, Avatars::new);
    }

    private static Store<Tasks> tasks() {
        return Store.open("tasks", Tasks.class, Tasks::new);
    }

    /** The uid of the user holding this session, or null. */
    private static String uid(String session) {
        return users().read(u -> {
            for (UserModule.User x : u.users) {
                if (!session.isEmpty() && session.equals(x.sessionid)) {
                    return String.valueOf(x.uid);
                }
            }
            return null;
        });
    }

    static Object favList(Request r, Catalogue c) {
        String uid = uid(r.str("sessionid"));
        if (uid == null) {
            return Catalogue.map("status", 2, "message", "请先登录");
        }
        List<String> ids = favourites().read(f -> new ArrayList<>(f.byUid.getOrDefault(uid, new ArrayList<>())));
        List<Object> data = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            Catalogue.App a = c.byId(ids.get(i));
            if (a != null) {
                data.add(SearchModule.item(c, a));
            }
        }
        if (data.isEmpty()) {
            return Catalogue.map("status", 2, "message", "还没有收藏应用");
        }
        return Catalogue.map("status", 1, "data", data);
    }

    static Object sendFav(Request r, Catalogue c) {
        String uid = uid(r.str("sessionid"));
        String id = r.str("id");
        if (uid == null) {
            return Catalogue.map("status", 0, "message", "请先登录");
        }
        if (c.byId(id) == null) {
            return Catalogue.map("status", 0, "message", "应用不存在");
        }
        boolean added = favourites().write(f -> {
            List<String> ids = f.byUid.computeIfAbsent(uid, k -> new ArrayList<>());
            return !ids.contains(id) && ids.add(id);
        });
        return added ? Catalogue.map("status", 1, "message", "收藏成功")
                : Catalogue.map("status", 2, "message", "已收藏");
    }

    static Object cancelFav(Request r, Catalogue c) {
        String uid = uid(r.str("sessionid"));
        if (uid == null) {
            return Catalogue.map("status", 0, "message", "请先登录");
        }
        String id = r.str("id");
        boolean removed = favourites().write(f -> f.byUid.getOrDefault(uid, new ArrayList<>()).remove(id));
        return removed ? Catalogue.map("status", 1, "message", "已取消收藏")
                : Catalogue.map("status", 0, "message", "没有收藏该应用");
    }

    static Object editPic(Request r, Catalogue c) {
        String session = r.str("sessionid");
        String uid = uid(session);
        byte[] picture;
        try {
            picture = Base64.getMimeDecoder().decode(r.str("files"));
        } catch (IllegalArgumentException e) {
            picture = new byte[0];
        }
        if (uid == null || type(picture) == null) {
            return Catalogue.map("state", 0);
        }
        String encoded = Base64.getEncoder().encodeToString(picture);
        int version = avatars().write(a -> {
            a.byUid.put(uid, encoded);
            return a.version.merge(uid, 1, Integer::sum);
        });
        String icon = c.setting("host", "http://api.appstore.example/")
                + "index.php?module=useravatar&uid=" + uid + "&v=" + version;
        users().write(u -> {
            for (UserModule.User x : u.users) {
                if (session.equals(x.sessionid)) {
                    x.icon = icon;
                }
            }
            return null;
        });
        return Catalogue.map("state", 1, "icon", icon);
    }

    static Object avatar(Request r, Catalogue c) {
        String encoded = avatars().read(a -> a.byUid.get(r.str("uid")));
        if (encoded == null) {
            return null;
        }
        byte[] picture = Base64.getDecoder().decode(encoded);
        return Reply.bytes(200, type(picture), picture);
    }

    /** image/jpeg or image/png by the first bytes, else null. */
    private static String type(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        return null;
    }

    static Object taskSet(Request r, Catalogue c) throws Exception {
        String id = r.str("id");
        String appid = r.str("appid");
        String userid = r.str("userid");
        String imei = r.str("imei");
        String stepid = r.str("stepid");
        String salt = c.setting("taskSalt", "AUTH_SALT_PLACEHOLDER");
        boolean known = users().read(u -> {
            for (UserModule.User x : u.users) {
                if (String.valueOf(x.uid).equals(userid)) {
                    return true;
                }
            }
            return false;
        });
        if (!known || !r.str("auth").equalsIgnoreCase(StatModule.md5(id + appid + userid + imei + stepid + salt))) {
            return Catalogue.map("status", 0, "message", "非法访问");
        }
        WebModule.Step step = WebModule.step(c, id, appid, stepid);
        if (step == null) {
            return Catalogue.map("status", 0, "message", "任务不存在");
        }
        String key = id + "/" + appid + "/" + userid + "/" + stepid;
        boolean recorded = tasks().write(t -> {
            if (!t.done.add(key)) {
                return false;
            }
            Map<String, String> rec = new LinkedHashMap<>();
            rec.put("step", key);
            rec.put("imei", imei);
            rec.put("time", String.valueOf(System.currentTimeMillis()));
            t.log.add(rec);
            return true;
        });
        if (recorded) {
            users().write(u -> {
                for (UserModule.User x : u.users) {
                    if (String.valueOf(x.uid).equals(userid)) {
                        x.coolb += step.coins;
                    }
                }
                return null;
            });
        }
        return recorded ? Catalogue.map("status", 1, "message", "任务完成")
                : Catalogue.map("status", 2, "message", "该步骤已完成");
    }
}
