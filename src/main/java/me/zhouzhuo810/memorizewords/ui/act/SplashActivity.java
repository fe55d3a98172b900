/*
 * Startup screen that gates entry on privacy consent. If consent was stored earlier, it forwards
 * straight to MainActivity. Otherwise it shows a dialog that cannot be cancelled. Its agree button
 * saves consent, runs first-time setup (the database, then two application setup calls) and
 * forwards, while its decline button only closes the screen. Links in the dialog text are
 * rewritten so that taps open the policy pages in the app's own web screen.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import me.zhouzhuo810.magpiex.app.BaseApplication;
import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;

/**
 * 描述：启动页
 */
public class SplashActivity extends MyBaseActivity {

    private AlertDialog mPrivacyDialog;

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        if (AccountUtil.isPrivacyAgree()) {
            next();
        } else {
            showPrivacyDialog(new OnPrivacyClickListener() {
                @Override
                public void onAgree() {
                    AccountUtil.agreePrivacy();
                    ObjectBox.init(BaseUtil.getApp());
                    // Each of the two setup calls has its own try/catch, so a failure in one is
                    // only printed and neither skips the other nor blocks next().
                    try {
                        BaseApplication.configWebViewProcessSuffix(MyApplication.getINSTANCE());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        MyApplication.getINSTANCE().regToWx();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    next();
                }

                @Override
                public void onDisAgree() {
                    closeAct();
                }
            });
        }
    }

    /**
     * Starts the main screen and closes this one, so going back from MainActivity does not land on
     * the splash again.
     */
    private void next() {
        startActWithIntent(new Intent(SplashActivity.this, MainActivity.class));
        closeAct();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public boolean isLandscapeDialog() {
        return false;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }


    public void showPrivacyDialog(OnPrivacyClickListener listener) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_privacy, null);
        SimpleUtil.scaleView(inflate);
        // It is not cancelable and is not cancelled by outside touches, so back presses and
        // outside taps leave it open and only the two buttons close it.
        mPrivacyDialog = new AlertDialog.Builder(this, R.style.transparentWindow)
                .setTitle(null)
                .setView(inflate)
                .setCancelable(false)
                .create();
        mPrivacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tvContent = inflate.findViewById(R.id.tv_msg);
        // LinkMovementMethod is what lets the ClickableSpan objects placed by setTextViewHTML
        // receive taps; setTextViewHTML sets it again too.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        setTextViewHTML(tvContent, getString(R.string.privacy_content));
        tvContent.setClickable(true);
        // Despite the names, tvPrivacy (tv_cancel) is the decline button and tvProtocol (tv_ok) is
        // the agree button.
        TextView tvPrivacy = inflate.findViewById(R.id.tv_cancel);
        TextView tvProtocol = inflate.findViewById(R.id.tv_ok);

        // Each button dismisses the dialog before calling the listener; with a null listener a tap
        // only dismisses.
        tvProtocol.setOnClickListener(v -> {
            mPrivacyDialog.dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        });

        tvPrivacy.setOnClickListener(v -> {
            mPrivacyDialog.dismiss();
            if (listener != null) {
                listener.onDisAgree();
            }
        });

        mPrivacyDialog.setCanceledOnTouchOutside(false);
        mPrivacyDialog.show();

        // Size is applied after show(), once the dialog window exists: 90% of screen width (1080
        // px gives 972) and a height that wraps the content.
        Window window = mPrivacyDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (DisplayUtil.getScreenWidth() * 0.9f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }


    /**
     * Receives the consent choice; one method runs per button tap, after the dialog has been
     * dismissed.
     */
    public interface OnPrivacyClickListener {

        void onAgree();

        void onDisAgree();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The parsed HTML is copied into a SpannableStringBuilder because fromHtml returns a Spanned,
     * and spans can only be swapped on mutable text.
     */
    private void setTextViewHTML(TextView textView, String HTML) {
        CharSequence sequence = Html.fromHtml(HTML);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts a ClickableSpan over the same range with the same flags, then removes the URLSpan so a
     * tap reaches only the new handler. A URL containing "Privacy" (case-sensitive) opens with the
     * privacy-policy title, and any other URL opens with the user-agreement title.
     */
    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                if (span.getURL().contains("Privacy")) {
                    openWeb("《悬浮记单词》隐私政策", span.getURL(), null);
                } else {
                    openWeb("《悬浮记单词》用户协议", span.getURL(), null);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }
}
