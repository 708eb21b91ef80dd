/*
 * Feeds JPush broadcasts to the app under Robolectric and checks what the receiver declared for
 * them does. Opened notifications must start a web page or goods details in a new task. Custom
 * messages must be relayed through LocalBroadcastManager and shown as a toast only while a
 * listening screen is in front. setUp clears the static isForeground flags and replaces the
 * LocalBroadcastManager singleton, then registers a receiver that records each relayed Intent.
 * push resolves the broadcast through the package manager and calls onReceive directly.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MyCollectionActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderManagementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewSettlementActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.MeFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.NewShopcarFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;
import com.branenex.globaldadapro.globaldadapro.utils.MyReceiver;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (J9): utils.MyReceiver opens notifications and forwards custom messages to the screen in front. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every Intent relayed on the message-received action, in order; the tests count it to tell
     * relayed messages from dropped ones.
     */
    private final List<Intent> forwarded = new ArrayList<>();

    @Before
    public void setUp() {
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
        // a fresh process: no screen left open by an earlier test in this JVM is in the foreground
        NewHomeFragment.isForeground = NewShopcarFragment.isForeground = MeFragment.isForeground = false;
        CurrencyWebViewActivity.isForeground = NewOrderManagementActivity.isForeground = NewOrderDetailsActivity.isForeground = false;
        MyCollectionActivity.isForeground = NewSettlementActivity.isForeground = SearchResultActivity.isForeground = false;
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);   // nor its message receivers
        // Registered on the fresh instance, so it only sees messages sent during the current test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter("com.branenex.globaldadapro.globaldadapro.MESSAGE_RECEIVED_ACTION"));
    }

    /** Does what Android does with the push service's broadcast: finds the receiver the manifest declares for it and runs it. */
    private void push(String action, String message, String extra) throws Exception {
        // The action carries the push service's prefix and the category is the app's package;
        // message and extra go in the service's MESSAGE and EXTRA keys.
        Intent in = new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.MESSAGE", message).putExtra("cn.jpush.android.EXTRA", extra);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(in, 0);
        // The first resolved receiver must be MyReceiver, which is then created by reflection from
        // that name and run with the application as context.
        assertEquals(MyReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, in);
        // A short idle lets anything the receiver posted to the main looper, such as toasts or
        // local broadcasts, run before the test checks.
        Host.idle(100);
    }

    @Test
    public void anOpenedPageNotificationOpensTheWebPage() throws Exception {
        // Built from the app's HEADER constant and the first stub notice's url_site, so the web
        // view must load exactly this URL.
        String url = NetworkConnectionsUtils.HEADER + StubServer.state().notices.get(0).url_site;
        // In the JSON extra, type H5 picks the web page, and titlename, rgb and isGradient style
        // its title bar. White rgb with isGradient 0 must give a flat white bar, a grey title and
        // a hidden share icon.
        push("NOTIFICATION_OPENED", null, "{\"type\":\"H5\",\"url\":\"" + url + "\",\"titlename\":\"五一大促\",\"rgb\":\"255,255,255\",\"isGradient\":\"0\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CurrencyWebViewActivity.class.getName(), open.getComponent().getClassName());
        // The activity is started from a receiver rather than from an activity, so the Intent must
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity web = Robolectric.buildActivity(CurrencyWebViewActivity.class, open).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        TextView title = web.findViewById(R.id.tv_title);
        assertEquals("五一大促", title.getText().toString());
        assertEquals(Color.parseColor("#666666"), title.getCurrentTextColor());
        assertEquals(Color.WHITE, ((ColorDrawable) web.findViewById(R.id.rl_index).getBackground()).getColor());
        assertEquals(View.GONE, web.findViewById(R.id.iv_share).getVisibility());
    }

    @Test
    public void anOpenedGoodsNotificationOpensTheGoodsDetails() throws Exception {
        // type goods with sn selects the goods details screen for that product number.
        push("NOTIFICATION_OPENED", null, "{\"type\":\"goods\",\"sn\":\"SP880103\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(NewGoodsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity goods = Robolectric.buildActivity(NewGoodsDetailsActivity.class, open).setup().get();
        String name = StubServer.state().goods("SP880103").goods_name;
        // The goods name arrives from the server, so the test waits up to 15 s for it.
        assertTrue(Host.pump(() -> Host.texts(goods).contains(name), 15000));
    }

    @Test
    public void aCustomMessageReachesTheCartInTheForeground() throws Exception {
        Host.login("1", "test");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting for rl_home's listener ensures the bottom tabs are wired before rl_shopcar is
        // clicked.
        assertTrue(Host.pump(() -> main.findViewById(R.id.rl_home).hasOnClickListeners(), 20000));
        main.findViewById(R.id.rl_shopcar).performClick();
        Host.idle(300);
        push("MESSAGE_RECEIVED", "您关注的商品已到货", "{\"sn\":\"SP880104\"}");
        // Exactly one relay is expected, with message and extras copied unchanged into the
        // forwarded Intent.
        assertEquals(1, forwarded.size());
        assertEquals("您关注的商品已到货", forwarded.get(0).getStringExtra("message"));
        assertEquals("{\"sn\":\"SP880104\"}", forwarded.get(0).getStringExtra("extras"));
        assertEquals("您关注的商品已到货", ShadowToast.getTextOfLatestToast());   // shown by the cart's JpushRegisterUtils receiver
    }

    @Test
    public void aCustomMessageShowsOnTheHomeInTheForeground() throws Exception {
        // Host.launch puts the home screen in front, and the message must still be shown as a
        // toast there.
        Host.launch();
        push("MESSAGE_RECEIVED", "您关注的商品已到货", "{}");
        assertEquals("您关注的商品已到货", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noForwardingOnceTheAppIsInTheBackground() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The home fragment must first report itself in front. Pausing and stopping MainActivity
        // must then end that, so the message is neither relayed nor shown.
        assertTrue(Host.pump(() -> NewHomeFragment.isForeground, 20000));
        main.pause().stop();
        push("MESSAGE_RECEIVED", "您关注的商品已到货", "{}");
        assertEquals(0, forwarded.size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
