/*
 * Covers the VIP page: status and prices, activation codes, account sign-in and sign-out, and the
 * service contact row. Status comes from background work, so tests wait for the text; paying is
 * simulated by granting VIP and feeding a success response to the pay result page, whose finish
 * button makes the VIP page show the new remaining days.
 */
package me.zhouzhuo810.memorizewords.ui.act.vp;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.ScreenCase;
import me.zhouzhuo810.memorizewords.wxapi.WXPayEntryActivity;

public class VipActivityTest extends ScreenCase {

    @Test
    public void unpaidUntilTheTestGrantsVipAndThePayResultPageRefreshesTheStatus() {
        VipActivity vip = start(VipActivity.class);
        TextView status = vip.findViewById(R.id.tv_left_days);
        RecyclerView prices = vip.findViewById(R.id.rv_price);
        // Not yet opened, with three price entries loaded.
        waitFor(() -> "未开通".contentEquals(status.getText()) && prices.getAdapter().getItemCount() == 3);

        grantVip(30);
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp ok = new PayResp();
        // An error code of 0 is the SDK's success value, so the result page shows the pay-ok text.
        ok.errCode = 0;
        pay.onResp(ok);
        assertEquals(vip.getString(R.string.pay_ok), ((TextView) pay.findViewById(R.id.tv_pay_result)).getText().toString());
        pay.findViewById(R.id.tv_finish).performClick();
        waitFor(() -> "VIP剩余：30天".contentEquals(status.getText()));
    }

    @Test
    public void anEmptyActivationCodeIsRejectedAndAnyOtherIsRefused() {
        // An account id is stored first so the activation dialog can be reached.
        SpUtil.putString("sp_key_of_qq_open_id", "open-1");
        VipActivity vip = start(VipActivity.class);
        TextView status = vip.findViewById(R.id.tv_left_days);
        waitFor(() -> "未开通".contentEquals(status.getText()));
        vip.findViewById(R.id.tv_active_code).performClick();
        answer("", "确定");
        assertEquals("激活码不能为空～", toast());

        vip.findViewById(R.id.tv_active_code).performClick();
        answer("CODE-1", "确定");
        // A non-empty code goes to the server, which answers that the service is unavailable, and
        // the status stays unopened.
        waitFor(() -> "服务不可用".equals(toast()));
        assertEquals("未开通", status.getText().toString());
    }

    @Test
    public void signInIsRefusedAndSigningOutHidesTheAccountRows() {
        VipActivity vip = start(VipActivity.class);
        // Neither sign-in app is installed here, so both sign-ins fail and no account id is
        // stored.
        vip.findViewById(R.id.ci_bind_wx).performClick();
        assertEquals("您的手机好像没有安装微信哦～", toast());
        vip.findViewById(R.id.ci_bind_qq).performClick();
        waitFor(() -> String.valueOf(toast()).startsWith("QQ登录失败"));
        assertEquals("", String.valueOf(SpUtil.getString("sp_key_of_qq_open_id", "")));

        // With the signed-in flag and id stored the account rows show; tapping the sign-in row
        // asks to sign out, and confirming hides them.
        SpUtil.putBoolean("sp_key_of_qq_logined", true);
        SpUtil.putString("sp_key_of_qq_open_id", "open-1");
        vip = start(VipActivity.class);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_unregister).getVisibility());
        vip.findViewById(R.id.ci_bind_qq).performClick();
        answer(null, "确定");
        assertEquals(View.GONE, vip.findViewById(R.id.tv_unregister).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.ll_copy_code).getVisibility());
    }

    @Test
    public void contactingServiceCopiesTheIdAndReportsAMissingQq() {
        VipActivity vip = start(VipActivity.class);
        // Confirming the dialog copies the service number to the clipboard before the missing app
        // is reported.
        vip.findViewById(R.id.tv_contact_service_qq).performClick();
        answer(null, "确定");
        assertEquals("您好像没有安装手机QQ哦～", toast());
        ClipboardManager cm = (ClipboardManager) vip.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
