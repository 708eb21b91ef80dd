// Stand-in backend, shopping cart endpoints (gaps 05): cart contents, add, change, delete, move to favourites, stock check.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CartApi extends Api {

    static void register() {
        // NewShopcarFragment.initDatas: the user's cart grouped by store (stores in seed order)
        StubServer.on("api/cart.php", "get_cart", q -> {
            State s = q.s;
            State.User u = q.user();
            List<Object> stores = list();
            List<Object> tips = list();
            if (u != null) for (State.Store st : s.stores) {
                List<Object> items = list();
                for (State.CartLine l : u.cart) {
                    State.Goods g = s.goods(l.sn);
                    if (g == null || !g.store_id.equals(st.store_id)) continue;
                    String status = l.booking ? "1" : status(g);
                    if ("0".equals(status)) tips.add(g.goods_name + " 暂时缺货");
                    if ("-1".equals(status)) tips.add(g.goods_name + " 已下架");
                    items.add(o("status", status, "limit_num", String.valueOf(g.limit_num),
                            "is_booking", l.booking || "1".equals(g.is_booking) ? "1" : "0", "tax_single", g.tax_single,
                            "goods_id", g.goods_id, "goods_name", g.goods_name, "goods_sn", g.goods_sn, "spec_sn", g.spec_sn,
                            "erpPrdNo", g.erpPrdNo, "price", money(unitPrice(null, g)), "spec_price", g.spec_price,
                            "agent_price", money(Math.min(d(g.agent_price), unitPrice(null, g))), "num", String.valueOf(l.num),
                            "spec_img", img(g), "stock_num", String.valueOf(g.stock_num), "store_id", g.store_id,
                            "rec_id", l.rec_id, "isOnAct", g.act != null && unitPrice(null, g) < d(g.price) ? "1" : "0",
                            "spec_weight", g.spec_weight, "distribution_mark", distributionMark(s, g)));
                }
                if (!items.isEmpty())
                    stores.add(o("isGN", st.isGN, "supp", st.store_id, "name", st.name, "desc", freeShipping(st), "item", items));
            }
            Map<String, Object> out = o("user_level", member(u), "advance_server", s.advanceServer, "upgrade_cost", s.upgradeCost,
                    "cart", o("total_num", String.valueOf(s.cartCount(u)), "store", stores));
            if (!tips.isEmpty()) out.put("tip", tips);
            return out;
        });
        // add one unit of each sn in val (comma list); user in user_id or id
        StubServer.on("api/cart.php", "add_goods", q -> {
            State.User u = q.user();
            if (u == null) return o("result", false, "message", "请先登录");
            for (String sn : q.p("val").split(",")) {
                State.Goods g = q.s.goods(sn);
                State.CartLine l = g == null ? null : q.s.cartLine(u, sn);
                String err = check(g, (l == null ? 0 : l.num) + 1, l != null && l.booking);
                if (err != null) return o("result", false, "message", err);
                if (l != null) l.num++;
                else addLine(q.s, u, g);
            }
            return o("result", true, "message", "加入购物车成功");
        });
        // NewExpandableListAdapter: quantity of one line (rec_id, num)
        StubServer.on("api/cart.php", "change_num", q -> {
            State.User u = q.user();
            if (u == null) return o("result", false, "message", "请先登录");
            State.CartLine l = q.s.cartLine(u, q.p("rec_id"));
            if (l == null) return o("result", false, "message", "商品不在购物车中");
            int num = q.i("num", 0);
            if (num < 1) return o("result", false, "message", "数量不能小于1");
            String err = check(q.s.goods(l.sn), num, l.booking);
            if (err != null) return o("result", false, "message", err);
            l.num = num;
            return o("result", true, "message", "修改成功");
        });
        // NewShopcarFragment.deletes: checked [{spec_sn, status}]
        StubServer.on("api/cart.php", "del_goods", q -> {
            State.User u = q.user();
            if (u == null) return o("result", false, "message", "请先登录");
            int removed = 0;
            for (Map<String, String> m : checked(q.p("checked"))) {
                State.CartLine l = q.s.cartLine(u, m.get("spec_sn"));
                if (l != null && u.cart.remove(l)) removed++;
            }
            return removed > 0 ? o("result", true, "message", "删除成功") : o("result", false, "message", "商品不在购物车中");
        });
        // NewShopcarFragment.collect: checked [{spec_sn}] moved from the cart into the favourites
        StubServer.on("api/cart.php", "collection", q -> {
            State.User u = q.user();
            if (u == null) return o("result", false, "message", "请先登录");
            List<Map<String, String>> list = checked(q.p("checked"));
            if (list.isEmpty()) return o("result", false, "message", "请选择商品");
            for (Map<String, String> m : list) {
                State.Goods g = q.s.goods(m.get("spec_sn"));
                if (g == null) return o("result", false, "message", "商品不存在");
                if (!GoodsApi.collected(q.s, u, g)) u.collections.add(g.spec_sn);
                State.CartLine l = q.s.cartLine(u, g.spec_sn);
                if (l != null) u.cart.remove(l);
            }
            return o("result", true, "message", "移入收藏成功");
        });
        // out-of-stock goods put in the cart as a booking (presale) line
        StubServer.on("api/cart.php", "out_stock", q -> {
            State.User u = q.user();
            State.Goods g = q.s.goods(q.p("val"));
            if (u == null || g == null || !g.on_sale) return o("result", false);
            State.CartLine l = q.s.cartLine(u, g.spec_sn);
            if (l == null) l = addLine(q.s, u, g);
            l.booking = true;
            return o("result", true);
        });
        // stock check before settlement (cart and buy-now): checked [{spec_sn, num, ...}]
        StubServer.on("api/order.php", "settle", q -> {
            List<String> msgs = errors(q.s, checked(q.p("checked")));
            return o("result", msgs.isEmpty(), "message", msgs, "msg", String.join("；", msgs));
        });
    }

    /** Why num units of g cannot be bought (null when they can); booking lines ignore the stock. */
    static String check(State.Goods g, int num, boolean booking) {
        if (g == null || !g.on_sale) return "商品已下架";
        booking |= "1".equals(g.is_booking);
        if (!booking && g.stock_num <= 0) return "该商品暂时缺货！";
        if (g.limit_num > 0 && num > g.limit_num) return "该商品限购" + g.limit_num + "件";
        if (!booking && num > g.stock_num) return "库存不足（库存" + g.stock_num + "件）";
        return null;
    }

    /** "name：why" for each checked goods ({spec_sn, num, status "1" for a booking line}) that cannot be bought so. */
    static List<String> errors(State s, List<Map<String, String>> checked) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> m : checked) {
            State.Goods g = s.goods(m.get("spec_sn"));
            String err = check(g, (int) d(m.get("num")), "1".equals(m.get("status")));
            if (err != null) out.add((g == null ? m.get("spec_sn") : g.goods_name) + "：" + err);
        }
        return out;
    }

    /** A new line of one unit of g in the user's cart. */
    static State.CartLine addLine(State s, State.User u, State.Goods g) {
        State.CartLine l = new State.CartLine();
        l.rec_id = s.newId();
        l.sn = g.spec_sn;
        l.num = 1;
        u.cart.add(l);
        return l;
    }

    static String freeShipping(State.Store st) {
        return d(st.free_over) > 0 ? "满" + st.free_over + "元包邮" : "包邮";
    }
}
