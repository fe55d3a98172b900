/*
 * Form for reporting a payment so the user can request VIP status. The user enters a trade number,
 * amount, optional nickname and email, and picks a payment channel. submitInfo validates the
 * fields and sends them, with the device id and openId, through Api. On success it stores the
 * nickname and email and closes the screen. Clipboard helpers can paste a trade number, copy a
 * support QQ number and open the QQ app, or copy the openId by long-pressing the title.
 */
package me.zhouzhuo810.memorizewords.ui.act.vp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.keqiang.views.ExtendEditText;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.CopyUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.utils.DeviceUtils;

/**
 * @des 填写订单
 */
public class SubmitVipInfoActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private RadioGroup mRgStyle;
    private ExtendEditText mEtTradeNo;
    private ExtendEditText mEtMoney;
    private ExtendEditText mEtNickname;
    private ExtendEditText mEtEmail;
    private TextView mTvSubmit;
    private TextView mTvCopyQq;
    private TextView mTvPaste;

    @Override
    public int getLayoutId() {
        return R.layout.activity_submit_vip_info;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mRgStyle = findViewById(R.id.rg_style);
        mEtTradeNo = findViewById(R.id.et_trade_no);
        mEtMoney = findViewById(R.id.et_money);
        mEtNickname = findViewById(R.id.et_nickname);
        mEtEmail = findViewById(R.id.et_email);
        mTvSubmit = findViewById(R.id.tv_submit);
        mTvCopyQq = findViewById(R.id.tv_copy_qq);
        mTvPaste = findViewById(R.id.tv_paste);
    }

    @Override
    public void initData() {
        checkVip((isVip, wordQty, staticDays, showReviewPlan, isNeedReview, vipOnlyFeatures, showOrderWordPlan, scoreCompareEnable) -> {
            this.mIsVip = isVip;
        });
        // WeChat is preselected as the payment channel, so a channel is checked even if the user
        // never touches the group.
        mRgStyle.check(R.id.rb_wechat);
    }

    @Override
    public void initEvent() {
        // A long press on the title copies the openId to the clipboard. The true return value
        // marks the long press as handled.
        mTitleBar.getTvTitle().setOnLongClickListener(v -> {
            CopyUtil.copyPlainText("openId", DeviceUtils.getOpenId());
            ToastUtil.showToast("openId已复制");
            return true;
        });
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        mTvSubmit.setOnClickListener(v -> {
            submitInfo();
        });
        mTvPaste.setOnClickListener(v -> {
            CharSequence string = CopyUtil.getCopyPlainText();
            // Only non-null clipboard text replaces the trade number. With an empty clipboard the
            // field keeps its current contents.
            if (string != null) {
                mEtTradeNo.setText(string);
            }
        });
        mTvCopyQq.setOnClickListener(v -> {
            CopyUtil.copyPlainText("QQ", "123456789");
            showHintDialog("客服QQ", "客服QQ已复制到您的剪贴板～", new TwoBtnTextDialog.OnOneBtnTextClick() {

                @Override
                public void onBtnClick(TextView tv) {
                    // Any exception from opening the QQ app is caught and printed. Tapping the
                    // dialog button therefore cannot crash the screen.
                    try {
                        PackageUtil.openApp(SubmitVipInfoActivity.this, "com.tencent.mobileqq");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        });
    }

    private void submitInfo() {
        // The button is disabled to block a double submit. Every validation return, error code and
        // network failure re-enables it, while success closes the screen instead.
        mTvSubmit.setEnabled(false);
        final String deviceId = DeviceUtils.getDeviceId();
        final String tradeNo = mEtTradeNo.getText().toString().trim();
        final String money = mEtMoney.getText().toString().trim();
        final String email = mEtEmail.getText().toString().trim();
        final String nickName = mEtNickname.getText().toString().trim();
        // Fields are checked in order: trade number, then amount, then email. Only the first empty
        // field is reported, and the nickname may stay empty.
        if (TextUtils.isEmpty(tradeNo)) {
            ToastUtil.showToast(getString(R.string.type_order_hint));
            mTvSubmit.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(money)) {
            ToastUtil.showToast(getString(R.string.type_money_qty_hint));
            mTvSubmit.setEnabled(true);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(getString(R.string.type_email_hint));
            mTvSubmit.setEnabled(true);
            return;
        }
        // Any checked id other than Alipay or QQ falls back to the WeChat label. That includes -1,
        // which means no button is checked.
        final int id = mRgStyle.getCheckedRadioButtonId();
        String style = "微信";
        if (id == R.id.rb_alipay) {
            style = "支付宝";
        } else if (id == R.id.rb_qq) {
            style = "QQ";
        }

        // AutoDispose ties the subscription to this activity's lifecycle. The result callbacks
        // therefore stop once the screen is torn down, rather than touching a destroyed view.
        Api.getApi0()
                .addDonateRecord(deviceId, DeviceUtils.getOpenId(), nickName, email, style, money, tradeNo, "", null)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> {
                    // Only code 1 counts as success. The nickname and email are saved to
                    // preferences before closing, and the server message is shown whether or not
                    // the request succeeded.
                    if (result.getCode() == 1) {
                        SpUtil.putString("sp_key_of_nick_name", nickName);
                        SpUtil.putString("sp_key_of_donate_email", email);
                        closeAct();
                    } else {
                        mTvSubmit.setEnabled(true);
                    }
                    ToastUtil.showToast(result.getMsg());
                }, e -> {
                    // A network or parsing error re-enables the button so the user can retry. The
                    // exception message is shown as a toast.
                    mTvSubmit.setEnabled(true);
                    e.printStackTrace();
                    ToastUtil.showToast(e.getMessage());
                });
    }


}
