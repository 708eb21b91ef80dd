// In-memory state of the stand-in backend, loaded from stubs/server/data/seed.json (Gson); tests read and change it.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the whole in-memory data set as public fields, which Gson fills from the seed file in
 * load. load then turns each goods act's start_in and end_in offsets into absolute epoch seconds
 * counted from load time. The look-ups scan their lists in order and return the first match or
 * null. goods matches spec_sn or goods_sn after trimming, and cartLine compares the resolved goods
 * when sn names one, else rec_id or sn. inCategory climbs parent_id at most five levels. newId
 * increments nextId before returning it, so with the default of 1000 the first id is 1001.
 */
public class State {
    public int versionCode = 1;                 // app/user.php?act=getVersionInfo: > app versionCode shows the update dialog
    public List<String> versionContent = new ArrayList<>();
    public Map<String, String> marks = new LinkedHashMap<>();   // api/goods.php?act=mark_img (image paths)
    public String topRGB;
    public String serviceTelephone;
    public String keywords;                     // default search hint (top_nav)
    public String upgradeCost;                  // black-card threshold, RMB
    public String advanceServer;                // presale service text (cart)
    public String packageWeight;                // kg per store parcel
    public String perMonthTarget;               // agency monthly target, RMB
    public String taxTitle, taxDesc;
    public String advanceMsg;                   // notice when an order holds presale goods
    public String vipRenewPrice;                // membership renewal fee, RMB (VipContinuePay)
    public String goldName, agentName;          // membership level names (login reply)
    public List<Category> categories = new ArrayList<>();
    public List<Brand> brands = new ArrayList<>();
    public List<Store> stores = new ArrayList<>();
    public List<Goods> goods = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Notice> notices = new ArrayList<>();
    public List<Review> reviews = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Link> topNav = new ArrayList<>();
    public List<Link> ads = new ArrayList<>();                  // daily pop-up ads (top_nav)
    public List<HotWord> hotWords = new ArrayList<>();
    public List<HotWord> usedCategories = new ArrayList<>();
    public List<Courier> couriers = new ArrayList<>();
    public List<Payment> payments = new ArrayList<>();
    public Promo newUser, blackFriday;          // classify banners (new_black)
    public Link middleCustom;                   // pay-result banner
    public String middleHW, randTitleImg, randTitleHW;
    public List<String> serverPromise = new ArrayList<>();
    public String reviewImage;
    public Map<String, String> codes = new HashMap<>();          // sent verification codes: email/mobile -> code
    public List<Map<String, String>> searchLog = new ArrayList<>(); // search_record events
    public int nextId = 1000;

    public static class Category { public String cat_id, cat_name, parent_id, cat_logo; }
    public static class Brand { public String brand_id, brand_name, brand_logo, brand_country, country_flag; }
    public static class Fee { public String region, priority, extra; }
    public static class Store {
        public String store_id, name, type, isGN, free_over;   // type "self" (自营) or "bonded" (保税)
        public List<Fee> fees = new ArrayList<>();
    }
    public static class Act { public String price; public long start_in, end_in, start, end; }
    public static class Goods {
        public String goods_id, goods_sn, spec_sn, goods_name, cat_id, brand_id, store_id;
        public String price, original_price, spec_price, agent_price, spec_weight, tax_single;
        public int stock_num, limit_num, sales;
        public String is_booking = "0", is_new = "", erpPrdNo = "", lick_desc = "";
        public boolean on_sale = true;
        public List<String> gallery = new ArrayList<>(), desc_img = new ArrayList<>(), net_files = new ArrayList<>();
        public Act act;
    }
    public static class Address {
        public String address_id, consignee, mobile, country = "中国", province, city, district, address, id_num, is_default = "0";
    }
    public static class CartLine { public String rec_id, sn; public int num; public boolean booking; }
    public static class User {
        public String user_id, user_name, password, user_real_name, id_number, is_real_name = "";
        public String mobile_phone, email, head_img, sex = "0", is_agency = "2", deadline_date;
        public List<Address> addresses = new ArrayList<>();
        public List<CartLine> cart = new ArrayList<>();
        public List<String> collections = new ArrayList<>();
        public List<String> history = new ArrayList<>();
    }
    public static class Notice { public String notice_title, notice_img, url_site, created_time, isGradient, rgb, user_id = ""; }
    public static class Review {
        public String review_id, spec_sn, order_sn, user_id, user_name, head_img, star_level, create_time, review_content;
        public List<String> tags = new ArrayList<>(), review_img = new ArrayList<>(), thumbs = new ArrayList<>();
        public int thumb_num;
    }
    public static class Track { public String ftime, context; }
    public static class OrderItem { public String sn; public int num; public String price, tax_price, refund_desc = ""; public boolean reviewed; }
    public static class Order {
        public String order_sn, user_id, status, suppliers_id = "0", create_time, pay_time, delivery_time;
        public String consignee, mobile, addr, address_id, remark, pay_code, ship_name, ship_num, ship_fee, order_msg;
        public List<OrderItem> items = new ArrayList<>();
        public List<Track> tracking = new ArrayList<>();
    }
    public static class Share { public String share, shareIcon, shareTitle, shareSubhead, isGradient, rgb; }
    public static class Link { public String title, url, imageURL, isGradient, rgb; public Share share; }
    public static class Promo { public String img, H5, title; public Share share; }
    public static class HotWord { public String type, keywords, is_bold, spec_sn, url, rgb, cid, bid; public Share share; }
    public static class Courier { public String ship_name, ship_code, rate; }   // rate: factor on the shipping fee
    public static class Payment { public String pay_code, pay_name, pay_desc, pay_icon; }

