/*
 * Robolectric tests for the main screen's tabs, back-to-top, update check and download, and double
 * back. Each test resets the StubServer state in setUp, adjusts that state where needed (version
 * code, marks, cart), launches MainActivity and then drives clicks or key events while Host.pump
 * polls until the expected text or view state appears within a timeout. Tab checks read the
 * selected state of the rb_* views and the window's status bar colour. Update checks find the
 * update dialog among the dialogs Robolectric recorded as shown, then follow the download through
 * DownLoadService to the install intent.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MainActivity;
import com.branenex.globaldadapro.globaldadapro.utils.DownLoadService;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main shell: tabs (J1), back to top (J2), update check and download (J3), double back (J4). */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Granting both of these in advance lets the update button start the download straight away;
     * leaving them ungranted makes it ask first, which the denied-permissions test depends on.
     */
    private static final String[] UPDATE_PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The server must exist before reset restores its default state, and ads are cleared after
        // the reset because reset would otherwise bring them back.
        Host.server();
        StubServer.reset();
        StubServer.state().ads.clear();
    }

    /**
     * Host.texts(...).toString() renders the list as "[a, b, ...]", so the contains check needs
     * the four tab labels adjacent and in this order, showing the tab bar is laid out before any
     * click.
     */
    private MainActivity launch() {
        MainActivity main = (MainActivity) Host.launch().get();
        assertTrue(Host.pump(() -> Host.texts(main).toString().contains("首页, 分类, 购物车, 我的"), 20000));
        return main;
    }

    /**
     * Reads selection from the view itself, so it reflects what the activity set rather than what
     * was clicked.
     */
    private static boolean selected(Activity a, int id) {
        return a.findViewById(id).isSelected();
    }

    /**
     * Returns the dialog that is still showing and holds an iv_btn view, or null when there is
     * none, so callers can poll it with Host.pump.
     */
    private static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.iv_btn) != null) return d;
        return null;
    }

    @Test
    public void tabsSwitchWithTheirColours() {
        // Login is needed first: without it the cart and me tabs start LoginActivity instead of
        // showing their content.
        Host.login("1", "test");
        MainActivity main = launch();
        int top = Color.rgb(255, 67, 97);   // seed topRGB
        // The first top-level category (parent_id "0") in the served state; its name appearing on
        // screen shows the category tab has loaded.
        String category = StubServer.state().categories.stream().filter(c -> "0".equals(c.parent_id)).findFirst().get().cat_name;

        main.findViewById(R.id.rl_classify).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).contains(category), 15000));
        assertTrue(selected(main, R.id.rb_classify) && !selected(main, R.id.rb_home));
        assertEquals(Color.parseColor("#1c1c1c"), ((TextView) main.findViewById(R.id.rl_classify).findViewById(R.id.tv_classify)).getCurrentTextColor());
        // The category tab makes the status bar white; the cart tab below must set it back to the
        // served top colour.
        assertEquals(Color.WHITE, main.getWindow().getStatusBarColor());

        main.findViewById(R.id.tv_shopcar).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).stream().anyMatch(t -> t.startsWith("结算")), 15000));
        // The category name must disappear, so switching tabs hides the previous tab's content
        // instead of leaving it visible.
        assertFalse(Host.texts(main).contains(category));
        assertTrue(selected(main, R.id.rb_shopcar) && !selected(main, R.id.rb_classify));
        assertEquals(top, main.getWindow().getStatusBarColor());

        main.findViewById(R.id.rb_me).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).contains("小张"), 15000));
        assertTrue(selected(main, R.id.rb_me) && !selected(main, R.id.rb_shopcar));

        main.findViewById(R.id.rl_home).performClick();
        // Home is not awaited by any text, so a short idle lets the click's handlers run before
        // the selection and colour checks.
        Host.idle(300);
        assertTrue(selected(main, R.id.rb_home) && !selected(main, R.id.rb_me));
        assertFalse(Host.texts(main).contains("小张"));
        assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.tv_me)).getCurrentTextColor());
    }

    @Test
    public void aStartAnswerWithoutOneOfItsMarksStillSetsUpTheTabs() {
        // With one mark missing from the start answer, the activity must still build its tabs; it
        // is built directly rather than through launch(), which would wait for tab labels.
        StubServer.state().marks.remove("advance_mark");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.fl_container);
        assertTrue(Host.pump(() -> tabs.getChildCount() > 0, 15000));
        assertTrue(selected(main, R.id.rb_home));
        // rgb(28, 28, 28) is the same value as the #1c1c1c checked for the selected category
        // label.
        assertEquals(Color.rgb(28, 28, 28), main.getWindow().getStatusBarColor());   // no topRGB read: the default
        main.findViewById(R.id.rl_classify).performClick();
        assertTrue(selected(main, R.id.rb_classify) && !selected(main, R.id.rb_home));
    }

    @Test
    public void cartAndMeAskForLoginWhenLoggedOut() {
        // setUp logs nobody in, so both clicks below must redirect to login and leave home
        // selected.
        MainActivity main = launch();
        main.findViewById(R.id.rl_shopcar).performClick();
        // getNextStartedActivity consumes the intent it returns, so the second check sees only the
        // intent started by the second click.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tv_me).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(selected(main, R.id.rb_home) && !selected(main, R.id.rb_shopcar) && !selected(main, R.id.rb_me));
    }

    @Test
    public void reTappingTheCartTabReloadsTheCartFromTheServer() {
        Host.login("1", "test");
        MainActivity main = launch();
        String swisse = StubServer.state().goods("SP880107").goods_name;
        main.findViewById(R.id.rl_shopcar).performClick();
        assertTrue(Host.pump(() -> Host.texts(main).contains(swisse), 15000));
        // The line is removed on the server only; nothing in the app is told about it.
        StubServer.state().user("1").cart.removeIf(l -> "SP880107".equals(l.sn));   // e.g. removed on another device
        // Tapping the already selected cart tab must fetch the cart again, or the removed goods
        // would stay on screen.
        main.findViewById(R.id.rl_shopcar).performClick();
        assertTrue(Host.pump(() -> !Host.texts(main).contains(swisse), 15000));
        // The badge is a static TextView on MainActivity and must show the count left after the
        // removal.
        assertEquals("2", MainActivity.tv_shopcarnum.getText().toString());
    }

    @Test
    public void reTappingTheHomeTabGoesBackToTheTopOfItsList() {
        MainActivity main = launch();
        // The list view exists only once the home content is inflated, hence the null check before
        // counting its rows.
        assertTrue(Host.pump(() -> main.findViewById(R.id.can_content_view) != null
                && ((RecyclerView) main.findViewById(R.id.can_content_view)).getChildCount() > 0, 15000));   // the goods shown
        RecyclerView rows = main.findViewById(R.id.can_content_view);
        rows.scrollBy(0, 300);                     // the user has scrolled down the goods
        assertTrue(rows.computeVerticalScrollOffset() > 0);
        // Tapping home while home is already shown must scroll the list back to offset 0.
        main.findViewById(R.id.rl_home).performClick();
        Host.idle(100);
        assertEquals(0, rows.computeVerticalScrollOffset());
    }

    @Test
    public void aNewerVersionListsItsChangesAndDownloadsTheApk() throws Exception {
        // A served versionCode of 2 is above the app's own 1, so the start-up check must show the
        // update dialog.
        StubServer.state().versionCode = 2;
        shadowOf(app).grantPermissions(UPDATE_PERMS);
        MainActivity main = launch();
        assertTrue(Host.pump(() -> updateDialog() != null, 10000));
        Dialog dialog = updateDialog();
        ListView list = (ListView) dialog.findViewById(R.id.mylistview);
        // A ListView only has children for rows it has laid out, so the idle gives it time, and
        // every versionContent line must fit on screen for the comparison to hold.
        Host.idle(200);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) lines.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(StubServer.state().versionContent, lines);

        dialog.findViewById(R.id.iv_btn).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NetworkConnectionsUtils.HEADER + "app/android/app.apk", start.getStringExtra("downloadurl"));

        // Robolectric does not run started services, so the test builds DownLoadService from the
        // captured intent and runs startCommand itself.
        Robolectric.buildService(DownLoadService.class, start).create().startCommand(0, 1);
        assertTrue(Host.pump(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成："), 10000));
        // The completion toast carries the saved file's path after its fixed prefix, which is cut
        // off by the prefix's length.
        File apk = new File(ShadowToast.getTextOfLatestToast().substring("下载完成：".length()));
        assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir(), "files/app/android/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();   // then the package installer, given that file
        assertEquals(Intent.ACTION_VIEW + " application/vnd.android.package-archive", install.getAction() + " " + install.getType());
        // The install URI is queried through the content resolver; column 0 must give the file
        // name and column 1 its size, tying the URI to the downloaded file.
        try (Cursor shown = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(shown.moveToFirst());
            assertEquals(apk.getName() + " " + apk.length(), shown.getString(0) + " " + shown.getLong(1));
        }
    }

    @Test
    public void deniedPermissionsKeepTheUpdateDialogAndCloseDismissesIt() {
        // No permissions are granted here, so the button click asks for them, and the request is
        // refused on the activity Host.follow returns.
        StubServer.state().versionCode = 2;
        MainActivity main = launch();
        assertTrue(Host.pump(() -> updateDialog() != null, 10000));
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.iv_btn).performClick();
        Host.answerPermission(Host.follow(main), false);
        assertEquals("有必要权限未授权，无法进行更新！", ShadowToast.getTextOfLatestToast());
        // After the refusal the dialog stays up and no service is started; iv_del is the separate
        // control that closes it.
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        dialog.findViewById(R.id.iv_del).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noUpdateDialogWhenTheVersionsAreEqual() {
        // Guards the precondition: the served version must equal the app's own or the missing
        // dialog would prove nothing.
        assertEquals(1, StubServer.state().versionCode);   // the manifest's versionCode
        MainActivity main = launch();
        // The activity's own list, read by reflection; once it is as long as versionContent the
        // version answer has been handled, so an absent dialog afterwards is not mere slowness.
        List<String> fetched = ReflectionHelpers.getField(main, "updatetext");
        assertTrue(Host.pump(() -> fetched.size() == StubServer.state().versionContent.size(), 10000));
        Host.idle(300);
        assertNull(updateDialog());
    }

    @Test
    public void theFirstBackShowsTheExitHintForTwoSeconds() {
        MainActivity main = launch();
        // A full press, down then up, is sent as a real key would deliver it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The first press sets the static isExit flag, which is what makes a second press within
        // the hint window exit.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(MainActivity.class, "isExit"));
        // a second press now would exit (System.exit): wait for the hint to lapse instead
        assertTrue(Host.pump(() -> !ReflectionHelpers.<Boolean>getStaticField(MainActivity.class, "isExit"), 4000));
    }
}
