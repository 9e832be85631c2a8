// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own web pages, plain HTML made from the request and the stores:
 * <ul>
 * <li>/feedback.php and feedback.example/: a feedback form; its POST (content, contact) is kept in
 * target/server/feedback.json and answered with its number; without content the form again</li>
 * <li>www.market.example/ and www.appstore.example/: the official site, the market app's newest
 * release (version, notes, download) and the catalogue's size</li>
 * <li>/game.php (userid, userkey, auth = md5(userid + userkey + salt)): the user's coins and the
 * reward tasks (data section "tasks") with the steps done, each a link to moneyitem.toDetail(id, appid);
 * with no phone bound, a link to startbinding.bindingPhone()</li>
 * <li>/cons.php (id, appid, userid, imei, auth = md5(id + appid + userid + imei + salt)): the task's
 * steps and the user's coin record; its script calls moneyitem.getInfo(type, step, appid), type -1
 * for no step done yet, 0 for some, -2 for all (step: the next one, or the last)</li>
 * <li>/bind_phone.php (userid, userkey, auth as game.php): a form for the phone; its POST keeps an
 * unused 11-digit number on the user and calls binding.bindingPhone(phone)</li>
 * </ul>
 * A wrong auth or unknown user: 403; an unknown task: 404. The salt is the setting "taskSalt".
 */
final class WebModule {
    private WebModule() {
    }

    /** A reward task of the data section "tasks". */
    static final class Task {
        int id;
        String appid;
        List<Step> steps = new ArrayList<>();
    }

    static final class Step {
        int stepid;
        String name;
        int coins;
    }

    static final class Feedback {
        List<Map<String, String>> items = new ArrayList<>();
    }

    private static Store<UserModule.Users> users() {
        return Store.open("users", UserModule.Users.class, UserModule.Users::new);
    }

    private static Store<PersonalModule.Tasks> tasks() {
        return Store.open("tasks", PersonalModule.Tasks.class, PersonalModule.Tasks::new);
    }

    static List<Task> taskList(Catalogue c) {
        List<Task> t = c.section("tasks", new TypeToken<List<Task>>() { }.getType());
        return t == null ? new ArrayList<>() : t;
    }

