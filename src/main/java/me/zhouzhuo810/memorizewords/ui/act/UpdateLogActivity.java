/*
 * Shows the bundled update log. The asset log/updateLog.md is read as bytes, turned into a String
 * with the platform default charset, and rendered into one text view through LatexUtil. The title
 * bar's left area closes the screen.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.os.Bundle;
import android.widget.TextView;

import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.AssetsUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class UpdateLogActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvMarkdown;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTvMarkdown = (TextView) findViewById(R.id.tv_markdown);
    }

    @Override
    public void initData() {
        String content = new String(AssetsUtil.getFileToByteArrayFromAssets("log/updateLog.md"));
        LatexUtil.setText(mTvMarkdown, content);
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_update_log;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
