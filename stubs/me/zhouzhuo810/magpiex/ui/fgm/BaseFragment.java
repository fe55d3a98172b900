// Stand-in for the MagpieX base library's BaseFragment: layout, init order, visibility hooks and helpers handed to BaseActivity.
package me.zhouzhuo810.magpiex.ui.fgm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;

public abstract class BaseFragment extends Fragment {

    private boolean mVisible;
    private boolean mLoaded;

    /**
     * Back goes to {@link #onBackPressed()} while the fragment is visible.
     */
    private final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (!onBackPressed()) {
                setEnabled(false);
                requireActivity().onBackPressed();
                setEnabled(mVisible);
            }
        }
    };

    public abstract int getLayoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initEvent();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, mBackCallback);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        initData();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    private void updateVisible() {
        boolean visible = isResumed() && !isHidden();
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        mBackCallback.setEnabled(visible);
        if (visible) {
            if (!mLoaded) {
                mLoaded = true;
                lazyLoadData();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /**
     * Runs once, when the fragment is first shown.
     */
    protected void lazyLoadData() {
        onLazyLoadData();
    }

    protected void onLazyLoadData() {
    }

    /**
     * @return true when the fragment used the back press
     */
    public boolean onBackPressed() {
        return false;
    }

    public <T extends View> T findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    private BaseActivity getBaseAct() {
        return (BaseActivity) getActivity();
    }

    public void startAct(Class<? extends Activity> cls) {
        startActivity(new Intent(getContext(), cls));
    }

    public void startActForResult(Class<? extends Activity> cls, int requestCode) {
        startActivityForResult(new Intent(getContext(), cls), requestCode);
    }

    public void startActWithIntent(Intent intent) {
        startActivity(intent);
    }

    public void startActWithIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void showLoadingDialog(CharSequence msg) {
        getBaseAct().showLoadingDialog(msg);
    }

    public void hideLoadingDialog() {
        getBaseAct().hideLoadingDialog();
    }

    public <T> void showBottomSheet(List<T> items, boolean cancelable, BottomSheetDialog.OnItemClick<T> click) {
        getBaseAct().showBottomSheet(items, cancelable, click);
    }

    public <T> void showBottomSheet(List<T> items, boolean alignLeft, boolean cancelable, BottomSheetDialog.OnItemClick<T> click) {
        getBaseAct().showBottomSheet(items, alignLeft, cancelable, click);
    }

    public <T> void showBottomSheet(List<T> items, boolean alignLeft, boolean cancelable,
                                    DialogInterface.OnDismissListener onDismiss, BottomSheetDialog.OnItemClick<T> click) {
        getBaseAct().showBottomSheet(items, alignLeft, cancelable, onDismiss, click);
    }
}
