/*
 * Builds the "Me" tab, which shows the version, theme colour and dark-mode labels and links each
 * row to an activity, web page, dialog or preference change. initView binds the views, initData
 * fills in their first labels, and initEvent attaches the click handlers. Choices are stored
 * through SpUtil under fixed keys. Colour changes are announced as a ThemeChangeEvent on the event
 * bus, which the fragment joins in onStart and leaves in onStop. Each time the tab becomes
 * visible, onVisible refreshes the current word-book name and, through checkVip, the VIP status,
 * nickname and avatar.
 */
package me.zhouzhuo810.memorizewords.ui.fgm;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.Target;
import com.keqiang.views.ChooseItemView;
import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.ShareUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.DicListEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.event.ThemeChangeEvent;
import me.zhouzhuo810.memorizewords.data.event.UpgradeEvent;
import me.zhouzhuo810.memorizewords.ui.act.AboutActivity;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.DownloadActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.AppwidgetSettingActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.CloudBackupActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.LocalBackupActivity;
import me.zhouzhuo810.memorizewords.ui.act.setting.SettingActivity;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

/**
 * The view fields are assigned only in initView, so they stay null until that method has run.
 */
public class MeFragment extends MyBaseFragment {

    private ChooseItemView mCiCheckUpgrade;
    private ChooseItemView mCiDarkMode;
    private ChooseItemView mCiWordManage;
    private LinearLayout mLlMyVp;
    private ImageView mIvAvatar;
    ChooseItemView mCiThemeColor;
    private ChooseItemView mCiGoSetting;
    private ChooseItemView mCiAppWidgetSetting;
    private ChooseItemView mCiLocalBackup;
    private ChooseItemView mCiCloudRestore;
    private ChooseItemView mCiAbout;
    private ChooseItemView mCivAddQQGroup;
    private ChooseItemView mCiProtocol;
    private ChooseItemView mCiPrivacy;
    private ChooseItemView mCiFeedback;
    private ChooseItemView mCiUseLesson;
    private ChooseItemView mCiVideoLesson;
    private ChooseItemView mCiPcUrl;
    private ChooseItemView mCiFloatPermission;
    private TextView mTvLeftDays;
    private TextView mTvUseDays;
    private TextView mTvNickName;
    private ChooseItemView mCiNoticePermission;
    private ChooseItemView mCiThemeLightColor;
    private ChooseItemView mCiBgPic;

    @Override
    public void initView(Bundle bundle) {
        // Every id must exist in the layout returned by getLayoutId; a missing id leaves its field
        // null, and the setOnClickListener calls in initEvent would then throw a
        // NullPointerException.
        mLlMyVp = findViewById(R.id.ll_my_vip);
        mIvAvatar = findViewById(R.id.iv_avatar);
        mCiWordManage = findViewById(R.id.ci_word_manage);
        mCiGoSetting = findViewById(R.id.ci_go_setting);
        mCiAppWidgetSetting = findViewById(R.id.ci_appwidget_setting);
        mCiLocalBackup = findViewById(R.id.ci_local_backup);
        mCiCloudRestore = findViewById(R.id.ci_cloud_restore);
        mCiCheckUpgrade = findViewById(R.id.ci_check_upgrade);
        mCiFeedback = findViewById(R.id.ci_feedback);
        mCiPrivacy = findViewById(R.id.ci_privacy);
        mCiProtocol = findViewById(R.id.ci_protocol);
        mCiAbout = findViewById(R.id.ci_about);
        mCivAddQQGroup = findViewById(R.id.civ_add_qq_group);
        mCiFloatPermission = findViewById(R.id.ci_float_permission);
        mCiDarkMode = findViewById(R.id.ci_dark_mode);
        mCiUseLesson = findViewById(R.id.civ_use_lesson);
        mCiVideoLesson = findViewById(R.id.civ_video_lesson);
        mCiThemeColor = findViewById(R.id.ci_theme_color);
        mCiThemeLightColor = findViewById(R.id.ci_theme_light_color);
        mTvLeftDays = findViewById(R.id.tv_left_days);
        mTvUseDays = findViewById(R.id.tv_days);
        mTvNickName = findViewById(R.id.tv_nick_name);
        mCiNoticePermission = findViewById(R.id.ci_notice_permission);
        mCiBgPic = findViewById(R.id.ci_bg_pic);
        mCiPcUrl = findViewById(R.id.ci_pc_url);
    }

