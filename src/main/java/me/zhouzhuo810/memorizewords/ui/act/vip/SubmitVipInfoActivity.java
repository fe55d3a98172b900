/*
 * Collects the details of a payment the user made (trade number, amount, email, optional nickname
 * and payment method) and posts them to the server as a VIP request. initView binds the views,
 * initEvent wires the title bar and the buttons, and initData records the VIP flag and preselects
 * an option, so it depends on rgStyle already being bound. submit validates the fields, disables
 * the button and sends the request. The result is tied to this activity's lifecycle. On success
 * the nickname and email are saved to preferences and the screen closes; on any failure the submit
 * button becomes usable again.
 */
package me.zhouzhuo810.memorizewords.ui.act.vip;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.keqiang.views.ExtendEditText;

import api.ApiClient;
import dialog.OnOneBtnClickListener;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.AppUtil;
import me.zhouzhuo810.magpiex.utils.ClipboardUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.entity.BaseResult;
import me.zhouzhuo810.memorizewords.ui.act.BaseActivity;
import me.zhouzhuo810.memorizewords.utils.UserUtils;

public class SubmitVipInfoActivity extends BaseActivity {

    private TitleBar titleBar;
    private RadioGroup rgStyle;
    private ExtendEditText etTradeNo;
    private ExtendEditText etMoney;
    private ExtendEditText etNickname;
    private ExtendEditText etEmail;
    private TextView tvSubmit;
    private TextView tvCopyQq;
    private TextView tvPaste;

    @Override
    public boolean shouldSkipInit() {
        return false;
    }

    @Override
    public void initData() {
        // Only isVip is copied into the inherited field; the payment-method flags and the day
        // count from the callback are ignored here.
        getVipInfo(new BaseActivity.OnVipInfoListener() {
            @Override
            public void onVipInfo(boolean isVip, boolean isForever, int leftDays, boolean wechatPay, boolean alipay, boolean qqPay) {
                SubmitVipInfoActivity.this.isVip = isVip;
            }
        });
        // Preselecting WeChat matches the default branch in submit, so a cleared selection (id -1)
        // still yields "微信".
        rgStyle.check(R.id.rb_wechat);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_submit_vip_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        rgStyle = (RadioGroup) findViewById(R.id.rg_style);
        etTradeNo = (ExtendEditText) findViewById(R.id.et_trade_no);
        etMoney = (ExtendEditText) findViewById(R.id.et_money);
        etNickname = (ExtendEditText) findViewById(R.id.et_nickname);
        etEmail = (ExtendEditText) findViewById(R.id.et_email);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvCopyQq = (TextView) findViewById(R.id.tv_copy_qq);
        tvPaste = (TextView) findViewById(R.id.tv_paste);
    }

    @Override
    public void initEvent() {
        // Returning true consumes the long press, so it never also triggers a click on the title.
        titleBar.getTvTitle().setOnLongClickListener(view -> {
            ClipboardUtil.copy("openId", UserUtils.getOpenId());
            ToastUtil.showToast("openId已复制");
            return true;
        });
        titleBar.getLlLeft().setOnClickListener(this::onBackClick);
        tvSubmit.setOnClickListener(this::onSubmitClick);
        tvPaste.setOnClickListener(this::onPasteClick);
        tvCopyQq.setOnClickListener(this::onCopyQqClick);
    }

    private void onBackClick(View view) {
        closeAct();
    }

    private void onSubmitClick(View view) {
        submit();
    }

    private void onPasteClick(View view) {
        CharSequence pasteText = ClipboardUtil.paste();
        // paste can return null when the clipboard holds nothing, and the trade-number field is
        // then left as it was.
        if (pasteText != null) {
            etTradeNo.setText(pasteText);
        }
    }

    private void onCopyQqClick(View view) {
        // Copies a fixed support QQ number. Confirming the dialog tries to launch the QQ app by
        // package name; if it is not installed, the exception is only logged and the user sees
        // nothing more.
        ClipboardUtil.copy("QQ", "100000001");
        showOneBtnDialog("客服QQ", "客服QQ已复制到您的剪贴板～", new OnOneBtnClickListener() {
            @Override
            public void onPositive(TextView dialog) {
                try {
                    AppUtil.openApp(SubmitVipInfoActivity.this, "com.tencent.mobileqq");
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private void submit() {
        // The button is disabled first to block repeat taps, and every early return below, plus
        // both result paths, turns it back on.
        tvSubmit.setEnabled(false);
        String accessKey = UserUtils.getAccessKey();
        String tradeNo = etTradeNo.getText().toString().trim();
        String money = etMoney.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String nickName = etNickname.getText().toString().trim();

        // Checks run in order (trade number, then amount, then email) and stop at the first empty
        // one. The nickname may be blank, and the amount is only checked for presence and sent as
        // text.
        if (TextUtils.isEmpty(tradeNo)) {
            tvSubmit.setEnabled(true);
            ToastUtil.showToast(getString(R.string.type_order_hint));
            return;
        }
        if (TextUtils.isEmpty(money)) {
            tvSubmit.setEnabled(true);
            ToastUtil.showToast(getString(R.string.type_money_qty_hint));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            tvSubmit.setEnabled(true);
            ToastUtil.showToast(getString(R.string.type_email_hint));
            return;
        }
        String payWay;
        // Example: rb_alipay gives "支付宝", rb_qq gives "QQ", and rb_wechat or no selection gives
        // "微信".
        switch (rgStyle.getCheckedRadioButtonId()) {
            case R.id.rb_alipay:
                payWay = "支付宝";
                break;
            case R.id.rb_qq:
                payWay = "QQ";
                break;
            default:
                payWay = "微信";
                break;
        }
        ApiClient.getApi().submitVipInfo(accessKey, UserUtils.getUserId(), UserUtils.getOpenId(), nickName
                , email, payWay, money, tradeNo, "", null)
                .compose(RxHelper.ioMain())
                .to(w0.c_2.b(autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from(this)))
                .subscribe(result -> onSubmitResult(nickName, email, result), e -> onSubmitError(e));
    }

    /**
     * A code of 1 is treated as success. The server's message is shown in both cases, after the
     * activity has already been asked to close on success.
     */
    private void onSubmitResult(String nickName, String email, BaseResult result) throws Throwable {
        if (result.getCode() == 1) {
            SpUtil.putString("sp_key_of_nick_name", nickName);
            SpUtil.putString("sp_key_of_donate_email", email);
            closeAct();
        } else {
            tvSubmit.setEnabled(true);
        }
        ToastUtil.showToast(result.getMsg());
    }

    /**
     * Also covers network and parsing errors; getMessage may be null, so the toast can be empty.
     */
    private void onSubmitError(Throwable e) throws Throwable {
        tvSubmit.setEnabled(true);
        e.printStackTrace();
        ToastUtil.showToast(e.getMessage());
    }
}
