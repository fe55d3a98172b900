/*
 * Receives WeChat's callbacks. Each incoming intent, whether for a new or a reused instance, is
 * handed to the app's IWXAPI, and the activity finishes once a callback has run or when the intent
 * cannot be handled. Only sign-in responses are passed on, as a WxLoginEvent that carries the
 * openId on success; requests from WeChat are dropped.
 */
package me.zhouzhuo810.memorizewords.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.data.event.WxLoginEvent;

/**
 * WeChat's callback for the sign-in request VipActivity sends. The answer is posted as a
 * WxLoginEvent; a refused or failed sign-in carries no openId, which VipActivity reports.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent for a reused instance.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = MyApplication.getINSTANCE().getWeChatApi();
        // With no API object, or an intent the API cannot handle, no callback will come, so the
        // activity closes itself here.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
            EventBusUtil.post(new WxLoginEvent(ok ? resp.openId : null, null, null));
        }
        finish();
    }
}
