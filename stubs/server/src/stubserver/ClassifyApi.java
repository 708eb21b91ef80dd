// Stand-in backend, classify tab and search endpoints (gaps 03): categories, brands, search, history, filters.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ClassifyApi extends Api {

    static void register() {
        // BrandFragment: top-level array
        StubServer.on("api/brand.php", "brand", q -> {
            List<Object> out = list();
            for (State.Brand b : q.s.brands) out.add(o("brand_id", b.brand_id, "brand_name", b.brand_name, "brand_logo", b.brand_logo));
            return out;
        });
        // ClassifyItemFragment: first-level categories
        StubServer.on("api/index.php", "get_category", q -> {
            List<Object> out = list();
            for (State.Category c : q.s.children("0")) out.add(o("cat_id", c.cat_id, "cat_name", c.cat_name, "cat_logo", c.cat_logo));
            return out;
        });
        // ClassifyItemFragment: second level under "parents", each with its third-level "child"
        StubServer.on("api/index.php", "getall", q -> {
            List<Object> out = list();
            for (State.Category c : q.s.children(q.p("parents"))) {
                List<Object> child = list();
                for (State.Category cc : q.s.children(c.cat_id))
                    child.add(o("cat_id", cc.cat_id, "cat_name", cc.cat_name, "cat_logo", cc.cat_logo));
                out.add(o("cat_id", c.cat_id, "cat_name", c.cat_name, "child", child));
            }
            return out;
        });
        // ClassifyItemFragment: new-user and black-friday banners
        StubServer.on("api/index.php", "new_black", q -> {
            State.Promo n = q.s.newUser, b = q.s.blackFriday;
            return o("new", n == null ? null : n.img, "black", b == null ? null : b.img,
                    "newGoods", n == null ? null : o("H5", url(n.H5), "title", n.title, "newShare", share(n.share)),
                    "bfGoods", b == null ? null : o("H5", url(b.H5), "title", b.title, "bfShare", share(b.share)));
        });
        // NewHomeSearchActivity: history of the user, hot labels, common categories
        StubServer.on("api/brand.php", "search", q -> {
            List<Object> now = list();
            State.User u = q.user();
            if (u != null) for (String k : u.history) now.add(o("keyword", k));
            List<Object> hot = list();
            for (State.HotWord h : q.s.hotWords) {
                Map<String, Object> m = o("type", h.type, "keywords", h.keywords, "is_bold", h.is_bold);
                if ("goods".equals(h.type)) {
                    State.Goods g = q.s.goods(h.spec_sn);
                    m.put("spec_sn", h.spec_sn);
                    m.put("goods_sn", g == null ? h.spec_sn : g.goods_sn);
                } else if ("H5".equals(h.type)) {
                    m.put("url", url(h.url));
                    m.put("share", share(h.share));
                    m.put("rgb", h.rgb);
                } else if ("category".equals(h.type)) {
                    m.put("cid", h.cid);
                } else if ("brand".equals(h.type)) {
                    m.put("bid", h.bid);
                }
                hot.add(m);
            }
            List<Object> used = list();
            for (State.HotWord h : q.s.usedCategories) used.add(o("keywords", h.keywords, "cid", h.cid, "is_bold", h.is_bold));
            return o("now", now, "hotNew", hot, "used", used);
        });
        StubServer.on("api/brand.php", "delAll", q -> {
            State.User u = q.user();
            if (u == null) return o("return", "0", "msg", "用户未登录");
            u.history.clear();
            return o("return", "1");
        });
        // NewHomeSearchActivity suggestions when no brand key matches
        StubServer.on("api/brand.php", "getSearchGoods", q -> {
            List<Object> out = list();
            for (State.Goods g : search(q.s, q.p("keywords"), "", "", ""))
                out.add(o("brand_id", g.brand_id, "goods_name", g.goods_name, "spec_sn", g.spec_sn, "cat_id", g.cat_id));
            return o("goodsMsg", out);
        });
        // every goods number; the app filters by substring
        StubServer.on("api/brand.php", "keywords", q -> {
            List<Object> out = list();
            for (State.Goods g : onSale(q.s)) out.add(o("goods_sn", g.goods_sn));
            return out;
        });
        StubServer.on("api/brand.php", "brand_category", q -> {
            List<Object> brands = list(), cats = list();
            for (State.Brand b : q.s.brands) brands.add(o("brand_id", b.brand_id, "brand_name", b.brand_name));
            for (State.Category c : q.s.categories) cats.add(o("cat_id", c.cat_id, "cat_name", c.cat_name));
            return o("brand", brands, "category", cats);
        });
        // SearchResultActivity: page N of the filtered, sorted goods; page 1 also floor (refining chips) and down (brand area)
        StubServer.on("api/brand.php", "keywords_sure", q -> {
            String kw = q.p("keywords"), cid = q.p("cid"), bid = q.p("bid");
            int page = q.i("page", 1);
            List<State.Goods> found = search(q.s, kw, cid, bid, q.p("is_presell"));
            if ("market_price".equals(q.p("order_type"))) {
                boolean desc = "2".equals(q.p("send_num"));
                found.sort((a, b) -> desc ? Double.compare(d(b.price), d(a.price)) : Double.compare(d(a.price), d(b.price)));
            }
            List<Object> goods = list();
            for (State.Goods g : page(found, page, 6)) goods.add(goodsItem(q.s, g));
            Map<String, Object> out = o("goods", goods);
            if (page == 1) {
                out.put("floor", cid.isEmpty() ? categoriesOf(q.s, found) : brandsOf(q.s, found));
                List<Object> down = list();
                if (!bid.isEmpty()) {
                    State.Brand b = q.s.brand(bid);
                    if (b != null) down.add(o("brand_id", b.brand_id, "brand_name", b.brand_name, "brand_logo", b.brand_logo));
                } else if (!kw.isEmpty()) {
                    for (State.Brand b : q.s.brands)
                        if (b.brand_name.toLowerCase(Locale.ROOT).contains(kw.toLowerCase(Locale.ROOT)))
                            down.add(o("brand_id", b.brand_id, "brand_name", b.brand_name, "brand_logo", b.brand_logo));
                }
                out.put("down", down);
                State.User u = q.user();
                if (u != null && !kw.isEmpty()) {
                    u.history.remove(kw);
                    u.history.add(0, kw);
                    while (u.history.size() > 10) u.history.remove(10);
                }
            }
            return out;
        });
        // SearchResultActivity filter popup: down = brands (goods matching keywords/cid), floor = categories (keywords/bid)
        StubServer.on("api/brand.php", "screen", q -> {
            String kw = q.p("keywords");
            return o("down", brandsOf(q.s, search(q.s, kw, q.p("cid"), "", "")),
                    "floor", categoriesOf(q.s, search(q.s, kw, "", q.p("bid"), "")));
        });
        // search events (add to cart from a result list, ...): stored, answer not read by the app
        StubServer.on("api/brand.php", "search_record", q -> {
            q.s.searchLog.add(new LinkedHashMap<>(q.params));
            return o("result", true);
        });
    }

    /**
     * On-sale goods matching every word of kw (name, brand, category path, numbers), category cid (or below), brand bid, is_presell 1 booking / 2 in stock.
     * When a category is sent, it is the filter and kw is only its label (the app sends a chip's or common category's label with its id).
     */
    static List<State.Goods> search(State s, String kw, String cid, String bid, String presell) {
        List<State.Goods> out = new ArrayList<>();
        for (State.Goods g : onSale(s)) {
            if (!cid.isEmpty() && !s.inCategory(g.cat_id, cid)) continue;
            if (!bid.isEmpty() && !bid.equals(g.brand_id)) continue;
            if ("1".equals(presell) && !"1".equals(g.is_booking)) continue;
            if ("2".equals(presell) && ("1".equals(g.is_booking) || g.stock_num <= 0)) continue;
            if (cid.isEmpty() && !matches(s, g, kw)) continue;
            out.add(g);
        }
        return out;
    }

    static boolean matches(State s, State.Goods g, String kw) {
        StringBuilder text = new StringBuilder(g.goods_name).append(' ').append(g.goods_sn).append(' ').append(g.spec_sn).append(' ').append(g.erpPrdNo);
        State.Brand b = s.brand(g.brand_id);
        if (b != null) text.append(' ').append(b.brand_name);
        for (State.Category c = s.category(g.cat_id); c != null; c = s.category(c.parent_id)) text.append(' ').append(c.cat_name);
        String t = text.toString().toLowerCase(Locale.ROOT);
        for (String w : kw.toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty() && !t.contains(w)) return false;
        return true;
    }

    static List<Object> categoriesOf(State s, List<State.Goods> goods) {
        List<Object> out = list();
        List<String> seen = new ArrayList<>();
        for (State.Goods g : goods) {
            State.Category c = s.category(g.cat_id);
            if (c != null && !seen.contains(c.cat_id)) {
                seen.add(c.cat_id);
                out.add(o("cat_id", c.cat_id, "cat_name", c.cat_name));
            }
        }
        return out;
    }

    static List<Object> brandsOf(State s, List<State.Goods> goods) {
        List<Object> out = list();
        List<String> seen = new ArrayList<>();
        for (State.Goods g : goods) {
            State.Brand b = s.brand(g.brand_id);
            if (b != null && !seen.contains(b.brand_id)) {
                seen.add(b.brand_id);
                out.add(o("brand_id", b.brand_id, "brand_name", b.brand_name));
            }
        }
        return out;
    }
}