    @Override
    public void initData() {
        mCiCheckUpgrade.setText("V " + PackageUtil.getVersionName());
        // updateThemeColor runs before themeColor and themeLightColor are read on the next two
        // lines.
        updateThemeColor();
        ThemeUtil.updateChooseItemText(mCiThemeColor, "sp_key_of_theme_color", themeColor);
        ThemeUtil.updateChooseItemText(mCiThemeLightColor, "sp_key_of_theme_light_color", themeLightColor);
        // The stored type is the position picked in chooseNightMode: 0 follows the system, 1 is
        // day mode and 2 is night mode. Any other value matches no case and leaves the row's text
        // as the layout set it.
        int darkModeType = SpUtil.getInt("sp_key_of_dark_mode_type", 0);
        switch (darkModeType) {
            case 0:
                mCiDarkMode.setText("跟随系统");
                break;
            case 1:
                mCiDarkMode.setText("日间模式");
                break;
            case 2:
                mCiDarkMode.setText("夜间模式");
                break;
        }

    }

    @Override
    public void initEvent() {

        // Most rows only open another screen with startAct; the rows below that change settings do
        // their work in the helper methods further down.
        mCiWordManage.setOnClickListener(v -> {
            startAct(DownloadActivity.class);
        });

        mCiDarkMode.setOnClickListener(v -> {
            chooseNightMode();
        });

        mCiNoticePermission.setOnClickListener(v -> {
            goToNoticeSetting();
        });

        mLlMyVp.setOnClickListener(v -> {
            startAct(VipActivity.class);
        });
        mCiGoSetting.setOnClickListener(v -> {
            startAct(SettingActivity.class);
        });
        mCiAppWidgetSetting.setOnClickListener(v -> {
            startAct(AppwidgetSettingActivity.class);
        });

        mCiLocalBackup.setOnClickListener(v -> {
            startAct(LocalBackupActivity.class);
        });
        mCiCloudRestore.setOnClickListener(v -> {
            startAct(CloudBackupActivity.class);
        });
        mCiAbout.setOnClickListener(v -> {
            startAct(AboutActivity.class);
        });
        // The protocol and privacy pages pass true as the last openWeb argument, while the usage
        // tutorial further down passes false.
        mCiProtocol.setOnClickListener(v -> {
            openWeb("《悬浮记单词》用户协议", "https://app.example/AndCode/FloatingWordProtocol", null, true);
        });
        mCiPrivacy.setOnClickListener(v -> {
            openWeb("《悬浮记单词》隐私政策", "https://app.example/AndCode/FloatingWordPrivacy", null, true);
        });

        mCivAddQQGroup.setOnClickListener(v -> {
            getQQGroup();
        });

        mCiCheckUpgrade.setOnClickListener(v -> {
            // The upgrade row does not check for updates itself; it posts an UpgradeEvent for a
            // subscriber outside this class.
            EventBusUtil.post(new UpgradeEvent());
        });

        mCiThemeColor.setOnClickListener(v -> {
            // The hint flag defaults to true, so the first tap warns that the theme colour only
            // applies outside night mode. The flag is cleared in the button callback, which also
            // opens the picker, so later taps go straight to the picker.
            if (SpUtil.getBoolean("sp_key_of_theme_color_dark_hint", true)) {
                getMyAct().showHintDialog("温馨提示", "【主题色】设置仅在【非夜间模式】下生效，请知悉。",
                        null,
                        new TwoBtnTextDialog.OnOneBtnTextClick() {
                            @Override
                            public void onBtnClick(TextView btnView) {
                                SpUtil.putBoolean("sp_key_of_theme_color_dark_hint", false);
                                // colorMain2 is the fallback used when no theme colour has been
                                // stored yet.
                                chooseColor(mCiThemeColor, "sp_key_of_theme_color", getResources().getColor(R.color.colorMain2));
                            }
                        });
            } else {
                chooseColor(mCiThemeColor, "sp_key_of_theme_color", getResources().getColor(R.color.colorMain2));
            }
        });

        // Returning true consumes the long press, so the normal click listener does not also open
        // the picker.
        mCiThemeColor.setOnLongClickListener(v -> {
            resetColor(mCiThemeColor, "sp_key_of_theme_color", getResources().getColor(R.color.colorMain2));
            return true;
        });

        mCiBgPic.setOnClickListener(v -> {
            // With no stored background the picker opens directly. Otherwise a sheet offers remove
            // (position 0) or replace (position 1), and these positions match the order in which
            // the labels are added to the list.
            String bgPic = SpUtil.getString("sp_key_of_bg_pic");
            if (StrUtil.isEmpty(bgPic)) {
                chooseBgPic();
                return;
            }
            List<String> l = new ArrayList<>();
            l.add("取消背景");
            l.add("更换背景");
            getMyAct().showBottomSheet(l, true, true,
                    new BottomSheetDialog.OnItemClick() {
                        @Override
                        public void onItemClick(int position, Object entity) {
                            switch (position) {
                                case 0:
                                    removeBgPic();
                                    break;
                                case 1:
                                    chooseBgPic();
                                    break;
                            }
                        }
                    });
        });

        // The light colour has no night-mode hint and falls back to colorAccent.
        mCiThemeLightColor.setOnClickListener(v ->
                chooseColor(mCiThemeLightColor, "sp_key_of_theme_light_color", getResources().getColor(R.color.colorAccent)));

        mCiThemeLightColor.setOnLongClickListener(v -> {
            resetColor(mCiThemeLightColor, "sp_key_of_theme_light_color", getResources().getColor(R.color.colorAccent));
            return true;
        });

        mCiFloatPermission.setOnClickListener(v -> {
            // Asks for the floating-window permission through EasyFloat's PermissionUtils.
            PermissionUtils.requestPermission(requireActivity(), new OnPermissionResult() {
                @Override
                public void permissionResult(boolean allPermission) {

                }
            });
        });

        mCiFeedback.setOnClickListener(v -> {
            // Only the right-hand confirm button acts; the left one just closes the dialog.
            getMyAct().showConfirmDialog("加入QQ群提建议", "确定加入用户交流群吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView btnView) {

                }

                @Override
                public void onRightClick(TextView btnView) {
                    getQQGroup();
                }
            });
        });

        mCiUseLesson.setOnClickListener(v -> {
            openWeb("使用教程", "https://app.example/AndCode/book/floatingword/index.html", null, false);
        });

        mCiVideoLesson.setOnClickListener(v -> {
            openBrowser("https://mp.weixin.qq.com/s/VekvGrf7HaSE6CFR8NnP_w");
        });

        mCiPcUrl.setOnClickListener(v -> {
            // The dialog shows the desktop download address. Its right-hand button passes the same
            // text to the system share chooser.
            getMyAct().showConfirmDialog("电脑端下载地址", "https://app.example/AndCode/FloatingWord", "取消", "分享", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView btnView) {

                }

                @Override
                public void onRightClick(TextView btnView) {
                    ShareUtil.shareTextToOther(getContext(), "https://app.example/AndCode/FloatingWord", "选择应用");
                }
            });
        });

    }

    /**
     * Shows a loading dialog and asks the dictionary API for entries of type "wordQQGroup",
     * passing the current dark-mode flag. AutoDispose ties the subscription to this fragment's
     * lifecycle, so the callbacks are dropped once the fragment goes away. Both the success and
     * error paths hide the loading dialog.
     */
    void getQQGroup() {
        showLoadingDialog("加载中...");
        Api.getApi0().getDicByType("wordQQGroup", ThemeUtil.isDarkMode()).compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(entity -> {
                    hideLoadingDialog();
                    // The dialog is hidden before these checks. A response that is null, has a
                    // code other than 1, or has no entries ends silently without leaving the
                    // spinner up.
                    if (entity == null || entity.getCode() != 1) {
                        return;
                    }
                    List<DicListEntity.DataEntity> data = entity.getData();
                    if (CollectionUtil.isEmpty(data)) {
                        return;
                    }


                    // With exactly one entry its key is joined directly. With two or more, a sheet
                    // lists them, and the picked item is cast back to DataEntity. An entry with an
                    // empty dicNote is ignored in both paths.
                    if (data.size() == 1) {
                        DicListEntity.DataEntity groupData = data.get(0);
                        if (!StrUtil.isEmpty(groupData.getDicNote())) {
                            joinQQGroup(groupData.getDicNote());
                        }
                    } else {
                        showBottomSheet(data, true, new BottomSheetDialog.OnItemClick() {
                            @Override
                            public void onItemClick(int position, Object entity) {
                                DicListEntity.DataEntity groupData = (DicListEntity.DataEntity) entity;
                                if (!StrUtil.isEmpty(groupData.getDicNote())) {
                                    joinQQGroup(groupData.getDicNote());
                                }
                            }
                        });
                    }
                }, throwable -> {
                    hideLoadingDialog();
                });
    }

    /**
     * From API 26 (Android 8.0) the package goes in Settings.EXTRA_APP_PACKAGE. Below that, the
     * "app_package" and "app_uid" extras are set instead.
     */
    private void goToNoticeSetting() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 26) { //8.0以上系统。
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getMyAct().getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getMyAct().getPackageName());
            intent.putExtra("app_uid", getMyAct().getApplicationInfo().uid);
        }
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void removeBgPic() {
        // Only the stored value is cleared; nothing on this screen is redrawn here.
        SpUtil.removeKey("sp_key_of_bg_pic");
    }

    void chooseBgPic() {
        // Picking and saving the image is left to the host activity.
        getMyAct().choosePicture();
    }

    private void chooseNightMode() {
        List<String> l = new ArrayList<>();
        l.add("跟随系统");
        l.add("日间模式");
        l.add("夜间模式");
        // The picked position is saved as the dark-mode type, so the list order must stay in step
        // with the switch in initData. MyApplication.useDarkMode is called after the save to apply
        // it.
        showBottomSheet(l, false, true, null, new BottomSheetDialog.OnItemClick() {
            @Override
            public void onItemClick(int position, Object entity) {
                String text = (String) entity;
                SpUtil.putInt("sp_key_of_dark_mode_type", position);
                mCiDarkMode.setText(text);
                MyApplication.useDarkMode();
            }
        });
    }

    @Override
    protected void onVisible() {
        // Runs on every return to the tab, so the book name and VIP data reflect changes made on
        // other screens.
        super.onVisible();
        // 更新我的词库
        BookTable curBook = BookDao.curBook();
        // With no current book the row keeps whatever text it had before.
        if (curBook != null) {
            mCiWordManage.setText(curBook.name);
        }

        // A lifetime VIP gets a fixed label. Otherwise a VIP sees the days left (expireDays 30
        // gives "VIP剩余：30天"), and a non-VIP sees the locked label. The result is also copied into
        // mIsVip.
        checkVip((isVip, isVipForever, expireDays, isSoldOut, showAnnualVp, showDay7Vp, showWeekVp, tips) -> {
            mIsVip = isVip;
            if (isVipForever) {
                mTvLeftDays.setText("您是永久VIP");
            } else {
                mTvLeftDays.setText(isVip ? "VIP剩余：" + expireDays + "天" : "未解锁专业版");
            }

            // A null tips value falls back to the prompt to try or buy the professional version.
            mTvUseDays.setText(tips == null ? "点击试用或购买专业版" : tips);

            // The null default tells a missing nickname apart from a stored one. Only null hides
            // the view, so a stored empty string still shows it.
            String nickName = SpUtil.getString("sp_key_of_nick_name", null);
            if (nickName != null) {
                mTvNickName.setText(nickName);
                mTvNickName.setVisibility(View.VISIBLE);
            } else {
                mTvNickName.setVisibility(View.GONE);
            }
            final String qqAvatarUri = SpUtil.getString("sp_key_of_qq_avatar_uri");
            // Glide is bound to this fragment, so the load follows its lifecycle. The image is
            // cropped to a circle, cached on disk in all forms and decoded at its original size.
            // With no stored URI the bundled default avatar is shown instead.
            if (!StrUtil.isEmpty(qqAvatarUri)) {
                Glide.with(MeFragment.this)
                        .asBitmap().
                        load(qqAvatarUri)
                        .transform(new CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .into(mIvAvatar);
            } else {
                mIvAvatar.setImageResource(R.drawable.ic_avatar);
            }
        });
    }

    /**
     * 发起手Q客户端申请加群
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        // startActivity throws when no installed app handles the link. That case is caught, a
        // toast is shown and false is returned; callers in this class ignore the return value.
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtil.showToast("您未安装手机QQ～");
            return false;
        }
    }

    /**
     * The dialog title comes from the row's own title, and the starting colour is the stored
     * value, or defColor when none is stored. On a pick, the colour is saved first, then the row
     * text is updated and a ThemeChangeEvent is posted so other screens redraw.
     */
    void chooseColor(ChooseItemView itemView, String key, int defColor) {
        getMyAct().chooseColor(
                itemView.getTvTitle().getText().toString(),
                SpUtil.getInt(key, defColor),
                true,
                new MyBaseActivity.OnColorChosenListener() {
                    @Override
                    public void onColorChoose(int color, String name) {
                        SpUtil.putInt(key, color);
                        ThemeUtil.updateChooseItemText(itemView, key, color);
                        EventBusUtil.post(new ThemeChangeEvent());
                    }
                });
    }

    /**
     * The stored key is removed rather than overwritten with defColor, so later reads fall back to
     * whatever default they pass. The row is redrawn with defColor and a ThemeChangeEvent is
     * posted, just as after a normal pick.
     */
    private void resetColor(ChooseItemView itemView, String key, int defColor) {
        getMyAct().showConfirmDialog("重置颜色", "确定重置 " + itemView.getTvTitle().getText().toString() + " 吗?", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onLeftClick(TextView btnView) {

            }

            @Override
            public void onRightClick(TextView btnView) {
                SpUtil.removeKey(key);
                ThemeUtil.updateChooseItemText(itemView, key, defColor);
                EventBusUtil.post(new ThemeChangeEvent());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the fragment on the event bus only
        // while it is started.
        EventBusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtil.unregister(this);
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout whose views initView looks up.
        return R.layout.fgm_me;
    }
}
