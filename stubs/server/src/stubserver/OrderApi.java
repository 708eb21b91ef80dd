// Stand-in backend, settlement, payment and order endpoints (gaps 06, 07): previews, order creation, lists, details, logistics.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the settlement, payment and order endpoints by registering handlers with StubServer.on,
 * all of which read and change the shared State carried in each Req. preview groups the checked
 * goods by store and sums the goods, agent, normal and tax amounts; it also gives each store its
 * goods weight plus one packageWeight, and fee prices each store from its regional Fee rows.
 * confirmOrder, orderConfirm and addOrderAndPay are built on preview. addOrderAndPay adds an order
 * with status "1" and removes its lines from the user's cart; confirmReceipt moves an order from
 * status 3 to 4, and payState reports "fail" while the status is still 1. Per-order endpoints go
 * through own, which gives null unless order_sn belongs to the requesting user.
 */
class OrderApi extends Api {

    /** A settlement preview: the checked goods of a user grouped by store, with weights, tax and shipping. */
    static class Preview {
        State.User u;
        State.Address addr;
        final Map<State.Store, List<State.OrderItem>> byStore = new LinkedHashMap<>();
        final Map<State.Store, Double> storeWeight = new LinkedHashMap<>(), storeTotal = new LinkedHashMap<>(), storeFee = new LinkedHashMap<>();
        double goods, agent, normal, tax, goodsWeight, packageWeight, ship;
        int num;
        boolean booking;

        double total() {
            return goods + tax;
        }

        String weightArr() {
            StringBuilder b = new StringBuilder();
            for (State.Store st : byStore.keySet())
                b.append(b.length() > 0 ? "|" : "").append(st.store_id).append(':').append(weight(storeWeight.get(st)))
                        .append(':').append(money(storeTotal.get(st)));
            return b.toString();
        }
    }

    static Preview preview(State s, State.User u, List<Map<String, String>> checked, State.Address addr) {
        Preview p = new Preview();
        p.u = u;
        p.addr = addr;
        for (State.Store st : s.stores) {
            List<State.OrderItem> items = new ArrayList<>();
            double w = 0, t = 0;
            for (Map<String, String> m : checked) {
                State.Goods g = s.goods(m.get("spec_sn"));
                if (g == null || !g.store_id.equals(st.store_id)) continue;
                State.OrderItem it = new State.OrderItem();
                it.sn = g.spec_sn;
                it.num = Math.max((int) d(m.get("num")), 1);
                it.price = money(unitPrice(u, g));
                it.tax_price = g.tax_single;
                items.add(it);
                p.num += it.num;
                p.goods += d(it.price) * it.num;
                p.agent += d(g.agent_price) * it.num;
                p.normal += d(g.price) * it.num;
                p.tax += d(g.tax_single) * it.num;
                w += d(g.spec_weight) * it.num;
                t += d(it.price) * it.num;
                p.booking |= "1".equals(g.is_booking) || "1".equals(m.get("status"));
            }
            if (items.isEmpty()) continue;
            p.byStore.put(st, items);
            p.goodsWeight += w;
            p.packageWeight += d(s.packageWeight);
            p.storeWeight.put(st, w + d(s.packageWeight));
            p.storeTotal.put(st, t);
            double fee = fee(st, addr == null ? "" : addr.province, w + d(s.packageWeight), t);
            p.storeFee.put(st, fee);
            p.ship += fee;
        }
        return p;
    }

    /** First-kg fee plus each further (started) kg for the region of the province; free over the store's free_over. */
    static double fee(State.Store st, String province, double kg, double subtotal) {
        if (d(st.free_over) > 0 && subtotal >= d(st.free_over)) return 0;
        State.Fee f = null;
        for (State.Fee x : st.fees) if (province != null && province.contains(x.region)) f = x;
        if (f == null) for (State.Fee x : st.fees) if ("其他".equals(x.region)) f = x;
        if (f == null && !st.fees.isEmpty()) f = st.fees.get(st.fees.size() - 1);
        return f == null ? 0 : d(f.priority) + Math.ceil(Math.max(kg - 1, 0) - 1e-9) * d(f.extra);
    }

