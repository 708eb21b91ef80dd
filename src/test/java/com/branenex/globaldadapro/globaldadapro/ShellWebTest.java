/*
 * Robolectric tests of CurrencyWebViewActivity: the header it builds from intent extras, its share
 * popup, and the methods of the object it registers as AndroidWebView. Robolectric's WebView runs
 * no script, so js() fetches the last loaded page from the StubServer, pulls the arguments of a
 * named AndroidWebView call out of its source and invokes the matching @JavascriptInterface method
 * by reflection. Tests then inspect started intents, toasts, the served state, the clipboard or
 * the popup. Each test starts from a reset server state with ads cleared and user 1 logged in.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScreenUtil;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screen (J6), its share popup (J7) and the page-to-app bridge AndroidWebView (J8). */
@RunWith(RobolectricTestRunner.class)
public class ShellWebTest {
    /**
     * Used to read started activities, broadcasts, the latest popup and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        // Logging in after the reset makes every test run as user 1, whose id openNewUserPage also
        // puts in the page URL.
        Host.login("1", "test");
    }

    private static State.HotWord newUserHotWord() {
        // get() throws if the reset state holds no hot word with these keywords, failing the test
        // early.
        return StubServer.state().hotWords.stream().filter(h -> "新人专享".equals(h.keywords)).findFirst().get();
    }

    /** Opens the web page as NewHomeSearchActivity does for an H5 hot word. */
    private CurrencyWebViewActivity openNewUserPage() {
        // Page and share URLs are both HEADER plus the hot word's relative path; user_id=1 is
        // joined with &, so the hot word's url must already carry a query string.
        State.HotWord h = newUserHotWord();
        Intent in = new Intent(app, CurrencyWebViewActivity.class).putExtra("url", NetworkConnectionsUtils.HEADER + h.url + "&user_id=1")
                .putExtra("title", h.keywords).putExtra("shareUrl", NetworkConnectionsUtils.HEADER + h.share.share)
                .putExtra("shareTitle", h.share.shareTitle).putExtra("shareimageurl", h.share.shareIcon)
                .putExtra("sharedescribe", h.share.shareSubhead).putExtra("rgb", h.rgb);
        // setup() runs create, start and resume, so the page load and header are in place when it
        // returns.
        return Robolectric.buildActivity(CurrencyWebViewActivity.class, in).setup().get();
    }

