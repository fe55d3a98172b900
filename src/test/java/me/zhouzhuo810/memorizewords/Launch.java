/*
 * Helpers that let tests start the app as Android would in a new process. newProcess resets the
 * static ObjectBox store. trapExit installs a SecurityManager that turns System.exit into an Exit
 * exception. start sets up an activity from an intent and returns that Exit if setup called exit.
 * Callers pair trapExit with releaseExit and read the intents the app fired with nextStarted.
 */
package me.zhouzhuo810.memorizewords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import io.objectbox.BoxStore;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;

/**
 * Starts activities the way Android does under Robolectric, with System.exit trapped.
 */
final class Launch {

    /**
     * Thrown from checkExit so exit unwinds the app's stack instead of ending the test JVM; status
     * keeps the code.
     */
    static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process: no store open yet, and the device's shared storage mounted. */
    static void newProcess() throws Exception {
        // The private static field is reached by reflection; closing and clearing it leaves no
        // store open, as at process start.
        Field f = ObjectBox.class.getDeclaredField("boxStore");
        f.setAccessible(true);
        BoxStore old = (BoxStore) f.get(null);
        if (old != null) {
            old.close();
            f.set(null, null);
        }
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
    }

    static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so only exit is refused and releaseExit may
            // still replace the manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
    }

    static void releaseExit() {
        System.setSecurityManager(null);
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Creates, starts and resumes the activity the intent names; an exit on the way is returned. */
    @SuppressWarnings("unchecked")
    static Exit start(Intent intent, Activity[] started) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Stored before setup so the caller still gets the activity when setup throws Exit
        // part-way.
        started[0] = c.get();
        try {
            c.setup();
            return null;
        } catch (Exit e) {
            // Lets tasks already posted to the main looper run, so what they start or change is
            // visible to the caller.
            shadowOf(Looper.getMainLooper()).idle();
            return e;
        }
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // A hidden or gone view is skipped with all its children; each non-empty TextView adds one
        // indented line, depth-first in child order.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
