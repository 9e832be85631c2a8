// Stand-in for the market's servers: not the real service, a small local replacement for tests.
package marketserver;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** module=getfirstpic: the splash picture whose date range holds today (the data's "splash" list). */
final class SplashModule {
    static final class Splash {
        String start;
        String end;
        String pic;
        String links;
        String jumptype;
    }

    private SplashModule() {
    }

    static Object firstPic(Request r, Catalogue c) {
        List<Splash> all = c.section("splash", new TypeToken<List<Splash>>() { }.getType());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Splash best = null;
        if (all != null) {
            for (Splash s : all) {
                boolean current = s.start.compareTo(today) <= 0 && today.compareTo(s.end) <= 0;
                if (current && (best == null || s.start.compareTo(best.start) > 0)) {
                    best = s;
                }
            }
        }
        if (best == null) {
            return Catalogue.map("state", 0, "pic", "", "links", "", "jumptype", "0");
        }
        return Catalogue.map("state", 1, "pic", best.pic, "links", best.links, "jumptype", best.jumptype);
    }
}
