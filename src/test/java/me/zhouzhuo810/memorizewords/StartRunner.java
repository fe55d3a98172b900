/*
 * Prints a walk through the app's start rather than asserting anything. After starting the shared
 * AppServer and resetting the store, it launches the launcher intent, then keeps starting whatever
 * activity the previous one started. For each screen it prints the visible text, the visible
 * fragment in fgm_container, the latest toast and any showing dialog, which it accepts through
 * tv_ok. The loop ends when nothing new was started, or right after an activity's setup called
 * System.exit.
 */
package me.zhouzhuo810.memorizewords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/**
 * The README's start: the manifest's application, then its launcher activity, printing each screen.
 * Run with: mvn -q -B test -Dtest=StartRunner 2>/dev/null
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    /**
     * One-slot array so Launch.start can hand back the activity even when it also returns an Exit.
     */
    private final Activity[] started = new Activity[1];

    @Test
    public void start() throws Exception {
        AppServer.shared();
        Launch.newProcess();
        say("Application " + Launch.app().getClass().getName() + " created");
        Launch.trapExit();
        try {
            run();
        } finally {
            Launch.releaseExit();
        }
    }

    private void run() throws Exception {
        Intent intent = Launch.launcher();
        while (intent != null) {
            String name = intent.getComponent().getShortClassName();
            Launch.Exit exit = Launch.start(intent, started);
            Activity act = started[0];
            String texts = Launch.texts(act.getWindow().getDecorView());
            say("Screen " + name + ":\n" + (texts.isEmpty() ? "  (no text)\n" : texts));
            if (act instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) act).getSupportFragmentManager().getFragments()) {
                    if (f.getId() == R.id.fgm_container && !f.isHidden()) {
                        say("  tab in fgm_container: " + f.getClass().getSimpleName());
                    }
                }
            }
            // The latest toast is not cleared between screens, so the same text can be printed
            // again for a later screen.
            if (ShadowToast.getTextOfLatestToast() != null) {
                say("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                say("Dialog:\n" + Launch.texts(dialog.getWindow().getDecorView()));
                say("Tapping 同意 (agree)");
                dialog.findViewById(R.id.tv_ok).performClick();
                // Idling lets work posted by the click run, so an activity it starts shows up in
                // nextStarted.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (act.isFinishing()) {
                say(name + " finishes");
            }
            intent = Launch.nextStarted();
            // nextStarted is read before stopping so an activity started before the exit is still
            // reported.
            if (exit != null) {
                if (intent != null) {
                    say(name + " started " + intent.getComponent().getShortClassName());
                }
                say("The signature check (libmmwords) refused: " + exit.getMessage() + ", the process ends here.");
                return;
            }
        }
        say("No activity left: the app is closed.");
    }

    private static void say(String s) {
        System.out.println(s);
    }
}