    private static String fetch(String url) throws Exception {
        // Fetches the page synchronously on the test thread, outside the WebView, so js() can read
        // its source.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /**
     * Does what the loaded page does when its AndroidWebView.name(...) call runs (Robolectric's WebView runs no
     * JavaScript): reads the call's arguments from the page the stand-in serves ('strings', numbers, location.origin
     * joined by +) and calls the registered bridge object's method with them.
     */
    private static void js(Activity web, String name) throws Exception {
        WebView view = web.findViewById(R.id.webView);
        // The URL the WebView last loaded is both the page to fetch and the base that
        // location.origin resolves against.
        String url = shadowOf(view).getLastLoadedUrl();
        // Finds the first call to the named method; group 1 runs to the first ')', so arguments
        // are expected to contain none.
        Matcher m = Pattern.compile("AndroidWebView\\." + name + "\\(([^)]*)\\)").matcher(fetch(url));
        assertTrue("the page calls " + name, m.find());
        List<Object> args = new ArrayList<>();
        // An empty argument list gives no arguments rather than one empty string; otherwise a
        // comma splits only when an even number of single quotes follows it, i.e. outside quoted
        // strings, so 'a,b',3 yields 'a,b' and 3.
        for (String arg : m.group(1).trim().isEmpty() ? new String[0] : m.group(1).split(",(?=(?:[^']*'[^']*')*[^']*$)")) {
            // Bare integers, negatives included, become Integer arguments, e.g. -5 becomes Integer
            // -5; everything else is built as a String.
            if (arg.trim().matches("-?\\d+")) {
                args.add(Integer.valueOf(arg.trim()));
                continue;
            }
            StringBuilder s = new StringBuilder();
            // Each + separated part is either location.origin, replaced by the page URL's scheme
            // and host up to the first following slash, or a quoted literal whose first and last
            // characters are dropped; 'ab' + 'cd' becomes abcd.
            for (String part : arg.split("\\+")) {
                part = part.trim();
                s.append("location.origin".equals(part) ? url.replaceFirst("^(\\w+://[^/]+).*$", "$1") : part.substring(1, part.length() - 1));
            }
            args.add(s.toString());
        }
        // The object the activity registered under the name AndroidWebView.
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidWebView");
        // The first public method with this name and @JavascriptInterface is used regardless of
        // its parameter types, so the count and types parsed from the page must fit it or invoke
        // throws.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                // Lets reflection call the method even when the bridge's class itself is not
                // public.
                method.setAccessible(true);
                method.invoke(bridge, args.toArray());
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private PopupWindow popup() {
        // The share popup is found as the latest popup created in the application, so each lookup
        // must follow the click that opened it.
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void aHotWordOpensItsPageUnderAHeaderInThePagesColour() throws Exception {
        // Follows the path a user takes: home, its search box, then the hot word on the search
        // screen.
        Activity main = Host.launch().get();
        main.findViewById(R.id.rl_search).performClick();
        Activity search = Host.follow(main);
        // The hot words load asynchronously, so the tap waits until the text is in the view tree.
        assertTrue(Host.pump(() -> Host.find(search.getWindow().getDecorView(), "新人专享") != null, 10000));
        Host.tap(search.getWindow().getDecorView(), "新人专享");

        Activity web = Host.follow(search);
        assertEquals(CurrencyWebViewActivity.class, web.getClass());
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(NetworkConnectionsUtils.HEADER + newUserHotWord().url + "&user_id=1", url);
        TextView title = web.findViewById(R.id.tv_title);
        assertEquals("新人专享", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The header colour, white title and white back icon follow from the rgb extra of the hot
        // word, asserted here as rgb(255, 67, 97).
        assertEquals(Color.rgb(255, 67, 97), ((ColorDrawable) web.findViewById(R.id.rl_index).getBackground()).getColor());
        assertEquals(R.mipmap.back_write, shadowOf(((android.widget.ImageView) web.findViewById(R.id.iv_back)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_share).getVisibility());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theSharePopupSharesToFourTargetsAndCopiesTheLink() {
        CurrencyWebViewActivity web = openNewUserPage();
        // Each target is tried from a freshly opened popup, since clicking a target dismisses it.
        for (int target : new int[]{R.id.ll_friendCircle, R.id.ll_weixin, R.id.ll_qq, R.id.ll_qqZone}) {
            web.findViewById(R.id.iv_share).performClick();
            PopupWindow pop = popup();
            assertTrue(pop.isShowing());
            // While the popup shows the window is dimmed to alpha 0.8; after the copy below it
            // must be back to 1.
            assertEquals(0.8f, web.getWindow().getAttributes().alpha, 0.001f);
            pop.getContentView().findViewById(target).performClick();
            Host.idle(100);
            assertFalse(pop.isShowing());
            assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());   // the ShareSDK stand-in shares nothing
            // Resetting makes each pass check its own toast, not one left by the previous target.
            ShadowToast.reset();
        }
        web.findViewById(R.id.iv_share).performClick();
        popup().getContentView().findViewById(R.id.ll_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NetworkConnectionsUtils.HEADER + newUserHotWord().share.share, cm.getText().toString());
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, web.getWindow().getAttributes().alpha, 0.001f);
    }

    @Test
    public void aPageKeepsItsOwnShareUnderLaterPagesAndOnlyShopLinksGetTheUserId() throws Exception {
        CurrencyWebViewActivity web = openNewUserPage();
        // A later page with its own shareUrl is set up but not kept; the copy below must still
        // give the first page's link, so a later page must not replace what an earlier page
        // shares.
        Robolectric.buildActivity(CurrencyWebViewActivity.class, new Intent(app, CurrencyWebViewActivity.class)
                .putExtra("url", NetworkConnectionsUtils.HEADER + "h5/blackfriday.html?from=classify")
                .putExtra("shareUrl", NetworkConnectionsUtils.HEADER + "h5/blackfriday.html?from=share")).setup();   // a later page, own share
        web.findViewById(R.id.iv_share).performClick();
        popup().getContentView().findViewById(R.id.ll_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NetworkConnectionsUtils.HEADER + newUserHotWord().share.share, cm.getText().toString());

        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("AndroidWebView");
        // Called directly with explicit arguments, to control the URL the bridge receives.
        Method show = bridge.getClass().getMethod("showWebView", String.class, String.class, String.class, String.class);
        show.setAccessible(true);
        // A URL on another host keeps its query unchanged even though the shop host appears inside
        // a parameter; only a URL whose host is the shop's gets &user_id=1 appended.
        show.invoke(bridge, "https://partner.example/list?from=www.shop.example", "合作页", "0", "255,255,255");
        assertEquals("https://partner.example/list?from=www.shop.example", Host.next(web).getStringExtra("url"));
        show.invoke(bridge, "http://www.shop.example/h5/a.html?id=1", "商城页", "1", "255,255,255");
        assertEquals("http://www.shop.example/h5/a.html?id=1&user_id=1", Host.next(web).getStringExtra("url"));
    }

    @Test
    public void pageLinksOpenTheScreensTheyName() throws Exception {
        CurrencyWebViewActivity web = openNewUserPage();
        // The page's goods link must open NewGoodsDetailsActivity with the goods number taken from
        // the page's call.
        js(web, "showInfoFromJsStr");
        Intent goods = Host.next(web);
        assertEquals(NewGoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("SP880103", goods.getStringExtra("goodsSn"));

        // Host.follow builds the started page so its loaded URL and header can be read; the URL
        // gains user_id=1 like any shop page.
        js(web, "showWebView");
        Activity rules = Host.follow(web);
        assertEquals(NetworkConnectionsUtils.HEADER + "h5/notice.html?id=1&user_id=1",
                shadowOf((WebView) rules.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("活动规则", ((TextView) rules.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.iv_share).getVisibility());   // the parent page's share link goes along

        // goLogin starts LoginActivity even though the user is logged in; activityFinish then
        // closes the page.
        js(web, "goLogin");
        assertEquals(LoginActivity.class.getName(), Host.next(web).getComponent().getClassName());
        js(web, "activityFinish");
        assertTrue(web.isFinishing());

        // A second page from the top navigation links supplies the goClassification and goBrand
        // calls that the first page does not make.
        State.Link banner = StubServer.state().topNav.stream().filter(l -> l.url.startsWith("h5/baby.html")).findFirst().get();
        Intent in = new Intent(app, CurrencyWebViewActivity.class).putExtra("url", NetworkConnectionsUtils.HEADER + banner.url)
                .putExtra("title", banner.title).putExtra("rgb", banner.rgb);
        Activity baby = Robolectric.buildActivity(CurrencyWebViewActivity.class, in).setup().get();
        js(baby, "goClassification");
        Intent cat = Host.next(baby);
        assertEquals(SearchResultActivity.class.getName(), cat.getComponent().getClassName());
        // The three extras are joined with | so one assertion checks text, textId and type
        // together.
        assertEquals("婴儿奶粉|211,c|nosou", cat.getStringExtra("text") + "|" + cat.getStringExtra("textId") + "|" + cat.getStringExtra("type"));
        js(baby, "goBrand");
        Intent brand = Host.next(baby);
        assertEquals("花王|6,b|nosou", brand.getStringExtra("text") + "|" + brand.getStringExtra("textId") + "|" + brand.getStringExtra("type"));
    }

    @Test
    public void pageActionsFillTheCartSaveTheImageAndDial() throws Exception {
        // Storage, phone-state and call permissions are granted up front so the save and dial
        // actions run without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        Activity main = Host.launch().get();       // the home stores the service number
        // Waits until tel is stored in the data preferences, which the dial action reads.
        assertTrue(Host.pump(() -> main.getSharedPreferences("data", 0).contains("tel"), 10000));
        CurrencyWebViewActivity web = openNewUserPage();
        State state = StubServer.state();
        // The quantity before the call, so the check is relative to whatever reset served.
        int before = state.cartLine(state.user("1"), "SP880107").num;
        js(web, "addShoppingCar");
        assertTrue(Host.pump(() -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(before + 1, state.cartLine(state.user("1"), "SP880107").num);

        // Saving the image ends with a media-scanner broadcast whose data URI names the saved
        // file; its bytes must equal the served promo image.
        js(web, "downLoadImgFromJsUrl");
        assertTrue(Host.pump(() -> "保存图片成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the one from the save, since nothing runs after it.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "files/images/promo/new.png").toPath()),
                Files.readAllBytes(new File(scan.getData().getPath()).toPath()));

        js(web, "serviceTelephone");
        Intent dial = Host.next(web);
        // ACTION_DIAL only fills in the dialer, so no call is placed by this intent.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + state.serviceTelephone, dial.getDataString());
    }

    @Test
    public void pageOpensCustomerServiceTheSharePopupAndKeepsItsPagerSwipeable() throws Exception {
        CurrencyWebViewActivity web = openNewUserPage();
        // userMap stays null until the user_info answer arrives, and onlineService reads it, so
        // the call waits for it.
        assertTrue(Host.pump(() -> ReflectionHelpers.getField(web, "userMap") != null, 10000));   // user_info answered
        js(web, "onlineService");
        // The user info last handed to Unicorn is read from its static userInfo field by
        // reflection.
        YSFUserInfo info = ReflectionHelpers.getStaticField(Unicorn.class, "userInfo");
        assertEquals("1", info.userId);
        // data is passed as the failure message so a mismatch shows the whole string.
        assertTrue(info.data, info.data.contains("\"real_name\",\"value\":\"小张-1\"") && info.data.contains("13800138000"));
        assertTrue(info.data, info.data.contains("\"当前版本\", \"value\":\"Android 1.0\""));   // the manifest's versionName

        js(web, "shareForWeb");
        Host.idle(100);
        assertTrue(popup().isShowing());
        popup().dismiss();

        js(web, "getH5ViewPagerInfo");   // the page's banner: x 0, y 0, 360 x 180
        WebView view = web.findViewById(R.id.webView);
        float density = web.getResources().getDisplayMetrics().density;
        // Screen y of the web view's top edge; the banner spans 0 to 180 dp below it, so 90 dp
        // falls inside and 200 dp outside.
        int top = ScreenUtil.getStatusHeight(web) + 206;
        assertTrue(interceptionBlocked(view, top + 90 * density));
        assertFalse(interceptionBlocked(view, top + 200 * density));
    }

    @Test
    public void customerServiceOpensWithoutTheUsersDetailsWhenTheServerHasNone() throws Exception {
        // Overrides setUp's login, so the page URL still carries user_id=1 while the session
        // belongs to user 9.
        Host.login("9", "gone");   // user_info answers no user
        CurrencyWebViewActivity web = openNewUserPage();
        assertTrue(Host.pump(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Clearing the static field ensures the check below cannot pass on a value left by an
        // earlier call.
        ReflectionHelpers.setStaticField(Unicorn.class, "userInfo", null);
        js(web, "onlineService");
        YSFUserInfo info = ReflectionHelpers.getStaticField(Unicorn.class, "userInfo");
        assertEquals("9", info.userId);
        // Without server details the data holds only the entries the app adds itself, the last
        // being the version entry.
        assertTrue(info.data, info.data.startsWith("[{") && info.data.endsWith("Android 1.0\"}]"));
    }

    /** Touches the page at the given screen y and answers whether it asked its parents not to take the gesture. */
    private static boolean interceptionBlocked(WebView view, float rawY) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 10 is enough, because the flag is read straight after
        // dispatch.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, rawY, 0);
        view.dispatchTouchEvent(down);
        // mGroupFlags is ViewGroup's private flag word; requestDisallowInterceptTouchEvent(true)
        // sets the bit tested below, and each ACTION_DOWN clears it first, so one call does not
        // carry over into the next.
        int flags = ReflectionHelpers.getField(view, "mGroupFlags");
        return (flags & 0x80000) != 0;   // ViewGroup.FLAG_DISALLOW_INTERCEPT
    }
}
