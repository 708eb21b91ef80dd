/*
 * Drives MainActivity's home tab under Robolectric against StubServer and checks each screen
 * against the server's own State, so the expected values follow the seed data. Each test resets
 * State and, when it needs a user, logs in through the shared "data" preferences. It then builds
 * the launcher with home(), which waits until the channel tabs from topNav are drawn. Taps are
 * followed with Host.follow or read back as the next started intent, and asynchronous results are
 * awaited with Host.pump under five- to fifteen-second limits. HomeApi.noticeFails is a static
 * switch, so it is cleared both before and after every test.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.HomeMessageActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionActivity;

import org.junit.After;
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
import java.util.Comparator;
import java.util.List;

import stubserver.HomeApi;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab (gaps/02): the shell, messages, customer service, the daily ad, channel tabs, the goods rows (search: SearchTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Holds the controller of the MainActivity that home() built last, so a test can pause, resume
     * or destroy it to act out coming back from another screen or a later start.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        // The server is started and its State reset before every test, so changes a test makes to
        // State (cleared notices, a sold-out goods, an edited ad) never reach the next one.
        Host.server();
        StubServer.reset();
        HomeApi.noticeFails = false;
    }

    @After
    public void tearDown() {
        // Cleared again afterwards because the flag is static and would otherwise make the notice
        // request fail in later tests running in the same JVM.
        HomeApi.noticeFails = false;
    }

    @Test
    public void headerShowsServerColourKeywordBadgeAndOneTabPerChannel() {
        // The colour is set before the first start, which only stores it in the "topColor"
        // preference; the header itself is checked on the second start.
        StubServer.state().topRGB = "10,20,30";
        Host.login("1", "test");
        home();
        // Waits up to ten seconds for MainActivity to write the server's colour string into the
        // "data" preferences; the message is the assertion text shown on timeout.
        assertTrue("MainActivity stores topColor", Host.pump(() -> "10,20,30".equals(prefs().getString("topColor", null)), 10000));
        controller.pause().stop().destroy();
        MainActivity main = home();                // the next start reads it
        assertEquals(StubServer.state().keywords, text(main, R.id.tv_searchtext));
        // The badge counts notices meant for everyone (null or empty user_id) plus those for user
        // 1, so another user's notice never raises it; text() answers null for a hidden badge,
        // which fails against any count.
        long notices = StubServer.state().notices.stream().filter(n -> n.user_id == null || n.user_id.isEmpty() || "1".equals(n.user_id)).count();
        assertEquals(String.valueOf(notices), text(main, R.id.tv_messagenum));
        // "10,20,30" must become Color.rgb(10, 20, 30) on the header background, which therefore
        // has to be a ColorDrawable.
        assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) main.findViewById(R.id.rl_index).getBackground()).getColor());
        List<String> tabs = new ArrayList<>();
        // The strip shows a fixed first tab and then one tab per topNav entry in server order, so
        // the expected list is built the same way.
        tabs.add("首页");
        for (State.Link l : StubServer.state().topNav) tabs.add(l.title);
        // The indicator's first child is taken as the strip holding one TextView per tab; another
        // layout there makes these casts fail.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.siv_home_indicator)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) shown.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertEquals(tabs, shown);
    }

    @Test
    public void messagesListTheUsersNoticesAndOpenOne() {
        Host.login("1", "test");
        MainActivity main = home();
        main.findViewById(R.id.fl_message).performClick();
        Activity messages = Host.follow(main);
        State.Notice first = StubServer.state().notices.get(0);
        // The list loads asynchronously, so the test waits until the first notice's title is among
        // the shown texts before tapping its row.
        assertTrue(Host.pump(() -> Host.texts(messages).contains(first.notice_title), 10000));
        ((ListView) messages.findViewById(R.id.lv_message)).getChildAt(0).performClick();
        Activity page = Host.follow(messages);
        assertEquals(CurrencyWebViewActivity.class, page.getClass());
        // The page URL is the server base plus the notice's url_site with the logged-in user's id
        // appended, here "&user_id=1".
        assertEquals(StubServer.base() + first.url_site + "&user_id=1", page.getIntent().getStringExtra("url"));
        assertTrue(Host.texts(page).contains(first.notice_title));
    }

    @Test
    public void messagesAskForLoginFirstThenShowTheEmptyViewWhenThereAreNoNotices() {
        // With no notices and no login, the first tap must lead to LoginActivity rather than to
        // the message list.
        StubServer.state().notices.clear();
        MainActivity main = home();
        main.findViewById(R.id.fl_message).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Host.login("1", "test");                   // back from the login screen
        // Pause and resume let MainActivity see the login just written to preferences, as coming
        // back from the login screen would.
        controller.pause().resume();
        main.findViewById(R.id.fl_message).performClick();
        Activity messages = Host.follow(main);
        assertEquals(HomeMessageActivity.class, messages.getClass());
        // The empty view is awaited, and the list must be hidden at the same time.
        assertTrue(Host.pump(() -> messages.findViewById(R.id.ll_noList).isShown(), 10000));
        assertFalse(messages.findViewById(R.id.lv_message).isShown());
    }

    @Test
    public void aFailingNoticeRequestShowsTheNetworkToastAndClosesTheLoadingDialog() {
        // Set before the message screen opens so its very first notice request fails.
        HomeApi.noticeFails = true;
        Host.login("1", "test");
        MainActivity main = home();
        main.findViewById(R.id.fl_message).performClick();
        Activity messages = Host.follow(main);
        assertTrue(Host.pump(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The latest dialog, the loading one, must be closed even on failure, and the empty view
        // must stay hidden because a failure is not an empty result.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(messages.findViewById(R.id.ll_noList).isShown());
    }

    @Test
    public void serviceButtonAsksForThePhonePermissionThenDialsTheServerNumber() {
        // No login here: the service button is expected to work for logged-out users.
        MainActivity main = home();
        main.findViewById(R.id.iv_service).performClick();
        Activity ask = Host.follow(main);
        assertEquals(PermissionActivity.class, ask.getClass());
        // Refusing answers with the toast and no dial intent; dialed() drains the pending intents,
        // so the second round starts from an empty queue.
        Host.answerPermission(ask, false);
        assertEquals("有必要权限未授权！", ShadowToast.getTextOfLatestToast());
        assertNull(dialed(main));

        main.findViewById(R.id.iv_service).performClick();
        // The second tap opens the permission screen again; allowing it must yield ACTION_DIAL
        // with "tel:" plus the server's serviceTelephone.
        Host.answerPermission(Host.follow(main), true);
        assertEquals("tel:" + StubServer.state().serviceTelephone, dialed(main));
    }

    @Test
    public void dailyAdOpensTheTappedAdsOwnPageAndComesOnceADay() {
        State.Link ad = StubServer.state().ads.get(0);
        // The first ad is edited before the start so its gradient flag and colour come back in the
        // ad data and are passed on as the "rgb" extra.
        ad.isGradient = "1";
        ad.rgb = "1,2,3";
        Host.login("1", "test");
        MainActivity main = home();
        Dialog dialog = adDialog();
        ViewPager pager = dialog.findViewById(R.id.viewpager);
        // Waits up to five seconds for the carousel pages; the result is not asserted because the
        // size check below fails anyway if none come.
        Host.pump(() -> pager.getChildCount() > 0, 5000);
        int width = main.getResources().getDisplayMetrics().widthPixels;   // each ad: screen width x 2/3
        // Width and height are compared as one string; on a 480-pixel screen the expected text is
        // "480x320", since width * 2 is computed before the integer division by 3.
        assertEquals(width + "x" + width * 2 / 3, pager.getWidth() + "x" + pager.getHeight());
        pager.getChildAt(0).performClick();
        // The tap must start CurrencyWebViewActivity with the ad's URL plus "&user_id=1", its
        // title and its colour string.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CurrencyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(StubServer.base() + ad.url + "&user_id=1", page.getStringExtra("url"));
        assertEquals(ad.title, page.getStringExtra("title"));
        assertEquals("1,2,3", page.getStringExtra("rgb"));
        dialog.findViewById(R.id.iv_del).performClick();
        assertFalse(dialog.isShowing());

        // Destroying and building MainActivity again within one test gives the second start on the
        // same day.
        controller.pause().stop().destroy();
        home();                                    // the second start on the same day
        // adDialog() answering null shows the ad closed above is not offered again on this start.
        assertNull(adDialog());
    }

    @Test
    public void channelTabShowsTheChannelsPage() {
        Host.login("1", "test");
        MainActivity main = home();
        // The third topNav entry; its pager index is one higher, 3, because the fixed first tab
        // takes index 0.
        State.Link channel = StubServer.state().topNav.get(2);
        Host.find(main.getWindow().getDecorView(), channel.title).performClick();
        ViewPager pager = main.findViewById(R.id.vp_home);
        assertEquals(3, pager.getCurrentItem());
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the channel page's fragment, and its WebView root view, without a reference to the
        // adapter.
        WebView web = (WebView) ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_home + ":3").getView();
        // The channel page must load the server base plus the channel URL with the user id
        // appended.
        assertEquals(StubServer.base() + channel.url + "&user_id=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cartButtonOnAGoodsRowSendsLoggedOutUsersToLoginThenAddsOneOrShowsTheServersRefusal() {
        MainActivity main = home();
        // Logged out, the cart button on the first row only asks for login and adds nothing.
        rows(main).getChildAt(0).findViewById(R.id.iv_shoppingcar).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Host.login("1", "test");                   // back from the login screen
        controller.pause().resume();
        State.User user = StubServer.state().user("1");
        // Before the add, user 1 has no cart line for the best seller's spec_sn; afterwards the
        // line holds exactly 1.
        assertNull(StubServer.state().cartLine(user, best().spec_sn));
        rows(main).getChildAt(0).findViewById(R.id.iv_shoppingcar).performClick();
        assertTrue(Host.pump(() -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, StubServer.state().cartLine(user, best().spec_sn).num);

        best().stock_num = 0;                      // sold out after the list was shown
        // The row still shows the goods as available, so only the server can refuse; the refusal
        // toast appears and the line stays at 1.
        rows(main).getChildAt(0).findViewById(R.id.iv_shoppingcar).performClick();
        assertTrue(Host.pump(() -> "该商品暂时缺货！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, StubServer.state().cartLine(user, best().spec_sn).num);
    }

    @Test
    public void goodsServiceTipsListTheServersTips() {
        // Opens the details of SP880101 directly through the "goodsSn" extra and waits up to
        // fifteen seconds for its name to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewGoodsDetailsActivity.class).putExtra("goodsSn", "SP880101");
        Activity details = Robolectric.buildActivity(NewGoodsDetailsActivity.class, intent).setup().get();
        assertTrue(Host.pump(() -> Host.texts(details).contains(StubServer.state().goods("SP880101").goods_name), 15000));
        details.findViewById(R.id.rl_goodsTips).performClick();
        // The tips popup is the application's latest popup window; idle(300) gives its content
        // time to fill before the texts are read.
        PopupWindow tips = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Host.idle(300);
        List<String> shown = Host.texts(tips.getContentView());
        // The shown texts must include the tax label and the server's taxDesc; the whole list is
        // the failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("跨境综合税", StubServer.state().taxDesc)));
    }

    // --- helpers ---

    /** The launcher as a user starts it (wizard already seen), until the channel tabs from top_nav are shown. */
    private MainActivity home() {
        // Each call replaces the stored controller, so a test calling home() twice must destroy
        // the first one before.
        controller = Host.launch();
        MainActivity main = (MainActivity) controller.get();
        // The last topNav title appearing is the sign that the channel tabs are drawn; an empty
        // topNav would throw here.
        String last = StubServer.state().topNav.get(StubServer.state().topNav.size() - 1).title;
        assertTrue("channel tabs shown", Host.pump(() -> Host.find(main.getWindow().getDecorView(), last) != null, 15000));
        return main;
    }

    /** The best-selling goods on sale: the first guess-like row. */
    private static State.Goods best() {
        // Stream.max keeps the earlier goods when sales are equal; get() throws
        // NoSuchElementException when no goods are on sale.
        return StubServer.state().goods.stream().filter(g -> g.on_sale).max(Comparator.comparingInt(g -> g.sales)).get();
    }

    private RecyclerView rows(MainActivity main) {
        // Waits up to fifteen seconds for at least one goods row, since the list fills only after
        // the goods request answers.
        RecyclerView rows = main.findViewById(R.id.can_content_view);
        assertTrue("goods rows shown", Host.pump(() -> rows.getChildCount() > 0, 15000));
        return rows;
    }

    /** The shown ad carousel dialog, or null. */
    private static Dialog adDialog() {
        // Only a showing dialog holding a viewpager counts, so the loading dialog and closed ad
        // dialogs are skipped; the first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.viewpager) != null) return d;
        return null;
    }

    /** The number of the last dial request among the activities started since the last look, or null. */
    private static String dialed(Activity from) {
        String number = null;
        // Each read takes an intent off the queue, so non-dial starts such as the permission
        // screen are consumed too and a later call only sees newer starts.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (Intent.ACTION_DIAL.equals(i.getAction())) number = i.getDataString();
        return number;
    }

    private static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; "data" is the same file Host.login and Host.launch write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Answers null for a hidden view, so a hidden badge or keyword fails an equality check
        // against any text.
        return v.isShown() ? v.getText().toString() : null;
    }
}
