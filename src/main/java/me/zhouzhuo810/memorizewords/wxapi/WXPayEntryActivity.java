/*
 * Shows the result of a WeChat payment on its own screen. The intent that starts or reaches this
 * activity is handed to the app's shared WeChat API, which calls back onResp with the response.
 * onResp writes into views bound in initView, so the intent must be handled only after those views
 * exist. The finish control posts a WeChatPayFinishEvent, sets RESULT_OK and closes the screen.
 */
package me.zhouzhuo810.memorizewords.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.event.WeChatPayFinishEvent;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private TextView mTvPayResult;
    private TextView mTvPayFailReason;
    private TextView mTvFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getINSTANCE().getWeChatApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // first launched the activity.
        setIntent(intent);
        MyApplication.getINSTANCE().getWeChatApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses change the views; any other response type leaves them as they were.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // An errCode of 0 is success; any other value shows the failure text and the
            // response's errStr.
            if (resp.errCode != 0) {
                mTvPayResult.setText(R.string.pay_fail);
                mTvPayFailReason.setVisibility(View.VISIBLE);
                mTvPayFailReason.setText(resp.errStr);
            } else {
                mTvPayResult.setText(R.string.pay_ok);
                mTvPayFailReason.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTvPayResult = findViewById(R.id.tv_pay_result);
        mTvPayFailReason = findViewById(R.id.tv_pay_fail_reason);
        mTvFinish = findViewById(R.id.tv_finish);
    }

    @Override
    public void initEvent() {
        mTvFinish.setOnClickListener(v -> {
            EventBusUtil.post(new WeChatPayFinishEvent());
            // RESULT_OK is set whether the payment succeeded or failed.
            setResult(RESULT_OK);
            closeAct();
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.pay_result;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
