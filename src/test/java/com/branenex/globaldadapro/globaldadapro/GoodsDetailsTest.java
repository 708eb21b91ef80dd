/*
 * Robolectric tests that drive the goods details activity and the screens it opens against
 * StubServer's in-memory State. Each test starts from a reset server, edits State directly (stock,
 * galleries, cart lines, extra reviews), opens a page with open() and waits for the goods name and
 * tabs to appear. It then taps views and polls with Host.pump until the UI or State shows the
 * expected change. The fields page and reviews keep the controllers of the latest goods page and
 * review list, so tests can run pause().resume() to force a reload or destroy() to check teardown.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.GoodsEvaluateActivity;
import com.branenex.globaldadapro.globaldadapro.activity.GoodsRecommendationActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.PhotoviewActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SettlementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.ShoppingCatActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.EvaluateFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.GoodsImgsFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.GoodsRecommendationFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.ImgDetailsFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.ServiceCommitmentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods details (gaps/04 J1-J19): the product page, its tabs and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsTest {

    /**
     * Replaced on every open() call, so lifecycle calls such as page.pause() always act on the
     * most recently opened goods page, not on an earlier one a test still holds.
     */
    private ActivityController<NewGoodsDetailsActivity> page;
    /**
     * Set only by allReviews(); tests that call reviews.pause() must open the list through
     * allReviews() first, otherwise this is null.
     */
    private ActivityController<Activity> reviews;

    @Before
    public void setUp() {
        // Host.server() runs before the reset, so the reset always acts on the server these tests
        // talk to.
        Host.server();
        // Tests mutate StubServer.state() freely (cleared galleries, zero stock, added reviews,
        // cart quantities), so resetting before each test keeps those edits from leaking into the
        // next one.
        StubServer.reset();
    }

    // ---- J1, J2 and the banner ----

    @Test
    public void homeRowFromTheLauncherOpensThePageWithTheServersGoods() {
        // Logging in before launching matters: the cart badge checked below only counts user 1's
        // seeded cart when a user is logged in.
        Host.login("1", "test");
        Activity main = launch();
        // Polls up to 15 s because the home page builds its list only after the server answers.
        assertTrue(Host.pump(() -> main.findViewById(R.id.can_content_view) != null, 15000));   // the home page comes with top_nav
        RecyclerView rows = main.findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> rows.getChildCount() > 0, 15000));
        // Row 0 of the home list must be SP880106, and the expected name is read from State rather
        // than written out.
        assertEquals("the best seller first", StubServer.state().goods("SP880106").goods_name,
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_goodsname)).getText().toString());
        // Host.follow(main) starts the activity the click asked for, and loaded() then blocks
        // until SP880106's name and the tabs are shown.
        rows.getChildAt(0).performClick();
        NewGoodsDetailsActivity d = loaded((NewGoodsDetailsActivity) Host.follow(main), "SP880106");
        List<String> shown = Host.texts(d);
        // Each string must equal one whole view text, so the sale price is expected split as 125
        // and .00 across two views, with each converted price in its own view.
        for (String t : Arrays.asList("花王 妙而舒纸尿裤 M码 64片", "日本", "库存 : 100", "125", ".00", "(约$ 17.99）", "7.4折", "$ 20.00",
                "（约¥ 169.00）", "保税仓发货", "需实名认证", "跨境综合税", "花王", "在售商品1件"))
            assertTrue(t + " in " + shown, shown.contains(t));
        assertEquals("4", text(d, R.id.tv_carNum));            // 1 + 2 + 1 in the seed cart
        // An uncollected goods shows the plain collection icon; the collect test below checks the
        // switch to the filled one.
        assertEquals(R.mipmap.collection, shadowOf(d.findViewById(R.id.iv_shou).getBackground()).getCreatedFromResId());
        // SP880106 has no sale running, so the flash-sale block and the tv_jinzhang label both
        // stay hidden.
        assertEquals(View.GONE, d.findViewById(R.id.fl_activity).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tv_jinzhang).getVisibility());
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.group)).getChildCount());   // one dot per gallery image
    }

    @Test
    public void flashSaleCountsDownAndThePageReloadsWhenItEnds() {
        // SP880109 is seeded with a running flash sale, so the countdown block and the sale prices
        // are on the page.
        NewGoodsDetailsActivity d = open("SP880109");
        List<String> shown = Host.texts(d);
        for (String t : Arrays.asList("距结束还剩", "2天", "238", ".00", "¥ 268.00", "8.9折"))
            assertTrue(t + " in " + shown, shown.contains(t));
        // The seconds text is captured once and polled for up to 3 s; any change proves the
        // countdown ticks.
        String second = text(d, R.id.tv_second);
        assertTrue("the seconds count down", Host.pump(() -> !second.equals(text(d, R.id.tv_second)), 3000));

        State.Goods g = StubServer.state().goods("SP880109");
        g.act.end = System.currentTimeMillis() / 1000 + 2;      // the sale now ends in 2 s
        // Pause then resume makes the page reload, and the reload picks up the sale end moved two
        // seconds ahead.
        page.pause().resume();
        // Both hours and minutes read 00 only once less than a minute is left, which the 2 s end
        // guarantees after the reload.
        assertTrue(Host.pump(() -> "00".equals(text(d, R.id.tv_hour)) && "00".equals(text(d, R.id.tv_minute)), 5000));
        // With under a day left the day label is hidden rather than showing zero days.
        assertEquals(View.GONE, d.findViewById(R.id.tv_activityday).getVisibility());
        // When the count reaches zero the page reloads; the sale end is now past, so the answer
        // carries no sale and the whole block must go.
        assertTrue("reloaded at zero: no sale any more", Host.pump(() -> d.findViewById(R.id.fl_activity).getVisibility() == View.GONE, 8000));
    }

    @Test
    public void countdownShowsMinutesAndSecondsBelowAnHourAndCapsAt99Hours() {
        // Under an hour the format is mm:ss: 125 s is 2 min 5 s, giving 02:05, and 3599 s gives
        // 59:59.
        assertEquals("00:00", NewGoodsDetailsActivity.secToTime(0));
        assertEquals("02:05", NewGoodsDetailsActivity.secToTime(125));
        assertEquals("59:59", NewGoodsDetailsActivity.secToTime(3599));
        // From 3600 s on, hours are added: 3725 s is 1 h 2 min 5 s, giving 01:02:05.
        assertEquals("01:00:00", NewGoodsDetailsActivity.secToTime(3600));
        assertEquals("01:02:05", NewGoodsDetailsActivity.secToTime(3725));
        // 400000 s is more than 111 hours, but the display is capped at 99:59:59.
        assertEquals("99:59:59", NewGoodsDetailsActivity.secToTime(400000));
    }

    @Test
    public void bannerKeepsOnlyTheShownPagesDotSelectedAndOnlyItsPagesAfterAReload() {
        NewGoodsDetailsActivity d = open("SP880101");
        ViewPager banner = d.findViewById(R.id.viewpager);
        ViewGroup dots = d.findViewById(R.id.group);
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));   // a finger holds the banner
        banner.setCurrentItem(1, false);                         // swipe to the second image
        // selected() marks a dot true when it is disabled, so after moving to page 1 only the
        // second dot counts as selected.
        assertEquals(Arrays.asList(false, true), selected(dots));
        page.pause().resume();                                   // back to the page: it reloads
        // After the reload the banner must again have exactly two dots and sit on page 0, so a
        // reload must not add a second set of dots.
        assertTrue(Host.pump(() -> dots.getChildCount() == 2 && banner.getCurrentItem() == 0, 10000));
        assertEquals(Arrays.asList(true, false), selected(dots));
        banner.setCurrentItem(1, false);
        assertEquals(Arrays.asList(false, true), selected(dots));
        // Banner pages cycle through the two images: page 2 maps back to image 1 and page 3 to
        // image 2, so the dot follows position modulo the image count.
        banner.setCurrentItem(2, false);
        assertEquals(Arrays.asList(true, false), selected(dots));
        banner.setCurrentItem(3, false);
        assertEquals(Arrays.asList(false, true), selected(dots));   // page 3 shows image 2
        // ViewPager keeps by default only the shown page and one neighbour each side attached, so
        // at page 3 exactly three children exist.
        assertEquals("pages 2, 3 and 4 only", 3, banner.getChildCount());
    }

    @Test
    public void aGoodsWithoutImagesShowsItsPageAndLeavingThePageStopsItsTimers() {
        // The gallery is emptied before the page opens, so the page must cope with a goods that
        // has no images at all.
        StubServer.state().goods("SP880101").gallery.clear();
        // Timer threads alive before the page opens are snapshotted, so only threads the page
        // starts count as its own.
        Set<Thread> before = timers();
        NewGoodsDetailsActivity d = open("SP880101");
        assertEquals(0, ((ViewGroup) d.findViewById(R.id.group)).getChildCount());
        // No images means no dots and no banner pages, yet the stock line must still be filled
        // from the server.
        assertEquals(0, ((ViewGroup) d.findViewById(R.id.viewpager)).getChildCount());
        assertEquals("库存 : " + StubServer.state().goods("SP880101").stock_num, text(d, R.id.tv_kuNum));   // the rest of the page is read
        // The full teardown runs pause, stop and destroy in order, as leaving the page would.
        page.pause().stop().destroy();
        // Every live timer thread must be one that already existed before the page opened, so the
        // page's banner timer must have ended.
        assertTrue("the banner timer ends", Host.pump(() -> before.containsAll(timers()), 3000));
        // Idling the main looper 3 s runs anything the page had already posted; a next scheduled
        // time of ZERO then means no task is left queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals("nothing ticks on the main looper", java.time.Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    // ---- J3 - J10 ----

    @Test
    public void starCollectsThenUncollectsAndNeedsALogin() {
        // Not logged in: tapping the star must start LoginActivity instead of calling the server.
        NewGoodsDetailsActivity out = open("SP880101");
        out.findViewById(R.id.rl_shou).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        // After logging in a fresh page is opened, since the first one was loaded for a guest.
        Host.login("1", "test");
        NewGoodsDetailsActivity d = open("SP880101");
        // This is the user's collection list in State, read again after each click to see what the
        // server did.
        List<String> collections = StubServer.state().user("1").collections;
        d.findViewById(R.id.rl_shou).performClick();
        // The toast is polled because collecting waits for the server's answer.
        assertTrue(Host.pump(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(collections.contains("SP880101"));
        // A collected goods switches to the filled star icon, and uncollecting switches it back.
        assertEquals(R.mipmap.storeup_icon_fill, shadowOf(d.findViewById(R.id.iv_shou).getBackground()).getCreatedFromResId());
        d.findViewById(R.id.rl_shou).performClick();
        assertTrue(Host.pump(() -> "取消成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(collections.contains("SP880101"));
        assertEquals(R.mipmap.collection, shadowOf(d.findViewById(R.id.iv_shou).getBackground()).getCreatedFromResId());
    }

    @Test
    public void addToCartAddsOneAndBumpsTheBadgeButNotWhenSoldOut() {
        Host.login("1", "test");
        NewGoodsDetailsActivity d = open("SP880101");
        d.findViewById(R.id.rl_addgou).performClick();
        assertTrue(Host.pump(() -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The badge goes from the seeded 4 to 5 after one add.
        assertEquals("5", text(d, R.id.tv_carNum));
        State.User user = StubServer.state().user("1");
        // The seed cart already holds one SP880101, so a single add leaves the line at 2.
        assertEquals(2, StubServer.state().cartLine(user, "SP880101").num);

        // Stock is set to zero before opening, so the page itself knows SP880108 is sold out.
        StubServer.state().goods("SP880108").stock_num = 0;
        NewGoodsDetailsActivity soldOut = open("SP880108");
        soldOut.findViewById(R.id.rl_addgou).performClick();
        // The toast is read without polling: a sold-out page refuses the add at once, without
        // asking the server.
        assertEquals("该商品暂时缺货！", ShadowToast.getTextOfLatestToast());
        // After 500 ms the cart still has no SP880108 line, so no add request reached the server.
        Host.idle(500);
        assertNull(StubServer.state().cartLine(user, "SP880108"));
    }

    @Test
    public void buyNowIsRefusedWithTheServersReasonAndOtherwiseOpensSettlement() {
        Host.login("1", "test");
        NewGoodsDetailsActivity d = open("SP880102");
        State.Goods g = StubServer.state().goods("SP880102");
        // The page was loaded with stock, so the refusal on the next click can only come from the
        // server's check.
        g.stock_num = 0;                                          // sold out while the page is open
        d.findViewById(R.id.goumai).performClick();
        // The refusal toast is the goods name, a full-width colon and the server's reason text.
        assertTrue(Host.pump(() -> (g.goods_name + "：该商品暂时缺货！").equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(d).getNextStartedActivity());

        // Restocking in State is enough for the next click; the page does not need to reload,
        // since the check happens on the server.
        g.stock_num = 8;
        d.findViewById(R.id.goumai).performClick();
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes it for inspection.
        assertTrue(Host.pump(() -> shadowOf(d).peekNextStartedActivity() != null, 10000));
        Intent settle = shadowOf(d).getNextStartedActivity();
        assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
        String goods = settle.getStringExtra("goodsList");
        // The settlement intent carries the goods as a goodsList string holding the spec_sn and a
        // quantity of 1.
        assertTrue(goods, goods.contains("spec_sn:SP880102") && goods.contains("num:1"));
    }

    @Test
    public void cartButtonOpensTheCartWhoseBackArrowCloses() {
        Host.login("1", "test");
        // launch() comes first because it stores the start data the pages read, which the cart
        // screen needs here.
        launch();
        NewGoodsDetailsActivity d = open("SP880101");
        d.findViewById(R.id.rl_gou).performClick();
        Activity cart = Host.follow(d);
        assertEquals(ShoppingCatActivity.class, cart.getClass());
        // SP880107 is a line in user 1's seed cart, so its name must appear once the cart has
        // loaded.
        String inCart = StubServer.state().goods("SP880107").goods_name;
        assertTrue(Host.pump(() -> Host.texts(cart).contains(inCart), 15000));
        View back = cart.findViewById(R.id.iv_back);
        // Opened from the goods page, the cart shows its back arrow, and tapping it finishes the
        // cart.
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(cart.isFinishing());
    }

    @Test
    public void serviceButtonDialsTheServicePhoneOnlyWhenCallingIsAllowed() {
        NewGoodsDetailsActivity d = open("SP880101");
        d.findViewById(R.id.rl_service).performClick();
        // Denying the permission shows the missing-permission toast and dials nothing.
        Host.answerPermission(Host.follow(d), false);
        assertEquals("有必要权限未授权！", ShadowToast.getTextOfLatestToast());

        d.findViewById(R.id.rl_service).performClick();
        // Once the permission is granted, the page starts ACTION_DIAL with tel: followed by the
        // server's service phone number.
        Host.answerPermission(Host.follow(d), true);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + StubServer.state().serviceTelephone, dial.getDataString());
    }

    @Test
    public void shareOffersThePlatformsReportsTheStandInsCancelAndCopiesTheLink() {
        Host.login("1", "test");
        NewGoodsDetailsActivity d = open("SP880101");
        d.findViewById(R.id.iv_share_top).performClick();
        // The share panel is a PopupWindow, fetched as the latest one the shadow application saw.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // While the panel shows, the page window is dimmed to 0.8 alpha, and dismissing it
        // restores 1.0.
        assertEquals(0.8f, d.getWindow().getAttributes().alpha, 0.001);
        assertEquals(Arrays.asList("朋友圈", "微信好友", "QQ好友", "QQ空间", "复制链接", "取消"), Host.texts(share.getContentView()));
        // The panel lists five targets and a cancel row; tapping a platform target is expected to
        // end in the cancel toast and close the panel.
        Host.tap(share.getContentView(), "微信好友");
        assertTrue(Host.pump(() -> "分享已取消".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(share.isShowing());
        assertEquals(1.0f, d.getWindow().getAttributes().alpha, 0.001);

        d.findViewById(R.id.iv_share_top).performClick();
        // A second panel is opened for the copy-link row, since the first one was dismissed.
        Host.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "复制链接");
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is StubServer.base() plus h5/share.html with the goods' spec number as
        // sn.
        assertEquals(StubServer.base() + "h5/share.html?sn=SP880101", clip.getText().toString());
    }

    @Test
    public void brandRowSearchesTheBrandsGoods() {
        NewGoodsDetailsActivity d = open("SP880101");
        d.findViewById(R.id.rl_brand).performClick();
        // The intent is peeked, not consumed, so Host.follow can then start the search activity
        // from it.
        Intent search = shadowOf(d).peekNextStartedActivity();
        assertEquals("兰蔻", search.getStringExtra("text"));
        // textId is checked exactly as the page sends it.
        assertEquals("1,b", search.getStringExtra("textId"));
        Activity result = Host.follow(d);
        assertEquals(SearchResultActivity.class, result.getClass());
        // The result list must contain SP880110's name, which only comes from the search answer.
        String other = StubServer.state().goods("SP880110").goods_name;
        assertTrue(Host.pump(() -> Host.texts(result).contains(other), 15000));
    }

    // ---- J11 - J18: the tabs ----

    @Test
    public void tabsFollowTheGoodsAndListTheImageDetailsAndServicePromise() {
        NewGoodsDetailsActivity d = open("SP880101");
        // Tab titles come from the loaded goods: SP880101 has reviews and real photos, so all five
        // tabs are present.
        assertEquals(Arrays.asList("图文详情", "服务承诺", "评价", "宝贝实拍", "商品推荐"), tabs(d));
        AdapterView<?> details = pageView(d, ImgDetailsFragment.class).findViewById(R.id.mylistview);
        // The image-details list has one row per desc_img entry of the goods.
        assertEquals(StubServer.state().goods("SP880101").desc_img.size(), details.getAdapter().getCount());
        tap(d, "服务承诺");
        AdapterView<?> promise = pageView(d, ServiceCommitmentFragment.class).findViewById(R.id.mylistview);
        // The service-promise list has one row per serverPromise entry in State.
        assertEquals(StubServer.state().serverPromise.size(), promise.getAdapter().getCount());

        assertEquals(Arrays.asList("图文详情", "服务承诺", "商品推荐"), tabs(open("SP880102")));   // no reviews, no photos
    }

    @Test
    public void reviewTabShowsTheNewestReviewsAndItsBannerOpensTheReviewPage() {
        Host.login("1", "test");
        NewGoodsDetailsActivity d = open("SP880101");
        // tap() waits 300 ms, so the review fragment has its view before pageView looks for it.
        tap(d, "评价");
        View tab = pageView(d, EvaluateFragment.class);
        // The review text is polled because the tab requests its reviews only after being shown.
        assertTrue(Host.pump(() -> Host.texts(tab).contains("正品，用了一周皮肤状态明显变好。"), 10000));
        // The tab shows three reviews, the newest ones.
        assertEquals(3, ((RecyclerView) tab.findViewById(R.id.can_content_view)).getAdapter().getItemCount());
        assertTrue("the page is full: 查看全部", tab.findViewById(R.id.tv_all).isShown());
        tab.findViewById(R.id.iv_topimg).performClick();
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(CurrencyWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner URL carries both the goods number and the logged-in user's id, 1.
        assertEquals(StubServer.base() + "h5/review.html?sn=SP880101&user_id=1", web.getStringExtra("url"));
    }

    @Test
    public void allReviewsFilterByTagAndLoadTheNextPageOnScroll() {
        // Four older reviews by user 2 are added without tags, raising SP880101's total from 3 to
        // 7 while the tag counts stay as seeded.
        for (int i = 0; i < 4; i++) review("SP880101", "2023-01-0" + (i + 1) + " 10:00:00", "老评价" + i);
        Activity all = allReviews();
        List<String> chips = Host.texts((View) all.findViewById(R.id.zflayout));
        // Chip counts come from the server: all 7 reviews, and only the seeded reviews carry tags.
        assertEquals(Arrays.asList("全部(7)", "正品(2)", "物流快(2)", "效果好(1)"), chips);
        RecyclerView list = all.findViewById(R.id.can_content_view);
        assertEquals(3 + 1, list.getAdapter().getItemCount());          // header + page 1
        list.scrollBy(0, 300);
        // Scrolling near the end requests page 2; three more reviews give 6 rows plus the header.
        assertTrue("page 2 loaded", Host.pump(() -> list.getAdapter().getItemCount() == 6 + 1, 10000));

        // The chips sit in the header row, so the list is scrolled back to the top until that
        // header is attached again.
        list.scrollToPosition(0);                                       // back up to the chips
        assertTrue(Host.pump(() -> all.findViewById(R.id.zflayout) != null, 5000));
        Host.tap(all.findViewById(R.id.zflayout), "正品(2)");
        // Choosing the 正品 chip replaces the list with just its 2 reviews plus the header.
        assertTrue(Host.pump(() -> list.getAdapter().getItemCount() == 2 + 1, 10000));
        all.findViewById(R.id.iv_back).performClick();
        assertTrue(all.isFinishing());
    }

    /** A fling asks for one page, none while page 1 reloads on coming back, and coming back keeps the chosen label. */
    @Test
    public void reviewPagesComeOneAtATimeAndComingBackKeepsTheLabel() {
        for (int i = 0; i < 4; i++) review("SP880101", "2023-01-0" + (i + 1) + " 10:00:00", "老评价" + i);
        Activity all = allReviews();
        RecyclerView list = all.findViewById(R.id.can_content_view);
        // Three scroll events fire before any answer, and the list must still request page 2 only
        // once.
        for (int i = 0; i < 3; i++) list.scrollBy(0, 100);          // several scroll events before any answer
        assertTrue(Host.pump(() -> list.getAdapter().getItemCount() > 3 + 1, 10000));
        Host.idle(500);
        // After a further 500 ms the count is still 7, so no duplicate page 2 arrived.
        assertEquals("page 2 only", 6 + 1, list.getAdapter().getItemCount());

        reviews.pause().resume();                                   // back to the list: page 1 reloads
        // These scrolls happen while page 1 is reloading and must not request page 2.
        list.scrollBy(0, 100);
        list.scrollBy(0, 100);
        assertTrue(Host.pump(() -> list.getAdapter().getItemCount() == 3 + 1, 10000));
        Host.idle(500);
        // Once page 1 has replaced the list and things settle, only page 1 and the header remain.
        assertEquals(3 + 1, list.getAdapter().getItemCount());

        // The list is scrolled to the top and idled so the header with the chips is laid out
        // before the tap.
        list.scrollToPosition(0);
        Host.idle(300);
        Host.tap(all.findViewById(R.id.zflayout), "正品(2)");
        assertTrue(Host.pump(() -> list.getAdapter().getItemCount() == 2 + 1, 10000));
        // The filtered adapter is kept so the reload can be seen replacing it.
        RecyclerView.Adapter<?> filtered = list.getAdapter();
        reviews.pause().resume();
        // The reload after resume installs a new adapter that still holds only the 2 正品 reviews.
        assertTrue(Host.pump(() -> list.getAdapter() != filtered, 10000));
        assertEquals("still only 正品", 2 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void likeTogglesTheUsersLikeAndTheCount() {
        // Likes are recorded under the logged-in user, so review 303's thumbs should gain and lose
        // "1".
        Host.login("1", "test");
        Activity all = allReviews();
        RecyclerView list = all.findViewById(R.id.can_content_view);
        // Child 0 is the header with the chips, so child 1 is the first review, which State holds
        // as review 303.
        View row = list.getChildAt(1);                                   // the newest review, no likes yet
        State.Review review = StubServer.state().review("303");
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_zanNum)).getText().toString());
        row.findViewById(R.id.ll_zanNum).performClick();
        assertTrue(Host.pump(() -> "点赞成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Host.idle(200);
        // The row is fetched again after idling because the list may have rebound or replaced the
        // row view after the like.
        row = list.getChildAt(1);
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_zanNum)).getText().toString());
        // A liked review shows the praise icon, and an unliked one shows praise_h.
        assertEquals(R.mipmap.praise, shadowOf(row.findViewById(R.id.iv_zanNum).getBackground()).getCreatedFromResId());
        assertTrue(review.thumbs.contains("1"));
        row.findViewById(R.id.ll_zanNum).performClick();
        assertTrue(Host.pump(() -> "取消点赞成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Host.idle(200);
        row = list.getChildAt(1);
        assertEquals("0", ((TextView) row.findViewById(R.id.tv_zanNum)).getText().toString());
        assertEquals(R.mipmap.praise_h, shadowOf(row.findViewById(R.id.iv_zanNum).getBackground()).getCreatedFromResId());
        assertFalse(review.thumbs.contains("1"));
    }

    @Test
    public void realPhotosTabOpensTheViewerThatPagesSavesTheLongPressedPhotoAndClosesOnATap() throws Exception {
        NewGoodsDetailsActivity d = open("SP880101");
        tap(d, "宝贝实拍");
        AdapterView<?> grid = pageView(d, GoodsImgsFragment.class).findViewById(R.id.gv_gaterial);
        // The real-photos grid is polled until its adapter is set and both photos are laid out.
        assertTrue(Host.pump(() -> grid.getAdapter() != null && grid.getChildCount() == 2, 10000));
        // Tapping the second photo (position 1) must open the viewer already on that photo.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity viewer = Host.follow(d);
        assertEquals(PhotoviewActivity.class, viewer.getClass());
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals("opens at the tapped photo", 1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);                                 // swipe back to the first photo
        Host.idle(300);
        // shown() picks the page whose left edge equals the pager's scroll offset, the one on
        // screen after the swipe.
        View photo = shown(pager);
        photo.performLongClick();
        // The long press asks for storage permission first, and the photo is saved only once it is
        // granted.
        Host.answerPermission(Host.follow(viewer), true);
        assertTrue(Host.pump(() -> "保存图片成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Exactly one file must land in DCIM/Camera, byte for byte the server's first image of the
        // goods.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "files/images/goods/880101_n1.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        // A down and up at the same point with no long hold is a tap, which must finish the
        // viewer.
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));   // a tap on the photo
        photo.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Host.idle(200);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void recommendationTabListsOtherGoodsAndATapReplacesThePage() {
        NewGoodsDetailsActivity d = open("SP880101");
        tap(d, "商品推荐");
        RecyclerView list = pageView(d, GoodsRecommendationFragment.class).findViewById(R.id.can_content_view);
        // A goods of the same category is expected first, and only the first 8 characters of the
        // row name are compared.
        String sameCategory = StubServer.state().goods("SP880102").goods_name;   // same category comes first
        assertTrue(Host.pump(() -> list.getChildCount() > 0 && ((TextView) list.getChildAt(0).findViewById(R.id.tv_goodsname))
                .getText().toString().startsWith(sameCategory.substring(0, 8)), 10000));
        // The tab holds 6 recommended goods.
        assertEquals(6, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Tapping a row starts a new goods page for SP880102 and finishes the current one, so the
        // new page takes its place.
        assertEquals("SP880102", shadowOf(d).getNextStartedActivity().getStringExtra("goodsSn"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void recommendationCartButtonAddsTheGoodsUnderAFullBadge() {
        Host.login("1", "test");
        State.User u = StubServer.state().user("1");
        // Setting SP880107 to 120 units pushes the cart count past 99, so the badge shows 99+.
        StubServer.state().cartLine(u, "SP880107").num = 120;
        NewGoodsDetailsActivity d = open("SP880101");
        assertEquals("99+", text(d, R.id.tv_carNum));
        tap(d, "商品推荐");
        RecyclerView list = pageView(d, GoodsRecommendationFragment.class).findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> list.getChildCount() > 0, 10000));
        // The server's cart count is read before the tap, so the check does not depend on the
        // seeded total.
        int before = StubServer.state().cartCount(u);
        list.getChildAt(0).findViewById(R.id.iv_shoppingcar).performClick();
        assertTrue(Host.pump(() -> StubServer.state().cartCount(u) == before + 1, 10000));
        // The toast is read after a short idle, once the add has been answered.
        Host.idle(300);
        assertEquals("加入购物车成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePageBeforeItsTabsAnswerDoesNotCrash() {
        NewGoodsDetailsActivity d = open("SP880101");
        ((ViewPager) d.findViewById(R.id.mViewPager)).setCurrentItem(3, false);   // 评价, 宝贝实拍 and 商品推荐 ask the server
        page.pause().stop().destroy();                                              // back before the answers come
        // The answers arrive after the page is destroyed; the test passes if handling them throws
        // nothing and the page stays destroyed.
        Host.idle(1500);
        assertTrue(d.isDestroyed());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")   // a common phone screen
    public void allRecommendationsLoadTheNextPageOnScrollAndOpenTheGoods() {
        NewGoodsDetailsActivity d = open("SP880101");
        tap(d, "商品推荐");
        View tab = pageView(d, GoodsRecommendationFragment.class);
        assertTrue(Host.pump(() -> tab.findViewById(R.id.tv_all).isShown(), 10000));
        tab.findViewById(R.id.tv_all).performClick();
        Activity all = Host.follow(d);
        assertEquals(GoodsRecommendationActivity.class, all.getClass());
        RecyclerView list = all.findViewById(R.id.can_content_view);
        // The list starts with 6 goods, and page 2 adds 3 more, giving 9.
        assertTrue(Host.pump(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6, 10000));
        list.scrollBy(0, 300);
        assertTrue("page 2 loaded", Host.pump(() -> list.getAdapter().getItemCount() == 9, 10000));
        list.getChildAt(0).performClick();
        // Tapping a row finishes the goods page behind the list and starts a new goods page from
        // the list.
        assertTrue(d.isFinishing());
        assertEquals(NewGoodsDetailsActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    /** Coming back reloads page 1; scrolling meanwhile asks for no page, and page 1 replaces the list. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void allRecommendationsComingBackShowPageOneAlone() {
        NewGoodsDetailsActivity d = open("SP880101");
        tap(d, "商品推荐");
        View tab = pageView(d, GoodsRecommendationFragment.class);
        assertTrue(Host.pump(() -> tab.findViewById(R.id.tv_all).isShown(), 10000));
        tab.findViewById(R.id.tv_all).performClick();
        // Host.start gives a controller rather than an activity, so this test can drive the list's
        // lifecycle.
        ActivityController<Activity> all = Host.start(Host.next(d));
        RecyclerView list = all.get().findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6, 10000));
        // The first adapter is kept so the reload can be seen replacing it.
        RecyclerView.Adapter<?> first = list.getAdapter();
        all.pause().resume();
        list.scrollBy(0, 100);
        list.scrollBy(0, 100);
        assertTrue(Host.pump(() -> list.getAdapter() != first, 10000));
        Host.idle(500);
        // Only the 6 rows of page 1 remain, so the scrolls during the reload requested no page 2.
        assertEquals(6, list.getAdapter().getItemCount());
        list.scrollBy(0, 300);
        // After the reload, paging still works: a scroll brings page 2 in.
        assertTrue("page 2 loaded", Host.pump(() -> list.getAdapter().getItemCount() == 9, 10000));
    }

    /** Page 2 comes in as new rows; scrolled away and back before its picture came, a row keeps its own goods' picture. */
    @Test
    public void allRecommendationsComeInAsNewRowsAndFastScrollingKeepsEachRowsPicture() {
        // A unique query is added to each goods' first gallery image, so every row must wait for
        // its picture to arrive.
        StubServer.state().goods.forEach(g -> g.gallery.set(0, g.gallery.get(0) + "?" + System.nanoTime()));   // not cached
        NewGoodsDetailsActivity d = open("SP880101");
        tap(d, "商品推荐");
        View tab = pageView(d, GoodsRecommendationFragment.class);
        assertTrue(Host.pump(() -> tab.findViewById(R.id.tv_all).isShown(), 10000));
        tab.findViewById(R.id.tv_all).performClick();
        RecyclerView list = Host.follow(d).findViewById(R.id.can_content_view);
        assertTrue(Host.pump(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000));
        // Host.announced records the notifications the adapter sends to the list from this point
        // on.
        List<String> told = Host.announced(list);
        list.scrollBy(0, 300);
        assertTrue("page 2 loaded", Host.pump(() -> list.getAdapter().getItemCount() == 9, 10000));
        // Page 2 must arrive as a single insert notification, not as a full refresh.
        assertEquals(Arrays.asList("inserted 6+3"), told);
        // After fast scrolling, each row must show the picture of its own goods rather than one
        // left over from a reused row.
        Host.assertRowsKeepTheirPictures(list, StubServer.state().goods);
    }

    // ---- helpers ----

    /** The launcher (wizard seen, no ads) up to the tabs, once the start data the pages read is stored. */
    private static Activity launch() {
        // Clearing the ads before launching means the launcher goes straight to the tabs.
        StubServer.state().ads.clear();
        return Host.launch().get();
    }

    /** The goods page as the goods lists open it, once the server's answer is shown. */
    private NewGoodsDetailsActivity open(String sn) {
        // goodsSn is the extra the goods lists use, so the page loads exactly as it does when
        // opened from a list.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), NewGoodsDetailsActivity.class).putExtra("goodsSn", sn);
        // setup() runs create, start and resume; the controller is kept in page for lifecycle
        // calls later.
        page = Robolectric.buildActivity(NewGoodsDetailsActivity.class, in).setup();
        return loaded(page.get(), sn);
    }

    private static NewGoodsDetailsActivity loaded(NewGoodsDetailsActivity d, String sn) {
        String name = StubServer.state().goods(sn).goods_name;
        // Waits up to 15 s until the name shown matches State and at least one tab exists, the
        // sign that the server's answer has been applied.
        assertTrue("page loaded", Host.pump(() -> name.equals(text(d, R.id.tv_goodsname)) && tabs(d).size() > 0, 15000));
        // A further 300 ms lets work posted after the answer (tab pages, banner) settle.
        Host.idle(300);
        return d;
    }

    /** Goods page SP880101, tab 评价, 查看全部: the review list with its first page. */
    private Activity allReviews() {
        NewGoodsDetailsActivity d = open("SP880101");
        tap(d, "评价");
        View tab = pageView(d, EvaluateFragment.class);
        assertTrue(Host.pump(() -> tab.findViewById(R.id.tv_all).isShown(), 10000));
        tab.findViewById(R.id.tv_all).performClick();
        // Host.next(d) takes the intent the 查看全部 tap started; keeping its controller in reviews
        // lets tests pause and resume the list.
        reviews = Host.start(Host.next(d));
        Activity all = reviews.get();
        assertEquals(GoodsEvaluateActivity.class, all.getClass());
        RecyclerView list = all.findViewById(R.id.can_content_view);
        // More than one child means the header and at least one review are laid out.
        assertTrue(Host.pump(() -> list.getAdapter() != null && list.getChildCount() > 1, 10000));
        return all;
    }

    private static void review(String sn, String time, String content) {
        // Each added review gets a fresh id from State, so it never collides with seeded ids.
        State.Review r = new State.Review();
        r.review_id = StubServer.state().newId();
        r.spec_sn = sn;
        // Reviews are credited to user 2 and carry no tags, so they raise only the 全部 count in the
        // chips.
        r.user_id = "2";
        r.user_name = "vipold";
        r.head_img = "images/head/3.png";
        r.star_level = "4";
        r.create_time = time;
        r.review_content = content;
        StubServer.state().reviews.add(r);
    }

    /** The live timer threads (java.util.Timer names them Timer-N). */
    private static Set<Thread> timers() {
        // Only threads still alive and named like java.util.Timer threads are kept, so threads
        // that have already ended do not count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).collect(Collectors.toSet());
    }

    private static List<String> tabs(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        // Tab titles are read in order and turned into strings, so tests can compare the whole
        // list.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    /** Taps a tab title. */
    private static void tap(Activity a, String tab) {
        ((View) Host.find(a.findViewById(R.id.tabs), tab).getParent()).performClick();
        // Idling 300 ms lets the pager switch tabs and the fragment build its view before pageView
        // looks for it.
        Host.idle(300);
    }

    private static View pageView(FragmentActivity a, Class<? extends Fragment> type) {
        // Only a fragment of the given type that already has a view counts; the loop returns the
        // first one found.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.getView() != null) return f.getView();
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static List<Boolean> selected(ViewGroup dots) {
        List<Boolean> out = new ArrayList<>();
        // A dot counts as selected when it is disabled.
        for (int i = 0; i < dots.getChildCount(); i++) out.add(!dots.getChildAt(i).isEnabled());
        return out;
    }

    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            // The page whose left edge equals the pager's scrollX is the one on screen.
            if (v.getLeft() == pager.getScrollX()) return v;
        }
        throw new AssertionError("no page shown");
    }

    private static String text(Activity a, int id) {
        // Assumes the id belongs to a TextView present in the activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
