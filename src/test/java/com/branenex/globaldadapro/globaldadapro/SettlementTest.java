/*
 * Robolectric tests start the two settlement screens the way their callers do and check them
 * against StubServer. SettlementActivity comes from "立即购买" on the goods details, and
 * NewSettlementActivity from selecting all and settling in a cart. They check the amounts shown,
 * the address, courier and payment choices, the dialogs, and the orders the server records. Each
 * test takes a way in (buyNow or checkout), which waits in loaded() until a total is shown.
 * submit() then presses the screen's own submit button and "去支付", and lastOrder() waits for the
 * server's order count to pass the count taken before submitting. setUp logs in user 1 and empties
 * AddressIdUtils.addressId, a static that holds the chosen address across screens.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.AddAddressActivity;
import com.branenex.globaldadapro.globaldadapro.activity.AddressManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewSettlementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PayResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SettlementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.ShoppingCatActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.PayWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.utils.AddressIdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settlement (gaps/06 J1-J10, J12, J15): both settlement screens, started by their callers, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettlementTest {

    @Before
    public void setUp() {
        // The server is reset before the login, so user 1 and its cart and addresses come from
        // fresh state.
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        Host.login("1", "test");
        // The static addressId would otherwise keep an address chosen in an earlier test.
        AddressIdUtils.addressId = "";
    }

    // ---- the ways in, shared with PayTest ----

    /** Goods details of sn, "立即购买": the old settlement screen, its preview loaded. */
    static ActivityController<? extends Activity> buyNow(String sn) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), NewGoodsDetailsActivity.class).putExtra("goodsSn", sn);
        Activity details = Robolectric.buildActivity(NewGoodsDetailsActivity.class, in).setup().get();
        View buy = details.findViewById(R.id.goumai);
        // The buy button gets its listener only after the details have loaded, so tapping it
        // earlier would do nothing.
        assertTrue(Host.pump(buy::hasOnClickListeners, 15000));
        buy.performClick();
        ActivityController<? extends Activity> s = open(details);
        // Buying now must lead to the old screen; checkout() below checks for the new one.
        assertEquals(SettlementActivity.class, s.get().getClass());
        return loaded(s);
    }

    /** Cart tab, 全选, 结算: the new settlement screen, its preview loaded. */
    static ActivityController<? extends Activity> checkout() {
        // Tab 2 is the cart tab; refusedGoodsAreListedAndLeadBackToTheCart expects the same tab
        // number on the way back.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 2);
        return checkout(Robolectric.buildActivity(MainActivity.class, in).setup().get());
    }

    /** 全选, 结算 on a screen that shows the cart (the cart tab, or the goods page's cart screen). */
    static ActivityController<? extends Activity> checkout(Activity main) {
        // A warehouse group title means the cart has loaded; then cb_select checks every line and
        // rl_finish settles.
        assertTrue(Host.pump(() -> Host.texts(main).contains("自营仓") || Host.texts(main).contains("保税仓"), 15000));
        main.findViewById(R.id.cb_select).performClick();
        main.findViewById(R.id.rl_finish).performClick();
        ActivityController<? extends Activity> s = open(main);
        assertEquals(NewSettlementActivity.class, s.get().getClass());
        return loaded(s);
    }

    /** Starts, as Android would, the activity that was asked for last (waiting for it). */
    static ActivityController<? extends Activity> open(Activity from) {
        // peekNextStartedActivity waits without taking the intent, and getNextStartedActivity then
        // takes it, so a later check sees only activities started after this one.
        assertTrue("nothing was started", Host.pump(() -> shadowOf(from).peekNextStartedActivity() != null, 15000));
        return Host.start(shadowOf(from).getNextStartedActivity());
    }

    static ActivityController<? extends Activity> loaded(ActivityController<? extends Activity> s) {
        // The preview counts as loaded once the total to pay is not empty; 300 ms more let the
        // rest of the screen settle.
        assertTrue("preview shown", Host.pump(() -> text(s.get(), R.id.tv_payMoney).length() > 0, 15000));
        Host.idle(300);
        return s;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The popup window shown last, laid out. */
    static PopupWindow popup() {
        // The wait lets the popup lay out before its content is searched.
        Host.idle(300);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The decor view lets Host.texts and Host.find search the whole dialog; null means no
        // dialog has shown yet.
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Submit button, then "去支付" in the payment popup, after picking the method shown as payName (null: the preset one). */
    static void submit(Activity s, String payName) {
        // The old screen submits with goumai, the new one with rl_submission.
        s.findViewById(s instanceof SettlementActivity ? R.id.goumai : R.id.rl_submission).performClick();
        View pop = popup().getContentView();
        if (payName != null) Host.tap(pop, payName);
        // With a null payName the method checked by default is kept.
        pop.findViewById(R.id.tv_goPay).performClick();
    }

    static State.Order lastOrder(int before) {
        // before must be read before submitting; the newest order is the one this submit made.
        assertTrue("an order was made", Host.pump(() -> StubServer.state().orders.size() > before, 10000));
        List<State.Order> orders = StubServer.state().orders;
        return orders.get(orders.size() - 1);
    }

    // ---- jobs ----

    @Test
    public void buyNowShowsTheGoodsAddressesCourierAndTotal() {
        Activity s = buyNow("SP880101").get();
        List<String> shown = Host.texts(s);
        assertTrue(shown.toString(), shown.contains("兰蔻小黑瓶精华肌底液 30ml") && shown.contains("× 1"));
        // Both of user 1's addresses are offered as cards, and the courier line shows the default
        // courier.
        assertTrue(shown.contains("张三") && shown.contains("李四") && shown.contains("快递公司：天天快递"));
        assertEquals("1", text(s, R.id.tv_num));
        assertEquals("¥ 0.00", text(s, R.id.tv_yunmoney));      // bonded store: free over 399
        assertEquals("572.78", text(s, R.id.tv_payMoney));      // black-card 520.00 + tax 52.78
    }

    @Test
    public void cartCheckoutShowsTheDefaultAddressTheCheckedGoodsAndTheTotals() {
        Activity s = checkout().get();
        List<String> shown = Host.texts(s);
        assertTrue(shown.toString(), shown.contains("张三") && shown.contains("广东省 深圳市 南山区 科技园路1号"));
        assertTrue(shown.contains("Swisse 维生素C泡腾片 60片") && shown.contains("兰蔻小黑瓶精华肌底液 30ml"));
        assertFalse("out of stock goods stay behind", shown.toString().contains("Kiehl"));
        // "共3件" counts 2 of SP880107 and 1 of SP880101, the two checked lines.
        assertEquals("共3件 1.05kg", text(s, R.id.tv_goodsNum));
        assertEquals("+ ¥ 8.00", text(s, R.id.tv_shipPrice));   // self store 158.00 < 199 to 广东
        assertEquals("+ ¥ 52.78", text(s, R.id.tv_taxationPrice));
        assertEquals("- ¥ 80.00", text(s, R.id.tv_favourPrice));
        assertEquals("738.78", text(s, R.id.tv_payMoney));
    }

    @Test
    public void afterLoggingInTheGoodsPriceNamesTheUsersLevel() {
        // Logging in through the screen, rather than through Host.login, shows that the price
        // names the level the login returned.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_username)).setText("test");
        ((TextView) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Host.pump(login::isFinishing, 10000));
        List<String> shown = Host.texts(checkout().get());
        assertTrue(shown.toString(), shown.contains("黑卡买手"));
    }

    @Test
    public void oldScreenAddressCardsChangeTheFeeAndItsButtonsOpenTheAddressScreens() {
        ActivityController<? extends Activity> c = buyNow("SP880107");
        Activity s = c.get();
        assertEquals("¥ 8.00", text(s, R.id.tv_yunmoney));
        Host.tap(s.findViewById(R.id.myRecyclerView), "李四");
        // Picking 李四's card asks for the fee again; the new fee of 10.00 also moves the total to
        // 89.00.
        assertTrue(Host.pump(() -> text(s, R.id.tv_yunmoney).equals("¥ 10.00"), 10000));   // 上海
        assertEquals("89.00", text(s, R.id.tv_payMoney));

        s.findViewById(R.id.iv_adddizhi).performClick();
        // Each button's started activity is taken here, so the intents don't pile up.
        assertEquals(AddAddressActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        s.findViewById(R.id.rl_address).performClick();
        assertEquals(AddressManagementActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        State.Address a = new State.Address();
        a.address_id = "99";
        a.consignee = "王小二";
        a.mobile = "13600136000";
        a.province = "浙江省";
        a.city = "杭州市";
        a.district = "西湖区";
        a.address = "文三路1号";
        // The address is added on the server directly, as if it had been saved on the address
        // screen.
        StubServer.state().user("1").addresses.add(a);      // added there
        // Resuming the screen reloads its address cards, so the count rises from 2 to 3.
        c.pause().resume();
        RecyclerView cards = s.findViewById(R.id.myRecyclerView);
        assertTrue("back on the screen the new address is offered", Host.pump(() -> cards.getAdapter().getItemCount() == 3, 10000));
    }

    @Test
    public void newScreenTakesTheAddressPickedOnTheAddressScreen() {
        Activity s = checkout().get();
        s.findViewById(R.id.rl_address).performClick();
        Activity pick = open(s).get();
        assertTrue(Host.pump(() -> Host.texts(pick).contains("李四"), 10000));
        Host.tap(pick.findViewById(R.id.rv_address), "李四");
        // Picking an address finishes both the address screen and the settlement screen, and a new
        // settlement screen is started.
        assertTrue(s.isFinishing() && pick.isFinishing());
        Activity again = loaded(open(pick)).get();
        assertEquals(NewSettlementActivity.class, again.getClass());
        assertEquals("李四", text(again, R.id.tv_name));
        assertEquals("+ ¥ 10.00", text(again, R.id.tv_shipPrice));   // 上海

        int before = StubServer.state().orders.size();
        submit(again, null);
        // The order is made with 李四's address id "12", not the default "11".
        assertEquals("12", lastOrder(before).address_id);
    }

    @Test
    public void courierPopupListsTheCouriersAndShowsTheChosenOne() {
        Activity s = buyNow("SP880107").get();
        s.findViewById(R.id.rl_choosekuaidi).performClick();
        PopupWindow pop = popup();
        assertTrue(Host.texts(pop.getContentView()).containsAll(java.util.Arrays.asList("天天快递", "顺丰速运")));
        Host.tap(pop.getContentView(), "顺丰速运");
        assertFalse(pop.isShowing());
        assertEquals("快递公司：顺丰速运", text(s, R.id.tv_kuaidi));
        assertTrue("fee asked again", Host.pump(() -> text(s, R.id.tv_yunmoney).equals("¥ 12.00"), 10000));   // 8.00 x 1.5

        s.findViewById(R.id.rl_choosekuaidi).performClick();
        popup().getContentView().findViewById(R.id.tv_cancel).performClick();
        // Cancelling the second popup keeps the courier chosen before.
        assertFalse(popup().isShowing());
        assertEquals("快递公司：顺丰速运", text(s, R.id.tv_kuaidi));
        int before = StubServer.state().orders.size();
        submit(s, null);
        State.Order o = lastOrder(before);
        assertEquals("顺丰速运", o.ship_name);
        // The order keeps both the chosen courier and its raised fee.
        assertEquals("12.00", o.ship_fee);
    }

    @Test
    public void weightDetailOpensAndCloses() {
        Activity s = buyNow("SP880101").get();
        View detail = s.findViewById(R.id.ll_goodsWeightAndGuoWeight);
        // The total weight 0.35kg is the goods weight 0.15kg plus the packing 0.20kg shown in the
        // detail line.
        assertEquals("0.35kg", text(s, R.id.tv_weight));
        assertFalse(detail.isShown());
        s.findViewById(R.id.iv_weight).performClick();
        assertTrue(detail.isShown());
        assertEquals("(商品重量：0.15kg；包材重量：0.20kg )", text(s, R.id.tv_goodsWeightAndGuoWeight));
        s.findViewById(R.id.iv_weight).performClick();
        assertFalse(detail.isShown());
    }

    @Test
    public void shippingFeeTableShowsEachStoresRegions() {
        Activity s = buyNow("SP880101").get();
        s.findViewById(R.id.iv_yun).performClick();
        Host.idle(300);
        List<String> table = Host.texts(dialog());
        assertTrue(table.toString(), table.containsAll(java.util.Arrays.asList("自营仓", "保税仓", "省份", "首重(1kg)", "续重(+1kg)", "上海")));
        // The cell right after a province name holds its first-kg price.
        assertEquals("自营仓 广东: first kg 8, each further 2", "8", table.get(table.indexOf("广东") + 1));
        dialog().findViewById(R.id.iv_delete).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void taxNoteShowsTheServersExplanation() {
        Activity s = checkout().get();
        s.findViewById(R.id.iv_taxation_ship).performClick();
        // The dialog shows the server's taxDesc text as it is.
        assertEquals(StubServer.state().taxDesc, ((TextView) dialog().findViewById(R.id.tv_text)).getText().toString());
        dialog().findViewById(R.id.youyong).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentPopupOffersTheServersMethodsAndSubmitsTheChosenOne() {
        Activity s = buyNow("SP880101").get();
        s.findViewById(R.id.goumai).performClick();
        View pop = popup().getContentView();
        assertTrue(Host.texts(pop).containsAll(java.util.Arrays.asList("支付宝", "银联在线支付")));
        CheckBox alipay = checkBoxOf(Host.find(pop, "支付宝")), web = checkBoxOf(Host.find(pop, "银联在线支付"));
        // Alipay is checked by default; tapping another method's label moves the check to it.
        assertTrue(alipay.isChecked() && !web.isChecked());
        Host.tap(pop, "银联在线支付");
        assertTrue(Host.pump(() -> !checkBoxOf(Host.find(pop, "支付宝")).isChecked() && checkBoxOf(Host.find(pop, "银联在线支付")).isChecked(), 2000));

        int before = StubServer.state().orders.size();
        pop.findViewById(R.id.tv_goPay).performClick();
        // The go-pay button can't be clicked again once pressed, so a second tap can't make a
        // second order.
        assertFalse("no second submit", pop.findViewById(R.id.tv_goPay).isClickable());
        State.Order o = lastOrder(before);
        assertEquals("webpay", o.pay_code);
        // The order is made with status "1" before the payment page opens.
        assertEquals("1", o.status);
        assertEquals("SP880101", o.items.get(0).sn);
        Intent web2 = waitStarted(s);
        assertEquals(PayWebViewActivity.class.getName(), web2.getComponent().getClassName());
        // The web payment page is given the new order's order_sn, and the settlement screen
        // finishes.
        assertEquals(o.order_sn, web2.getStringExtra("orderId"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void refusedGoodsAreListedAndLeadBackToTheCart() {
        Activity s = checkout().get();
        // The main screen is kept to check that going back to the cart finishes it too.
        Activity oldMain = MainActivity.mMainActivity;
        // The goods sells out after the preview, so only the server's answer to submitting can
        // refuse it.
        StubServer.state().goods("SP880101").stock_num = 0;    // sold out meanwhile
        int before = StubServer.state().orders.size();
        submit(s, null);
        // The refusal dialog names each refused goods with the server's reason.
        assertTrue(Host.pump(() -> dialog() != null && Host.texts(dialog()).contains("兰蔻小黑瓶精华肌底液 30ml：该商品暂时缺货！"), 10000));
        Host.tap(dialog(), "返回到购物车");
        Intent cart = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        // Going back opens the main screen on tab 2, the cart.
        assertEquals(2, cart.getIntExtra("tab", 0));
        assertTrue(s.isFinishing() && oldMain.isFinishing());
        // A refused submit leaves the number of orders unchanged.
        assertEquals(before, StubServer.state().orders.size());
    }

    /** Slip: with no main screen (a push notification opened the goods page in a fresh process) both screens lead back. */
    @Test
    public void refusedGoodsLeadBackToTheCartAlsoWithoutAMainScreen() {
        Host.launch();                       // an earlier run stored the start data
        MainActivity.mMainActivity = null;   // its process, main screen included, is gone
        Activity old = buyNow("SP880101").get();
        // The cart screen of the goods page stands in for the cart tab, since there is no main
        // screen.
        Activity fresh = checkout(Robolectric.buildActivity(ShoppingCatActivity.class).setup().get()).get();   // the goods page's cart
        StubServer.state().goods("SP880101").stock_num = 0;    // sold out meanwhile
        for (Activity s : new Activity[]{old, fresh}) {
            // The last dialog before submitting is kept so that a new dialog can be told apart
            // from it.
            Dialog before = ShadowDialog.getLatestDialog();
            submit(s, null);
            assertTrue(Host.pump(() -> ShadowDialog.getLatestDialog() != before && Host.texts(dialog()).contains("返回到购物车"), 10000));
            Host.tap(dialog(), "返回到购物车");
            // Without a main screen to finish, each screen still starts the cart tab and finishes
            // itself.
            assertEquals(2, shadowOf(s).getNextStartedActivity().getIntExtra("tab", 0));
            assertTrue(s.isFinishing());
        }
    }

    @Test
    public void presaleNoticeComesBeforePaymentAndCanBeQuietedForAWeek() {
        Activity s = buyNow("SP880105").get();
        int before = StubServer.state().orders.size();
        submit(s, null);
        // SP880105 is a presale goods; after submitting, the notice with tv_know appears before
        // any payment page.
        assertTrue(Host.pump(() -> dialog() != null && dialog().findViewById(R.id.tv_know) != null, 10000));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(StubServer.state().advanceMsg, ((TextView) dialog().findViewById(R.id.message)).getText().toString());
        // The order is already made while the notice shows, with suppliers_id "1".
        assertEquals("1", lastOrder(before).suppliers_id);       // a presale order
        dialog().findViewById(R.id.rl_choose).performClick();
        // Tapping rl_choose checks cb_select, which asks not to see the notice again for a week.
        assertTrue(((CheckBox) dialog().findViewById(R.id.cb_select)).isChecked());
        dialog().findViewById(R.id.tv_know).performClick();
        assertFalse(notice.isShowing());
        assertEquals(PayResultActivity.class.getName(), waitStarted(s).getComponent().getClassName());
        String saved = s.getSharedPreferences("data", 0).getString("saleDate", "");
        // The saved date must be filled in and must not be the 1970 epoch start, which would mean
        // the time was never set.
        assertFalse(saved, saved.isEmpty() || saved.startsWith("1970"));

        // With the date saved, a second submit goes straight on to the payment result.
        submit(s, null);      // within the week: straight on to payment
        assertEquals(PayResultActivity.class.getName(), waitStarted(s).getComponent().getClassName());
        // Over the whole test only one notice dialog was shown.
        assertEquals("no second notice", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_know) != null).count());
    }

    @Test
    public void givingUpAsksFirstThenLeavesAndForgetsTheAddress() {
        Activity s = checkout().get();
        // Checking out stores the default address id "11" in the static.
        assertEquals("11", AddressIdUtils.addressId);
        s.findViewById(R.id.iv_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling the question keeps the screen open.
        ask.findViewById(R.id.tv_del_cancel).performClick();
        assertFalse(ask.isShowing() || s.isFinishing());
        // The back key asks again with a new dialog, not the one dismissed above.
        s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(ask, again);
        // Confirming finishes the screen and empties the static address id.
        again.findViewById(R.id.tv_del).performClick();
        assertTrue(s.isFinishing());
        assertEquals("", AddressIdUtils.addressId);
    }

    // ---- rules ----

    @Test
    public void theOrderIsMadeFromTheCheckedGoodsWithTheTotalShownAndTheRemark() {
        // the cart hands over its "=" printout; only the ":" form reaches the server
        Activity s = checkout().get();
        String shown = text(s, R.id.tv_payMoney);
        ((TextView) s.findViewById(R.id.et_leaving_message)).setText(" 请周末送货 ");
        int before = StubServer.state().orders.size();
        submit(s, null);
        State.Order o = lastOrder(before);
        assertEquals("请周末送货", o.remark);
        assertEquals(2, o.items.size());
        // SP880107 was in the cart twice, every other line once.
        for (State.OrderItem it : o.items) assertEquals(it.sn, "SP880107".equals(it.sn) ? 2 : 1, it.num);
        double total = Double.parseDouble(o.ship_fee);
        // The total is worked out again from the order as the ship fee plus (price + tax_price) ×
        // num for each item.
        for (State.OrderItem it : o.items) total += (Double.parseDouble(it.price) + Double.parseDouble(it.tax_price)) * it.num;
        // Locale.US keeps a point as the decimal sign, so the text compares with the screen's
        // "738.78" style.
        assertEquals(shown, String.format(java.util.Locale.US, "%.2f", total));
        // The unchecked out-of-stock line is the one left in the cart.
        assertEquals("the unchecked line stays in the cart", 1, StubServer.state().user("1").cart.size());
    }

    @Test
    public void withoutAnAddressNothingIsSubmitted() {
        // With no addresses, the new screen shows ll_noHaveAddress and refuses to submit.
        StubServer.state().user("1").addresses.clear();
        Activity n = checkout().get();
        assertTrue(n.findViewById(R.id.ll_noHaveAddress).isShown());
        n.findViewById(R.id.rl_submission).performClick();
        assertEquals("还没有添加地址！", ShadowToast.getTextOfLatestToast());
        Activity o = buyNow("SP880101").get();
        o.findViewById(R.id.goumai).performClick();
        // The old screen refuses with its own message, and no order with status "1" was made by
        // either screen.
        assertEquals("还没有选择地址！", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.state().orders.stream().noneMatch(x -> "1".equals(x.status)));
    }

    static Intent waitStarted(Activity a) {
        // The same wait-then-take as open(), but it returns the intent without starting the
        // activity.
        assertTrue("nothing was started", Host.pump(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        return shadowOf(a).getNextStartedActivity();
    }

    private static CheckBox checkBoxOf(View label) {
        // Two parents up from a method's label is its row, which holds that method's cb_pay check
        // box.
        return (CheckBox) ((View) label.getParent().getParent()).findViewById(R.id.cb_pay);
    }
}
