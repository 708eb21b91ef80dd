// Stand-in backend, user-center endpoints (gaps 08): login, profile, addresses, codes, real name, collections.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Registers user-center handlers on StubServer that read and change the shared in-memory State:
 * login by name and password, a profile with order counts and this month's paid total, the address
 * book, email and mobile codes, real-name records and goods collections. Verification codes are
 * never delivered by mail or SMS; they are only kept in State and printed to standard output.
 */
class UserApi extends Api {

    private static final Random RANDOM = new Random();

    static void register() {
        // LoginActivity: username (user name, mobile or email), password -> status "1" + user_id, user_name, level names; "0" + msg
        StubServer.on("app/user.php", "act_login", q -> {
            State.User u = q.s.userByName(q.p("username"));
            if (u == null || !u.password.equals(q.p("password"))) return status(false, "用户名或密码错误");
            return o("status", "1", "msg", "登录成功", "user_id", u.user_id, "user_name", u.user_name,
                    "goldName", q.s.goldName, "goldPrice", q.s.goldName + "价", "goldBuyer", q.s.goldName + "买手",
                    "agentName", q.s.agentName, "agentPrice", q.s.agentName + "价", "agentBuyer", q.s.agentName + "买手");
        });
        // me tab (fragment.UserInfoBean)
        StubServer.on("app/user.php", "getUserInfo", q -> {
            State.User u = q.user();
            if (u == null) return o("userInfo", null, "msg", "用户未登录");
            List<Object> counts = list();
            for (String st : new String[]{"1", "2", "3", "4", "5"})
                counts.add(o("order_status", st, "totalNum", String.valueOf(OrderApi.orders(q.s, u, st).size())));
            double cur = 0;
            for (State.Order ord : paid(q.s, u, now().substring(0, 7))) cur += OrderApi.total(q.s, ord);
            return o("userInfo", userInfo(u), "noticeNum", String.valueOf(HomeApi.notices(q.s, u).size()),
                    "userOrderStatusNum", counts, "tel", q.s.serviceTelephone, "perMonthTarget", q.s.perMonthTarget,
                    "userCurPrice", money(cur), "difCruPrice", money(Math.max(d(q.s.perMonthTarget) - cur, 0)));
        });
        // AgencyManagementActivity: the user's paid orders (refunded ones left out) summed by day over this month
        // (getUserDayPrice, month tab) and by month over this year (getUserMonthPrice, year tab); days or months
        // without sales are left out. Reply totalPrice and priceList [{date, price}], oldest first.
        StubServer.on("app/user.php", "getUserDayPrice", q -> sales(q, 7, 10));
        StubServer.on("app/user.php", "getUserMonthPrice", q -> sales(q, 4, 7));
        // AddressManagementActivity
        StubServer.on("app/user.php", "address_list", q -> {
            List<Object> out = list();
            State.User u = q.user();
            if (u != null) for (State.Address a : u.addresses)
                out.add(o("consignee", a.consignee, "mobile", a.mobile, "province", a.province, "city", a.city,
                        "district", a.district, "address", a.address, "is_default", a.is_default, "id_num", a.id_num,
                        "address_id", a.address_id));
            return o("arrUserAddr", out);
        });
        // add / edit: consignee, mobile, province, city, district, address, id_num, is_default ("1"); edit also address_id
        StubServer.on("app/user.php", "addUserAddress", q -> {
            State.User u = q.user();
            if (u == null) return status(false, "请先登录");
            State.Address a = new State.Address();
            a.address_id = q.s.newId();
            String err = fill(q, a);
            if (err != null) return status(false, err);
            u.addresses.add(a);
            if (u.addresses.size() == 1 || "1".equals(q.p("is_default"))) makeDefault(u, a);
            return o("status", "1", "msg", "添加成功", "address_id", a.address_id);
        });
        StubServer.on("app/user.php", "editUserAddress", q -> {
            State.User u = q.user();
            State.Address a = find(u, q.p("address_id"));
            if (a == null) return status(false, "地址不存在");
            String err = fill(q, a);
            if (err != null) return status(false, err);
            if ("1".equals(q.p("is_default"))) makeDefault(u, a);
            return o("status", "1", "msg", "修改成功", "address_id", a.address_id);
        });
        StubServer.on("app/user.php", "default", q -> {
            State.User u = q.user();
            State.Address a = find(u, q.p("address_id"));
            if (a == null) return status(false, "地址不存在");
            makeDefault(u, a);
            return status(true, "设置成功");
        });
        // AddressManagementAdapter: returnCode 1047 on success
        StubServer.on("app/user.php", "deleteAddress", q -> {
            State.User u = q.user();
            State.Address a = find(u, q.p("address_id"));
            if (a == null) return o("returnCode", "1048", "msg", "地址不存在");
            u.addresses.remove(a);
            if ("1".equals(a.is_default) && !u.addresses.isEmpty()) makeDefault(u, u.addresses.get(0));
            return o("returnCode", "1047", "msg", "删除成功");
        });
        // MailBoxActivity / PhoneActivity: codes are kept in state().codes (email or mobile -> code)
        StubServer.on("app/user.php", "sendEmailCode", q -> {
            if (!q.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status(false, "邮箱格式不正确");
            return sendCode(q.s, q.p("email"));
        });
        StubServer.on("app/user.php", "getMobileCode", q -> {
            if (!q.p("mobile").matches("1\\d{10}")) return status(false, "手机号格式不正确");
            return sendCode(q.s, q.p("mobile"));
        });
        StubServer.on("app/user.php", "checkEmailCode", q -> checkCode(q.s, q.p("email"), q.p("verifyCode")));
        StubServer.on("app/user.php", "checkMobileCode", q -> checkCode(q.s, q.p("mobile"), q.p("verifyCode")));
        // BindEmailActivity / BindMobileActivity: user_id, email / mobile, verifyCode (sent to that address)
        StubServer.on("app/user.php", "bingdinNewEmail", q -> {
            State.User u = q.user();
            if (u == null) return status(false, "请先登录");
            if (!code(q.s, q.p("email"), q.p("verifyCode"))) return status(false, "验证码错误");
            u.email = q.p("email");
            return status(true, "绑定成功");
        });
        StubServer.on("app/user.php", "bindingNewMobile", q -> {
            State.User u = q.user();
            if (u == null) return status(false, "请先登录");
            if (!code(q.s, q.p("mobile"), q.p("verifyCode"))) return status(false, "验证码错误");
            u.mobile_phone = q.p("mobile");
            return status(true, "绑定成功");
        });
        // AttestationActivity (Gson ShapModel)
        StubServer.on("app/user.php", "getRealNameInfo", q -> {
            State.User u = q.user();
            return o("userRealInfo", u == null ? o("user_real_name", "", "id_number", "", "is_real_name", "")
                    : o("user_real_name", u.user_real_name, "id_number", u.id_number, "is_real_name", u.is_real_name));
        });
        // RealNameActivity: user_id, user_real_name, id_number -> "1" auditing
        StubServer.on("app/user.php", "checkRealName", q -> {
            State.User u = q.user();
            if (u == null) return status(false, "请先登录");
            String name = q.p("user_real_name"), id = q.p("id_number");
            if (name.isEmpty() || !id.matches("\\d{17}[\\dXx]|\\d{15}")) return status(false, "请填写正确的姓名和身份证号");
            u.user_real_name = name;
            u.id_number = id;
            u.is_real_name = "1";
            return status(true, "已提交审核");
        });
        // collections: goods_id = goods sn; returnCode 1041 on success both ways
        StubServer.on("app/user.php", "collectGoods", q -> {
            State.User u = q.user();
            State.Goods g = q.s.goods(q.p("goods_id"));
            if (u == null || g == null) return o("returnCode", "1042", "msg", u == null ? "请先登录" : "商品不存在");
            if (!GoodsApi.collected(q.s, u, g)) u.collections.add(g.spec_sn);
            return o("returnCode", "1041", "msg", "收藏成功");
        });
        StubServer.on("app/user.php", "cancelCollect", q -> {
            State.User u = q.user();
            State.Goods g = q.s.goods(q.p("goods_id"));
            if (u == null || g == null || !GoodsApi.collected(q.s, u, g)) return o("returnCode", "1042", "msg", "该商品未收藏");
            u.collections.removeIf(sn -> q.s.goods(sn) == g);
            return o("returnCode", "1041", "msg", "取消收藏成功");
        });
        // the user's collection: goods rows plus goods_status 上架 / 缺货 / 下架
        StubServer.on("app/user.php", "getCollectGoods", q -> {
            List<Object> out = list();
            State.User u = q.user();
            if (u != null) for (String sn : u.collections) {
                State.Goods g = q.s.goods(sn);
                if (g == null) continue;
                Map<String, Object> m = goodsItem(q.s, g);
                String st = status(g);
                m.put("goods_status", "-1".equals(st) ? "下架" : "0".equals(st) ? "缺货" : "上架");
                out.add(m);
            }
            return o("collectGoods", out);
        });
        // VipContinuePay: what renewing the membership of user_id costs, and the Alipay order string to pay it
        StubServer.on("app/user.php", "getUserPayInfo", q -> {
            State.User u = q.user();
            if (u == null) return status(false, "请先登录");
            return o("pay_price", q.s.vipRenewPrice, "url_params", "app_id=2016000000000000&method=alipay.trade.app.pay&out_trade_no=V"
                    + u.user_id + q.s.newId() + "&total_amount=" + q.s.vipRenewPrice + "&subject=会员续费");
        });
        // VipContinuePay: whether the renewal went through (the membership of user_id is current again)
        StubServer.on("app/user.php", "queryPayResult", q -> o("result", member(q.user()) ? "success" : "fail"));
    }

    /** The user's paid orders (refunded ones left out) whose pay_time starts with period. */
    static List<State.Order> paid(State s, State.User u, String period) {
        List<State.Order> out = new ArrayList<>();
        for (State.Order ord : OrderApi.orders(s, u, ""))
            if (ord.pay_time != null && ord.pay_time.startsWith(period) && !"6".equals(ord.status)) out.add(ord);
        return out;
    }

    /** Paid amounts of the user in the current period (now's first periodLen chars), keyed by pay_time's first keyLen. */
    static Object sales(Req q, int periodLen, int keyLen) {
        Map<String, Double> byDate = new TreeMap<>();
        double sum = 0;
        for (State.Order ord : paid(q.s, q.user(), now().substring(0, periodLen))) {
            double t = OrderApi.total(q.s, ord);
            byDate.merge(ord.pay_time.substring(0, keyLen), t, Double::sum);
            sum += t;
        }
        List<Object> rows = list();
        for (Map.Entry<String, Double> e : byDate.entrySet()) rows.add(o("date", e.getKey(), "price", money(e.getValue())));
        return o("totalPrice", money(sum), "priceList", rows);
    }

    static Object sendCode(State s, String to) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.codes.put(to, code);
        // No email or text message is sent, so a tester reads the six-digit code from the server
        // console.
        System.out.println("[stub] verification code for " + to + ": " + code);
        return status(true, "验证码已发送");
    }

