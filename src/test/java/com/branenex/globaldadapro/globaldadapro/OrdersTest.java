/*
 * Checks the order screens (the tabbed list, the older all-status list, details, logistics,
 * reviewing and paying) against StubServer's seeded orders for user 1. Every test resets State and
 * logs in as user 1, then builds the screen directly with an intent extra through start() or
 * details(). It waits with Host.pump for rows or texts to load and asserts both what the screen
 * shows and what State holds afterwards. In NewOrderManagementActivity each status tab is a
 * fragment whose "type" argument is its status, which fragment(), tab() and row() use to find a
 * tab and its laid-out rows. Order statuses in State move as the tests show, for example "3" to
 * "4" on confirmed receipt and "4" to "5" after a review.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.NewEvaluatedGoodsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewEvaluationGoodsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewLogisticsQueryActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.OrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.NewOrderManagementAdapter;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Seeded orders of user 1: PAID is in tab "2", SHIPPED in tab "3" and RECEIVED in tab "4", the
     * statuses the tests rely on.
     */
    private static final String PAID = "O2024050100001", SHIPPED = "O2024042800002", RECEIVED = "O2024042500003";

    @Before
    public void setUp() {
        Host.server();
        StubServer.reset();
        // Logged in before each test, so every order screen loads user 1's orders.
        Host.login("1", "test");
    }

    // J1: the payment result opens "my orders" on tab 待发货; its rows open the details
    @Test
    public void myOrdersOpenOnTheCallersTabAndRowsOpenTheDetails() {
        Activity orders = start(NewOrderManagementActivity.class, "orderType", "2");
        // orderType "2" opens page 0 of the pager, while "3" opens page 1 in the next test.
        assertEquals(0, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());
        View tab = tab(orders, "2");
        assertTrue(Host.pump(() -> Host.texts(tab).contains("订单编号：" + PAID), 15000));
        List<String> shown = Host.texts(tab);
        // The PAID row must show its label, item count, total split at the decimal point, and a
        // line's quantity and price; the whole text list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("现货商品", "共3件商品", "573", ".00", "× 2", "¥ 79.00")));
        // The tap target is the row's rl_index view, not the row itself.
        row(tab, 0).findViewById(R.id.rl_index).performClick();
        Activity details = Host.follow(orders);
        assertEquals(PAID, details.getIntent().getStringExtra("orderId"));
        assertTrue(Host.pump(() -> Host.texts(details).contains("待发货"), 15000));
    }

    // J2 (list): cancel keeps the order; confirm moves it 3 -> 4 and it leaves the tab
    @Test
    public void confirmReceiptFromTheList() {
        Activity orders = start(NewOrderManagementActivity.class, "orderType", "3");
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.vp_order)).getCurrentItem());
        View tab = tab(orders, "3");
        assertTrue(Host.pump(() -> Host.texts(tab).contains("订单编号：" + SHIPPED), 15000));
        row(tab, 0).findViewById(R.id.tv_confirmation).performClick();
        // The confirm dialog is the latest dialog shown; its message is checked before cancelling.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您确定已经收到商品？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.tv_del_cancel).performClick();
        // Idling half a second after cancel gives any request time to reach the server; the status
        // must still be "3".
        Host.idle(500);
        assertEquals("3", StubServer.state().order(SHIPPED).status);
        row(tab, 0).findViewById(R.id.tv_confirmation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
        // Once the tab's only shipped order leaves, the tab shows its empty view; the toast and
        // status "4" are checked after that.
        assertTrue(Host.pump(() -> tab.findViewById(R.id.ll_noList).isShown(), 15000));
        assertEquals("确认收货成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("4", StubServer.state().order(SHIPPED).status);
    }

    // J3 + J2 (details): the order's data; confirming receipt turns it into 待评价 with 立即评价
    @Test
    public void orderDetailsShowTheOrderAndConfirmReceipt() {
        Activity details = details(SHIPPED);
        List<String> shown = Host.texts(details);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("待收货", "SF1234567890", SHIPPED, "该订单没有留言备注！",
                "2024-04-29 15:00:00", "18.11", "× 1", "确认收货")));
        // For a status "3" order the details button confirms receipt through the same dialog,
        // whose tv_del accepts.
        details.findViewById(R.id.tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
        // After success the screen shows the order as status 4, with the review button and its new
        // status label.
        assertTrue(Host.pump(() -> Host.texts(details).contains("立即评价"), 15000));
        assertTrue(Host.texts(details).contains("待评价"));
        assertEquals("4", StubServer.state().order(SHIPPED).status);
    }

    // J2 error path: an order that is no longer 待收货 on the server is refused with the server's message
    @Test
    public void confirmReceiptOfAnOrderTheServerNoLongerHoldsAsShippedShowsItsMessage() {
        Activity details = details(SHIPPED);
        // The status changes on the server after the details are shown, so the app still offers
        // the button and only the server refuses; its message becomes the toast and the status
        // stays "5".
        StubServer.state().order(SHIPPED).status = "5";
        details.findViewById(R.id.tv_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
        assertTrue(Host.pump(() -> "该订单不能确认收货".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals("5", StubServer.state().order(SHIPPED).status);
    }

    // J4 + J11: tracking from the 待收货 tab; the tracking number is copied
    @Test
    public void logisticsShowTheCarrierAndEventsNewestFirst() {
        Activity orders = start(NewOrderManagementActivity.class, "orderType", "3");
        View tab = tab(orders, "3");
        assertTrue(Host.pump(() -> Host.texts(tab).contains("订单编号：" + SHIPPED), 15000));
        row(tab, 0).findViewById(R.id.tv_Logistics).performClick();
        Activity logistics = Host.follow(orders);
        assertEquals(NewLogisticsQueryActivity.class, logistics.getClass());
        assertTrue(Host.pump(() -> Host.texts(logistics).contains("货运单号：SF1234567890"), 15000));
        List<String> shown = Host.texts(logistics);
        assertTrue(shown.toString(), shown.contains("承运公司：顺丰速运"));
        // Both event times must be present and the newer must come first in layout order; oldest >
        // newest with newest >= 0 covers both.
        int newest = shown.indexOf("2024-04-30 09:12:00"), oldest = shown.indexOf("2024-04-29 15:00:00");
        assertTrue(shown.toString(), newest >= 0 && newest < oldest);
        // The copy button puts the tracking number on the clipboard, read back by clipboard().
        logistics.findViewById(R.id.iv_copy).performClick();
        assertEquals("已复制到剪切板！", ShadowToast.getTextOfLatestToast());
        assertEquals("SF1234567890", clipboard());
    }

    // J5 + J6: 去评价 in the list and 立即评价 in the details open the order's goods with a review button
    @Test
    public void reviewAnOrderListsItsGoods() {
        Activity orders = start(NewOrderManagementActivity.class, "orderType", "4");
        View tab = tab(orders, "4");
        // In tab "4" the review button is the row's tv_confirmation; tapping it opens
        // NewEvaluatedGoodsActivity.
        assertTrue(Host.pump(() -> Host.texts(tab).contains("去评价"), 15000));
        row(tab, 0).findViewById(R.id.tv_confirmation).performClick();
        Activity goods = Host.follow(orders);
        assertEquals(NewEvaluatedGoodsActivity.class, goods.getClass());
        String name = StubServer.state().goods("SP880101").goods_name;
        // The goods' name from State and its price split into integer part and decimals are
        // awaited together.
        assertTrue(Host.pump(() -> Host.texts(goods).containsAll(Arrays.asList(name, "520", ".00")), 15000));
        assertTrue(goods.findViewById(R.id.iv_button).isShown());

        // A second screen in the same test: the details button starts the review list with the
        // order number under the lower-case "orderid" extra.
        Activity details = details(RECEIVED);
        details.findViewById(R.id.tv_btn).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(NewEvaluatedGoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RECEIVED, next.getStringExtra("orderid"));
    }

    // J7: an empty text is refused; the rating and text are stored as the goods' review and the order is done
    @Test
    public void reviewOneGoods() {
        Activity goods = start(NewEvaluatedGoodsActivity.class, "orderid", RECEIVED);
        // The button exists only after the goods load, so the view is checked for null before
        // isShown().
        assertTrue(Host.pump(() -> goods.findViewById(R.id.iv_button) != null && goods.findViewById(R.id.iv_button).isShown(), 15000));
        goods.findViewById(R.id.iv_button).performClick();
        Activity review = Host.follow(goods);
        assertEquals(NewEvaluationGoodsActivity.class, review.getClass());
        // Submitting with no text must be refused with a toast.
        review.findViewById(R.id.tv_submit).performClick();
        assertTrue(Host.pump(() -> "请填写评价内容".equals(ShadowToast.getTextOfLatestToast()), 15000));
        ((RatingBar) review.findViewById(R.id.rb_star)).setRating(4);
        ((TextView) review.findViewById(R.id.et_content)).setText("包装完好，很满意");
        review.findViewById(R.id.tv_submit).performClick();
        // The screen finishing is the sign the server accepted the review.
        assertTrue(Host.pump(review::isFinishing, 15000));
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        // The newest review in State is the one just sent; its spec_sn, its star level as a string
        // and its text must match.
        State.Review stored = StubServer.state().reviews.get(StubServer.state().reviews.size() - 1);
        assertEquals(Arrays.asList("SP880101", "4", "包装完好，很满意"), Arrays.asList(stored.spec_sn, stored.star_level, stored.review_content));
        // Reviewing moves the order to "5" and marks its first line as reviewed.
        assertEquals("5", StubServer.state().order(RECEIVED).status);
        assertTrue(StubServer.state().order(RECEIVED).items.get(0).reviewed);
    }

    // J8: the old list ("me" tab, all statuses) shows every order with its state; a row opens the details
    @Test
    public void oldOrderListShowsAllStatusesAndOpensTheDetails() {
        // The empty orderType selects all statuses in the old list, which holds the five seeded
        // orders.
        Activity orders = start(OrderManagementActivity.class, "orderType", "");
        RecyclerView list = orders.findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> rows(list) == 5, 15000));
        List<String> shown = Host.texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("订单编号：" + PAID, "待发货", "¥ 573.00", "待收货", "确认收货")));
        // Position 1 must be SHIPPED, the second order in the list's order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity details = Host.follow(orders);
        assertEquals(NewOrderDetailsActivity.class, details.getClass());
        assertEquals(SHIPPED, details.getIntent().getStringExtra("orderId"));
    }

    // Unpaid order: me tab, 全部订单, its row, 去支付, a label; the Alipay stand-in leaves it unpaid
    @Test
    public void payAnUnpaidOrderFromItsDetails() {
        // Setting PAID back to status "1" gives an unpaid order for this test only, since setUp
        // resets State.
        StubServer.state().order(PAID).status = "1";
        Activity main = Host.launch().get();
        // The path runs through the real launcher and the me tab, tapping by shown text as a user
        // would.
        Host.tap(main.getWindow().getDecorView(), "我的");
        assertTrue(Host.pump(() -> Host.find(main.getWindow().getDecorView(), "全部订单") != null, 15000));
        Host.tap(main.getWindow().getDecorView(), "全部订单");
        Activity orders = Host.follow(main);
        RecyclerView list = orders.findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> Host.find(list, "待付款") != null, 15000));
        Host.tap(list, "待付款");
        Activity details = Host.follow(orders);
        assertTrue(Host.pump(() -> Host.texts(details).containsAll(Arrays.asList("待付款", "去支付")), 15000));
        Host.tap(details.getWindow().getDecorView(), "去支付");
        Intent asked = Host.next(details);
        // The intent details asked for is built here; its pay type screen must start with the
        // cb_alipay option checked.
        Activity type = Host.start(asked).get();
        assertTrue(((CheckBox) type.findViewById(R.id.cb_alipay)).isChecked());
        Host.tap(type.getWindow().getDecorView(), "支付宝支付");
        type.findViewById(R.id.iv_back).performClick();
        // The pay type screen's result code and intent are handed to details by hand through
        // receiveResult, as Android would deliver them.
        shadowOf(details).receiveResult(asked, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        // The intent details start after the result carries the order number under "order".
        Intent paid = SettlementTest.waitStarted(details);
        assertEquals(PAID, paid.getStringExtra("order"));
        Activity result = Host.start(paid).get();
        // No payment really happens, so the result screen shows the cancelled text and the server
        // still holds status "1".
        assertTrue(Host.pump(() -> Host.texts(result).contains("支付已取消"), 15000));
        assertEquals("1", StubServer.state().order(PAID).status);
    }

    // J10: the service button dials the shop's number
    @Test
    public void serviceButtonDialsTheShop() {
        // The details are started directly, so the static NewHomeFragment.tel is set to the number
        // the assertion expects; granting CALL_PHONE first leaves no permission screen between tap
        // and dial.
        NewHomeFragment.tel = StubServer.state().serviceTelephone;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity details = details(SHIPPED);
        details.findViewById(R.id.iv_service).performClick();
        // The dial intent must be the next start of details itself.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + StubServer.state().serviceTelephone, dial.getDataString());
    }

    // J11 (details), J12, J13: copy the order number, the shipping-fee table, the tax explanation
    @Test
    public void detailsCopyTheNumberAndExplainFeesAndTax() {
        Activity details = details(SHIPPED);
        details.findViewById(R.id.iv_orderNumCopy).performClick();
        assertEquals(SHIPPED, clipboard());
        details.findViewById(R.id.iv_ship).performClick();
        Dialog fees = ShadowDialog.getLatestDialog();
        State.Store store = StubServer.state().stores.get(0);
        // The fees dialog fills asynchronously; within five seconds it must show the first store's
        // name and its first fee region.
        assertTrue(Host.pump(() -> Host.texts(fees.getWindow().getDecorView()).containsAll(Arrays.asList(store.name, store.fees.get(0).region)), 5000));
        fees.findViewById(R.id.iv_delete).performClick();
        assertFalse(fees.isShowing());
        details.findViewById(R.id.iv_taxation_ship).performClick();
        Dialog tax = ShadowDialog.getLatestDialog();
        assertEquals(StubServer.state().taxDesc, ((TextView) tax.findViewById(R.id.tv_text)).getText().toString());
        // Tapping youyong must close the tax dialog.
        tax.findViewById(R.id.youyong).performClick();
        assertFalse(tax.isShowing());
    }

    // Rule: buttons per status, in the tabs (all four load at once) and in the details
    @Test
    public void eachStatusShowsItsButtons() {
        Activity orders = start(NewOrderManagementActivity.class, "orderType", "2");
        // Each pair is a tab status and the texts of its visible buttons joined with no separator;
        // "" means no button. Tab "3" joins its two buttons' labels.
        String[][] tabs = {{"2", ""}, {"3", "确认收货查看物流"}, {"4", "去评价"}, {"5", ""}};
        for (String[] t : tabs) {
            View row = row(tab(orders, t[0]), 0);
            // A button's text counts only when it is VISIBLE; GONE or INVISIBLE buttons add "".
            String buttons = (row.findViewById(R.id.tv_confirmation).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.tv_confirmation)).getText().toString() : "")
                    + (row.findViewById(R.id.tv_Logistics).getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.tv_Logistics)).getText().toString() : "");
            assertEquals("tab " + t[0], t[1], buttons);
        }
        // The same rule in the details: each order shows its status label, and tv_btn's text
        // counts only while ll_btn is shown.
        String[][] details = {{PAID, "待发货", ""}, {"O2024042000004", "已完成", ""}, {"O2024041500005", "已退款", ""}, {RECEIVED, "待评价", "立即评价"}};
        for (String[] d : details) {
            Activity a = details(d[0]);
            assertTrue(d[0], Host.texts(a).contains(d[1]));
            assertEquals(d[0], d[2], a.findViewById(R.id.ll_btn).isShown() ? ((TextView) a.findViewById(R.id.tv_btn)).getText().toString() : "");
        }
    }

    // Rule: scrolling near the end appends the next page with the same rows as page 1 (quantity, tax);
    // pull-to-refresh goes back to page 1; an empty tab shows the empty view
    @Test
    public void tabsPageOnScrollAndRefresh() {
        // Six more status "2" orders plus the seeded PAID make seven in tab "2"; removing the
        // status "4" orders empties tab "4" for the empty-view check.
        addOrders("2", 6);
        StubServer.state().orders.removeIf(o -> "4".equals(o.status));
        Activity orders = start(NewOrderManagementActivity.class, "orderType", "2");
        assertTrue(Host.pump(() -> tab(orders, "4").findViewById(R.id.ll_noList).isShown(), 15000));
        View tab = tab(orders, "2");
        RecyclerView list = tab.findViewById(R.id.can_content_view);
        // The first page holds five rows; scrolling near the end loads the remaining two, seven in
        // all.
        assertTrue(Host.pump(() -> rows(list) == 5, 15000));
        scrollNearEnd(list);
        assertTrue(Host.pump(() -> rows(list) == 7, 15000));
        list.scrollToPosition(6);
        Host.idle(300);
        // Row 6 is one of the added orders, so it shows quantity 3 and tax 7.90.
        List<String> last = Host.texts(list.findViewHolderForAdapterPosition(6).itemView);
        assertTrue(last.toString(), last.containsAll(Arrays.asList("× 3", "7.90")));
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) fragment(orders, "2")).onRefresh();
        assertTrue(Host.pump(() -> rows(list) == 5, 15000));
    }

    // Rule: after coming back to the old list with two pages loaded, scrolling loads page 2 again
    @Test
    public void oldListLoadsMoreAfterComingBack() {
        // Six added to the five seeded orders make eleven, so two pages of five give ten rows.
        addOrders("2", 6);
        ActivityController<OrderManagementActivity> controller = Robolectric.buildActivity(OrderManagementActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderManagementActivity.class).putExtra("orderType", "")).setup();
        RecyclerView list = controller.get().findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> rows(list) == 5, 15000));
        scrollNearEnd(list);
        assertTrue(Host.pump(() -> rows(list) == 10, 15000));
        // Stopping and restarting the activity reloads page 1 only, so the count drops to five; a
        // second scroll must load page 2 again and reach ten.
        controller.pause().stop().restart().start().resume();
        assertTrue(Host.pump(() -> rows(list) == 5, 15000));
        scrollNearEnd(list);
        assertTrue(Host.pump(() -> rows(list) == 10, 15000));
    }

    // Rule: the total shows its integer part and its decimals, ".00" when it has none
    @Test
    public void totalSplitsIntoIntegerAndDecimals() {
        // A bare activity serves as the adapter's context; the adapter gets raw maps, so no server
        // is involved.
        Activity orders = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        ArrayList<ArrayList<HashMap<String, String>>> goods = new ArrayList<>();
        // "12.5" must split into "12" and ".5", and "30", which has no decimals, into "30" and
        // ".00".
        for (String total : new String[]{"12.5", "30"}) {
            HashMap<String, String> order = new HashMap<>();
            order.put("order_sn", "O" + total);
            order.put("total_pay", total);
            order.put("total_num", "1");
            list.add(order);
            goods.add(new ArrayList<>());
        }
        RecyclerView rv = new RecyclerView(orders);
        rv.setLayoutManager(new LinearLayoutManager(orders));
        orders.setContentView(rv);
        // Status "2", the two orders and one empty goods list per order.
        rv.setAdapter(new NewOrderManagementAdapter("2", list, goods, orders));
        // Idling lets the RecyclerView lay out both rows before their views are read.
        Host.idle(300);
        assertEquals(Arrays.asList("12", ".5"), Arrays.asList(text(rv, 0, R.id.tv_orderPrice_left), text(rv, 0, R.id.tv_orderPrice_right)));
        assertEquals(Arrays.asList("30", ".00"), Arrays.asList(text(rv, 1, R.id.tv_orderPrice_left), text(rv, 1, R.id.tv_orderPrice_right)));
    }

    /**
     * Builds and sets up the activity with one string extra, as an intent from another screen
     * would carry it.
     */
    private static Activity start(Class<? extends Activity> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra(key, value)).setup().get();
    }

    /** The details of an order as the order rows open them, once loaded. */
    private static Activity details(String orderSn) {
        Activity details = start(NewOrderDetailsActivity.class, "orderId", orderSn);
        // A non-empty status text marks the order as loaded; the extra 300 ms lets the rest of the
        // screen fill.
        assertTrue(Host.pump(() -> !((TextView) details.findViewById(R.id.tv_orderStatus)).getText().toString().isEmpty(), 15000));
        Host.idle(300);
        return details;
    }

    private static Fragment fragment(Activity orders, String status) {
        // A tab is matched by its "type" argument; fragments without arguments are skipped, and an
        // unknown status fails the test.
        for (Fragment f : ((FragmentActivity) orders).getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && status.equals(f.getArguments().getString("type"))) return f;
        throw new AssertionError("no tab " + status);
    }

    private static View tab(Activity orders, String status) {
        return fragment(orders, status).getView();
    }

    /** Row i of a tab's list, once it is laid out. */
    private static View row(View tab, int i) {
        RecyclerView list = tab.findViewById(R.id.can_content_view);
        // Waits until the position has a bound view holder, which happens only once data has come
        // and the row is laid out.
        assertTrue(Host.pump(() -> list.findViewHolderForAdapterPosition(i) != null, 15000));
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int rows(RecyclerView list) {
        // Counts adapter items, not laid-out children, so rows off screen count too; no adapter
        // yet counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void scrollNearEnd(RecyclerView list) {
        // With 5 rows this scrolls to position 3, near enough to the end for the next page to
        // load.
        list.scrollToPosition(rows(list) - 2);
        Host.idle(300);
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row must already be laid out, or its view holder is null.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static String clipboard() {
        // Reads the clipboard's current text through ClipboardManager.getText().
        return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    /** Adds n orders of user 1 in the status, older than the seed's, each of 3 × SP880107 (79.00 + 7.90 tax). */
    private static void addOrders(String status, int n) {
        for (int i = 0; i < n; i++) {
            State.Order o = new State.Order();
            // The order number and creation time both embed 10 + i, so each added order is
            // distinct.
            o.order_sn = "O202401" + (10 + i) + "0000" + i;
            o.user_id = "1";
            o.status = status;
            o.create_time = "2024-01-" + (10 + i) + " 10:00:00";
            o.ship_fee = "0.00";
            // Each added order gets one line of 3 × SP880107 at 79.00 with 7.90 tax, the row
            // checked in tabsPageOnScrollAndRefresh.
            State.OrderItem it = new State.OrderItem();
            it.sn = "SP880107";
            it.num = 3;
            it.price = "79.00";
            it.tax_price = "7.90";
            o.items.add(it);
            StubServer.state().orders.add(o);
        }
    }
}
