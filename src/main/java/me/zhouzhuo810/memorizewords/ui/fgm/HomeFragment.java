/*
 * Hosts the home screen: a five-page word-list pager whose tab titles and progress bar follow
 * QtyUpdateEvent counts, a banner notice, a QR-code scanner, a popup menu of study modes and
 * overlay switches, and a draggable floating write button. The base class drives the setup in the
 * order initView, initData, initEvent, so views are bound before initData builds the pager and
 * popup and before initEvent wires the listeners. The popup (mRightPop) is built once and reused,
 * and the screen mask is visible only while it is open. The write button lives in EasyFloat under
 * the tag "tag_btn_write". mFabWrite is cleared each time that float is dismissed, so a fresh
 * button view is built on the next show. Counts arrive over EventBus only between onStart and
 * onStop.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hjq.permissions.OnPermissionCallback;
import com.keqiang.huaweiscan.CodeUtils;
import com.keqiang.huaweiscan.ScanConfig;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.anim.DefaultAnimator;
import com.lzf.easyfloat.enums.ShowPattern;
import com.lzf.easyfloat.enums.SidePattern;
import com.lzf.easyfloat.interfaces.OnDisplayHeight;
import com.lzf.easyfloat.interfaces.OnFloatCallbacks;
import com.lzf.easyfloat.utils.DisplayUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.Indicator;
import me.zhouzhuo810.magpiex.ui.widget.MarkView;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.adapter.BaseFragmentPagerAdapter;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.BannerNoticeEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.entity.FaceWordEntity;
import me.zhouzhuo810.memorizewords.data.event.HideWriteBtnEvent;
import me.zhouzhuo810.memorizewords.data.event.ImportOkEvent;
import me.zhouzhuo810.memorizewords.data.event.QtyUpdateEvent;
import me.zhouzhuo810.memorizewords.ui.act.CardReadActivity;
import me.zhouzhuo810.memorizewords.ui.act.DesktopActivity;
import me.zhouzhuo810.memorizewords.ui.act.ListenWordActivity;
import me.zhouzhuo810.memorizewords.ui.act.TrainActivity;
import me.zhouzhuo810.memorizewords.ui.act.WordWriteActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.AddWordActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.CustomWordManageActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.DownloadActivity;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.home.AllWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.BlackWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.DoneWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.IngWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.home.NewWordFragment;
import me.zhouzhuo810.memorizewords.ui.widget.Danmaku;
import me.zhouzhuo810.memorizewords.ui.widget.NoticeCarouselTextView;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;
import me.zhouzhuo810.memorizewords.utils.PcUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.RectLightShape;

/**
 * Subscribes to QtyUpdateEvent and HideWriteBtnEvent while started. Page visibility, reported
 * through onVisible and onInvisible, controls the first-run guide and the floating write button.
 */
public class HomeFragment extends MyBaseFragment {

    /**
     * Created in initData and rebuilt by showRightPop only while null. The shown code never resets
     * it, so a single popup instance serves every show.
     */
    PopupWindow mRightPop;

    private TitleBar mTitleBar;
    private Indicator mIndicator;
    private ZzHorizontalProgressBar mPbProgress;
    private TextView mTvOpenOrCloseBullet;
    private TextView mTvOpenOrCloseToast;
    private TextView mTvOpenOrCloseStatus;
    private View mViewAddWord;
    private TextView mTvAddWord;
    private View mViewManageWord;
    private TextView mTvManageWord;
    /**
     * Null whenever the write float is not showing: hideFloatBtn and onInvisible clear it, and
     * createFloatBtnIfNeeded lazily rebuilds it.
     */
    private FloatingActionButton mFabWrite;
    private ViewPager mVpViewPager;
    private View mViewMask;

    /**
     * Tab labels before any counts arrive. onQtyUpdateEvent replaces each one with the count, a
     * line break and the label.
     */
    private String bulletTitle = "新词";
    private String ingTitle = "模糊";
    private String doneTitle = "牢记";
    private String blackTitle = "黑名单";
    private String allTitle = "所有";