    /** The step of task id for app appid, or null. */
    static Step step(Catalogue c, String id, String appid, String stepid) {
        for (Task t : taskList(c)) {
            if (String.valueOf(t.id).equals(id) && t.appid.equals(appid)) {
                for (Step s : t.steps) {
                    if (String.valueOf(s.stepid).equals(stepid)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    private static Reply page(int code, String title, CharSequence body) {
        return Reply.text(code, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Object feedback(Request r, Catalogue c) {
        String content = r.str("content").trim();
        if ("POST".equals(r.method) && !content.isEmpty()) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("time", String.valueOf(System.currentTimeMillis()));
            item.put("page", r.host + r.path);
            item.put("content", content);
            item.put("contact", r.str("contact").trim());
            int n = Store.open("feedback", Feedback.class, Feedback::new).write(f -> {
                f.items.add(item);
                return f.items.size();
            });
            return page(200, "意见反馈", "<p>感谢你的反馈（第 " + n + " 条），我们会尽快处理。</p><blockquote>"
                    + esc(content) + "</blockquote>");
        }
        int count = Store.open("feedback", Feedback.class, Feedback::new).read(f -> f.items.size());
        return page(200, "意见反馈", ("POST".equals(r.method) ? "<p>请填写反馈内容。</p>" : "")
                + "<form method=\"post\"><p><textarea name=\"content\" rows=\"6\" placeholder=\"遇到的问题或建议\"></textarea></p>"
                + "<p><input name=\"contact\" placeholder=\"QQ、邮箱或手机（选填）\" value=\"" + esc(r.str("contact")) + "\"></p>"
                + "<p><button type=\"submit\">提交</button></p></form><p>已收到 " + count + " 条反馈</p>");
    }

    static Object site(Request r, Catalogue c) {
        Catalogue.App m = c.market();
        return page(200, m.name, "<p>" + esc(m.des) + "</p><p>最新版本 " + esc(m.versionname) + "（" + esc(m.updatetime)
                + "）</p><pre>" + esc(m.description) + "</pre><p><a href=\"" + esc(m.apk) + "\">下载 " + esc(m.filesize)
                + "</a></p><p>收录 " + c.apps().size() + " 款应用和游戏</p>");
    }

    /** The user of userid whose key and auth match, or null. */
    private static UserModule.User user(Request r, Catalogue c) throws Exception {
        String auth = StatModule.md5(r.str("userid") + r.str("userkey") + c.setting("taskSalt", "AUTH_SALT_PLACEHOLDER"));
        UserModule.User x = byUid(r.str("userid"));
        return x != null && x.userkey != null && x.userkey.equals(r.str("userkey"))
                && auth.equalsIgnoreCase(r.str("auth")) ? x : null;
    }

    private static UserModule.User byUid(String uid) {
        return users().read(u -> {
            for (UserModule.User x : u.users) {
                if (String.valueOf(x.uid).equals(uid)) {
                    return x;
                }
            }
            return null;
        });
    }

    /** The step ids of task t the user has done. */
    private static List<String> done(Task t, String uid) {
        return tasks().read(s -> {
            List<String> d = new ArrayList<>();
            for (Step step : t.steps) {
                if (s.done.contains(t.id + "/" + t.appid + "/" + uid + "/" + step.stepid)) {
                    d.add(String.valueOf(step.stepid));
                }
            }
            return d;
        });
    }

    static Object tasks(Request r, Catalogue c) throws Exception {
        UserModule.User x = user(r, c);
        if (x == null) {
            return page(403, "非法访问", "");
        }
        StringBuilder s = new StringBuilder("<p>" + esc(x.nickname) + " · " + x.coolb + " 酷币</p>");
        s.append(x.phone.isEmpty() ? "<p><a href=\"javascript:startbinding.bindingPhone()\">绑定手机，领取任务奖励</a></p>"
                : "<p>已绑定手机 " + esc(x.phone) + "</p>");
        s.append("<ul>");
        for (Task t : taskList(c)) {
            Catalogue.App a = c.byId(t.appid);
            int coins = 0;
            for (Step step : t.steps) {
                coins += step.coins;
            }
            s.append("<li><a href=\"javascript:moneyitem.toDetail(").append(t.id).append(',').append(Integer.parseInt(t.appid))
                    .append(")\">").append(esc(a == null ? t.appid : a.name)).append("</a> 已完成 ")
                    .append(done(t, String.valueOf(x.uid)).size()).append('/').append(t.steps.size())
                    .append(" 步 · 共 ").append(coins).append(" 酷币</li>");
        }
        return page(200, "赚酷币", s.append("</ul>"));
    }

    static Object coins(Request r, Catalogue c) throws Exception {
        String id = r.str("id");
        String appid = r.str("appid");
        String uid = r.str("userid");
        String auth = StatModule.md5(id + appid + uid + r.str("imei") + c.setting("taskSalt", "AUTH_SALT_PLACEHOLDER"));
        UserModule.User x = byUid(uid);
        if (x == null || !auth.equalsIgnoreCase(r.str("auth"))) {
            return page(403, "非法访问", "");
        }
        Task task = null;
        for (Task t : taskList(c)) {
            if (String.valueOf(t.id).equals(id) && t.appid.equals(appid)) {
                task = t;
            }
        }
        Catalogue.App a = c.byId(appid);
        if (task == null || a == null) {
            return page(404, "任务不存在", "");
        }
        List<String> done = done(task, uid);
        StringBuilder s = new StringBuilder("<p>" + esc(a.des) + "</p><ol>");
        int next = 0;
        for (Step step : task.steps) {
            boolean d = done.contains(String.valueOf(step.stepid));
            if (!d && next == 0) {
                next = step.stepid;
            }
            s.append("<li>").append(esc(step.name)).append(" +").append(step.coins).append(" 酷币 · ")
                    .append(d ? "已完成" : "未完成").append("</li>");
        }
        s.append("</ol><h2>我的酷币记录</h2><p>共 ").append(x.coolb).append(" 酷币</p><ul>");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        List<Map<String, String>> log = tasks().read(t -> new ArrayList<>(t.log));
        for (Map<String, String> rec : log) {
            String[] k = rec.get("step").split("/");
            Step step = step(c, k[0], k[1], k[3]);
            Catalogue.App of = c.byId(k[1]);
            if (k[2].equals(uid) && step != null && of != null) {
                s.append("<li>").append(time.format(new Date(Long.parseLong(rec.get("time"))))).append(' ')
                        .append(esc(of.name)).append(' ').append(esc(step.name)).append(" +").append(step.coins).append("</li>");
            }
        }
        int type = done.isEmpty() ? -1 : next == 0 ? -2 : 0;
        int stepId = next == 0 ? task.steps.get(task.steps.size() - 1).stepid : next;
        s.append("</ul><script>if (window.moneyitem) moneyitem.getInfo(").append(type).append(',').append(stepId)
                .append(",\"").append(esc(appid)).append("\");</script>");
        return page(200, a.name, s);
    }

    static Object bindPhone(Request r, Catalogue c) throws Exception {
        UserModule.User x = user(r, c);
        if (x == null) {
            return page(403, "非法访问", "");
        }
        String phone = r.str("phone").trim();
        String error = "";
        if ("POST".equals(r.method)) {
            if (!phone.matches("1\\d{10}")) {
                error = "请输入11位手机号";
            } else {
                error = users().write(u -> {
                    for (UserModule.User o : u.users) {
                        if (phone.equals(o.phone) && o.uid != x.uid) {
                            return "该手机号已绑定其他账号";
                        }
                    }
                    for (UserModule.User o : u.users) {
                        if (o.uid == x.uid) {
                            o.phone = phone;
                        }
                    }
                    return "";
                });
                if (error.isEmpty()) {
                    return page(200, "绑定手机", "<p>已绑定手机 " + esc(phone) + "</p><script>if (window.binding) binding.bindingPhone(\""
                            + esc(phone) + "\");</script>");
                }
            }
        }
        StringBuilder s = new StringBuilder(x.phone.isEmpty() ? "<p>绑定手机后可领取任务奖励</p>" : "<p>已绑定手机 " + esc(x.phone) + "</p>");
        if (!error.isEmpty()) {
            s.append("<p>").append(esc(error)).append("</p>");
        }
        s.append("<form method=\"post\" action=\"bind_phone.php\">");
        for (String k : new String[] {"userid", "userkey", "auth", "andriod"}) {
            s.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.str(k))).append("\">");
        }
        s.append("<p><input name=\"phone\" type=\"tel\" maxlength=\"11\" placeholder=\"手机号\" value=\"").append(esc(phone))
                .append("\"></p><p><button type=\"submit\">绑定</button></p></form>");
        return page(200, "绑定手机", s);
    }
}
