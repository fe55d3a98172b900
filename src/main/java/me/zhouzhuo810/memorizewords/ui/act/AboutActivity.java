/*
 * Shows the app version and three actions: joining a QQ group, sharing the app, and opening
 * UpdateLogActivity. The group action fetches dictionary entries of type wordQQGroup through
 * Api.getApi0(). Each entry's dicNote carries the group key passed to joinQQGroup. A single entry
 * is joined directly, while several are offered in a bottom sheet. The share action sends text
 * that includes the account's open id as a referral code when one exists.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.keqiang.views.ChooseItemView;

import java.util.List;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.ShareUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.DicListEntity;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

public class AboutActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private AppCompatImageView mIvIcon;
    private TextView mTvAppName;
    private TextView mTvVersion;
    private ChooseItemView mCivAddQQGroup;
    private ChooseItemView mCivShareApp;
    private ChooseItemView mCivUpdateLog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mIvIcon = findViewById(R.id.iv_icon);
        mTvAppName = findViewById(R.id.tv_app_name);
        mTvVersion = findViewById(R.id.tv_version);
        mCivAddQQGroup = findViewById(R.id.civ_add_qq_group);
        mCivShareApp = findViewById(R.id.civ_share_app);
        mCivUpdateLog = findViewById(R.id.civ_update_log);
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initData() {
        // The version name from PackageUtil is shown with a "V " prefix, e.g. "V 2.3".
        mTvVersion.setText("V " + PackageUtil.getVersionName());
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());

        mCivAddQQGroup.setOnClickListener(v -> getQQGroup());

        mCivShareApp.setOnClickListener(v -> {
            // An empty open id selects the plain share text; otherwise the open id is embedded as
            // the referral code.
            if (StrUtil.isEmpty(AccountUtil.getOpenId())) {
                ShareUtil.shareTextToOther(this, "发现一个记单词神器 - 《悬浮记单词》！下载链接：\nhttps://app-download.example/AndCode/FloatingWord", "分享到...");
            } else {
                ShareUtil.shareTextToOther(this, "分享给你一个非常实用的记单词软件：《悬浮记单词》，下载地址：https://app-download.example/AndCode/FloatingWord，使用的我的推荐码：\n" + AccountUtil.getOpenId() + "\n，购买会员可以享受10%的时间加成哦。", "分享到...");
            }
        });

        mCivUpdateLog.setOnClickListener(v -> startAct(UpdateLogActivity.class));
    }

    private void getQQGroup() {
        // The loading dialog is hidden on both the success and the error path.
        showLoadingDialog("加载中...");
        // The request is switched by RxHelper.io_main() and bound through AutoDispose to this
        // activity's lifecycle, so the subscription is disposed with the activity.
        Api.getApi0().getDicByType("wordQQGroup",
                ThemeUtil.isDarkMode())
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(dicListEntity -> {
                    hideLoadingDialog();
                    if (dicListEntity != null) {
                        // A code of 1 is treated as success; any other code, a null body or an
                        // empty list only hides the dialog.
                        if (dicListEntity.getCode() == 1) {
                            List<DicListEntity.DataEntity> ds = dicListEntity.getData();
                            if (!CollectionUtil.isEmpty(ds)) {
                                // With exactly one entry the user is not asked; its key is used
                                // directly if non-empty.
                                if (ds.size() == 1) {
                                    DicListEntity.DataEntity entity = ds.get(0);
                                    if (!StrUtil.isEmpty(entity.getDicNote())) {
                                        joinQQGroup(entity.getDicNote());
                                    }
                                } else {
                                    // With two or more entries the user picks one, and the chosen
                                    // item is cast back to DataEntity; an entry with an empty
                                    // dicNote is ignored.
                                    showBottomSheet(ds, true, (position, itemData) -> {
                                        DicListEntity.DataEntity entity = (DicListEntity.DataEntity) itemData;
                                        if (!StrUtil.isEmpty(entity.getDicNote())) {
                                            joinQQGroup(entity.getDicNote());
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, throwable -> {
                    // Failures are silent apart from closing the dialog.
                    hideLoadingDialog();
                });
    }

    /**
     * 发起添加QQ群流程。
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded as the last parameter of the already percent-encoded inner
        // URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            // If no installed app handles the mqqopensdkapi scheme, startActivity throws; the
            // catch turns that into a toast and a false result.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            ToastUtil.showToast("您未安装手机QQ～");
            return false;
        }
    }
}