    /** The courier of the code; null when none has it (the fee is then left unscaled). */
    static State.Courier courier(State s, String code) {
        for (State.Courier c : s.couriers) if (c.ship_code.equals(code)) return c;
        return null;
    }

    static String shippingInfo(State.Store st, double fee) {
        return (fee == 0 ? "已包邮" : "运费 ¥" + money(fee)) + "（" + CartApi.freeShipping(st) + "）";
    }

    static State.Address address(State.User u, String id) {
        if (u == null) return null;
        State.Address found = UserApi.find(u, id);
        if (found != null) return found;
        for (State.Address a : u.addresses) if ("1".equals(a.is_default)) return a;
        return u.addresses.isEmpty() ? null : u.addresses.get(0);
    }

    static String addr(State.Address a) {
        return a.province + " " + a.city + " " + a.district + " " + a.address;
    }

    static List<Object> payments(State s) {
        List<Object> out = list();
        for (State.Payment p : s.payments) out.add(o("pay_code", p.pay_code, "pay_name", p.pay_name, "pay_desc", p.pay_desc, "pay_icon", p.pay_icon));
        return out;
    }

    /** The checked goods as both settlement screens send them: the map printout with ':' (a '=' printout is not read). */
    static List<Map<String, String>> goodsOf(Req q) {
        return q.p("checked").contains("=") ? new ArrayList<Map<String, String>>() : checked(q.p("checked"));
    }

