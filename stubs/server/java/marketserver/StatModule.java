// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * stat.php?type=add (new device) and type=action (a usage session), both signed with
 * auth = md5(imei + model + salt); stat_click.php (a download of app "pid"). What is received is
 * kept in target/server/stats.json; the download clicks add to the catalogue's download counts.
 */
final class StatModule {
    private static final int KEEP = 1000;

    static final class Stats {
        List<Map<String, String>> added = new ArrayList<>();
        List<Map<String, String>> actions = new ArrayList<>();
        Map<String, Long> clicks = new LinkedHashMap<>();
    }

    private StatModule() {
    }

    private static Store<Stats> store() {
        return Store.open("stats", Stats.class, Stats::new);
    }

    /** Downloads reported for an app id. */
    static long clicks(String id) {
        return store().read(s -> s.clicks.getOrDefault(id, 0L));
    }

    static Object stat(Request r, Catalogue c) throws Exception {
        String type = r.str("type");
        if (!type.equals("add") && !type.equals("action")) {
            return status(0, "未知的统计类型: " + type);
        }
        String imei = r.str("imei");
        String model = r.str("model");
        if (imei.isEmpty() && model.isEmpty()) {
            return status(0, "缺少 imei 和 model");
        }
        if (!r.str("auth").equalsIgnoreCase(md5(imei + model + c.setting("statSalt", "")))) {
            return status(0, "auth 校验失败");
        }
        Map<String, String> rec = new LinkedHashMap<>();
        rec.put("imei", imei);
        rec.put("model", model);
        rec.put("ip", r.str("ip", r.remote));
        rec.put("received", String.valueOf(System.currentTimeMillis()));
        if (type.equals("add")) {
            rec.put("t", r.str("t"));
            rec.put("channel", r.str("channel"));
            return store().write(s -> {
                for (Map<String, String> old : s.added) {
                    if (old.get("imei").equals(imei) && old.get("model").equals(model)) {
                        return status(2, "该设备已统计");
                    }
                }
                keep(s.added, rec);
                return status(1, "新增设备 " + s.added.size());
            });
        }
        long start = r.num("starttime", -1);
        long end = r.num("endtime", -1);
        if (start < 0 || end < start) {
            return status(0, "starttime/endtime 不正确");
        }
        rec.put("starttime", String.valueOf(start));
        rec.put("endtime", String.valueOf(end));
        return store().write(s -> {
            keep(s.actions, rec);
            return status(1, "活跃记录 " + s.actions.size());
        });
    }

    static Object click(Request r, Catalogue c) {
        String pid = r.str("pid");
        Catalogue.App a = c.byId(pid);
        if (a == null) {
            return status(0, "应用不存在: " + pid);
        }
        long n = store().write(s -> {
            long v = s.clicks.getOrDefault(pid, 0L) + 1;
            s.clicks.put(pid, v);
            return v;
        });
        return status(1, a.name + " 下载 " + (a.downloads + n));
    }

    private static void keep(List<Map<String, String>> list, Map<String, String> rec) {
        list.add(rec);
        while (list.size() > KEEP) {
            list.remove(0);
        }
    }

    static Map<String, Object> status(int status, String reason) {
        return Catalogue.map("status", status, "reason", reason);
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
