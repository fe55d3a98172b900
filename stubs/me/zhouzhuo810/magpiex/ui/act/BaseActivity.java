// Stand-in for the MagpieX base library's BaseActivity: layout, EventBus, init order and the screen helpers.
package me.zhouzhuo810.magpiex.ui.act;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;
import me.zhouzhuo810.magpiex.ui.dialog.ListDialog;
import me.zhouzhuo810.magpiex.ui.dialog.LoadingDialog;
import me.zhouzhuo810.magpiex.ui.dialog.OneBtnProgressDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.fgm.BaseFragment;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    private LoadingDialog mLoadingDialog;
    private OneBtnProgressDialog mProgressDialog;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initEvent();

    public abstract boolean shouldSupportMultiLanguage();

    /**
     * 0 closes the screen without initialising it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            finish();
            return;
        }
        if (needAlwaysScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // no @Subscribe method: nothing to deliver
        }
        setContentView(layoutId);
        initView(savedInstanceState);
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideLoadingDialog();
        hideOneBtnProgressDialog();
        super.onDestroy();
    }

    protected boolean isFullScreen() {
        return false;
    }

    public boolean needAlwaysScreenOn() {
        return false;
    }

    /**
     * True lets this screen's dialogs take the full landscape width; otherwise they are sized by the short side.
     */
    public boolean isLandscapeDialog() {
        return false;
    }

    public Context getContext() {
        return this;
    }

    public void refreshData(String... params) {
    }

    public void closeAct() {
        finish();
    }

    public void closeActWithOutAnim() {
        finish();
        overridePendingTransition(0, 0);
    }

    public void startAct(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActForResult(Class<? extends Activity> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startActWithIntent(Intent intent) {
        startActivity(intent);
    }

    public void startActWithIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the fragment of this class in the container, adding it on first use, and hides the others there.
     */
    public <T extends BaseFragment> void addOrShowFragment(@IdRes int containerId, Class<T> cls, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = cls.getName();
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        for (Fragment f : fm.getFragments()) {
            if (f != fragment && f.getId() == containerId && !f.isHidden()) {
                ft.hide(f);
            }
        }
        if (fragment == null) {
            fragment = fm.getFragmentFactory().instantiate(getClassLoader(), tag);
            fragment.setArguments(args);
            ft.add(containerId, fragment, tag);
        } else {
            ft.show(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    public void showLoadingDialog(CharSequence msg) {
        showLoadingDialog(null, msg, false, true);
    }

    public void showLoadingDialog(CharSequence title, CharSequence msg, boolean cancelable, boolean dim) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setTexts(title, msg, cancelable, dim);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void showOneBtnProgressDialog(CharSequence title, CharSequence msg, CharSequence btnText, boolean cancelable,
                                         DialogInterface.OnDismissListener onDismiss, OneBtnProgressDialog.OnProgressListener listener) {
        hideOneBtnProgressDialog();
        mProgressDialog = new OneBtnProgressDialog(this, title, msg, btnText, cancelable, listener);
        mProgressDialog.setOnDismissListener(onDismiss);
        mProgressDialog.show();
    }

    public void hideOneBtnProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public TwoBtnTextDialog showTwoBtnTextDialog(CharSequence title, CharSequence msg, CharSequence leftText, CharSequence rightText,
                                                 boolean cancelable, TwoBtnTextDialog.OnTwoBtnTextClick click) {
        TwoBtnTextDialog dialog = new TwoBtnTextDialog(this, title, msg, cancelable).setButtons(leftText, rightText, click);
        dialog.show();
        return dialog;
    }

    public TwoBtnTextDialog showOneBtnTextDialog(CharSequence title, CharSequence msg, CharSequence btnText,
                                                 boolean cancelable, TwoBtnTextDialog.OnOneBtnTextClick click) {
        TwoBtnTextDialog dialog = new TwoBtnTextDialog(this, title, msg, cancelable).setButton(btnText, click);
        dialog.show();
        return dialog;
    }

    public TwoBtnEditDialog showTwoBtnEditDialog(CharSequence title, CharSequence content, CharSequence hint,
                                                 boolean cancelable, boolean numberOnly, TwoBtnEditDialog.OnTwoBtnEditClick click) {
        TwoBtnEditDialog dialog = new TwoBtnEditDialog(this, title, content, hint, cancelable, numberOnly, click);
        dialog.show();
        return dialog;
    }

    public void showListDialog(CharSequence title, String[] items, boolean cancelable, ListDialog.OnItemClick click) {
        new ListDialog(this, title, items, cancelable, click).show();
    }

    public <T> void showBottomSheet(List<T> items, boolean cancelable, BottomSheetDialog.OnItemClick<T> click) {
        showBottomSheet(items, false, cancelable, null, click);
    }

    public <T> void showBottomSheet(List<T> items, boolean alignLeft, boolean cancelable, BottomSheetDialog.OnItemClick<T> click) {
        showBottomSheet(items, alignLeft, cancelable, null, click);
    }

    public <T> void showBottomSheet(List<T> items, boolean alignLeft, boolean cancelable,
                                    DialogInterface.OnDismissListener onDismiss, BottomSheetDialog.OnItemClick<T> click) {
        BottomSheetDialog dialog = new BottomSheetDialog(this, items, alignLeft, cancelable, click);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
