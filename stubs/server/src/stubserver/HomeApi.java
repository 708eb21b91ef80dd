// Stand-in backend, home tab endpoints (gaps 02): top data, notices, guess-you-like, search suggestion dictionary.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi extends Api {

    /** Test hook: while set, the notice list answers 404 (a failing request). */
    public static volatile boolean noticeFails;

    static void register() {
        // NewHomeFragment.getDataForWeb
        StubServer.on("api/index.php", "top_nav", q -> {
            State.User u = q.user();
            List<Object> nav = list();
            for (State.Link l : q.s.topNav) nav.add(o("title", l.title, "url", url(l.url), "isGradient", l.isGradient, "rgb", l.rgb));
            List<Object> ads = list();
            for (State.Link l : q.s.ads)
                ads.add(o("imageURL", l.imageURL, "title", l.title, "url", url(l.url), "isGradient", l.isGradient, "rgb", l.rgb));
            return o("message", String.valueOf(u == null ? 0 : notices(q.s, u).size()),
                    "ServiceTelephone", q.s.serviceTelephone, "keywords", q.s.keywords,
                    "userInfo", u == null ? null : userInfo(u), "top_nav", nav, "ad", ads);
        });
        // HomeMessageActivity
        StubServer.on("api/index.php", "notice", q -> {
            if (noticeFails) return null;
            List<Object> out = list();
            State.User u = q.user();
            if (u != null) for (State.Notice n : notices(q.s, u))
                out.add(o("created_time", n.created_time, "url_site", url(n.url_site), "notice_img", n.notice_img,
                        "notice_title", n.notice_title, "isGradient", n.isGradient, "rgb", n.rgb));
            return o("notice", out);
        });
        // NewShopcarFragment: a JSON array on every page ([] past the end)
        StubServer.on("api/index.php", "guess_like", q -> {
            List<State.Goods> all = onSale(q.s);
            all.sort((a, b) -> b.sales - a.sales);
            List<Object> out = list();
            for (State.Goods g : page(all, q.i("page", 1), 6)) out.add(goodsItem(q.s, g));
            return out;
        });
        // NewHomeFragment.getsearchJson, read by NewHomeSearchActivity: brand name -> [{brand_id, brand_keywords, threeCatId}]
        StubServer.on("api/brand.php", "getBrandCatJson", q -> {
            Map<String, Object> data = new LinkedHashMap<>();
            for (State.Brand b : q.s.brands) {
                List<Object> entries = list();
                List<String> cats = new ArrayList<>();
                for (State.Goods g : onSale(q.s))
                    if (g.brand_id.equals(b.brand_id) && !cats.contains(g.cat_id)) {
                        cats.add(g.cat_id);
                        State.Category c = q.s.category(g.cat_id);
                        entries.add(o("brand_id", b.brand_id, "brand_keywords", b.brand_name + " " + (c == null ? "" : c.cat_name),
                                "threeCatId", g.cat_id));
                    }
                data.put(b.brand_name, entries);
            }
            return o("data", data);
        });
    }

    /** Notices for everyone plus those addressed to the user. */
    static List<State.Notice> notices(State s, State.User u) {
        List<State.Notice> out = new ArrayList<>();
        for (State.Notice n : s.notices) if (n.user_id == null || n.user_id.isEmpty() || n.user_id.equals(u.user_id)) out.add(n);
        return out;
    }
}
