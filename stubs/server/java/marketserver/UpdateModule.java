// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * module=checkup: is the catalogue's market app newer than the version code sent ("num")?
 * module=check_apk_up: of the packages and version codes sent (comma separated, same order),
 * the catalogue apps that have a higher version code.
 * update.umeng.example/check (the update service of com.umeng.update's stand-in): package and
 * versioncode of a running app; when the catalogue (the market app included) holds a higher version:
 * {update "Yes", version_code, version_name, update_log, path (APK address), target_size}, else {update "No"}.
 */
final class UpdateModule {
    private UpdateModule() {
    }

    static Object checkSelf(Request r, Catalogue c) {
        long num = r.num("num", -1);
        if (num < 0) {
            return Catalogue.map("status", 0, "reason", "参数错误");
        }
        Catalogue.App m = c.market();
        if (m.versioncode <= num) {
            return Catalogue.map("status", 2, "reason", "已是最新版本");
        }
        return Catalogue.map("status", 1, "items", Catalogue.map(
                "newnumid", String.valueOf(m.versioncode),
                "versionname", m.versionname,
                "downurl", m.apk,
                "filesize", m.filesize,
                "size", m.size,
                "des", m.description,
                "updatetime", m.updatetime));
    }

    static Object checkApps(Request r, Catalogue c) {
        String[] pkgs = split(r.str("package"));
        String[] codes = split(r.str("versioncode"));
        if (pkgs.length != codes.length) {
            return Catalogue.map("status", 0, "reason", "package 与 versioncode 数量不一致");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            Catalogue.App a = c.byPackage(pkgs[i]);
            long have;
            try {
                have = Long.parseLong(codes[i]);
            } catch (NumberFormatException e) {
                continue;
            }
            if (a != null && a.versioncode > have) {
                data.add(c.item(a));
            }
        }
        return Catalogue.map("status", 1, "reason", data.size() + " 个应用可更新", "data", data);
    }

    static Object umeng(Request r, Catalogue c) {
        String pkg = r.str("package");
        Catalogue.App a = c.market().pkg.equals(pkg) ? c.market() : c.byPackage(pkg);
        long have = r.num("versioncode", -1);
        if (a == null || have < 0 || a.versioncode <= have) {
            return Catalogue.map("update", "No");
        }
        return Catalogue.map("update", "Yes", "version_code", a.versioncode, "version_name", a.versionname,
                "update_log", a.description, "path", a.apk, "target_size", a.size);
    }

    private static String[] split(String s) {
        s = s.trim();
        return s.isEmpty() ? new String[0] : s.split("\\s*[,;|]\\s*");
    }
}