    LinearLayout mLlNotice;
    private ImageView mIvNoticeVoice;
    NoticeCarouselTextView mTvNotice;
    private ImageView mIvClearNotice;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mIndicator = findViewById(R.id.indicator);
        mPbProgress = findViewById(R.id.pb_progress);
        mVpViewPager = findViewById(R.id.vp_view_pager);
        mViewMask = findViewById(R.id.view_mask);
        mLlNotice = findViewById(R.id.ll_notice);
        mIvNoticeVoice = findViewById(R.id.iv_notice_voice);
        mTvNotice = findViewById(R.id.tv_notice);
        mIvClearNotice = findViewById(R.id.iv_clear_notice);
    }

    @Override
    public void initData() {
        // The names array gives the pager tab titles, and the adapter is handed these names
        // directly.
        String[] names = SimpleUtil.getStringArray(R.array.vp_view_pager_names);
        List<Fragment> fragments = new ArrayList<>();

        fragments.add(NewWordFragment.newInstance());
        fragments.add(IngWordFragment.newInstance());
        fragments.add(DoneWordFragment.newInstance());
        fragments.add(BlackWordFragment.newInstance());
        fragments.add(AllWordFragment.newInstance());
        // Five offscreen pages on each side keeps all five fragments alive, so every list stays
        // created while the user switches tabs.
        mVpViewPager.setOffscreenPageLimit(fragments.size());
        mVpViewPager.setAdapter(new BaseFragmentPagerAdapter(getChildFragmentManager(), names) {
            @Override
            protected Fragment getFragment(int position) {
                // Returns the same prebuilt instance for each position rather than creating
                // fragments on demand.
                return fragments.get(position);
            }

            @Override
            public int getSelectedIcon(int position) {
                return R.mipmap.ic_launcher;
            }

            @Override
            public int getUnselectedIcon(int position) {
                return R.mipmap.ic_launcher;
            }
        });
        mIndicator.setViewPager(mVpViewPager);
        mVpViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A markdown book hides the write button on every tab and skips the position
                // check.
                BookTable book = BookDao.curBook();
                if (book != null && book.markdown) {
                    hideFloatBtn();
                    return;
                }
                // Positions 0 and 1 are NewWordFragment and IngWordFragment, the first two
                // fragments added. These are the only tabs that get the write button.
                if (position < 2) {
                    try {
                        // Exceptions thrown by the floating-window library are printed and
                        // swallowed, so a failed show does not break page switching.
                        showFloatBtn();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    hideFloatBtn();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mVpViewPager.setCurrentItem(0);

        // Built before any click so that showRightPop normally finds the popup ready. This also
        // fixes the random-order item's visibility at this moment.
        initRightPopupWindow();

        checkNotice();
    }

    private void checkNotice() {
        // A stored value of 0 means the notice was never closed. That case is sent as null rather
        // than as a zero time.
        long lastCloseTime = SpUtil.getLong("sp_key_of_last_close_notice_time", 0);
        Long finalLastCloseTime = lastCloseTime != 0 ? lastCloseTime : null;

        // RxHelper.io_main is applied to the request, and AutoDispose disposes it at ON_DESTROY,
        // so neither callback runs once the fragment is destroyed.
        Api.getApi0().getBannerNotice(DeviceUtils.getDeviceId(),
                AccountUtil.getOpenId(), DeviceUtils.getModel(), Build.BRAND, "FloatingWord", finalLastCloseTime)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<BannerNoticeEntity>() {
                    @Override
                    public void accept(BannerNoticeEntity notice) {
                        // A response code of 0 means there is no notice to show. Otherwise the
                        // data content is read as HTML.
                        if (notice.getCode() == 0) {
                            mLlNotice.setVisibility(View.GONE);
                            return;
                        }
                        String content = notice.getData().getContent();
                        mLlNotice.setVisibility(View.VISIBLE);
                        mTvNotice.setText(Html.fromHtml(content));
                        // Posted so that the selected state is set after the new text has been
                        // laid out.
                        mTvNotice.post(() -> mTvNotice.setSelected(true));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Any request or parse error simply hides the banner and shows no message.
                        mLlNotice.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void initEvent() {
        mIvClearNotice.setOnClickListener(v -> {
            // The close time is saved so that checkNotice sends it with the next banner request.
            SpUtil.putLong("sp_key_of_last_close_notice_time", System.currentTimeMillis());
            mLlNotice.setVisibility(View.GONE);
        });

        mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClick() {
            @Override
            public void onLeftClick(ImageView iv, MarkView menuBadge, TextView tvMenu) {
                requestCameraWindowPermission(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<String> granted, List<String> denied) {
                        // Gallery image scanning is turned off, so only the live camera scan is
                        // offered. The callback acts only when the scan was not cancelled.
                        CodeUtils.scan(getContext(), ScanConfig.copy().couldScanImg(false), entity -> {
                            if (!entity.isCancel()) {
                                if (entity.getData() != null && entity.getContents() != null) {
                                    String content = entity.getContents();
                                    if (content.contains("faceToFace")) {
                                        importFaceToFaceLib(content);
                                    } else if (content.contains("http://")) {
                                        // PC features require login. The user is sent to
                                        // VipActivity with a toast, and nothing is posted.
                                        if (!AccountUtil.isLogin()) {
                                            startAct(VipActivity.class);
                                            ToastUtil.showToast("使用PC端功能需要先登录账号哦～");
                                            return;
                                        }
                                        try {
                                            // Failures while posting to the PC are only printed.
                                            PcUtil.postWords(content);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Reached when the scan result has no data or no text.
                                    ToastUtil.showToast("未识别到内容");
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onRightClick(ImageView iv, MarkView menuBadge, TextView tvMenu) {
                showRightPop(iv);
            }

            @Override
            public void onTitleClick(TextView tvTitle) {

            }
        });

        // The mask is shown behind the open popup, and a tap on it closes the popup. The popup's
        // dismiss listener then hides the mask again.
        mViewMask.setOnClickListener(v -> {
            if (mRightPop != null) {
                mRightPop.dismiss();
            }
        });
    }

    /**
     * Downloads the scanned URL as text, parses it as a FaceWordEntity and inserts the book off
     * the main thread. Every path ends in hideLoadingDialog. An empty body or unparsable JSON just
     * closes the dialog with no message, while a network error shows a toast. The request is
     * tagged with this fragment, so OkGo can cancel it by that tag.
     */
    final void importFaceToFaceLib(String content) {
        showLoadingDialog("正在导入...");
        GetRequest<String> request = OkGo.get(content);
        request.tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                if (!StrUtil.isEmpty(body)) {
                    FaceWordEntity faceWordEntity = parseFaceWord(body);
                    if (faceWordEntity != null) {
                        // The first runnable does the database insert in the background, and the
                        // second runs after it to close the dialog and report success.
                        async(new Runnable() {
                            @Override
                            public void run() {
                                BookDao.addBookWithFace(faceWordEntity, 0L);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ToastUtil.showToast("导入成功～");
                            }
                        });
                    } else {
                        hideLoadingDialog();
                    }
                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.showToast("导入失败，可能是链接同一个局域网WIFI～");
                hideLoadingDialog();
            }
        });
    }

    /**
     * Returns null for malformed JSON, since JsonParseException also covers syntax errors. Callers
     * treat null as a silent failure.
     */
    private static FaceWordEntity parseFaceWord(String body) {
        try {
            return new Gson().fromJson(body, FaceWordEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the write button once per float lifetime, at a custom size of 150 scaled units. Its
     * click closes any running floating danmaku and opens WordWriteActivity. memory_state is 0 on
     * the first tab and 1 otherwise, and since the button only shows on tabs 0 and 1, 1 means tab
     * 1.
     */
    private void createFloatBtnIfNeeded() {
        if (mFabWrite == null) {
            mFabWrite = new FloatingActionButton(getContext());
            mFabWrite.setImageResource(R.drawable.ic_write);
            mFabWrite.setSize(FloatingActionButton.SIZE_AUTO);
            mFabWrite.setUseCompatPadding(true);
            mFabWrite.setCustomSize(SimpleUtil.getScaledValue(150));
            mFabWrite.setOnClickListener(v -> {
                if (MyApplication.isFloating()) {
                    MyApplication.closeFloating();
                }
                startActWithIntent(new Intent(getContext(), WordWriteActivity.class)
                        .putExtra("memory_state", mVpViewPager.getCurrentItem() == 0 ? 0 : 1));
            });
        }
        // The theme colour is applied on every call, so an existing button picks up a theme change
        // the next time it is shown.
        if (mFabWrite != null) {
            ThemeUtil.updateFabBgColor(mFabWrite, themeLightColor);
        }
    }

    /**
     * Posted to the title bar so the guide runs after layout, when the right-hand menu area has
     * real bounds to highlight.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (mTitleBar != null) {
            mTitleBar.post(new Runnable() {
                @Override
                public void run() {
                    firstHintIfNeeded();
                }
            });
        }
    }

    /**
     * Only the markdown flag is checked here. showFloatBtn applies its own checks for the hide
     * setting and the current tab.
     */
    private void judgeNeedShowWriteBtn() {
        BookTable book = BookDao.curBook();
        if (book == null || !book.markdown) {
            try {
                showFloatBtn();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HighLight mHighLight;

    /**
     * The first-entry flag defaults to true. Once the guide has been removed, later calls go
     * straight to the write-button check. With no current book, the method returns and shows
     * neither the guide nor the button, so the guide waits until a book exists.
     */
    private void firstHintIfNeeded() {
        if (!SpUtil.getBoolean("sp_key_of_is_fist_enter_home_page", true)) {
            judgeNeedShowWriteBtn();
            return;
        }
        BookTable book = BookDao.curBook();
        if (book == null) {
            return;
        }
        // Built once. autoRemove(false) with intercept(true) routes taps to the click callback,
        // which either advances or removes the guide. Removal clears the first-entry flag and then
        // shows the write button.
        if (mHighLight == null) {
            mHighLight = new HighLight(getMyAct())
                    .autoRemove(false)
                    .intercept(true)
                    .enableNext()
                    .setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                        @Override
                        public void onRemove() {
                            SpUtil.putBoolean("sp_key_of_is_fist_enter_home_page", false);
                            judgeNeedShowWriteBtn();
                        }
                    })
                    .setClickCallback(new HighLightInterface.OnClickCallback() {
                        @Override
                        public void onClick() {
                            if (mHighLight.isShowing() && mHighLight.isNext()) {
                                mHighLight.next();
                            } else {
                                mHighLight.remove();
                            }
                        }
                    })
                    .addHighLight(mTitleBar.getLlRight(), R.layout.info_known_open_danmu, new OnBaseCallback() {
                        @Override
                        public void getPosition(float offsetX, float offsetY, RectF bound, HighLight.MarginInfo marginInfo) {
                            marginInfo.rightMargin = SimpleUtil.getScaledValue(100);
                            marginInfo.topMargin = SimpleUtil.getScaledValue(120);
                        }
                    }, new RectLightShape());
        }
        mHighLight.show();
    }

    /**
     * Inflates and scales the menu, binds its items and wires their clicks. The random-order item
     * shows only when the random-memory setting is on and a book exists. That check happens only
     * when the popup is built, not on each show.
     */
    private void initRightPopupWindow() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_pop_up_window_home, null);
        SimpleUtil.scaleView(contentView);
        mTvOpenOrCloseBullet = contentView.findViewById(R.id.tv_open_or_close_bullet);
        mTvOpenOrCloseToast = contentView.findViewById(R.id.tv_open_or_close_toast);
        mTvOpenOrCloseStatus = contentView.findViewById(R.id.tv_open_or_close_status);
        TextView tvChangeBook = contentView.findViewById(R.id.tv_change_book);
        mViewAddWord = contentView.findViewById(R.id.view_add_word);
        mTvAddWord = contentView.findViewById(R.id.tv_add_word);
        mViewManageWord = contentView.findViewById(R.id.view_manage_word);
        mTvManageWord = contentView.findViewById(R.id.tv_manage_word);
        TextView tvDesktop = contentView.findViewById(R.id.tv_desktop);
        TextView tvListenWord = contentView.findViewById(R.id.tv_listen_word);
        TextView tvTrainMode = contentView.findViewById(R.id.tv_train_mode);
        TextView tvFastRead = contentView.findViewById(R.id.tv_fast_read);
        TextView tvRandomOrder = contentView.findViewById(R.id.tv_random_order);
        View lineRandomOrder = contentView.findViewById(R.id.line_random_order);
        boolean isRandomOrder = SpUtil.getBoolean("sp_key_of_is_random_memory", false);
        if (isRandomOrder && BookDao.hasBook()) {
            tvRandomOrder.setVisibility(View.VISIBLE);
            lineRandomOrder.setVisibility(View.VISIBLE);
        } else {
            tvRandomOrder.setVisibility(View.GONE);
            lineRandomOrder.setVisibility(View.GONE);
        }

        // Listen, train and fast-read each close the floating and static overlays first. Each
        // passes the current tab index (0 to 4) as content_type so that the target screen works on
        // that tab's list. These three items do not dismiss the popup.
        tvListenWord.setOnClickListener(v -> {
            if (MyApplication.isFloating()) {
                MyApplication.closeFloating();
            }
            if (MyApplication.isToasting()) {
                MyApplication.closeToasting();
            }
            startActWithIntent(new Intent(getContext(), ListenWordActivity.class)
                    .putExtra("content_type", mVpViewPager.getCurrentItem()));
        });

        tvTrainMode.setOnClickListener(v -> {
            if (MyApplication.isFloating()) {
                MyApplication.closeFloating();
            }
            if (MyApplication.isToasting()) {
                MyApplication.closeToasting();
            }
            startActWithIntent(new Intent(getContext(), TrainActivity.class)
                    .putExtra("content_type", mVpViewPager.getCurrentItem()));
        });

        tvFastRead.setOnClickListener(v -> {
            if (MyApplication.isFloating()) {
                MyApplication.closeFloating();
            }
            if (MyApplication.isToasting()) {
                MyApplication.closeToasting();
            }
            startActWithIntent(new Intent(getContext(), CardReadActivity.class)
                    .putExtra("content_type", mVpViewPager.getCurrentItem()));
        });

        tvRandomOrder.setOnClickListener(v -> {
            // On confirm, the popup closes and new words are shuffled in the background.
            // Afterwards ImportOkEvent is posted, and any running overlay is restarted. The left
            // button does nothing, so cancelling only closes the dialog.
            getMyAct().showConfirmDialog("打乱新词", "点击【确定】后，将随机打乱新词的顺序。\n确定打乱吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView tvTextView) {

                }

                @Override
                public void onRightClick(TextView tvTextView) {
                    mRightPop.dismiss();
                    async(new Runnable() {
                        @Override
                        public void run() {
                            WordDao.randomNewWords();
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            EventBusUtil.post(new ImportOkEvent());
                            if (MyApplication.isFloating()) {
                                MyApplication.restartFloating(getMyAct());
                            }
                            if (MyApplication.isToasting()) {
                                MyApplication.restartToasting(getMyAct());
                            }
                        }
                    });

                }
            });
        });

        // Created after the listeners above, which read mRightPop only when clicked, so the field
        // is set by then.
        mRightPop = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A tap on blank space inside the menu also closes it.
        contentView.setOnClickListener(v -> {
            mRightPop.dismiss();
        });
        tvDesktop.setOnClickListener(v -> {
            mRightPop.dismiss();
            if (MyApplication.isFloating()) {
                MyApplication.closeFloating();
            }
            startAct(DesktopActivity.class);
        });
        tvChangeBook.setOnClickListener(v -> {
            mRightPop.dismiss();
            startActWithIntent(new Intent(getContext(), DownloadActivity.class)
                    .putExtra("change", true));
        });
        // Each overlay item toggles its overlay. Closing works directly, while opening first
        // requests draw-over-apps permission and starts the overlay only if nothing was denied.
        mTvOpenOrCloseBullet.setOnClickListener(v -> {
            mRightPop.dismiss();
            if (MyApplication.isFloating()) {
                MyApplication.closeFloating();
            } else {
                requestAlertWindowPermission(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<String> granted, List<String> denied) {
                        if (denied.isEmpty()) {
                            MyApplication.startFloating(getContext(), false);
                        }
                    }
                });
            }
        });
        mTvOpenOrCloseToast.setOnClickListener(v -> {
            mRightPop.dismiss();
            if (MyApplication.isToasting()) {
                MyApplication.closeToasting();
            } else {
                requestAlertWindowPermission(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<String> granted, List<String> denied) {
                        if (denied.isEmpty()) {
                            MyApplication.startToasting(getContext(), false);
                        }
                    }
                });
            }
        });
        mTvOpenOrCloseStatus.setOnClickListener(v -> {
            mRightPop.dismiss();
            if (MyApplication.isStatusOpen()) {
                MyApplication.closeStatusView();
            } else {
                requestAlertWindowPermission(new OnPermissionCallback() {
                    @Override
                    public void onResult(List<String> granted, List<String> denied) {
                        if (denied.isEmpty()) {
                            MyApplication.startStatusWord(getContext(), false);
                        }
                    }
                });
            }
        });
        mRightPop.setContentView(contentView);
        // Focusable with a background drawable, so taps outside the popup and the back key dismiss
        // it. Older platform versions need the drawable for outside taps to dismiss.
        mRightPop.setFocusable(true);
        // Pairs with showRightPop, which makes the mask visible just before showing the popup.
        mRightPop.setOnDismissListener(() -> mViewMask.setVisibility(View.GONE));
        mRightPop.setBackgroundDrawable(new ColorDrawable());
    }


    /**
     * Refreshes the popup on each show. The add and manage items appear only for a custom book,
     * and the overlay labels match the current overlay state. The mask is made visible, and then
     * the popup drops down under the anchor. With no book, the old listeners stay bound but the
     * items are hidden.
     */
    final void showRightPop(View anchor) {
        if (mRightPop == null) {
            initRightPopupWindow();
        }
        BookTable book = BookDao.curBook();
        boolean visible = book != null && book.custom;
        mViewAddWord.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvAddWord.setVisibility(visible ? View.VISIBLE : View.GONE);
        mTvManageWord.setVisibility(visible ? View.VISIBLE : View.GONE);
        mViewManageWord.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (book != null) {
            // The listeners are rebound on each show so they capture the current book's id.
            // Add-word leaves the popup open while manage closes it. Both are started by the
            // activity with request code 2, since MainActivity recounts the book on that result.
            mTvAddWord.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), AddWordActivity.class);
                intent.putExtra("book_id", book.id);
                requireActivity().startActivityForResult(intent, 2);
            });
            mTvManageWord.setOnClickListener(v -> {
                mRightPop.dismiss();
                Intent intent = new Intent(getContext(), CustomWordManageActivity.class);
                intent.putExtra("book_id", book.id);
                requireActivity().startActivityForResult(intent, 2);
            });
        }
        // Each label reads as close when its overlay is running and as open otherwise.
        mTvOpenOrCloseBullet.setText(MyApplication.isFloating() ? "关闭动态弹幕" : "打开动态弹幕");
        mTvOpenOrCloseToast.setText(MyApplication.isToasting() ? "关闭静态弹幕" : "打开静态弹幕");
        mTvOpenOrCloseStatus.setText(MyApplication.isStatusOpen() ? "关闭状态栏单词" : "打开状态栏单词");
        mViewMask.setVisibility(View.VISIBLE);
        mRightPop.showAsDropDown(anchor);
    }

    /**
     * Last drag position, as negative offsets from the bottom-right, written by drag() and
     * persisted by dragEnd(). mDisplayHeight is filled by the display-height callback and used for
     * the Y offset.
     */
    private float mLastDragX, mLastDragY;
    private int mDisplayHeight;

    /**
     * Acts only when the float is showing, and then clears mFabWrite so the next show builds a new
     * button view.
     */
    private void hideFloatBtn() {
        if (EasyFloat.isShow("tag_btn_write")) {
            try {
                EasyFloat.dismiss("tag_btn_write", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mFabWrite = null;
        }
    }

    /**
     * The hide-write-button setting or a tab past index 1 hides the button. If it is already
     * showing, only the drag setting is refreshed. Otherwise it is created at the saved offset
     * from the bottom-end corner, defaulting to -100 scaled units on each axis, and shown only
     * over the current activity.
     */
    private void showFloatBtn() {
        if (SpUtil.getBoolean("sp_key_of_hide_write_btn", false) ||
                mVpViewPager.getCurrentItem() > 1) {
            hideFloatBtn();
            return;
        }
        if (EasyFloat.isShow("tag_btn_write")) {
            boolean drag = SpUtil.getBoolean("sp_key_of_write_btn_drag", false);
            EasyFloat.dragEnable(drag, true, "tag_btn_write");
            return;
        }
        createFloatBtnIfNeeded();
        int startX = SpUtil.getInt("sp_key_of_write_button_drag_x", -SimpleUtil.getScaledValue(100));
        int startY = SpUtil.getInt("sp_key_of_write_button_drag_y", -SimpleUtil.getScaledValue(100));
        EasyFloat.with(getContext())
                .setLayout(mFabWrite)
                .setShowPattern(ShowPattern.CURRENT_ACTIVITY)
                .setSidePattern(SidePattern.DEFAULT)
                .setTag("tag_btn_write")
                .setDragEnable(SpUtil.getBoolean("sp_key_of_write_btn_drag", false), true)
                .hasEditText(false)
                .setGravity(Gravity.BOTTOM | Gravity.END, startX, startY)
                .setMatchParent(false, false)
                .setAnimator(new DefaultAnimator())
                .setDisplayHeight(new OnDisplayHeight() {
                    @Override
                    public int getDisplayRealHeight(Context context) {
                        // Screen height without the navigation bar, kept so that drag() can turn
                        // the bottom edge into an offset.
                        mDisplayHeight = DisplayUtils.INSTANCE.rejectedNavHeight(context);
                        return mDisplayHeight;
                    }
                })
                .registerCallbacks(new OnFloatCallbacks() {
                    @Override
                    public void createdResult(boolean isCreated, String msg, View view) {

                    }

                    @Override
                    public void show(View view) {

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void hide(View view) {

                    }

                    @Override
                    public void touchEvent(View view, MotionEvent motionEvent) {
                        if (view instanceof Danmaku) {
                            view.onTouchEvent(motionEvent);
                        }
                    }

                    @Override
                    public void drag(View view, MotionEvent motionEvent) {
                        // Raw minus local coordinates gives the view's top-left corner, and adding
                        // its size gives the bottom-right corner. For example, width 1080, rawX
                        // 900, x 50 and width 150 give left 850, right 1000 and a stored X of -80.
                        // Display height 2000, rawY 1700, y 40 and height 150 give bottom 1810 and
                        // a stored Y of -190.
                        float ux = motionEvent.getX();
                        float uy = motionEvent.getY();
                        float originShowWidth = view.getMeasuredWidth();
                        float originShowHeight = view.getMeasuredHeight();
                        float left = motionEvent.getRawX() - ux;
                        float totalX = left + originShowWidth;
                        float top = motionEvent.getRawY() - uy;
                        float totalY = top + originShowHeight;
                        mLastDragX = totalX;
                        mLastDragY = totalY;
                        // store as negative offsets from the bottom-right corner, matching the gravity used above
                        mLastDragX = -(DisplayUtil.getScreenWidth() - mLastDragX);
                        mLastDragY = -(mDisplayHeight - mLastDragY);
                    }

                    @Override
                    public void dragEnd(View view) {
                        // Saved only when the drag ends, and truncated to int. showFloatBtn reads
                        // these values as its start offsets.
                        SpUtil.putInt("sp_key_of_write_button_drag_x", (int) mLastDragX);
                        SpUtil.putInt("sp_key_of_write_button_drag_y", (int) mLastDragY);
                    }
                })
                .show();
    }

    /**
     * Dismisses the write float whenever the page is hidden. The view reference is dropped so that
     * onVisible's path rebuilds it.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        EasyFloat.dismiss("tag_btn_write");
        mFabWrite = null;
    }

    /**
     * Single-type events pass event.type straight through as the indicator tab index. TYPE_INIT
     * refreshes all five tabs at indexes 0 to 4. After the switch, the title and progress are
     * recomputed from the database whatever the type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQtyUpdateEvent(QtyUpdateEvent event) {
        switch (event.type) {
            case QtyUpdateEvent.TYPE_BULLET:
                bulletTitle = event.qty + "\n新词";
                mIndicator.updateText(event.type, bulletTitle);
                break;
            case QtyUpdateEvent.TYPE_ING:
                ingTitle = event.qty + "\n模糊";
                mIndicator.updateText(event.type, ingTitle);
                break;
            case QtyUpdateEvent.TYPE_DONE:
                doneTitle = event.qty + "\n牢记";
                mIndicator.updateText(event.type, doneTitle);
                break;
            case QtyUpdateEvent.TYPE_BLACK_LIST:
                blackTitle = event.qty + "\n黑名单";
                mIndicator.updateText(event.type, blackTitle);
                break;
            case QtyUpdateEvent.TYPE_ALL:
                allTitle = event.qty + "\n所有";
                mIndicator.updateText(event.type, allTitle);
                break;
            case QtyUpdateEvent.TYPE_INIT:
                bulletTitle = event.todoQty + "\n新词";
                ingTitle = event.ingQty + "\n模糊";
                doneTitle = event.doneQty + "\n牢记";
                blackTitle = event.blackQty + "\n黑名单";
                allTitle = event.allQty + "\n所有";

                mIndicator.updateText(0, bulletTitle);
                mIndicator.updateText(1, ingTitle);
                mIndicator.updateText(2, doneTitle);
                mIndicator.updateText(3, blackTitle);
                mIndicator.updateText(4, allTitle);

                break;
        }
        BookTable book = BookDao.curBook();
        if (book != null) {
            long bookId = book.id;
            long finishQty = WordDao.countDone(bookId);
            long totalQty = WordDao.countAll(bookId, true);
            mTitleBar.getTvTitle().setText(book.name + " (" + finishQty + "/" + totalQty + ")");
            // A total of 0 hides the bar and so avoids dividing by zero. The percentage is rounded
            // half up: 37 done of 120 gives 30.83 + 0.5, which casts to 31.
            if (totalQty > 0) {
                mPbProgress.setVisibility(View.VISIBLE);
                mPbProgress.setProgress((int) (finishQty * 100f / totalQty + 0.5f));
            } else {
                mPbProgress.setVisibility(View.GONE);
            }
        } else {
            // With no current book the progress bar is hidden and the title falls back to the app
            // name.
            mPbProgress.setVisibility(View.GONE);
            mTitleBar.getTvTitle().setText(getString(R.string.app_name));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // received. The next event brings the counts up to date.
        EventBusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideWriteBtnEvent(HideWriteBtnEvent event) {
        // Lets other screens remove the floating write button through EventBus.
        hideFloatBtn();
    }


    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Each notice element uses colorMain2 in dark mode and the theme colour otherwise.
        ColorUtil.setIconColor(mIvClearNotice, isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor);
        ColorUtil.setIconColor(mIvNoticeVoice, isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor);
        mTvNotice.setTextColor(isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor);
        // The banner background uses the same colour at 20% alpha.
        mLlNotice.setBackgroundColor(ColorUtil.setColorAlpha(isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor, 0.2f));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fgm_home;
    }


}
