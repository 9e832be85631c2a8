// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Accounts, kept in target/server/users.json (seeded from the data's "users" section):
 * guestregister (new guest account, its password returned once), login (username or phone +
 * password; status 2 no such user, 4 wrong password, 5 locked, 3 bad request), getuserinfo
 * (uid + sessionid), useredit (sessionid + nick / qq / weixin). Answers: {status, reason, list}.
 */
final class UserModule {
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        int uid;
        String username;
        String password;
        String sessionid;
        String nickname;
        String userkey;
        String phone = "";
        String icon;
        String qq = "";
        String weixin = "";
        long coolb;
        boolean locked;
        long regtime;
    }

    static final class Users {
        int nextUid;
        List<User> users = new ArrayList<>();
    }

    private UserModule() {
    }

    private static Store<Users> store() {
        return Store.open("users", Users.class, Users::new);
    }

    /** Adds the data file's seed accounts that the store lacks. */
    static void seed(Catalogue c) {
        List<Map<String, Object>> seeds = c.section("users", new TypeToken<List<Map<String, Object>>>() { }.getType());
        int first = Integer.parseInt(c.setting("firstUid", "10001"));
        store().write(u -> {
            u.nextUid = Math.max(u.nextUid, first);
            for (Map<String, Object> s : seeds == null ? new ArrayList<Map<String, Object>>() : seeds) {
                if (find(u, String.valueOf(s.get("username"))) == null) {
                    User x = newUser(u, c);
                    x.username = String.valueOf(s.get("username"));
                    x.password = hash(x.uid, String.valueOf(s.get("password")));
                    x.nickname = String.valueOf(s.get("nickname"));
                    x.phone = str(s.get("phone"));
                    x.qq = str(s.get("qq"));
                    x.weixin = str(s.get("weixin"));
                    x.coolb = s.get("coolb") == null ? 0 : ((Number) s.get("coolb")).longValue();
                    x.locked = Boolean.TRUE.equals(s.get("locked"));
                }
            }
            return null;
        });
    }

    static Object guestRegister(Request r, Catalogue c) {
        return store().write(u -> {
            User x = newUser(u, c);
            String password = token(8);
            x.username = "guest" + x.uid;
            x.password = hash(x.uid, password);
            x.nickname = "游客" + x.uid;
            Map<String, Object> list = list(x);
            list.put("password", password);
            return answer(1, "注册成功", list);
        });
    }

    static Object login(Request r, Catalogue c) {
        String name = r.str("username").trim();
        String password = r.str("password");
        if (name.isEmpty() || password.isEmpty()) {
            return answer(3, "非法访问", null);
        }
        return store().write(u -> {
            User x = find(u, name);
            if (x == null) {
                return answer(2, "用户名不存在", null);
            }
            if (x.locked) {
                return answer(5, "账号被锁定", null);
            }
            if (!x.password.equals(hash(x.uid, password))) {
                return answer(4, "账号或密码不正确", null);
            }
            x.sessionid = token(32);
            x.userkey = token(16);
            return answer(1, "登录成功", list(x));
        });
    }

    static Object userInfo(Request r, Catalogue c) {
        return store().read(u -> {
            User x = bySession(u, r.str("sessionid"));
            if (x == null) {
                return answer(0, "登录已失效，请重新登录", null);
            }
            if (!r.str("uid").isEmpty() && !r.str("uid").equals(String.valueOf(x.uid))) {
                return answer(3, "非法访问", null);
            }
            return answer(1, "", list(x));
        });
    }

    static Object edit(Request r, Catalogue c) {
        String nick = r.str("nick", null);
        String qq = r.str("qq", null);
        String weixin = r.str("weixin", null);
        if (nick != null && (nick.trim().length() < 2 || nick.trim().length() > 20)) {
            return answer(0, "昵称长度为2-20个字", null);
        }
        if (qq != null && !qq.isEmpty() && !qq.matches("\\d{5,12}")) {
            return answer(0, "QQ号格式不正确", null);
        }
        if (weixin != null && weixin.length() > 30) {
            return answer(0, "微信号太长", null);
        }
        return store().write(u -> {
            User x = bySession(u, r.str("sessionid"));
            if (x == null) {
                return answer(0, "登录已失效，请重新登录", null);
            }
            if (nick != null) {
                x.nickname = nick.trim();
            }
            if (qq != null) {
                x.qq = qq;
            }
            if (weixin != null) {
                x.weixin = weixin;
            }
            return answer(1, "修改成功", list(x));
        });
    }

    private static User newUser(Users u, Catalogue c) {
        User x = new User();
        x.uid = u.nextUid++;
        x.sessionid = token(32);
        x.userkey = token(16);
        x.icon = c.setting("host", "http://api.appstore.example/") + "pic/avatar_" + x.uid + "_96x96.png";
        x.regtime = System.currentTimeMillis();
        u.users.add(x);
        return x;
    }

    private static User find(Users u, String name) {
        for (User x : u.users) {
            if (name.equals(x.username) || (!name.isEmpty() && name.equals(x.phone))) {
                return x;
            }
        }
        return null;
    }

    private static User bySession(Users u, String session) {
        for (User x : u.users) {
            if (!session.isEmpty() && session.equals(x.sessionid)) {
                return x;
            }
        }
        return null;
    }

    private static Map<String, Object> list(User x) {
        return Catalogue.map("uid", x.uid, "username", x.username, "sessionid", x.sessionid,
                "nickname", x.nickname, "userkey", x.userkey, "phone", x.phone, "icon", x.icon,
                "qq", x.qq, "weixin", x.weixin, "coolb", String.valueOf(x.coolb));
    }

    private static Map<String, Object> answer(int status, String reason, Map<String, Object> list) {
        Map<String, Object> m = Catalogue.map("status", status, "reason", reason);
        if (list != null) {
            m.put("list", list);
        }
        return m;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String token(int n) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return s.toString();
    }

    private static String hash(int uid, String password) {
        try {
            return StatModule.md5(uid + ":" + password);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
