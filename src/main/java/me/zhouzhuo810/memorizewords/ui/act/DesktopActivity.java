/*
 * Shows a full-screen scrolling display of the words from WordDao.getBulletWords, turned into
 * Danmaku entries. The screen uses transparent system bars, hides the navigation bar and stays on.
 * The background colour is stored under one preference key and applied both at start and when
 * changed with the colour button. An OK result from the settings screen with request code 1 makes
 * the danmaku reload its settings and its data. The danmaku follows the activity lifecycle: it is
 * resumed, paused and stopped with the activity, and told of orientation changes.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.zackratos.ultimatebarx.ultimatebarx.UltimateBarX;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StatusBarUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.ui.act.download.DownloadActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.SettingActivity;
import me.zhouzhuo810.memorizewords.ui.widget.Danmaku;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class DesktopActivity extends MyBaseActivity {

    private Danmaku mDanmaku;
    private AppCompatImageView mIvColor;
    private AppCompatImageView mIvSetting;
    /**
     * Root layout; its background shows the user-chosen desktop colour.
     */
    ConstraintLayout mRoot;

    @Override
    public void initView(Bundle savedInstanceState) {
        mDanmaku = findViewById(R.id.danmaku);
        mIvColor = findViewById(R.id.iv_color);
        mIvSetting = findViewById(R.id.iv_setting);
        mRoot = findViewById(R.id.root);

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mDanmaku.getLayoutParams();
        // Offsets the danmaku by the status bar height so it starts below the transparent status
        // bar.
        lp.topMargin = StatusBarUtil.getStatusBarHeight(this);

        mDanmaku.autoMaxLines();
    }

    @Override
    public int getLayoutId() {
        // Bar styling is done here, as a side effect of supplying the layout id.
        transBar(this);
        return R.layout.activity_desktop;
    }

    @Override
    public void initData() {
        int bgColor = SpUtil.getInt("sp_key_of_desktop_bg_color", Color.WHITE);
        mRoot.setBackgroundColor(bgColor);
        updateData();
    }

    private void updateData() {
        // A null list sends the user to DownloadActivity with a toast and closes this screen. An
        // empty but non-null list simply gives the danmaku no entries.
        List<WordTable> bulletWords = WordDao.getBulletWords();
        List<Danmaku.DataEntity> data = new ArrayList<>();
        if (bulletWords != null) {
            for (WordTable word : bulletWords) {
                Danmaku.DataEntity entity = new Danmaku.DataEntity();
                entity.word = word.word;
                entity.mp3 = word.mp3;
                // trans goes through LatexUtil.removeWaKong before display. The other fields are
                // copied as they are, except english, which comes from word.canSpeak().
                entity.trans = LatexUtil.removeWaKong(word.trans);
                entity.wordId = word.id;

                entity.ukVoice = word.ukphone;
                entity.usVoice = word.usphone;
                entity.english = word.canSpeak();
                entity.markdown = word.markdown;
                entity.memoryState = word.memoryState;

                data.add(entity);
            }
            mDanmaku.setData(data);
        } else {
            ToastUtil.showToast("请先下载词库哦～");
            startAct(DownloadActivity.class);
            closeAct();
        }
    }

    @Override
    public void initEvent() {
        mIvColor.setOnClickListener(v -> {
            // Uses the same key and Color.WHITE default as initData, so the picker opens on the
            // colour currently shown.
            chooseColor("选择背景颜色", SpUtil.getInt("sp_key_of_desktop_bg_color", Color.WHITE), false, new OnColorChosenListener() {
                @Override
                public void onColorChoose(int color, String bgColor) {
                    SpUtil.putInt("sp_key_of_desktop_bg_color", color);
                    mRoot.setBackgroundColor(color);
                }
            });
        });
        mIvSetting.setOnClickListener(v -> {
            // Request code 1 must match the check in onActivityResult.
            startActForResult(SettingActivity.class, 1);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result or request code leaves the danmaku and its data untouched.
        if (resultCode == RESULT_OK && requestCode == 1) {
            mDanmaku.updateSetting();
            updateData();
        }
    }

    protected void transBar(FragmentActivity activity) {
        {
            try {
                // Both bars get the same transparent, non-light style. An exception is printed and
                // skips the remaining bar styling, but hideBottomUIMenu still runs.
                UltimateBarX.Companion.with(activity)
                        .transparent()
                        .light(false)
                        .lvLightColor(Color.TRANSPARENT)
                        .applyStatusBar();
                UltimateBarX.Companion.with(activity)
                        .transparent()
                        .light(false)
                        .lvLightColor(Color.TRANSPARENT)
                        .applyNavigationBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        hideBottomUIMenu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on each focus gain. With the non-sticky immersive flag, the navigation bar
        // stays visible once the user reveals it, and dialogs also take focus away.
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }

    @Override
    public boolean customImmersion() {
        return true;
    }

    @Override
    public boolean needAlwaysScreenOn() {
        return true;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDanmaku.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDanmaku.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDanmaku.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDanmaku.updateScreenOrientation(newConfig.orientation, true);
    }

    /**
     * 判断是否有navigationBar
     *
     * @param context context
     * @return true表示有底部栏，false表示没有
     */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's config_showNavigationBar flag by name; an id of 0 means the
        // resource does not exist.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            //检查有没有被隐藏
            String navBarOverride = getNavBarOverride();
            // The system property overrides the framework flag: "1" means no navigation bar and
            // "0" means one is present. Any other value, including null, keeps hasNav.
            if ("1".equals(navBarOverride)) {
                return false;
            } else if ("0".equals(navBarOverride)) {
                return true;
            }
            return hasNav;
        } else { //fallback
            // Without the resource, a device that lacks a permanent menu key is assumed to have an
            // on-screen bar.
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Reads the qemu.hw.mainkeys system property through reflection on
     * android.os.SystemProperties. Any failure is swallowed and yields null.
     */
    private static String getNavBarOverride() {
        String navigationBarOverride = null;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            navigationBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
        }
        return navigationBarOverride;
    }

    /**
     * 隐藏底部系统栏
     */
    protected void hideBottomUIMenu() {
        // Devices without a navigation bar keep their default system UI flags.
        if (!hasNavBar(this)) {
            return;
        }
        //隐藏虚拟按键
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
