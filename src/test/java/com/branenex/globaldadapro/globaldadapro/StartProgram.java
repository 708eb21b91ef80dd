/*
 * Starts the server through Host, launches LoadingHomeActivity under Robolectric, taps the start
 * wizard only when its button is showing, then follows on to the screen the launch leads to. It
 * waits for that screen to settle, then prints its texts and any open dialogs and renders it to a
 * PNG. Host carries every step that needs the looper or the server, while print only reads what
 * Robolectric's ShadowDialog recorded.
 */
package com.branenex.globaldadapro.globaldadapro;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.branenex.globaldadapro.globaldadapro.activity.LoadingHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the program as a user does: the stand-in server, then the launcher under Robolectric as the host.
 * Prints each screen it reaches (the texts of the shown views, and of a dialog shown over it) and saves the last
 * one as target/start-screen.png.
 * Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Host.server() runs before the activity is built, so the server is already up when the
        // loading screen's setup makes its requests.
        System.out.println("stand-in server at " + Host.server());
        Activity screen = Robolectric.buildActivity(LoadingHomeActivity.class).setup().get();
        Host.idle(300);
        // findViewById gives null when the layout has no rl_startapp, and isShown also needs every
        // parent visible, so a hidden wizard skips the tap.
        View wizardStart = screen.findViewById(R.id.rl_startapp);
        if (wizardStart != null && wizardStart.isShown()) {
            print(screen);
            System.out.println("(the user taps the wizard's start button)");
            wizardStart.performClick();
            Host.idle(300);
            screen = Host.follow(screen);
        }
        // This follow runs on both paths, so a launch without the wizard still moves on once.
        screen = Host.follow(screen);
        Host.settle(screen, 20000);
        print(screen);
        File png = new File("target/start-screen.png");
        Host.savePng(screen, png);
        System.out.println("screen saved as " + png.getPath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Host.texts(screen)) System.out.println("  " + text);
        // getShownDialogs keeps every dialog shown in the test, dismissed ones too, so isShowing
        // filters down to those still over the screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) continue;
            System.out.println("  -- over it, a dialog:");
            for (String text : Host.texts(dialog.getWindow().getDecorView())) System.out.println("    " + text);
        }
    }
}