    static void register() {
        // SettlementActivity (buy now): addresses (default first), couriers, stores, totals
        StubServer.on("api/order.php", "confirmOrder", q -> {
            State s = q.s;
            State.User u = q.user();
            Preview p = preview(s, u, goodsOf(q), address(u, ""));
            List<Object> addresses = list();
            if (u != null) {
                List<State.Address> sorted = new ArrayList<>(u.addresses);
                sorted.sort((a, b) -> b.is_default.compareTo(a.is_default));
                for (State.Address a : sorted)
                    addresses.add(o("consignee", a.consignee, "mobile", a.mobile, "country", a.country, "province", a.province,
                            "city", a.city, "district", a.district, "address", a.address, "address_id", a.address_id));
            }
            List<Object> couriers = list();
            for (State.Courier c : s.couriers) couriers.add(o("ship_name", c.ship_name, "ship_code", c.ship_code));
            List<Object> stores = list();
            for (Map.Entry<State.Store, List<State.OrderItem>> e : p.byStore.entrySet()) {
                List<Object> goods = list();
                int n = 0;
                for (State.OrderItem it : e.getValue()) {
                    State.Goods g = s.goods(it.sn);
                    n += it.num;
                    goods.add(o("spec_img", img(g), "goods_name", g.goods_name, "goods_sn", g.goods_sn, "erpPrdNo", g.erpPrdNo,
                            "num", String.valueOf(it.num), "price", it.price, "status", status(g), "spec_weight", g.spec_weight,
                            "distribution_mark", distributionMark(s, g)));
                }
                State.Store st = e.getKey();
                stores.add(o("store_name", st.name, "store_id", st.store_id, "store_weight", weight(p.storeWeight.get(st)),
                        "store_num", String.valueOf(n), "store_total_price", money(p.storeTotal.get(st)),
                        "shipping_info", shippingInfo(st, p.storeFee.get(st)), "goods", goods));
            }
            return o("goods_weight", weight(p.goodsWeight), "package_weight", weight(p.packageWeight), "address", addresses,
                    "ship_type", couriers, "store", stores, "total_weight", weight(p.goodsWeight + p.packageWeight),
                    "total_num", String.valueOf(p.num), "total_ship_fee", money(p.ship),
                    "total_goods_price", o("agent", money(p.agent), "gold", money(p.normal)),
                    "total_pay", money(p.total() + p.ship), "total_price", money(p.total()), "weight_arr", p.weightArr(),
                    "is_agency", member(u), "payment", payments(s));
        });
        // NewSettlementActivity (cart checkout): one address (given address_id, else default), stores, totals
        StubServer.on("api/order.php", "orderConfirm", q -> {
            State s = q.s;
            State.User u = q.user();
            State.Address a = address(u, q.p("address_id"));
            Preview p = preview(s, u, goodsOf(q), a);
            List<Object> stores = list();
            for (Map.Entry<State.Store, List<State.OrderItem>> e : p.byStore.entrySet()) {
                List<Object> goods = list();
                for (State.OrderItem it : e.getValue()) {
                    State.Goods g = s.goods(it.sn);
                    goods.add(o("spec_img", img(g), "goods_name", g.goods_name, "num", String.valueOf(it.num), "price", it.price,
                            "spec_weight", g.spec_weight, "tax_price", d(it.tax_price) > 0 ? it.tax_price : null));
                }
                stores.add(o("store_name", e.getKey().name, "shipping_info", shippingInfo(e.getKey(), p.storeFee.get(e.getKey())), "goods", goods));
            }
            Map<String, Object> out = o("total_price", money(p.total()), "weight_arr", p.weightArr());
            if (a != null) out.put("address", o("consignee", a.consignee, "mobile", a.mobile, "is_default", a.is_default,
                    "address_id", a.address_id, "addr", addr(a)));
            out.put("store", stores.isEmpty() ? null : stores);
            out.put("total_num", String.valueOf(p.num));
            out.put("total_weight", weight(p.goodsWeight + p.packageWeight));
            out.put("goods_weight", weight(p.goodsWeight));
            out.put("package_weight", weight(p.packageWeight));
            out.put("price_icon", s.marks.get(member(u) ? "certifiedMark" : "originPrice"));
            out.put("total_goods_price", money(p.goods));
            out.put("need_price", member(u) ? null : money(Math.max(d(s.upgradeCost) - p.agent, 0)));
            out.put("total_ship_fee", money(p.ship));
            out.put("total_pay", money(p.total() + p.ship));
            out.putAll(tax(s, p.tax));
            out.put("disFavour", p.normal - p.goods > 0.005 ? money(p.normal - p.goods) : "");
            out.put("payment", payments(s));
            return out;
        });
        // SettlementActivity.updateRate: fee for the address and courier from the preview's own weight_arr ("store:kg:subtotal|...")
        StubServer.on("api/order.php", "change_ship", q -> {
            State s = q.s;
            State.Address a = null;
            for (State.User u : s.users) for (State.Address x : u.addresses) if (x.address_id.equals(q.p("address_id"))) a = x;
            double ship = 0;
            for (String part : q.p("weight").split("\\|")) {
                String[] f = part.split(":");
                State.Store st = f.length == 3 ? s.store(f[0]) : null;
                if (st != null) ship += fee(st, a == null ? "" : a.province, d(f[1]), d(f[2]));
            }
            State.Courier c = courier(s, q.p("shipping_code"));
            if (c != null) ship *= d(c.rate);
            return o("total_ship_fee", money(ship), "total_pay", money(d(q.p("total_price")) + ship));
        });
        // shipping-fee table per store (settlement screens, order details)
        StubServer.on("api/goods.php", "shipFeeInfo", q -> {
            List<Object> out = list();
            for (State.Store st : q.s.stores) {
                List<Object> fees = list();
                for (State.Fee f : st.fees) fees.add(o("region", f.region, "priority", f.priority, "extra", f.extra));
                out.add(o("storeName", st.name, "feeArr", fees));
            }
            return o("shipFee", out);
        });
        // creates an unpaid order (status 1) from the checked goods, shipped by the given courier, and takes them out of the cart
        StubServer.on("api/order.php", "addOrderAndPay", q -> {
            State s = q.s;
            State.User u = q.user();
            if (u == null) return o("result", o("msg", Collections.singletonList("请先登录")));
            if (expired(u)) return o("result", o("msg", list()), "is_dead", "1");
            List<Map<String, String>> checked = goodsOf(q);
            List<String> errors = CartApi.errors(s, checked);
            if (checked.isEmpty()) errors.add("请选择商品");
            State.Address a = address(u, q.p("address_id"));
            if (a == null) errors.add("请选择收货地址");
            if (!errors.isEmpty()) return o("result", o("msg", errors));
            Preview p = preview(s, u, checked, a);
            State.Courier c = courier(s, q.p("shipping_code"));
            if (c != null) p.ship *= d(c.rate);
            State.Order ord = new State.Order();
            ord.order_sn = "O" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + s.newId();
            ord.user_id = u.user_id;
            ord.status = "1";
            ord.suppliers_id = p.booking ? "1" : "0";
            ord.create_time = now();
            ord.consignee = a.consignee;
            ord.mobile = a.mobile;
            ord.addr = addr(a);
            ord.address_id = a.address_id;
            ord.remark = q.p("remark");
            ord.pay_code = q.p("pay_code");
            ord.ship_fee = money(p.ship);
            ord.ship_name = c == null ? null : c.ship_name;
            for (List<State.OrderItem> items : p.byStore.values()) ord.items.addAll(items);
            s.orders.add(ord);
            for (State.OrderItem it : ord.items) {
                State.CartLine l = s.cartLine(u, it.sn);
                if (l != null) u.cart.remove(l);
            }
            Map<String, Object> out = o();
            if (p.booking) out.put("advanceMsg", s.advanceMsg);
            String total = money(p.total() + p.ship);
            if ("webpay".equals(ord.pay_code)) {
                out.put("redirectUrl", url("pay/webpay.html?order=" + ord.order_sn + "&amount=" + total));
                out.put("requestId", ord.order_sn);
            } else if ("alipay".equals(ord.pay_code) || ord.pay_code.isEmpty()) {
                out.put("order", ord.order_sn);
                out.put("url_params", "app_id=2016000000000000&method=alipay.trade.app.pay&out_trade_no=" + ord.order_sn
                        + "&total_amount=" + total + "&subject=示例商城订单");
            } else {
                out.put("redirectUrl", "");
            }
            return out;
        });
        // PayResultActivity: payment state of an order (orders are paid only by the shop, never by the stand-ins)
        StubServer.on("api/order.php", "alipayCallback", q -> payState(q.s.order(q.p("order"))));
        // PayWebViewActivity: payment state of the order behind a web payment (requestId of addOrderAndPay)
        StubServer.on("api/order.php", "callback", q -> payState(q.s.order(q.p("requestId"))));
        // PayResultActivity banner
        StubServer.on("api/goods.php", "middleCustom", q -> {
            State.Link m = q.s.middleCustom;
            return o("middleCustom", o("title", m.title, "url", url(m.url), "imageURL", m.imageURL, "HW", q.s.middleHW,
                    "isGradient", m.isGradient, "rgb", m.rgb, "share", share(m.share)));
        });
        // PayResultActivity: 6 random goods on each call
        StubServer.on("api/goods.php", "randGoods", q -> {
            List<State.Goods> all = onSale(q.s);
            Collections.shuffle(all);
            List<Object> out = list();
            for (State.Goods g : page(all, 1, 6)) out.add(goodsItem(q.s, g));
            return o("titleImg", q.s.randTitleImg, "titleHW", q.s.randTitleHW, "randGoodsList", out);
        });
        // OrderSendOutFragment: page N (5 a page, newest first) of the user's orders in order_status
        StubServer.on("api/order.php", "orderList", q -> {
            List<Object> out = list();
            for (State.Order ord : page(orders(q.s, q.user(), q.p("order_status")), q.i("page", 1), 5)) {
                List<Object> goods = list();
                for (State.OrderItem it : ord.items) goods.add(itemRow(q.s, it));
                out.add(o("order_sn", ord.order_sn, "total_pay", money(total(q.s, ord)), "total_num", String.valueOf(count(ord)),
                        "suppliers_id", ord.suppliers_id, "goods", goods));
            }
            return o("orderList", out);
        });
        // OrderManagementActivity (old list): pageNum, order_status (all when empty)
        StubServer.on("app/user.php", "getUserOrderInfo", q -> {
            String st = q.p("order_status");
            List<Object> out = list();
            for (State.Order ord : page(orders(q.s, q.user(), "null".equals(st) ? "" : st), q.i("pageNum", 1), 5)) {
                Map<String, Object> groups = new LinkedHashMap<>();
                for (State.OrderItem it : ord.items) {
                    State.Goods g = q.s.goods(it.sn);
                    State.Store store = q.s.store(g.store_id);
                    @SuppressWarnings("unchecked")
                    List<Object> l = (List<Object>) groups.computeIfAbsent(store.name, k -> list());
                    l.add(o("goods_img", img(g), "supplierName", store.name));
                }
                out.add(o("fathorOrdStatus", ord.status, "fathorOrdAmount", money(total(q.s, ord)), "fathorOrdSn", ord.order_sn,
                        "fathorOrdRemainTime", remain(ord), "totalNum", String.valueOf(count(ord)), "sonOrderInfo", groups));
            }
            return o("shipOrderInfo", out);
        });
        // confirm receipt: 3 -> 4
        StubServer.on("app/user.php", "confirmReceipt", q -> {
            State.Order ord = own(q);
            if (ord == null) return o("returnCode", "1109", "msg", "订单不存在");
            if (!"3".equals(ord.status)) return o("returnCode", "1109", "msg", "该订单不能确认收货");
            ord.status = "4";
            return o("returnCode", "1108", "msg", "确认收货成功");
        });
        // NewOrderDetailsActivity 去支付: the user's own unpaid order, in addOrderAndPay's reply shape (支付宝支付: Alipay, else web payment)
        StubServer.on("api/order.php", "payment", q -> {
            State.Order ord = own(q);
            if (ord == null || !"1".equals(ord.status)) return o("result", o("msg", Collections.singletonList("该订单不能支付")));
            String total = money(total(q.s, ord));
            if (!"支付宝支付".equals(q.p("pay_type")))
                return o("redirectUrl", url("pay/webpay.html?order=" + ord.order_sn + "&amount=" + total), "requestId", ord.order_sn);
            return o("order", ord.order_sn, "url_params", "app_id=2016000000000000&method=alipay.trade.app.pay&out_trade_no="
                    + ord.order_sn + "&total_amount=" + total + "&subject=示例商城订单");
        });
        // NewOrderDetailsActivity
        StubServer.on("api/order.php", "orderDetail", q -> {
            State s = q.s;
            State.Order ord = own(q);
            if (ord == null) return o("msg", "订单不存在");
            Map<State.Store, List<Object>> byStore = new LinkedHashMap<>();
            double gw = 0, goods = 0, tax = 0;
            int refunds = 0;
            for (State.OrderItem it : ord.items) {
                State.Goods g = s.goods(it.sn);
                byStore.computeIfAbsent(s.store(g.store_id), k -> list()).add(itemRow(s, it));
                gw += d(g.spec_weight) * it.num;
                goods += d(it.price) * it.num;
                tax += d(it.tax_price) * it.num;
                if (it.refund_desc != null && !it.refund_desc.isEmpty()) refunds++;
            }
            List<Object> stores = list();
            for (Map.Entry<State.Store, List<Object>> e : byStore.entrySet()) stores.add(o("store_name", e.getKey().name, "goods", e.getValue()));
            double pw = d(s.packageWeight) * byStore.size();
            Map<String, Object> out = o("order_msg", ord.order_msg,
                    "order_ship", o("order_sta", ord.status, "ship_num", ord.ship_num, "refund_sku", String.valueOf("6".equals(ord.status) ? 0 : refunds)),
                    "address", o("consignee", ord.consignee, "mobile", ord.mobile, "addr", ord.addr), "remark", ord.remark,
                    "store", stores, "create_time", ord.create_time, "pay_time", ord.pay_time, "delivery_time", ord.delivery_time,
                    "total_num", String.valueOf(count(ord)), "total_weight", weight(gw + pw), "goods_weight", weight(gw),
                    "package_weight", weight(pw), "total_goods_price", money(goods), "total_ship_fee", money(d(ord.ship_fee)),
                    "total_pay", money(total(s, ord)));
            out.putAll(tax(s, tax));
            return out;
        });
        // NewLogisticsQueryActivity: carrier, number and events (newest first)
        StubServer.on("app/user.php", "getShipInfo", q -> {
            State.Order ord = own(q);
            if (ord == null || ord.ship_num == null || ord.ship_num.isEmpty())
                return o("returnCode", "1131", "shipNum", "", "msg", "暂无物流信息");
            List<Object> events = list();
            for (State.Track t : ord.tracking) events.add(o("ftime", t.ftime, "context", t.context));
            return o("returnCode", "1130", "shipNum", ord.ship_num, "ship_name", ord.ship_name, "shipInfo", events, "msg", "");
        });
        // NewEvaluatedGoodsActivity: the goods of an order
        StubServer.on("api/goods.php", "orderGoods", q -> {
            State.Order ord = own(q);
            List<Object> out = list();
            if (ord != null) for (State.OrderItem it : ord.items) {
                State.Goods g = q.s.goods(it.sn);
                out.add(o("goods_img", img(g), "goods_name", g.goods_name, "goods_price", it.price, "spec_sn", g.spec_sn,
                        "order_sn", ord.order_sn, "goods_sn", g.goods_sn, "is_review", it.reviewed ? "1" : "0"));
            }
            return o("orderGoodsInfo", out);
        });
    }

