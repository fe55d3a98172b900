/*
 * VIP purchase screen: loads donation price plans, shows the current VIP status, lets the user
 * pick one plan and pay with Alipay or WeChat Pay, binds or unbinds a QQ account, and opens
 * support contacts. Both pay buttons first require a third-party login and otherwise offer QQ
 * binding. VIP status is refreshed in onResume, after a successful QQ bind, on a WeChat pay-finish
 * event, and 500 ms after an Alipay success. Alipay's blocking payV2 runs on a worker thread and
 * reports back through payHandler. WeChat receives a PayReq, and its outcome arrives later as an
 * event. isBinding keeps only one bind request in flight.
 */
package me.zhouzhuo810.memorizewords.ui.act.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.keqiang.views.ChooseItemView;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adapter.PriceAdapter;
import api.ApiClient;
import dialog.OnTwoBtnClickListener;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.ClipboardUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.RandomUtil;
import me.zhouzhuo810.magpiex.utils.RecyclerViewUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.entity.BaseResult;
import me.zhouzhuo810.memorizewords.data.api.entity.DicListEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.PayResult;
import me.zhouzhuo810.memorizewords.data.api.entity.QqAuthEntity;
import me.zhouzhuo810.memorizewords.data.api.entity.WxPayResult;
import me.zhouzhuo810.memorizewords.data.event.WeChatPayFinishEvent;
import me.zhouzhuo810.memorizewords.ui.act.BaseActivity;
import me.zhouzhuo810.memorizewords.utils.AccountUtils;
import me.zhouzhuo810.memorizewords.utils.ThirdPartyLoginUtils;
import me.zhouzhuo810.memorizewords.utils.UserUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import u6.f_2;