    static State load(File seed) {
        try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(r, State.class);
            long now = System.currentTimeMillis() / 1000;
            for (Goods g : s.goods) {
                if (g.act != null) { g.act.start = now + g.act.start_in; g.act.end = now + g.act.end_in; }
            }
            return s;
        } catch (Exception e) {
            throw new RuntimeException("cannot load " + seed, e);
        }
    }

    // ---- look-ups used by the areas and by tests ----
    public User user(String id) {
        if (id == null) return null;
        for (User u : users) if (u.user_id.equals(id)) return u;
        return null;
    }
    public User userByName(String name) {
        for (User u : users) if (u.user_name.equals(name) || name.equals(u.mobile_phone) || name.equals(u.email)) return u;
        return null;
    }
    /** A goods by spec_sn or goods_sn (the app sends either). */
    public Goods goods(String sn) {
        if (sn == null) return null;
        sn = sn.trim();
        for (Goods g : goods) if (g.spec_sn.equals(sn) || g.goods_sn.equals(sn)) return g;
        return null;
    }
    public Category category(String id) {
        for (Category c : categories) if (c.cat_id.equals(id)) return c;
        return null;
    }
    public Brand brand(String id) {
        for (Brand b : brands) if (b.brand_id.equals(id)) return b;
        return null;
    }
    public Store store(String id) {
        for (Store s : stores) if (s.store_id.equals(id)) return s;
        return null;
    }
    public Order order(String sn) {
        if (sn == null) return null;
        for (Order o : orders) if (o.order_sn.equals(sn.trim())) return o;
        return null;
    }
    public Review review(String id) {
        for (Review r : reviews) if (r.review_id.equals(id)) return r;
        return null;
    }
    public List<Category> children(String parent) {
        List<Category> out = new ArrayList<>();
        for (Category c : categories) if (parent.equals(c.parent_id)) out.add(c);
        return out;
    }
    /** True when cat is catId or lies below it. */
    public boolean inCategory(String cat, String catId) {
        for (int i = 0; cat != null && i < 5; i++) {
            if (cat.equals(catId)) return true;
            Category c = category(cat);
            cat = c == null ? null : c.parent_id;
        }
        return false;
    }
    public CartLine cartLine(User u, String sn) {
        Goods g = goods(sn);
        for (CartLine l : u.cart) if (g != null ? g == goods(l.sn) : l.sn.equals(sn) || l.rec_id.equals(sn)) return l;
        return null;
    }
    public int cartCount(User u) {
        int n = 0;
        if (u != null) for (CartLine l : u.cart) n += l.num;
        return n;
    }
    public String newId() { return String.valueOf(++nextId); }
}
