/*
 * Shows the user's VIP status and lets them buy a package with Alipay or WeChat, redeem an
 * activation code, start a one-day trial, log in or out with QQ or WeChat, and unregister the
 * account. getVipInfo is the hub: it runs on every onResume and after each successful trial,
 * payment, activation, login, logout or unregistration, and redraws the status text, price list
 * and trial button from checkVip's callback. Login state is kept in SpUtil under the SP_KEY_OF_*
 * keys, which the login, logout and unregister paths write or clear. initEvent uses
 * mPriceRvAdapter, which initData creates, so initData must run first. Alipay results come back
 * through mHandler, and WeChat login and payment results come back as EventBus events.
 */
package me.zhouzhuo810.memorizewords.ui.act.vp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.alipay.sdk.app.PayTask;
import com.keqiang.views.ChooseItemView;
import com.keqiang.views.EditItemView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ActivityUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.CopyUtil;
import me.zhouzhuo810.magpiex.utils.NetworkUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.ViewUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.DicListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.PayResult;
import me.zhouzhuo810.memorizewords.data.event.WeChatPayFinishEvent;
import me.zhouzhuo810.memorizewords.data.event.WxLoginEvent;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.DonatePriceRvAdapter;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;
import me.zhouzhuo810.memorizewords.utils.QQLoginUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipActivity extends MyBaseActivity {

    /**
     * The message code the Alipay worker thread posts to mHandler. handleMessage acts only on this
     * value and ignores every other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The dictionary type passed to getDicByType to fetch the list of price packages.
     */
    private static final String KEY_OF_DONATE_PRICE = "wordDonatePrice";
    /**
     * Holds the last referral code sent with an order the server accepted. initData prefills
     * mEivTuiJianCode from it.
     */
    private static final String SP_KEY_OF_LAST_VIP_CODE = "sp_key_of_last_vip_code";
    /**
     * The login flags and the account values below are written by the QQ and WeChat login
     * handlers. The logout and unregister paths reset the flags and remove the other keys.
     */
    private static final String SP_KEY_OF_QQ_LOGINED = "sp_key_of_qq_logined";
    private static final String SP_KEY_OF_WX_LOGINED = "sp_key_of_wx_logined";
    private static final String SP_KEY_OF_NICK_NAME = "sp_key_of_nick_name";
    private static final String SP_KEY_OF_QQ_OPEN_ID = "sp_key_of_qq_open_id";
    private static final String SP_KEY_OF_QQ_ACCESS_KEY = "sp_key_of_qq_access_key";
    private static final String SP_KEY_OF_IS_FOREVER_VIP = "sp_key_of_is_forever_vip";
    private static final String SP_KEY_OF_QQ_AVATAR_URI = "sp_key_of_qq_avatar_uri";

    private TitleBar mTitleBar;
    private TextView mTvLeftDays;
    private RecyclerView mRvPrice;
    private DonatePriceRvAdapter mPriceRvAdapter;
    private TextView mTvAliPayFree;
    private TextView mTvWechatPayFree;
    private ChooseItemView mCiBindQq;
    private ChooseItemView mCiBindWx;
    private TextView mTvContactQq;
    private TextView mTvContactWx;
    private ImageView mIvCode;
    /**
     * The referral code input. Its text is sent with activation requests and with both kinds of
     * payment order.
     */
    EditItemView mEivTuiJianCode;
    private TextView mTvActiveCode;
    private TextView mTvUnregister;
    private TextView mTvVipProtocol;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mTvLeftDays = findViewById(R.id.tv_left_days);
        mRvPrice = findViewById(R.id.rv_price);
        mTvAliPayFree = findViewById(R.id.tv_ali_pay_free);
        mTvWechatPayFree = findViewById(R.id.tv_wechat_pay_free);
        mCiBindQq = findViewById(R.id.ci_bind_qq);
        mCiBindWx = findViewById(R.id.ci_bind_wx);
        mTvContactQq = findViewById(R.id.tv_contact_service_qq);
        mTvContactWx = findViewById(R.id.tv_contact_service_wechat);
        mIvCode = findViewById(R.id.iv_code);
        mEivTuiJianCode = findViewById(R.id.eiv_tui_jian_code);
        mTvActiveCode = findViewById(R.id.tv_active_code);
        mTvUnregister = findViewById(R.id.tv_unregister);
        mTvVipProtocol = findViewById(R.id.tv_vip_protocol);

        // Removing the item animator is wrapped in a try block, so a failure only prints a stack
        // trace and the screen still opens with the default animator.
        try {
            ViewUtil.removeRecyclerViewItemAnimator(mRvPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The labels reflect the stored login state when the screen is created. Later changes are
        // applied directly by the login and logout handlers.
        mCiBindQq.setText(AccountUtil.isLoginQq() ? "已登录" : "未登录");
        mCiBindWx.setText(AccountUtil.isLoginWx() ? "已登录" : "未登录");
        mTvUnregister.setVisibility(AccountUtil.isLogin() ? View.VISIBLE : View.GONE);
        // The row for copying the referral code is shown only while a non-empty open id is stored.
        // Every handler that changes login state repeats this same check.
        findViewById(R.id.ll_copy_code).setVisibility(
                !StrUtil.isEmpty(AccountUtil.getOpenId()) ? View.VISIBLE : View.GONE
        );
        mEivTuiJianCode.setText(SpUtil.getString(SP_KEY_OF_LAST_VIP_CODE));
        mPriceRvAdapter = new DonatePriceRvAdapter();
        // In dark mode the price items use colorMain2 instead of the current themeColor.
        mPriceRvAdapter.setThemeColor(isDarkMode() ?
                getResources().getColor(R.color.colorMain2) : themeColor);
        mRvPrice.setAdapter(mPriceRvAdapter);
        // The adapter starts empty, and getDonateStyle fills it asynchronously when the dictionary
        // request succeeds.
        getDonateStyle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is refreshed on every resume, so it is also updated after the user returns
        // from an external payment or login app.
        getVipInfo();
    }

    /**
     * Shows a loading dialog, asks checkVip for the current status and rebuilds the VIP section in
     * the callback. Of the callback arguments, only isVip, isForever, leftDays and tryUsed are
     * read.
     */
    final void getVipInfo() {
        showLoading("加载中，请稍后...");
        checkVip((isVip, isForever, leftDays, alipayCompleted, wechatCompleted, payCompleted, tryUsed, msg) -> {
            hideLoadingDialog();
            // A permanent VIP has nothing to buy, so the price list, payment row and referral row
            // are hidden. The else branch makes them visible again, which restores them when a
            // refresh after logout reports a non-permanent status.
            if (isForever) {
                mTitleBar.getTvTitle().setText("我的VIP");
                mTvLeftDays.setText("您是永久VIP");
                mRvPrice.setVisibility(View.GONE);
                findViewById(R.id.ll_pay_way).setVisibility(View.GONE);
                findViewById(R.id.ll_tui_jian_code).setVisibility(View.GONE);
            } else {
                mRvPrice.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_pay_way).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_tui_jian_code).setVisibility(View.VISIBLE);
                // For example, isVip true with leftDays 30 shows "VIP剩余：30天", and isVip false
                // shows "未开通".
                mTvLeftDays.setText(isVip ? ("VIP剩余：" + leftDays + "天") : "未开通");
                // The trial button in the title bar is offered only while the trial is unused. Its
                // listener is set again on each refresh, replacing the previous one, and login is
                // checked when the button is clicked, not here.
                if (!tryUsed) {
                    mTitleBar.getLlRight().setVisibility(View.VISIBLE);
                    mTitleBar.getLlRight().setOnClickListener(v -> {
                        if (AccountUtil.isLogin()) {
                            // Confirming this hint dialog calls tryOneDayVip, which makes the
                            // server request.
                            showHintDialog("免费体验1天VIP", "您将获得24小时的VIP体验时间，如果您" +
                                    "24小时内未购买VIP，体验期间您修改的VIP相关设置将重置，请知悉。", new TwoBtnTextDialog.OnOneBtnTextClick() {
                                @Override
                                public void onBtnClick(TextView tv) {
                                    tryOneDayVip();
                                }
                            });
                        } else {
                            showConfirmDialog("登录账号", getString(R.string.login_qq_bind_hint), new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                @Override
                                public void onRightClick(TextView tv) {
                                    chooseLoginStyle();
                                }

                                @Override
                                public void onLeftClick(TextView tv) {
                                }
                            });
                        }
                    });
                } else {
                    // Once the trial has been used, the title bar button is hidden.
                    mTitleBar.getLlRight().setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Requests the one-day trial with the device id and the credentials from DeviceUtils. The
     * server message is always shown, and only code 1 triggers a status refresh.
     */
    final void tryOneDayVip() {
        String deviceId = DeviceUtils.getDeviceId();
        String qqAccessKey = DeviceUtils.getAccessKey();
        String qqOpenId = DeviceUtils.getOpenId();
        showLoading("请稍后...");
        Api.getApi0().addOneDayVip(deviceId, qqAccessKey, qqOpenId)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    hideLoadingDialog();
                    ToastUtil.showToast(result.getMsg());
                    if (result.getCode() == 1) {
                        getVipInfo();
                    }
                }, e -> {
                    hideLoadingDialog();
                    ToastUtil.showToast("网络异常，请检查网络～");
                });
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        // Keeps the choice to a single package: every flag is cleared, then the clicked row is
        // flagged.
        mPriceRvAdapter.setOnItemClickListener((adapter, view, position) -> {
            List<DicListEntity.DataEntity> data = mPriceRvAdapter.getData();
            for (DicListEntity.DataEntity d : data) {
                d.setChoose(false);
            }
            data.get(position).setChoose(true);
            // The whole range is redrawn because the previously chosen row may be anywhere in the
            // list.
            mPriceRvAdapter.notifyItemRangeChanged(0, mPriceRvAdapter.getItemCount());
        });

        // Both payment buttons require a login first. Without one, the user is offered the login
        // choice and no order is created.
        mTvWechatPayFree.setOnClickListener(v -> {
            if (!AccountUtil.isLogin()) {
                showConfirmDialog("登录账号", getString(R.string.login_qq_bind_hint), new TwoBtnTextDialog.OnTwoBtnTextClick() {
                    @Override
                    public void onRightClick(TextView tv) {
                        chooseLoginStyle();
                    }

                    @Override
                    public void onLeftClick(TextView tv) {
                    }
                });
                return;
            }
            payWx();
        });

        mTvAliPayFree.setOnClickListener(v -> {
            if (!AccountUtil.isLogin()) {
                showConfirmDialog("登录账号", getString(R.string.login_qq_bind_hint), new TwoBtnTextDialog.OnTwoBtnTextClick() {
                    @Override
                    public void onRightClick(TextView tv) {
                        chooseLoginStyle();
                    }

                    @Override
                    public void onLeftClick(TextView tv) {
                    }
                });
                return;
            }
            payV2();
        });

        // The same item handles both login and logout, depending on the current state; see
        // qqLogin.
        mCiBindQq.setOnClickListener(v -> qqLogin());

        mCiBindWx.setOnClickListener(v -> wxLogin());

        mTvContactQq.setOnClickListener(v -> contactServiceQq());

        mTvContactWx.setOnClickListener(v -> contactServiceWx());

        mTvActiveCode.setOnClickListener(v -> activeVp());

        mTvUnregister.setOnClickListener(v -> confirmUnregister());

        // Only explains the referral rules; the dialog's button takes no action.
        mIvCode.setOnClickListener(v -> showHintDialog("【推荐码】说明",
                "1. 每个用户登录之后都会获得一个推荐码\n" +
                        "2. 若您使用推荐人提供的有效推荐码购买会员，可多获得10%的VIP时间\n" +
                        "3. 同时，推荐人也会获得10%的您的VIP时间\n" +
                        "4. 如您购买的是永久VIP，则推荐人将获得60天会员奖励。", new TwoBtnTextDialog.OnOneBtnTextClick() {
                    @Override
                    public void onBtnClick(TextView tv) {
                    }
                }
        ));

        findViewById(R.id.ci_copy_my_code).setOnClickListener(v -> {
            // The share text embeds the user's open id as the referral code.
            String c = "分享给你一个非常实用的记单词软件：《悬浮记单词》，下载地址：https://app.example/AndCode/FloatingWord，使用我的推荐码：\n"+AccountUtil.getOpenId()+"\n，购买会员可以享受10%的时间加成哦。";
            showHintDialog("复制【推荐码】", c, "一键复制", null, new TwoBtnTextDialog.OnOneBtnTextClick() {
                @Override
                public void onBtnClick(TextView tv) {
                    CopyUtil.copyPlainText("《悬浮记单词》推荐码", c);
                    ToastUtil.showToast("已复制到剪贴板");
                }
            });
        });

        mTvVipProtocol.setOnClickListener(v -> openWeb("《悬浮记单词》会员服务协议", "https://app.example/AndCode/FloatingWordVipProtocol", null));
    }

    /**
     * Unregistering needs an explicit confirmation. Only the right button goes on to
     * unregisterNow.
     */
    private void confirmUnregister() {
        showConfirmDialog("注销账号", "您的所有个人信息将从服务器删除，包括头像，昵称，VIP购买记录等，且不可撤回，确定要注销账号吗？", "取消", "立即注销", true, new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tv) {
                unregisterNow();
            }

            @Override
            public void onLeftClick(TextView tv) {
            }
        });
    }

    /**
     * On code 1, clears the same local keys for both accounts as the logout paths do, resets both
     * labels, re-evaluates the referral-copy row and refreshes the status. On any other code, only
     * the server message is shown.
     */
    private void unregisterNow() {
        showLoading("正在注销...");
        Api.getApi0().unregisterAccount(DeviceUtils.getDeviceId(), DeviceUtils.getOpenId())
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    hideLoadingDialog();
                    ToastUtil.showToast(result.getMsg());
                    if (result.getCode() == 1) {
                        SpUtil.putBoolean(SP_KEY_OF_QQ_LOGINED, false);
                        SpUtil.putBoolean(SP_KEY_OF_WX_LOGINED, false);
                        SpUtil.removeKey(SP_KEY_OF_NICK_NAME);
                        SpUtil.removeKey(SP_KEY_OF_QQ_OPEN_ID);
                        SpUtil.removeKey(SP_KEY_OF_QQ_ACCESS_KEY);
                        SpUtil.removeKey(SP_KEY_OF_IS_FOREVER_VIP);
                        SpUtil.removeKey(SP_KEY_OF_QQ_AVATAR_URI);
                        mCiBindWx.setText("未登录");
                        mCiBindQq.setText("未登录");
                        mTvUnregister.setVisibility(View.GONE);
                        findViewById(R.id.ll_copy_code).setVisibility(
                                !StrUtil.isEmpty(AccountUtil.getOpenId()) ? View.VISIBLE : View.GONE
                        );
                        getVipInfo();
                    }
                }, e -> {
                    e.printStackTrace();
                    hideLoadingDialog();
                    ToastUtil.showToast(getString(R.string.no_net_hint));
                });
    }

    /**
     * Requires a login first. Inside the dialog an empty code is rejected before any request is
     * made. The code is then sent with credentials from AccountUtil and the current referral text.
     */
    private void activeVp() {
        if (!AccountUtil.isLogin()) {
            showConfirmDialog("登录账号", getString(R.string.login_qq_bind_hint), new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onRightClick(TextView tv) {
                    chooseLoginStyle();
                }

                @Override
                public void onLeftClick(TextView tv) {
                }
            });
            return;
        }
        showEditDialog("激活码", null, "使用激活码激活会员", false, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
            @Override
            public void onRightClick(String text) {
                if (StrUtil.isEmpty(text)) {
                    ToastUtil.showToast("激活码不能为空～");
                    return;
                }
                showLoading("正在激活，请稍后...");
                String deviceId = DeviceUtils.getDeviceId();
                String qqOpenId = AccountUtil.getOpenId();
                String qqAccessKey = AccountUtil.getAccessKey();
                String tuiJianCode = mEivTuiJianCode.getText();
                Api.getPayApi()
                        .activeVpWithCode(deviceId, text, qqOpenId, qqAccessKey, tuiJianCode)
                        .compose(RxHelper.io_main())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(VipActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(result -> {
                            // Only code 1 refreshes the status. The server message is shown
                            // whatever the code.
                            if (result.getCode() == 1) {
                                getVipInfo();
                            }
                            hideLoadingDialog();
                            ToastUtil.showToast(result.getMsg());
                        }, e -> {
                            hideLoadingDialog();
                            ToastUtil.showToast(getString(R.string.no_net_hint));
                        });
            }

            @Override
            public void onLeftClick(String text) {
            }
        });
    }

    /**
     * Copies the service id to the clipboard, then tries to open the QQ app by its package name.
     */
    private void contactServiceQq() {
        showConfirmDialog("联系客服", "点击【确定】之后，将复制客服QQ号：123456789，并跳转到QQ，请您添加客服QQ即可联系客服。", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tv) {
                CopyUtil.copyPlainText("客服qq", "123456789");
                try {
                    PackageUtil.openApp(VipActivity.this, "com.tencent.mobileqq");
                } catch (Exception e) {
                    // openApp may throw NameNotFoundException without declaring it
                    if (!(e instanceof PackageManager.NameNotFoundException)) {
                        throw e;
                    }
                    e.printStackTrace();
                    ToastUtil.showToast("您好像没有安装手机QQ哦～");
                }
            }

            @Override
            public void onLeftClick(TextView tv) {
            }
        });
    }

    /**
     * Works the same way as contactServiceQq, using the WeChat id and the WeChat package name.
     */
    private void contactServiceWx() {
        showConfirmDialog("联系客服", "点击【确定】之后，将复制客服微信号：qq123456789，并跳转到微信，请您添加客服微信即可联系客服。",
                new TwoBtnTextDialog.OnTwoBtnTextClick() {
                    @Override
                    public void onRightClick(TextView tv) {
                        CopyUtil.copyPlainText("客服微信", "qq123456789");
                        try {
                            PackageUtil.openApp(VipActivity.this, "com.tencent.mm");
                        } catch (Exception e) {
                            // openApp may throw NameNotFoundException without declaring it
                            if (!(e instanceof PackageManager.NameNotFoundException)) {
                                throw e;
                            }
                            e.printStackTrace();
                            ToastUtil.showToast("您好像没有安装微信哦～");
                        }
                    }

                    @Override
                    public void onLeftClick(TextView tv) {
                    }
                });
    }

    /**
     * Passes the dark-mode flag along with the dictionary type. The first package is preselected
     * so that a choice exists before the user taps one. Request errors are ignored and the list
     * stays as it was.
     */
    private void getDonateStyle() {
        Api.getApi0().getDicByType(KEY_OF_DONATE_PRICE, ThemeUtil.isDarkMode())
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(dicListEntity -> {
                    // A null response or a code other than 1 leaves the adapter unchanged.
                    if (dicListEntity != null && dicListEntity.getCode() == 1) {
                        List<DicListEntity.DataEntity> data = dicListEntity.getData();
                        if (!CollectionUtil.isEmpty(data)) {
                            // An empty or null list gets no preselection and is still passed to
                            // the adapter.
                            data.get(0).setChoose(true);
                        }
                        mPriceRvAdapter.setList(data);
                    }
                }, e -> {
                });
    }

    /**
     * Position 0 starts QQ login; any other position starts WeChat login.
     */
    final void chooseLoginStyle() {
        showListDialog("选择登录方式", new String[]{"QQ登录", "微信登录"}, true,
                (pos, item) -> {
                    if (pos == 0) {
                        qqLogin();
                    } else {
                        wxLogin();
                    }
                });
    }

    /**
     * Works as a toggle. When not logged in with QQ, it starts the SDK login: the open id goes to
     * onQqLoginOk, and the nickname and avatar are saved separately when they arrive. When already
     * logged in, it asks for confirmation and then logs out.
     */
    private void qqLogin() {
        if (!AccountUtil.isLoginQq()) {
            QQLoginUtil.qqLogin(this, new QQLoginUtil.OnOpenIdGotListener() {
                        @Override
                        public void onOpenId(String openId) {
                            onQqLoginOk(openId);
                        }
                    },
                    new QQLoginUtil.OnUserInfoListener() {
                        @Override
                        public void onUserInfo(String nickName, String figureUrlQq2) {
                            // The user-info callback can arrive after the activity is destroyed,
                            // and in that case nothing is stored.
                            if (ActivityUtil.isDestroy(VipActivity.this)) {
                                return;
                            }
                            SpUtil.putString(SP_KEY_OF_NICK_NAME, nickName);
                            SpUtil.putString(SP_KEY_OF_QQ_AVATAR_URI, figureUrlQq2);
                        }

                        @Override
                        public void onFail() {
                        }
                    });
        } else {
            showConfirmDialog(getString(R.string.exit_login), getString(R.string.exit_login_hint), new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onRightClick(TextView tv) {
                    // After the SDK logout, the shared account keys are cleared, including the
                    // open id and access key. The WeChat flag is left untouched.
                    QQLoginUtil.qqLogout(VipActivity.this);
                    SpUtil.putBoolean(SP_KEY_OF_QQ_LOGINED, false);
                    SpUtil.removeKey(SP_KEY_OF_NICK_NAME);
                    SpUtil.removeKey(SP_KEY_OF_QQ_OPEN_ID);
                    SpUtil.removeKey(SP_KEY_OF_QQ_ACCESS_KEY);
                    SpUtil.removeKey(SP_KEY_OF_IS_FOREVER_VIP);
                    SpUtil.removeKey(SP_KEY_OF_QQ_AVATAR_URI);
                    mCiBindQq.setText("未登录");
                    mTvUnregister.setVisibility(View.GONE);
                    findViewById(R.id.ll_copy_code).setVisibility(
                            !StrUtil.isEmpty(AccountUtil.getOpenId()) ? View.VISIBLE : View.GONE
                    );
                    getVipInfo();
                }

                @Override
                public void onLeftClick(TextView tv) {
                }
            });
        }
    }

    /**
     * Works as a toggle. When not logged in with WeChat, it checks that WeChat is installed and
     * sends an auth request; the result comes back as a WxLoginEvent. When already logged in, it
     * asks for confirmation and clears local state.
     */
    private void wxLogin() {
        if (!AccountUtil.isLoginWx()) {
            if (!MyApplication.getINSTANCE().getWeChatApi().isWXAppInstalled()) {
                ToastUtil.showToast("您的手机好像没有安装微信哦～");
                return;
            }
            final SendAuth.Req req = new SendAuth.Req();
            // The requested scope asks for access to the user's profile. The state string is
            // returned unchanged with the auth response.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test_writer";
            MyApplication.getINSTANCE().getWeChatApi().sendReq(req);
        } else {
            showConfirmDialog(getString(R.string.exit_login), getString(R.string.exit_login_hint), new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onRightClick(TextView tv) {
                    // WeChat logout makes no SDK call; it only clears the flag and the shared
                    // account keys.
                    SpUtil.putBoolean(SP_KEY_OF_WX_LOGINED, false);
                    SpUtil.removeKey(SP_KEY_OF_NICK_NAME);
                    SpUtil.removeKey(SP_KEY_OF_QQ_OPEN_ID);
                    SpUtil.removeKey(SP_KEY_OF_QQ_ACCESS_KEY);
                    SpUtil.removeKey(SP_KEY_OF_IS_FOREVER_VIP);
                    SpUtil.removeKey(SP_KEY_OF_QQ_AVATAR_URI);
                    mCiBindWx.setText("未登录");
                    mTvUnregister.setVisibility(View.GONE);
                    findViewById(R.id.ll_copy_code).setVisibility(
                            !StrUtil.isEmpty(AccountUtil.getOpenId()) ? View.VISIBLE : View.GONE
                    );
                    getVipInfo();
                }

                @Override
                public void onLeftClick(TextView tv) {
                }
            });
        }
    }

    /**
     * EventBus delivers this on the main thread. The event's fields are unpacked and passed to
     * onWxLoginOk.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxLoginEvent(WxLoginEvent wle) {
        String openId = wle.openId;
        String nickname = wle.nickname;
        String avatar = wle.avatar;
        onWxLoginOk(openId, nickname, avatar);
    }

    /**
     * A guard shared by QQ and WeChat login. A second server login while one is in flight is
     * ignored. Both the success and error callbacks reset it.
     */
    private boolean mIsLogin;

    /**
     * An empty openId fails immediately. On code 1, it saves the nickname, avatar, access key
     * returned by the server and the open id, and sets the WeChat flag true and the QQ flag false,
     * so only one account is marked as logged in.
     */
    private void onWxLoginOk(String openId, final String nickname, final String avatar) {
        if (StrUtil.isEmpty(openId)) {
            ToastUtil.showToast(getString(R.string.login_fail_retry));
            return;
        }
        if (mIsLogin) {
            return;
        }
        mIsLogin = true;
        String deviceId = DeviceUtils.getDeviceId();
        showLoadingDialog(null, "正在登录...", false, true);
        Api.getApi0()
                .wxAuthLogin(deviceId, openId)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(qqAuthEntity -> {
                    // The guard is reset before the destroy check, so it cannot stay set when the
                    // response arrives late.
                    mIsLogin = false;
                    if (ActivityUtil.isDestroy(VipActivity.this)) {
                        return;
                    }
                    if (qqAuthEntity.getCode() == 1) {
                        String accessKey = qqAuthEntity.getData().getAccessKey();
                        SpUtil.putString(SP_KEY_OF_NICK_NAME, nickname);
                        SpUtil.putString(SP_KEY_OF_QQ_AVATAR_URI, avatar);
                        SpUtil.putBoolean(SP_KEY_OF_QQ_LOGINED, false);
                        SpUtil.putBoolean(SP_KEY_OF_WX_LOGINED, true);
                        SpUtil.putString(SP_KEY_OF_QQ_ACCESS_KEY, accessKey);
                        SpUtil.putString(SP_KEY_OF_QQ_OPEN_ID, openId);
                        mCiBindWx.setText("已登录");
                        mCiBindQq.setText("未登录");
                        getVipInfo();
                        mTvUnregister.setVisibility(AccountUtil.isLogin() ? View.VISIBLE : View.GONE);
                    }
                    // The referral-copy row and the toast are updated for every response code, not
                    // only for success.
                    findViewById(R.id.ll_copy_code).setVisibility(
                            !StrUtil.isEmpty(AccountUtil.getOpenId()) ? View.VISIBLE : View.GONE
                    );
                    ToastUtil.showToast(qqAuthEntity.getMsg());
                    hideLoadingDialog();
                }, e -> {
                    mIsLogin = false;
                    ToastUtil.showToast(e.toString());
                    hideLoadingDialog();
                });
    }

    /**
     * Mirrors onWxLoginOk, but sets the QQ flag true and the WeChat flag false. The nickname and
     * avatar are stored by the user-info listener in qqLogin instead.
     */
    private void onQqLoginOk(String openId) {
        if (StrUtil.isEmpty(openId)) {
            ToastUtil.showToast(getString(R.string.login_fail_retry));
            return;
        }
        if (mIsLogin) {
            return;
        }
        mIsLogin = true;
        String deviceId = DeviceUtils.getDeviceId();
        showLoadingDialog(null, "正在登录...", false, true);
        Api.getApi0()
                .qqAuthLogin(deviceId, openId)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(qqAuthEntity -> {
                    mIsLogin = false;
                    if (ActivityUtil.isDestroy(VipActivity.this)) {
                        return;
                    }
                    if (qqAuthEntity.getCode() == 1) {
                        String accessKey = qqAuthEntity.getData().getAccessKey();
                        SpUtil.putBoolean(SP_KEY_OF_QQ_LOGINED, true);
                        SpUtil.putBoolean(SP_KEY_OF_WX_LOGINED, false);
                        SpUtil.putString(SP_KEY_OF_QQ_ACCESS_KEY, accessKey);
                        SpUtil.putString(SP_KEY_OF_QQ_OPEN_ID, openId);
                        mCiBindQq.setText("已登录");
                        mCiBindWx.setText("未登录");
                        getVipInfo();
                        mTvUnregister.setVisibility(AccountUtil.isLogin() ? View.VISIBLE : View.GONE);
                    }
                    findViewById(R.id.ll_copy_code).setVisibility(
                            !StrUtil.isEmpty(AccountUtil.getOpenId()) ? View.VISIBLE : View.GONE
                    );
                    ToastUtil.showToast(qqAuthEntity.getMsg());
                    hideLoadingDialog();
                }, e -> {
                    mIsLogin = false;
                    ToastUtil.showToast(e.toString());
                    hideLoadingDialog();
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ login SDK returns its result through onActivityResult. Forwarding it here is what
        // lets the listeners set up in qqLogin fire.
        QQLoginUtil.parseActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives Alipay results from the payment worker thread. The no-argument Handler binds to the
     * looper of the thread that creates the activity, so the UI work in handleMessage runs on the
     * main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(getString(R.string.pay_ok));
                        // On success, the status refresh is scheduled 500 ms later instead of
                        // running at once.
                        RxHelper.timer(500, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                getVipInfo();
                            }
                        });
                    } else {
                        // On any other status, the memo from the result is shown.
                        ToastUtil.showToast(payResult.getMemo());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 支付宝支付业务
     *
     */
    public void payV2() {
        // A null chosen package stops the payment with a prompt. Otherwise the server creates the
        // order, and its orderInfo is passed to PayTask.payV2. That call blocks, so it runs on a
        // new thread, and its result is posted to mHandler.
        String priceRange = mPriceRvAdapter.getChosenPosition();
        if (priceRange == null) {
            ToastUtil.showToast("请选择套餐");
            return;
        }
        String deviceId = DeviceUtils.getDeviceId();
        String qqOpenId = DeviceUtils.getOpenId();
        // The referral code is trimmed before it is sent and saved.
        String tuiJianCode = mEivTuiJianCode.getText().trim();

        Api.getPayApi()
                .alipay(deviceId, qqOpenId, priceRange, null, null, null, tuiJianCode)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(result -> {
                    if (result.getCode() == 1) {
                        if (!StrUtil.isEmpty(tuiJianCode)) {
                            // The referral code is remembered only once the server has accepted
                            // the order, and only if it is not empty.
                            SpUtil.putString(SP_KEY_OF_LAST_VIP_CODE, tuiJianCode);
                        }
                        final String orderInfo = result.getData().getOrderInfo();
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask needs the activity. Passing true as the second argument
                                // lets the Alipay SDK show its own loading UI while it runs.
                                PayTask alipay = new PayTask(VipActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                // The result map is handed to the main thread as an SDK_PAY_FLAG
                                // message.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                }, e -> {
                    ToastUtil.showToast(getString(R.string.no_net_hint));
                });
    }

    /**
     * 微信支付
     */
    public void payWx() {
        // Payment is attempted only when the installed WeChat reports a supported API level at or
        // above this threshold. Otherwise the user is told the version is too old.
        if (MyApplication.getINSTANCE().getWeChatApi().getWXAppSupportAPI() >= 570425345) {
            String priceRange = mPriceRvAdapter.getChosenPosition();
            if (priceRange == null) {
                ToastUtil.showToast("请选择套餐");
                return;
            }
            String deviceId = DeviceUtils.getDeviceId();
            String qqOpenId = DeviceUtils.getOpenId();
            String tuiJianCode = mEivTuiJianCode.getText();
            TextView tvWeChatFree = findViewById(R.id.tv_wechat_pay_free);
            // The button stays disabled while the order is being created, so repeated taps cannot
            // create duplicate orders. Both the success and error callbacks enable it again.
            tvWeChatFree.setEnabled(false);
            showLoading("正在创建订单...");
            String ip = NetworkUtil.getIPAddress(true);
            Api.getPayApi()
                    .wechatPay(deviceId, qqOpenId, priceRange, null, null, null, ip, tuiJianCode)
                    .compose(RxHelper.io_main())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(result -> {
                        hideLoadingDialog();
                        if (result.getCode() == 1) {
                            if (!StrUtil.isEmpty(tuiJianCode)) {
                                SpUtil.putString(SP_KEY_OF_LAST_VIP_CODE, tuiJianCode);
                            }
                            // Every PayReq field is copied from the server's order response and
                            // sent to WeChat. The payment outcome arrives later as a
                            // WeChatPayFinishEvent.
                            PayReq request = new PayReq();
                            request.appId = result.getData().getAppid();
                            request.partnerId = result.getData().getPartnerid();
                            request.prepayId = result.getData().getPrepayid();
                            request.nonceStr = result.getData().getNoncestr();
                            request.timeStamp = result.getData().getTimestamp();
                            request.packageValue = result.getData().getPackageValue();
                            request.sign = result.getData().getSign();
                            request.extData = result.getData().getExtData();
                            MyApplication.getINSTANCE().getWeChatApi().sendReq(request);
                        } else {
                            ToastUtil.showToast(result.getMsg());
                        }
                        tvWeChatFree.setEnabled(true);
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            ToastUtil.showToast(getString(R.string.no_net_hint));
                            hideLoadingDialog();
                            tvWeChatFree.setEnabled(true);
                        }
                    });
        } else {
            ToastUtil.showToast("您的微信版本太低，不支持支付功能");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatPayFinishEvent(WeChatPayFinishEvent event) {
        // The status is refreshed whenever a payment finishes, whatever the outcome; the event's
        // contents are not read.
        getVipInfo();
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Tints the cursor of the referral input and the two contact links with the light theme
        // color.
        ThemeUtil.updateEtCurDrawable(themeLightColor, mEivTuiJianCode.getEtContent());
        mTvContactQq.setTextColor(themeLightColor);
        mTvContactWx.setTextColor(themeLightColor);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