    static boolean code(State s, String to, String code) {
        return !to.isEmpty() && !code.isEmpty() && code.equals(s.codes.get(to));
    }

    static Object checkCode(State s, String to, String code) {
        return code(s, to, code) ? o("resultCode", "1003", "msg", "验证成功") : o("resultCode", "1004", "msg", "验证码错误");
    }

    static State.Address find(State.User u, String id) {
        if (u != null) for (State.Address a : u.addresses) if (a.address_id.equals(id)) return a;
        return null;
    }

    static void makeDefault(State.User u, State.Address a) {
        for (State.Address x : u.addresses) x.is_default = x == a ? "1" : "0";
    }

    /** Copies the given address fields (absent ones keep their value); an error text when a required one ends up empty. */
    static String fill(Req q, State.Address a) {
        for (String k : new String[]{"consignee", "mobile", "province", "city", "district", "address", "id_num"}) {
            if (!q.params.containsKey(k)) continue;
            String v = q.p(k);
            switch (k) {
                case "consignee": a.consignee = v; break;
                case "mobile": a.mobile = v; break;
                case "province": a.province = v; break;
                case "city": a.city = v; break;
                case "district": a.district = v; break;
                case "address": a.address = v; break;
                default: a.id_num = v;
            }
        }
        if (empty(a.consignee) || empty(a.province) || empty(a.address)) return "请填写完整的收货信息";
        if (empty(a.mobile) || !a.mobile.matches("1\\d{10}")) return "手机号格式不正确";
        if (a.city == null) a.city = "";
        if (a.district == null) a.district = "";
        if (a.id_num == null) a.id_num = "";
        return null;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