public class VipActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView tvLeftDays;
    private TextView tvAliPay;
    private TextView tvWechatPay;
    private ChooseItemView ciBindQq;
    private RecyclerView rvPrice;
    private PriceAdapter priceAdapter;
    /**
     * True only while a bindQq request is outstanding. It is cleared in both the response handler
     * and onBindError, and login callbacks arriving meanwhile are dropped.
     */
    private boolean isBinding;
    private TextView tvContactServiceQq;
    private TextView tvContactServiceWechat;

    @Override
    public boolean shouldSkipInit() {
        return false;
    }

    @Override
    public void initData() {
        // The label follows the stored QQ openId: empty or null shows "未绑定", anything else "已绑定".
        ciBindQq.setText(StrUtil.isEmpty(AccountUtils.getQqOpenId()) ? "未绑定" : "已绑定");
        // priceAdapter is created here but used in initEvent, so initData must run before
        // initEvent or that call fails with a null reference.
        priceAdapter = new PriceAdapter();
        rvPrice.setAdapter(priceAdapter);
        loadPrices();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tvLeftDays = (TextView) findViewById(R.id.tv_left_days);
        rvPrice = (RecyclerView) findViewById(R.id.rv_price);
        tvAliPay = (TextView) findViewById(R.id.tv_ali_pay_free);
        tvWechatPay = (TextView) findViewById(R.id.tv_wechat_pay_free);
        ciBindQq = (ChooseItemView) findViewById(R.id.ci_bind_qq);
        tvContactServiceQq = (TextView) findViewById(R.id.tv_contact_service_qq);
        tvContactServiceWechat = (TextView) findViewById(R.id.tv_contact_service_wechat);
        RecyclerViewUtil.init(rvPrice);
    }

    @Override
    public void initEvent() {
        titleBar.getLlLeft().setOnClickListener(this::onBackClick);
        priceAdapter.X(this::onPriceItemClick);
        tvWechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not logged in, the dialog's positive button starts bindOrUnbindQq and the
                // negative one does nothing. The payment is not resumed after binding; the user
                // must tap again.
                if (!ThirdPartyLoginUtils.isLogin()) {
                    showTwoBtnDialog("绑定账号", getString(R.string.login_qq_bind_hint), new OnTwoBtnClickListener() {
                        @Override
                        public void onNegative(TextView dialog) {

                        }

                        @Override
                        public void onPositive(TextView dialog) {
                            bindOrUnbindQq();
                        }
                    });
                    return;
                }
                wechatPay();
            }
        });
        tvAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ThirdPartyLoginUtils.isLogin()) {
                    showTwoBtnDialog("绑定账号", getString(R.string.login_qq_bind_hint), new OnTwoBtnClickListener() {
                        @Override
                        public void onNegative(TextView dialog) {

                        }

                        @Override
                        public void onPositive(TextView dialog) {
                            bindOrUnbindQq();
                        }
                    });
                    return;
                }
                aliPay();
            }
        });
        ciBindQq.setOnClickListener(this::onBindQqClick);
        tvContactServiceQq.setOnClickListener(this::onContactQqClick);
        tvContactServiceWechat.setOnClickListener(this::onContactWechatClick);
    }

    private void contactServiceByQq() {
        // The number in the dialog text and the one copied below are separate literals, so change
        // both together. If QQ is missing, the user is told so.
        showTwoBtnDialog("联系客服", "点击【确定】之后，将复制客服QQ号：100000001，并跳转到QQ，请您添加客服QQ即可联系客服。", new OnTwoBtnClickListener() {
            @Override
            public void onNegative(TextView dialog) {
            }

            @Override
            public void onPositive(TextView dialog) {
                ClipboardUtil.copy("客服qq", "100000001");
                try {
                    AppUtil.openApp(VipActivity.this, "com.tencent.mobileqq");
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    ToastUtil.showToast("您好像没有安装手机QQ哦～");
                }
            }
        });
    }

    private void contactServiceByWechat() {
        // As with QQ, the id in the message and the copied id must be kept in step. The WeChat app
        // is opened by package name.
        showTwoBtnDialog("联系客服", "点击【确定】之后，将复制客服微信号：qq100000001，并跳转到微信，请您添加客服微信即可联系客服。", new OnTwoBtnClickListener() {
            @Override
            public void onNegative(TextView dialog) {
            }

            @Override
            public void onPositive(TextView dialog) {
                ClipboardUtil.copy("客服微信", "qq100000001");
                try {
                    AppUtil.openApp(VipActivity.this, "com.tencent.mm");
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                    ToastUtil.showToast("您好像没有安装微信哦～");
                }
            }
        });
    }

    private void loadPrices() {
        // Fetches the "wordDonatePrice" dictionary list. The list is used only when the response
        // is non-null with code 1, and its first entry is marked chosen so a plan is selected by
        // default.
        ApiClient.getApi().getDicList("wordDonatePrice", false)
                .compose(RxHelper.ioMain())
                .to(w0.c_2.b(autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new f_2<DicListEntity>() {
                    @Override
                    public void a(DicListEntity dicListEntity) throws Exception {
                        if (dicListEntity != null && dicListEntity.getCode() == 1) {
                            List<DicListEntity.DataEntity> data = dicListEntity.getData();
                            if (!CollectionUtil.isEmpty(data)) {
                                data.get(0).setChoose(true);
                            }
                            priceAdapter.R(data);
                        }
                    }
                }, VipActivity::onLoadPricesError);
    }

    /**
     * Load failures are swallowed without any message, leaving the price list as it was.
     */
    private static void onLoadPricesError(Throwable throwable) throws Throwable {
    }

    private void refreshVipInfo() {
        // Adapts the inherited getVipInfo callback to onVipInfo, which runs on each refresh.
        getVipInfo((isVip, isForever, leftDays, wechatPay, alipay, qqPay) -> onVipInfo(isVip, isForever, leftDays, wechatPay, alipay, qqPay));
    }

    private void onVipInfo(boolean isVip, boolean isForever, int leftDays, boolean wechatPay, boolean alipay, boolean qqPay) {
        // A permanent VIP gets no plans and no payment row. Otherwise both are shown and, for
        // example, leftDays 30 gives "VIP剩余：30天", or "未开通" for a non-VIP. The payment-method flags
        // are not used.
        if (isForever) {
            tvLeftDays.setText("您是永久VIP");
            rvPrice.setVisibility(View.GONE);
            findViewById(R.id.ll_pay_way).setVisibility(View.GONE);
        } else {
            rvPrice.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_pay_way).setVisibility(View.VISIBLE);
            tvLeftDays.setText(isVip ? "VIP剩余：" + leftDays + "天" : "未开通");
        }
    }

    private void onBackClick(View view) {
        closeAct();
    }

    /**
     * Keeps a single selection: every entry is cleared, the tapped position is marked, and the
     * whole range is redrawn so the previously chosen row also updates.
     */
    private void onPriceItemClick(c2.e_2 adapter, View itemView, int position) {
        List<DicListEntity.DataEntity> list = priceAdapter.v();
        for (DicListEntity.DataEntity dataEntity : list) {
            dataEntity.setChoose(false);
        }
        list.get(position).setChoose(true);
        priceAdapter.notifyItemRangeChanged(0, priceAdapter.getItemCount());
    }

    private void onBindQqClick(View view) {
        bindOrUnbindQq();
    }

    private void onContactQqClick(View view) {
        contactServiceByQq();
    }

    private void onContactWechatClick(View view) {
        contactServiceByWechat();
    }

    /**
     * Clearing isBinding lets a later bind attempt proceed; the raw exception text is shown.
     */
    private void onBindError(Throwable throwable) throws Throwable {
        isBinding = false;
        ToastUtil.showToast(throwable.toString());
        hideLoadingDialog();
    }

    private void onQqLogin(String openId) {
        // An empty openId from the login flow sends nothing and asks the user to retry.
        if (StrUtil.isEmpty(openId)) {
            ToastUtil.showToast(getString(R.string.login_fail_retry));
            return;
        }
        if (isBinding) return;
        isBinding = true;
        String accessKey = UserUtils.getAccessKey();
        String userId = UserUtils.getUserId();
        showLoading(null, "正在绑定...", false, true);
        // On code 1 the returned QQ access key and the openId are stored, the label flips and VIP
        // info is reloaded, since binding may change it. getData is read only in that branch, and
        // the server message is always shown.
        ApiClient.getApi().bindQq(accessKey, userId, openId)
                .compose(RxHelper.ioMain())
                .to(w0.c_2.b(autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new f_2<QqAuthEntity>() {
                    @Override
                    public void a(QqAuthEntity qqAuthEntity) throws Exception {
                        isBinding = false;
                        if (qqAuthEntity.getCode() == 1) {
                            SpUtil.putString("sp_key_of_qq_access_key", qqAuthEntity.getData().getAccessKey());
                            SpUtil.putString("sp_key_of_qq_open_id", openId);
                            ciBindQq.setText("已绑定");
                            refreshVipInfo();
                        }
                        ToastUtil.showToast(qqAuthEntity.getMsg());
                        hideLoadingDialog();
                    }
                }, VipActivity.this::onBindError);
    }

    private void bindOrUnbindQq() {
        // Acts as a toggle: with no stored openId it starts QQ login, otherwise it asks to log
        // out.
        if (TextUtils.isEmpty(AccountUtils.getQqOpenId())) {
            ThirdPartyLoginUtils.login(VipActivity.this, new ThirdPartyLoginUtils.OnLoginListener() {
                @Override
                public void onLogin(String openId) {
                    onQqLogin(openId);
                }
            }, new ThirdPartyLoginUtils.OnUserInfoListener() {
                @Override
                public void onError() {
                }

                @Override
                public void onAvatar(String avatarUri) {
                    // The avatar may arrive after this activity is destroyed, and then it is not
                    // saved.
                    if (me.zhouzhuo810.magpiex.utils.ActivityUtil.isDestroyed(VipActivity.this)) return;
                    SpUtil.putString("sp_key_of_qq_avatar_uri", avatarUri);
                }
            });
        } else {
            showTwoBtnDialog(getString(R.string.exit_login), getString(R.string.exit_login_hint), new OnTwoBtnClickListener() {
                @Override
                public void onNegative(TextView dialog) {

                }

                @Override
                public void onPositive(TextView dialog) {
                    // Logout removes only the openId and access key; a saved avatar URI stays.
                    ThirdPartyLoginUtils.logout(VipActivity.this);
                    SpUtil.remove("sp_key_of_qq_open_id");
                    SpUtil.remove("sp_key_of_qq_access_key");
                    ciBindQq.setText("未绑定");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on so the login started by ThirdPartyLoginUtils.login
        // can receive its result.
        ThirdPartyLoginUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume also picks up status changes made while the user was in a
        // payment app.
        refreshVipInfo();
    }

    /**
     * WeChat payment completion is delivered as this event on the main thread, where VIP info is
     * reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatPayFinishEvent(WeChatPayFinishEvent event) {
        refreshVipInfo();
    }

    @SuppressLint("HandlerLeak")
    private final Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" is treated as success. VIP info is reloaded 500 ms later
                    // instead of at once; any other status shows the memo text.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showToast(getString(R.string.pay_ok));
                        RxHelper.timer(500L, TimeUnit.MILLISECONDS, new f_2<Long>() {
                            @Override
                            public void a(Long aLong) throws Throwable {
                                refreshVipInfo();
                            }
                        });
                    } else {
                        ToastUtil.showToast(payResult.getMemo());
                    }
                    break;
            }
        }
    };

    public void aliPay() {
        // null means no plan is chosen, so no order is created.
        String priceId = priceAdapter.getSelectedPriceId();
        if (priceId == null) {
            ToastUtil.showToast("请选择套餐");
            return;
        }
        ApiClient.getPayApi().createAliPayOrder(UserUtils.getAccessKey(), UserUtils.getUserId(), UserUtils.getOpenId()
                , priceId, null, null, null)
                .compose(RxHelper.ioMain())
                .to(w0.c_2.b(autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from(this, androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(new f_2<BaseResult>() {
                    @Override
                    public void a(BaseResult baseResult) throws Throwable {
                        if (baseResult.getCode() == 1) {
                            final String orderInfo = baseResult.getData().getOrderInfo();
                            // payV2 blocks, so it runs on a new thread. Its result map travels to
                            // the main thread inside a what == 1 message for payHandler.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(VipActivity.this);
                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                    Log.i("msp", result.toString());

                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            ToastUtil.showToast(baseResult.getMsg());
                        }
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Throwable {
                        // Every failure, whatever its cause, shows the same no-network hint.
                        ToastUtil.showToast(getString(R.string.no_net_hint));
                    }
                });
    }

    public void wechatPay() {
        // lowest WeChat SDK level that supports payment
        boolean supportApi = MyApplication.getInstance().getWxApi().getWXAppSupportAPI() >= 570425345;
        // A WeChat build below that level gets a message and no order is created.
        if (!supportApi) {
            ToastUtil.showToast("您的微信版本太低，不支持支付功能");
            return;
        }
        String priceId = priceAdapter.getSelectedPriceId();
        if (priceId == null) {
            ToastUtil.showToast("请选择套餐");
            return;
        }
        // Looks up the same view as tvWechatPay. It stays disabled from order creation until the
        // response or the error arrives, blocking duplicate orders.
        TextView btnPay = (TextView) findViewById(R.id.tv_wechat_pay_free);
        btnPay.setEnabled(false);

        showLoadingDialog("正在创建订单...");
        // This nonce goes only with the order request; the PayReq below uses the noncestr the
        // server returns.
        String nonceStr = RandomUtil.getRandomString(true);
        ApiClient.getPayApi().createWxPayOrder(UserUtils.getAccessKey(), UserUtils.getUserId(), UserUtils.getOpenId()
                , priceId, null, null, null, nonceStr)
                .compose(RxHelper.ioMain())
                .to(w0.c_2.b(autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from(this, androidx.lifecycle.Lifecycle.Event.ON_DESTROY)))
                .subscribe(new f_2<WxPayResult>() {
                    @Override
                    public void a(WxPayResult wxPayResult) throws Throwable {
                        hideLoadingDialog();
                        if (wxPayResult.getCode() == 1) {
                            // Every PayReq field is copied from the server response before sendReq
                            // hands it to WeChat. The payment outcome is not known here and is
                            // picked up through the finish event or onResume.
                            PayReq req = new PayReq();
                            req.appId = wxPayResult.getData().getAppid();
                            req.partnerId = wxPayResult.getData().getPartnerid();
                            req.prepayId = wxPayResult.getData().getPrepayid();
                            req.nonceStr = wxPayResult.getData().getNoncestr();
                            req.timeStamp = wxPayResult.getData().getTimestamp();
                            req.packageValue = wxPayResult.getData().getPackageValue();
                            req.sign = wxPayResult.getData().getSign();
                            req.extData = wxPayResult.getData().getExtData();
                            MyApplication.getInstance().getWxApi().sendReq(req);
                        } else {
                            ToastUtil.showToast(wxPayResult.getMsg());
                        }
                        btnPay.setEnabled(true);
                    }
                }, new f_2<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Throwable {
                        // On error the loading dialog is hidden and the button is re-enabled,
                        // mirroring the success path.
                        ToastUtil.showToast(getString(R.string.no_net_hint));
                        hideLoadingDialog();
                        btnPay.setEnabled(true);
                    }
                });
    }
}
