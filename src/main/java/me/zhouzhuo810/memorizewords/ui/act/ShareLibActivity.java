/*
 * Shares one word book face to face. It checks the book id from the intent, starts a local
 * ServerManager, and turns the address in the resulting ServerOpenEvent into a QR code. The
 * title-bar back button and the system back key both ask for confirmation first, because the
 * address stops working once the page closes. The server is stopped when the view detaches.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.keqiang.huaweiscan.CodeUtils;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.event.ServerOpenEvent;
import me.zhouzhuo810.memorizewords.website.ServerManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc: 分享
 */
public class ShareLibActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvShareLib;
    private ImageView mIvQrcode;
    /**
     * −1 means no id was passed.
     */
    private long mBookId;
    private ServerManager mServerManager;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mTvShareLib = findViewById(R.id.tv_share_lib);
        mIvQrcode = findViewById(R.id.iv_qrcode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_lib;
    }

    @Override
    public void initData() {
        // A missing extra yields −1, and an id with no matching book also closes the page before
        // any server is started.
        mBookId = getIntent().getLongExtra("book_id", -1);
        if (mBookId == -1) {
            closeAct();
            return;
        }
        BookTable table = BookDao.getBookById(mBookId);
        if (table == null) {
            closeAct();
            return;
        }
        // Saved to preferences so the chosen book can be looked up later by its id.
        SpUtil.putLong("sp_key_of_import_book_id", mBookId);
        mTvShareLib.setText("当前分享词库：《" + table.name + "》");

        mServerManager = new ServerManager(this);
        mServerManager.startServer();
    }

    @Override
    public void initEvent() {
        // Only the right button closes the page, with RESULT_OK; the left button just dismisses
        // the dialog.
        mTitleBar.getLlLeft().setOnClickListener((view) -> showConfirmDialog("提示", "关闭此页面后网址将无法访问，确定关闭吗?",
                new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tvRight) {
                setResult(RESULT_OK);
                closeAct();
            }

            @Override
            public void onLeftClick(TextView tvLeft) {

            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerOpenEvent(ServerOpenEvent event) {
        Bitmap bitmap = CodeUtils.createQrCode("http://" + event.ip + ":" + event.port + "/import/faceToFace?bookId=" + mBookId, 400, 400);
        mIvQrcode.setImageBitmap(bitmap);
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void onBackPressed() {
        showConfirmDialog("提示", "关闭此页面后网址将无法访问，确定关闭吗?",
                new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tvRight) {
                setResult(RESULT_OK);
                // The default back handling runs only after the user confirms.
                ShareLibActivity.super.onBackPressed();
            }

            @Override
            public void onLeftClick(TextView tvLeft) {

            }
        });
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
    }

    @Override
    public boolean needAlwaysScreenOn() {
        // Keeps the screen on so the QR code stays visible while others scan it.
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check covers pages closed before initData created the server manager.
        if (mServerManager != null) {
            mServerManager.stopServer();
        }
    }
}
