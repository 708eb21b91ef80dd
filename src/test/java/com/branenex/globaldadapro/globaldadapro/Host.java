/*
 * Helpers the tests share: starting StubServer, writing a login into the "data" preferences,
 * building activities from the intents other activities asked for, and driving Robolectric's main
 * looper until a condition holds. Most helpers poll: pump idles the main looper, checks a
 * condition, sleeps 20 ms and repeats until a deadline, and idle and settle are built on it.
 * Screens are read through collect, which walks the shown views depth-first and gathers trimmed,
 * non-blank TextView texts; find and tap walk the same tree to locate a text. launch and follow
 * chain screens by taking the intent an activity asked for from its shadow and building that
 * activity with setup().
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.activity.LoadingHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for runs and tests: the stand-in server, starting activities, pumping the main looper. */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server once and points the app at it (system property server.url). */
    public static String server() {
        // Answers whatever StubServer.start() returns; HomeTest and OrdersTest ignore it.
        return StubServer.start();
    }

    /** Logs in as LoginActivity does after the server accepts the password: prefs "data" login_state, userId, userName. */
    public static void login(String userId, String userName) {
        // commit() writes synchronously, so an activity built right after already reads the login;
        // the three keys are the ones the app reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("login_state", "true")
                .putString("userId", userId).putString("userName", userName).commit();
    }

    /** Runs the main looper until the condition holds or the time is up; answers whether it holds. */
    public static boolean pump(BooleanSupplier until, long millis) {
        // Every round idles the main looper before checking, so the condition sees the results of
        // posted callbacks; the condition is checked at least once even with zero time, and once
        // more after the deadline has passed.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            // Sleeping lets background threads, such as the app's network requests, make progress
            // between idles, since idle only runs what has already been posted.
            sleep(20);
        }
    }

    /** Runs the main looper for a bounded time (screens with timers never become idle). */
    public static void idle(long millis) {
        // The condition never holds, so this always runs for the full time.
        pump(() -> false, millis);
    }

    /** Runs the main looper until the texts on the screen stop changing (at most the given time). */
    public static void settle(Activity activity, long millis) {
        // Texts are read after each 100 ms idle; the method returns once they have stayed the same
        // for more than 1.5 s, or when time is up, without saying which.
        long end = System.currentTimeMillis() + millis;
        List<String> last = null;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            idle(100);
            List<String> now = texts(activity);
            // The first round always counts as a change because last starts as null.
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1500) {
                return;
            }
        }
    }

    /**
     * A returning user's start: the launcher opens MainActivity, whose tabs work once the start data
     * (api/goods.php?act=mark_img) is stored and the first tab is shown. Answers MainActivity's controller.
     */
    public static ActivityController<? extends Activity> launch() {
        // Written before the launcher is built, because setup() runs its whole start at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("isNew", "true").commit();
        // The launcher is built and set up, then the activity it asked for, taken from its own or
        // the application's queue by next(), is built from that intent.
        ActivityController<? extends Activity> main = start(next(Robolectric.buildActivity(LoadingHomeActivity.class).setup().get()));
        SharedPreferences prefs = main.get().getSharedPreferences("data", 0);
        ViewGroup tabs = main.get().findViewById(R.id.fl_container);
        // Waits up to 20 seconds for both a non-empty "glhw" preference and a first child in
        // fl_container; either one missing ends the test with "start data not stored".
        if (!pump(() -> !prefs.getString("glhw", "").isEmpty() && tabs.getChildCount() > 0, 20000)) {
            throw new AssertionError("start data not stored");
        }
        return main;
    }

    /** Starts, as Android would, the activity that the given one asked for last. */
    public static Activity follow(Activity from) {
        return start(next(from)).get();
    }

    /** The intent of the activity that the given one (or the application) asked for last. */
    public static Intent next(Activity from) {
        // The activity's own queue is tried before the application's, for starts made through the
        // application context; each read takes the intent off its queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(from.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started by " + from);
        return intent;
    }

    /** Starts, as Android would, the activity the intent names; answers its controller. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            // The intent must name a component class, which is loaded by name and built with the
            // intent, so the new activity sees the same extras.
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers, as the system's dialog would, the permission question that PermissionsUtil asked through the given screen. */
    public static void answerPermission(Activity asking, boolean allow) {
        // Answers the most recent request made through this activity; a request must have been
        // made, or request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same result, so a mixed answer cannot be given.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the shadow application first makes later permission checks see the
        // permission, as after a real grant; a refusal grants nothing.
        if (allow) shadowOf(asking.getApplication()).grantPermissions(request.requestedPermissions);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The texts of the shown views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** The shown TextView under root whose text is exactly the given one; null when none. */
    public static TextView find(View root, String text) {
        // A hidden view hides its whole subtree, so hidden text is never matched.
        if (!root.isShown()) return null;
        // The shown text is trimmed before comparing, so a label " A " matches "A".
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child order, so the first match in layout order wins.
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps what shows the text as a finger would: the nearest clickable view around it, or its row of a list. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text + " in " + texts(root));
        // Walks from the matched TextView up through its parents until a parent is no longer a
        // View.
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A row of an AdapterView is clicked as an item, so the list's item listener gets the
            // row's position and id; this is tried before the view's own click listeners at each
            // level.
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // Reached when neither a list row nor a view with a click listener lies between the text
        // and the root.
        throw new AssertionError(text + " is not clickable");
    }

    /** The texts of the shown views under a root view (a dialog's or a popup's), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped and kept texts are trimmed, so padding and empty
            // placeholders never appear in the list.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Missing parent folders are created first; try-with-resources closes the stream even if
        // compress fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing; pump keeps looping until its
            // deadline.
            Thread.currentThread().interrupt();
        }
    }

    /** Records what the list's adapter announces from now on: "inserted start+count" or "changed start+count". */
    public static List<String> announced(RecyclerView list) {
        List<String> told = new ArrayList<>();
        // The list must already have an adapter; only inserted and changed ranges are recorded,
        // not removals or moves. For example, appending five rows after five gives "inserted 5+5".
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start + "+" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("changed " + start + "+" + count);
            }
        });
        return told;
    }

    /** Scrolls a goods list down and up faster than its pictures come; each goods row must show its own goods' first picture. */
    public static void assertRowsKeepTheirPictures(RecyclerView list, List<State.Goods> goods) {
        // Scrolling up by 5000 pixels first brings the list back to its top from wherever it is.
        list.scrollBy(0, -5000);
        idle(1500);
        // Twelve steps of 150 pixels down (1800 in all) and twelve back up, with no idling
        // between, so picture loads for recycled rows are still pending while rows are rebound.
        for (int i = 0; i < 24; i++) list.scrollBy(0, i < 12 ? 150 : -150);
        idle(1500);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_goodsnum) == null) continue;   // a header
            String code = ((TextView) row.findViewById(R.id.tv_goodsnum)).getText().toString();
            // Rows are matched to goods by the shown code, the goods' erpPrdNo in square brackets;
            // get() throws if a row shows goods missing from the list.
            State.Goods g = goods.stream().filter(x -> code.equals("[" + x.erpPrdNo + "]")).findFirst().get();
            // The expected colour is the top-left pixel of the goods' first gallery file in the
            // server's data directory, with any query string removed, e.g. "p/1.jpg?v=2" becomes
            // "p/1.jpg".
            int want = BitmapFactory.decodeFile(new File(StubServer.dataDir(), "files/" + g.gallery.get(0).replaceAll("\\?.*", "")).getPath()).getPixel(0, 0);
            Bitmap shows = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_goodsimg)).getDrawable()).getBitmap();
            // The mask keeps the top 5 bits of red and blue and 6 of green and drops alpha, e.g.
            // 0x123456 becomes 0x103450, so a picture decoded with fewer colour bits still
            // compares equal.
            assertEquals(code, Integer.toHexString(want & 0xf8fcf8), Integer.toHexString(shows.getPixel(0, 0) & 0xf8fcf8));   // as RGB 565
        }
    }
}
