// Stand-in backend, goods details endpoints (gaps 04): details, reviews, likes, recommendations, material images.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class GoodsApi extends Api {

    static void register() {
        // NewGoodsDetailsActivity.getDataForWeb (sn = spec_sn or goods_sn)
        StubServer.on("api/goods.php", "get_goods", q -> {
            State s = q.s;
            State.Goods g = s.goods(q.p("sn"));
            if (g == null) return o("msg", "商品不存在");
            State.User u = q.user();
            State.Brand b = s.brand(g.brand_id);
            boolean self = self(s, g);
            double usdRate = d(g.spec_price) / d(g.price);
            Map<String, Object> price = o("agent_RMB", g.agent_price, "agent", money(d(g.agent_price) * usdRate),
                    "original_RMB", g.original_price,
                    "agent_discount", String.format(Locale.US, "%.1f", d(g.agent_price) / d(g.original_price) * 10));
            List<Object> tips = list();
            if (self) {
                tips.add(o("name", "自营正品", "desc", "平台自营，正品保障"));
                tips.add(o("name", "国内发货", "desc", "自营仓国内发货，48小时内发出"));
            } else {
                tips.add(o("name", "保税仓发货", "desc", "海关监管保税仓发货，正品保障"));
                tips.add(o("name", "需实名认证", "desc", "跨境商品需提供收货人身份证信息"));
                tips.add(o("name", "跨境综合税", "desc", s.taxDesc));
            }
            List<Object> desc = list(), promise = list();
            for (String i : g.desc_img) desc.add(o("desc_img", i, "ratio", "1.5"));
            for (String i : s.serverPromise) promise.add(o("desc_img", i, "ratio", "1.5"));
            List<State.Review> reviews = reviews(s, g, "");
            Map<String, Integer> tagCount = new LinkedHashMap<>();
            for (State.Review r : reviews) for (String t : r.tags) tagCount.merge(t, 1, Integer::sum);
            List<Object> tags = list();
            for (Map.Entry<String, Integer> e : tagCount.entrySet()) tags.add(o("tag", e.getKey(), "count", String.valueOf(e.getValue())));
            int brandOnSale = 0;
            for (State.Goods x : onSale(s)) if (x.brand_id.equals(g.brand_id)) brandOnSale++;
            State.Share reviewShare = new State.Share();
            reviewShare.share = "h5/review.html?from=share";
            reviewShare.shareIcon = s.reviewImage;
            reviewShare.shareTitle = "晒单有礼";
            reviewShare.shareSubhead = "发表带图评价可获积分";
            Map<String, Object> out = o("spec_sn", g.spec_sn, "goods_sn", g.goods_sn, "status", status(g), "store_id", g.store_id,
                    "cat_id", g.cat_id, "market_price", money(unitPrice(u, g)), "stock_num", String.valueOf(g.stock_num),
                    "is_booking", g.is_booking, "lick_desc", g.lick_desc,
                    "review_total", String.valueOf(reviews.size()), "net_file_total", String.valueOf(g.net_files.size()),
                    "price", price, "ServiceTelephone", s.serviceTelephone, "goods_info_gallery", g.gallery,
                    "shareInfo", o("shareUrl", url("h5/share.html?sn=" + g.spec_sn), "shareTitle", g.goods_name,
                            "shareSubhead", "示例商城好物推荐"),
                    "act_info", actInfo(s, g), "goods_name", g.goods_name,
                    "brand_name", b == null ? "" : b.brand_name, "country_flag", b == null ? "" : b.country_flag,
                    "brand_country", b == null ? "" : b.brand_country, "spec_price", g.spec_price, "serverTips", tips,
                    "shopping_tips", o("tips", self ? "本商品由自营仓国内发货。" : "本商品为跨境保税商品，下单需实名认证，单次限额5000元。"),
                    "brand_id", g.brand_id, "brand_logo", b == null ? "" : b.brand_logo, "brandOnSale", String.valueOf(brandOnSale),
                    "is_collect", u != null && collected(s, u, g) ? "1" : "0", "cart", String.valueOf(s.cartCount(u)),
                    "goods_desc_img", desc, "server_promise", promise,
                    "review_setting", o("reviewImage", s.reviewImage, "reviewUrl", url("h5/review.html?sn=" + g.spec_sn),
                            "title", "晒单有礼", "isGradient", "0", "rgb", "255,255,255", "share", share(reviewShare),
                            "reviewRatio", "0.5", "reviewTag", tags));
            return out;
        });
        // EvaluateFragment / GoodsEvaluateActivity: page N (3 a page) of the goods' reviews, newest first, by tag
        StubServer.on("api/goods.php", "reviewList", q -> {
            State.Goods g = q.s.goods(q.p("spec_sn"));
            List<State.Review> all = g == null ? new ArrayList<>() : reviews(q.s, g, q.p("tag"));
            String uid = q.p("user_id");
            List<Object> out = list();
            for (State.Review r : page(all, q.i("page", 1), 3))
                out.add(o("head_img", r.head_img, "user_name", r.user_name, "thumb_num", String.valueOf(r.thumb_num),
                        "star_level", r.star_level, "review_id", r.review_id, "create_time", r.create_time,
                        "review_content", r.review_content, "isThumbUp", !uid.isEmpty() && r.thumbs.contains(uid),
                        "review_img", r.review_img));
            return o("totalReview", String.valueOf(g == null ? 0 : reviews(q.s, g, "").size()), "pageReview", "3", "review", out);
        });
        // GoodsEvaluateAdapter: toggles the user's like; result "1" liked, "0" unliked
        StubServer.on("api/goods.php", "thumbUp", q -> {
            State.User u = q.user();
            State.Review r = q.s.review(q.p("review_id"));
            if (u == null) return o("result", "2", "msg", "请先登录");
            if (r == null) return o("result", "2", "msg", "评价不存在");
            if (r.thumbs.remove(u.user_id)) {
                r.thumb_num--;
                return o("result", "0", "msg", "已取消点赞");
            }
            r.thumbs.add(u.user_id);
            r.thumb_num++;
            return o("result", "1", "msg", "点赞成功");
        });
        // GoodsRecommendationFragment / Activity: other goods, same category first (6 a page: the first fills a phone screen)
        StubServer.on("api/goods.php", "recommendList", q -> {
            State.Goods self = q.s.goods(q.p("spec_sn"));
            String cat = self != null ? self.cat_id : q.p("cat_id");
            List<State.Goods> all = onSale(q.s);
            all.remove(self);
            all.sort((a, b) -> closeness(q.s, b, cat) != closeness(q.s, a, cat) ? closeness(q.s, b, cat) - closeness(q.s, a, cat) : b.sales - a.sales);
            List<Object> out = list();
            for (State.Goods g : page(all, q.i("page", 1), 6)) out.add(goodsItem(q.s, g));
            return o("pageSize", "6", "recommend_list", out);
        });
        // GoodsImgsFragment / MaterialLibraryActivity
        // without goods_sn (the material library of the me tab) every goods' materials
        StubServer.on("app/user.php", "getGoodsNetFile", q -> {
            State.Goods g = q.s.goods(q.p("goods_sn"));
            List<Object> out = list();
            if (g != null) for (String f : g.net_files) out.add(o("file_path", f));
            if (q.p("goods_sn").isEmpty()) for (State.Goods each : q.s.goods) for (String f : each.net_files) out.add(o("file_path", f));
            return o("fileContent", out);
        });
        // NewEvaluationGoodsActivity: review of one goods of an order in status 4 (order goes to 5 once every goods is reviewed)
        StubServer.on("api/goods.php", "goodsReview", q -> {
            State.User u = q.user();
            State.Order ord = q.s.order(q.p("order_sn"));
            State.Goods g = q.s.goods(q.p("spec_sn"));
            if (u == null) return status(false, "请先登录");
            if (ord == null || !ord.user_id.equals(u.user_id) || g == null) return status(false, "订单不存在");
            if (!"4".equals(ord.status)) return status(false, "该订单不能评价");
            State.OrderItem item = null;
            for (State.OrderItem it : ord.items) if (q.s.goods(it.sn) == g) item = it;
            if (item == null) return status(false, "订单中没有该商品");
            if (item.reviewed) return status(false, "该商品已评价");
            if (q.p("review_content").isEmpty()) return status(false, "请填写评价内容");
            State.Review r = new State.Review();
            r.review_id = q.s.newId();
            r.spec_sn = g.spec_sn;
            r.order_sn = ord.order_sn;
            r.user_id = u.user_id;
            r.user_name = u.user_name;
            r.head_img = u.head_img;
            r.star_level = q.p("star_level");
            r.create_time = now();
            r.review_content = q.p("review_content");
            q.s.reviews.add(r);
            item.reviewed = true;
            boolean all = true;
            for (State.OrderItem it : ord.items) all &= it.reviewed;
            if (all) ord.status = "5";
            return status(true, "评价成功");
        });
    }

    static List<State.Review> reviews(State s, State.Goods g, String tag) {
        List<State.Review> out = new ArrayList<>();
        for (State.Review r : s.reviews) if (s.goods(r.spec_sn) == g && (tag.isEmpty() || r.tags.contains(tag))) out.add(r);
        out.sort((a, b) -> b.create_time.compareTo(a.create_time));
        return out;
    }

    static boolean collected(State s, State.User u, State.Goods g) {
        for (String sn : u.collections) if (s.goods(sn) == g) return true;
        return false;
    }

    /** 2 same category, 1 same top-level category, 0 other. */
    private static int closeness(State s, State.Goods g, String cat) {
        if (g.cat_id.equals(cat)) return 2;
        State.Category c = s.category(cat);
        while (c != null && !"0".equals(c.parent_id)) c = s.category(c.parent_id);
        return c != null && s.inCategory(g.cat_id, c.cat_id) ? 1 : 0;
    }

    /** Flash sale of the goods: status, seconds and days to its start ("before") or end ("start"). */
    static Map<String, Object> actInfo(State s, State.Goods g) {
        long now = System.currentTimeMillis() / 1000;
        if (g.act == null || now >= g.act.end) return o("status", false);
        boolean before = now < g.act.start;
        long left = before ? g.act.start - now : g.act.end - now;
        long day = left / 86400, time = left % 86400;
        if (time == 0 && day > 0) {
            day--;
            time = 86400;
        }
        return o("status", true, "act_img", s.marks.get("indexDiscount"), "time", String.valueOf(time),
                "is_type", before ? "before" : "start", "day", String.valueOf(day), "act_price", g.act.price,
                "act_price_cancel", g.price,
                "act_discount", String.format(Locale.US, "%.1f折", d(g.act.price) / d(g.price) * 10));
    }
}
