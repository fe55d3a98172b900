package me.zhouzhuo810.memorizewords.ui.act;

import android.os.Bundle;
import android.widget.TextView;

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
 * Imports an Excel or CSV file into the book given as book_id: it runs the LAN server, whose page
 * a PC browser opens at the address shown to upload the file to ImportController.
 */
public class ImportActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvAddress;

    @Override
    public int getLayoutId() {
        return R.layout.activity_import;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mTvAddress = findViewById(R.id.tv_address);
    }

    @Override
    public void initData() {
        long bookId = getIntent().getLongExtra("book_id", -1);
        BookTable book = BookDao.getBookById(bookId);
        if (book == null) {
            closeAct();
            return;
        }
        SpUtil.putLong("sp_key_of_import_book_id", bookId);
        mTitleBar.getTvTitle().setText("导入到《" + book.name + "》");
        // The server stops itself when this screen is destroyed.
        new ServerManager(this).startServer();
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((iv, mv, tv) -> onBackPressed());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerOpenEvent(ServerOpenEvent event) {
        mTvAddress.setText("http://" + event.ip + ":" + event.port);
    }

    @Override
    public boolean needAlwaysScreenOn() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The words may have been imported, so the book list reloads.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
