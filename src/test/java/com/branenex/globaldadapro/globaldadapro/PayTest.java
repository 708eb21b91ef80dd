/*
 * Exercises the checkout's payment paths under Robolectric against the stub server. Each test
 * starts a settlement screen through SettlementTest's helpers and submits it. It then follows the
 * Intent that is fired into PayResultActivity, PayWebViewActivity or VipContinuePay. Before a
 * submit, the Alipay SDK's PayTask answer is preset with setNextResultForTest, and afterwards the
 * stub State is read to check orders, user deadlines and goods. Anything that waits on a server
 * answer goes through Host.pump, which takes a condition and a millisecond timeout, or Host.idle.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PayResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.VipContinuePay;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.PayWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.utils.AddressIdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static com.branenex.globaldadapro.globaldadapro.SettlementTest.checkout;
import static com.branenex.globaldadapro.globaldadapro.SettlementTest.lastOrder;
import static com.branenex.globaldadapro.globaldadapro.SettlementTest.open;
import static com.branenex.globaldadapro.globaldadapro.SettlementTest.submit;
import static com.branenex.globaldadapro.globaldadapro.SettlementTest.text;
import static com.branenex.globaldadapro.globaldadapro.SettlementTest.waitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment (gaps/06 J11, J13, J14, J16-J19): Alipay and web payment stand-ins, the result screen, membership renewal. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        // Every test starts from a rewound stub state with no ads and with user 1 logged in.
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        Host.login("1", "test");
        // addressId is a static field, so without this it would keep whatever address an earlier
        // test in the same JVM picked.
        AddressIdUtils.addressId = "";
    }

    /** The result screen as the settlement screens start it, its header shown. */
    private static Activity result(String type, String order) {
        // Builds the Intent the way the settlement screens do: type is one of the result codes S,
        // F, L or Q seen in eachAlipayAnswerTakesItsBranch, and order is the order sn, which may
        // be null.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).putExtra("type", type).putExtra("order", order);
        return shown(Robolectric.buildActivity(PayResultActivity.class, in).setup().get());
    }

    private static Activity shown(Activity r) {
        // Waits up to 15 s for tv_goOrder to be on screen, then idles 300 ms more so the rest of
        // the layout settles before callers read its texts.
        assertTrue("result header shown", Host.pump(() -> r.findViewById(R.id.tv_goOrder) != null && r.findViewById(R.id.tv_goOrder).isShown(), 15000));
        Host.idle(300);
        return r;
    }

    private static State.Order unpaid() {
        // Mutates the first stub order in place, setting status "1", the value the Alipay test
        // asserts for an order left unpaid, so the server reports it that way.
        State.Order o = StubServer.state().orders.get(0);
        o.status = "1";
        return o;
    }

    @Test
    public void expiredMembershipOpensTheRenewalWhichStaysUnpaid() {
        // User 2 is logged in instead, and for this user the submit leads to VipContinuePay rather
        // than a pay result.
        Host.login("2", "vipold");
        Activity s = checkout().get();
        int before = StubServer.state().orders.size();
        submit(s, null);
        Intent renew = waitStarted(s);
        assertEquals(VipContinuePay.class.getName(), renew.getComponent().getClassName());
        assertEquals("2", renew.getStringExtra("userId"));
        Activity v = Robolectric.buildActivity(VipContinuePay.class, renew).setup().get();
        assertTrue(Host.pump(() -> text(v, R.id.tv_payMoney).equals("¥ " + StubServer.state().vipRenewPrice), 10000));
        // The first click uses PayTask's default answer, which this screen reports as cancelled.
        v.findViewById(R.id.tv_goPay).performClick();
        assertTrue(Host.pump(() -> text(v, R.id.tv_payResult).equals("支付已取消，会员未续费"), 10000));
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={}");     // Alipay says paid, the server knows better
        v.findViewById(R.id.tv_goPay).performClick();
        assertTrue(Host.pump(() -> text(v, R.id.tv_payResult).equals("支付未到账，会员未续费"), 10000));
        // Neither attempt may move the user's deadline_date or add an order.
        assertEquals("2020-01-01", StubServer.state().user("2").deadline_date);
        assertEquals(before, StubServer.state().orders.size());
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndPayingAgainMakesAnotherOrder() {
        Activity s = checkout().get();
        int before = StubServer.state().orders.size();
        submit(s, null);
        // lastOrder(before) is the order this submit created, found by the count taken just above.
        State.Order first = lastOrder(before);
        Activity r = shown(open(s).get());
        assertTrue(Host.texts(r).containsAll(java.util.Arrays.asList("支付已取消", "重新支付")));
        assertEquals("1", first.status);
        assertEquals("alipay", first.pay_code);
        // After a non-success answer the settlement stays open, so paying again starts from it.
        assertFalse(s.isFinishing());

        Host.tap(r.getWindow().getDecorView(), "重新支付");
        // Paying again closes the result screen. The second submit on the still-open settlement
        // must create a new order at index before + 1 rather than reuse the first.
        assertTrue(r.isFinishing());
        submit(s, null);
        assertNotSame(first, lastOrder(before + 1));
        assertEquals(PayResultActivity.class.getName(), waitStarted(s).getComponent().getClassName());
    }

    @Test
    public void webPaymentShowsThePageAndOnLeavingShowsWhatTheServerSays() {
        Activity s = checkout().get();
        int before = StubServer.state().orders.size();
        submit(s, "银联在线支付");
        State.Order o = lastOrder(before);
        Activity web = open(s).get();
        assertEquals(PayWebViewActivity.class, web.getClass());
        // Unlike the Alipay path, the settlement finishes as soon as the web page opens.
        assertTrue(s.isFinishing());
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // Only the prefix is checked, so the URL may carry further parameters after the order sn.
        assertTrue(url, url.startsWith(StubServer.base() + "pay/webpay.html?order=" + o.order_sn));

        // Leaving the page by back starts the result screen itself; the stub order is still
        // unpaid, so the type must be F.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent res = waitStarted(web);
        assertEquals("F", res.getStringExtra("type"));       // unpaid
        assertEquals(o.order_sn, res.getStringExtra("order"));
        assertTrue(web.isFinishing());
        Activity r = shown(Robolectric.buildActivity(PayResultActivity.class, res).setup().get());
        assertTrue(Host.texts(r).containsAll(java.util.Arrays.asList("很遗憾，支付失败", "重新支付")));
    }

    @Test
    public void resultScreenHeaderAndButtonsFollowTheType() {
        Activity ok = result("S", StubServer.state().orders.get(1).order_sn);
        assertTrue(Host.texts(ok).containsAll(java.util.Arrays.asList("恭喜您，支付成功", "查看订单", "回首页")));
        // onKeyDown returning true means back is consumed, and the success screen must not finish.
        assertTrue("back is swallowed", ok.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ok.isFinishing());
        Host.tap(ok.getWindow().getDecorView(), "查看订单");
        Intent orders = waitStarted(ok);
        assertEquals(NewOrderManagementActivity.class.getName(), orders.getComponent().getClassName());
        // View orders opens the order list with orderType "2" and closes the result screen.
        assertEquals("2", orders.getStringExtra("orderType"));
        assertTrue(ok.isFinishing());

        State.Order o = unpaid();
        Activity wait = result("L", o.order_sn);
        assertTrue(Host.texts(wait).containsAll(java.util.Arrays.asList("无法查询支付结果", "查询支付")));
        // On an L result, querying the payment asks the server again; the order is still unpaid,
        // so the result reopens as F for the same order.
        Host.tap(wait.getWindow().getDecorView(), "查询支付");
        Intent again = waitStarted(wait);
        assertEquals("F", again.getStringExtra("type"));
        assertEquals(o.order_sn, again.getStringExtra("order"));

        Activity failed = result("F", o.order_sn);
        Host.tap(failed.getWindow().getDecorView(), "回首页");
        Intent home = waitStarted(failed);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home opens MainActivity on tab 0; -1 is only the default that a missing extra would
        // return.
        assertEquals(0, home.getIntExtra("tab", -1));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void serviceButtonDialsTheShopAfterThePermission() {
        // The service number is read from the preferences file "data", key "tel", so it is written
        // there before the screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("tel", StubServer.state().serviceTelephone).commit();
        Activity r = result("Q", null);
        r.findViewById(R.id.tv_service).performClick();
        // The first click asks for the phone permission; refusing must give the toast and dial
        // nothing.
        Host.answerPermission(open(r).get(), false);
        assertEquals("有必要权限未授权！", ShadowToast.getTextOfLatestToast());

        // Once CALL_PHONE is granted, the click skips the request and starts ACTION_DIAL with a
        // tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        r.findViewById(R.id.tv_service).performClick();
        Intent dial = waitStarted(r);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + StubServer.state().serviceTelephone, dial.getDataString());
    }

    @Test
    public void promoBannerOpensItsPageWithTheShareDetails() {
        Activity r = result("Q", null);
        View banner = r.findViewById(R.id.iv_activity);
        // The banner only gets its listener once the middleCustom link has loaded, so the test
        // waits for both visibility and a listener.
        assertTrue(Host.pump(() -> banner.isShown() && banner.hasOnClickListeners(), 10000));
        banner.performClick();
        Intent page = waitStarted(r);
        State.Link m = StubServer.state().middleCustom;
        assertEquals(CurrencyWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the stub base joined to the link's relative url. The title and share
        // details pass through unchanged as extras.
        assertEquals(StubServer.base() + m.url, page.getStringExtra("url"));
        assertEquals(m.title, page.getStringExtra("title"));
        assertEquals(m.share.shareTitle, page.getStringExtra("shareTitle"));
        assertEquals(m.share.shareIcon, page.getStringExtra("shareimageurl"));
    }

    @Test
    public void recommendedGoodsChangeOnRequestAndOpenTheirDetails() {
        Activity r = result("Q", null);
        RecyclerView grid = r.findViewById(R.id.can_content_view);
        assertEquals("header and the server's 6 goods", 7, grid.getAdapter().getItemCount());
        RecyclerView.Adapter<?> first = grid.getAdapter();
        r.findViewById(R.id.iv_change_goods).performClick();
        // 换一批 installs a new adapter instance, so identity rather than item count shows that the
        // reload happened.
        assertTrue("换一批 asks again", Host.pump(() -> grid.getAdapter() != first, 10000));

        // Scrolling and idling ensure a view holder exists for position 1, the first goods item
        // after the header.
        grid.scrollToPosition(1);
        Host.idle(300);
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) item.findViewById(R.id.tv_goodsname)).getText().toString();
        item.performClick();
        Intent details = waitStarted(r);
        assertEquals(NewGoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // goodsSn must name a stub goods item whose name matches the one shown on the tapped card.
        assertEquals(name, StubServer.state().goods(details.getStringExtra("goodsSn")).goods_name);
    }

    @Test
    public void theResultStaysShownWhenTheGoodsAnswerLacksItsTitleImageOrFails() {
        StubServer.state().randTitleHW = null;   // no title image set up
        Activity r = result("S", null);
        assertTrue(Host.texts(r).contains("恭喜您，支付成功"));
        // Restoring randTitleHW before 换一批 lets that reload succeed with its 7 items.
        StubServer.state().randTitleHW = "0.25";
        RecyclerView grid = r.findViewById(R.id.can_content_view);
        r.findViewById(R.id.iv_change_goods).performClick();
        assertTrue(Host.pump(() -> grid.getAdapter().getItemCount() == 7, 10000));

        StubServer.state().goods = null;   // the server fails on 换一批
        r.findViewById(R.id.iv_change_goods).performClick();
        assertTrue(Host.pump(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Host.idle(300);
        // After the failed reload the header stays visible and the grid keeps its previous 7
        // items.
        assertTrue(r.findViewById(R.id.tv_goOrder).isShown());
        assertEquals(7, grid.getAdapter().getItemCount());
    }

    // ---- rules ----

    @Test
    public void eachAlipayAnswerTakesItsBranch() {
        Activity s = checkout().get();
        // Each row holds the raw PayTask answer, the result type the settlement must send, and the
        // expected toast, or null for none. An empty answer and one not in key={value} form both
        // fall back to F.
        String[][] cases = {
                {"resultStatus={8000};memo={处理中};result={}", "L", null},
                {"resultStatus={6001};memo={用户取消};result={}", "Q", null},
                {"resultStatus={4000};memo={订单支付失败};result={}", "F", "支付失败"},
                {"", "F", "支付失败"},
                {"支付宝未安装", "F", "支付失败"},
                {"resultStatus={9000};memo={};result={success}", "S", "支付成功"},
        };
        for (String[] c : cases) {
            // Toasts are reset per row so that a null expectation is not met by the previous row's
            // toast.
            ShadowToast.reset();
            PayTask.setNextResultForTest(c[0]);
            submit(s, null);
            Intent r = waitStarted(s);
            assertEquals(c[0], c[1], r.getStringExtra("type"));
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
            // Only the success row finishes the settlement. It is last in the table because every
            // earlier row submits again from the same screen.
            assertEquals(c[0], "S".equals(c[1]), s.isFinishing());
        }
    }
}
