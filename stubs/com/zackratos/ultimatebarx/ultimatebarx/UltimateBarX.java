// Stand-in for the UltimateBarX library: transparent, light or dark status and navigation bars.
package com.zackratos.ultimatebarx.ultimatebarx;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

public class UltimateBarX {
    public static final Companion Companion = new Companion();

    private final FragmentActivity activity;
    private int color = Color.TRANSPARENT;
    private boolean light;
    private int lvLightColor = Color.TRANSPARENT;

    private UltimateBarX(FragmentActivity activity) {
        this.activity = activity;
    }

    public static final class Companion {
        private Companion() {
        }

        public UltimateBarX with(FragmentActivity activity) {
            return new UltimateBarX(activity);
        }
    }

    public UltimateBarX transparent() {
        color = Color.TRANSPARENT;
        return this;
    }

    /** Dark icons on a light bar when true. */
    public UltimateBarX light(boolean light) {
        this.light = light;
        return this;
    }

    /** The bar colour used instead where the system cannot draw dark icons. */
    public UltimateBarX lvLightColor(int color) {
        lvLightColor = color;
        return this;
    }

    public void applyStatusBar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean canLight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        window.setStatusBarColor(light && !canLight ? lvLightColor : color);
        apply(window, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, canLight ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }

    public void applyNavigationBar() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        boolean canLight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        window.setNavigationBarColor(light && !canLight ? lvLightColor : color);
        apply(window, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION, canLight ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
    }

    private void apply(Window window, int layoutFlag, int lightFlag) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | layoutFlag;
        flags = light ? flags | lightFlag : flags & ~lightFlag;
        decor.setSystemUiVisibility(flags);
    }
}
