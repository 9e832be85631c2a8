// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The module table, one line per module. A key is either the value of the {@code module}
 * parameter (query string or form field), a path starting with "/" (e.g. "/stat.php") for
 * endpoints that are files of their own, or a host and path ("www.market.example/") for a page of
 * one host. A host-and-path key wins over a path key, which wins over the module parameter.
 * To add a module: write a class with a static method {@code Object x(Request r, Catalogue c)}
 * in a file of your own and add {@code add("name", YourModule::x);} below.
 */
public final class Modules {
    private static final Map<String, Module> ALL = new LinkedHashMap<>();

    static {
        add("getfirstpic", SplashModule::firstPic);
        add("guestregister", UserModule::guestRegister);
        add("login", UserModule::login);
        add("getuserinfo", UserModule::userInfo);
        add("useredit", UserModule::edit);
        add("checkup", UpdateModule::checkSelf);
        add("check_apk_up", UpdateModule::checkApps);
        add("/stat.php", StatModule::stat);
        add("/stat_click.php", StatModule::click);
        add("special", OldScreensModule::special);
        add("special_app_list", OldScreensModule::specialApps);
        add("maincate", OldScreensModule::mainCate);
        add("otherlist", OldScreensModule::otherList);
        add("/ring.php", OldScreensModule::ring);
        add("/download_pv.php", OldMarketModule::downloadPv);
        // The older ranking tab: the Find lists of cate authority / newhot / favorable.
        add("rank", FindModule::home);
        add("ecyindex", AppGameModule::index);
        add("categories_list", AppGameModule::categoriesList);
        add("category_app_list", AppGameModule::categoryApps);
        add("ecylist", AppGameModule::list);
        add("sendyuyue", AppGameModule::reserve);
        add("yuyuelist", AppGameModule::reserved);
        // The older app asks for the same modules with returnformat=json and reads its own format.
        add("app_info", (r, c) -> r.has("returnformat") ? OldMarketModule.appInfo(r, c) : AppInfoModule.info(r, c));
        add("searchtags", (r, c) -> r.has("returnformat") ? OldMarketModule.searchTags(r, c) : SearchTagModule.tags(r, c));
        add("search", (r, c) -> r.has("returnformat") ? OldMarketModule.search(r, c) : SearchModule.search(r, c));
        add("favlist", PersonalModule::favList);
        add("sendfav", PersonalModule::sendFav);
        add("cancelfav", PersonalModule::cancelFav);
        add("usereditpic", PersonalModule::editPic);
        add("useravatar", PersonalModule::avatar);
        add("/task_set.php", PersonalModule::taskSet);
        add("/game.php", WebModule::tasks);
        add("/cons.php", WebModule::coins);
        add("/bind_phone.php", WebModule::bindPhone);
        add("/feedback.php", WebModule::feedback);
        add("feedback.example/", WebModule::feedback);
        add("www.market.example/", WebModule::site);
        add("www.appstore.example/", WebModule::site);
        add("update.umeng.example/check", UpdateModule::umeng);
        add("home", FindModule::home);
        add("opentest", FindModule::openTest);
    }

    private Modules() {
    }

    public static void add(String key, Module m) {
        if (ALL.put(key, m) != null) {
            throw new IllegalStateException("module registered twice: " + key);
        }
    }

    /** The module for this request, or null. */
    public static Module find(Request r) {
        Module m = ALL.get(r.host + r.path);
        if (m == null) {
            m = ALL.get(r.path);
        }
        if (m == null && r.path.endsWith("/")) {
            m = ALL.get(r.path.substring(0, r.path.length() - 1));
        }
        if (m == null && r.has("module")) {
            m = ALL.get(r.str("module"));
        }
        return m;
    }

    public static Iterable<String> keys() {
        return ALL.keySet();
    }
}