    /** A goods line of an order as the order list and the order details show it. */
    static Map<String, Object> itemRow(State s, State.OrderItem it) {
        State.Goods g = s.goods(it.sn);
        return o("spec_img", img(g), "goods_name", g.goods_name, "goods_number", String.valueOf(it.num), "goods_price", it.price,
                "tax_price", d(it.tax_price) > 0 ? it.tax_price : null, "spec_sn", g.spec_sn, "goods_sn", g.goods_sn,
                "refund_desc", it.refund_desc);
    }

    /** The tax lines of a settlement or an order. */
    static Map<String, Object> tax(State s, double tax) {
        return o("total_tax", tax == 0 ? "0" : money(tax), "tax_detail", tax == 0 ? "" : s.taxTitle + " ¥" + money(tax),
                "tax_info", o("tax_title", s.taxTitle, "tax_desc", s.taxDesc));
    }

    static Object payState(State.Order ord) {
        if (ord == null) return o("result", "error");
        return o("result", "1".equals(ord.status) ? "fail" : "success");
    }

    /** The order named by order_sn when it belongs to user_id. */
    static State.Order own(Req q) {
        State.Order ord = q.s.order(q.p("order_sn"));
        State.User u = q.user();
        return ord != null && u != null && ord.user_id.equals(u.user_id) ? ord : null;
    }

    static List<State.Order> orders(State s, State.User u, String status) {
        List<State.Order> out = new ArrayList<>();
        if (u != null) for (State.Order o : s.orders)
            if (o.user_id.equals(u.user_id) && (status.isEmpty() || status.equals(o.status))) out.add(o);
        out.sort((a, b) -> b.create_time.compareTo(a.create_time));
        return out;
    }

    static double total(State s, State.Order ord) {
        double t = d(ord.ship_fee);
        for (State.OrderItem it : ord.items) t += (d(it.price) + d(it.tax_price)) * it.num;
        return t;
    }

    static int count(State.Order ord) {
        int n = 0;
        for (State.OrderItem it : ord.items) n += it.num;
        return n;
    }

    /** Time left to pay an unpaid order (30 minutes from creation), "mm:ss"; "" otherwise. */
    static String remain(State.Order ord) {
        if (!"1".equals(ord.status)) return "";
        try {
            long created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(ord.create_time).getTime() / 1000;
            long left = Math.max(created + 1800 - System.currentTimeMillis() / 1000, 0);
            return String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
        } catch (Exception e) {
            return "";
        }
    }
}
