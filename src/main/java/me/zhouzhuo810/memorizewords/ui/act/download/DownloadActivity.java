/*
 * Hosts the two word-book pages in a ViewPager with a tab indicator: the online books at page 0
 * and the local books at page 1. The change extra opens page 1 directly. The title's right button
 * switches to page 1 and posts a BatchOptEvent. The VIP check stores its result in mIsVip for
 * later use.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import me.zhouzhuo810.magpiex.ui.widget.Indicator;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.adapter.BaseFragmentPagerAdapter;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.event.BatchOptEvent;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.fgm.download.LocalWordFragment;
import me.zhouzhuo810.memorizewords.ui.fgm.download.OnlineWordFragment;

/**
 * The word-book centre: online books to download and the local books. The extra change opens the
 * local page, to switch books; the title's right button toggles its batch mode.
 */
public class DownloadActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private Indicator mIndicator;
    private ViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mIndicator = findViewById(R.id.indicator);
        mViewPager = findViewById(R.id.vp_view_pager);
    }

    @Override
    public void initData() {
        mTitleBar.getTvTitle().setText("词库");
        mTitleBar.getTvRight().setText("批量");
        Fragment[] fragments = {OnlineWordFragment.newInstance(), LocalWordFragment.newInstance()};
        // A limit equal to the page count keeps both fragments alive when the other page is shown.
        mViewPager.setOffscreenPageLimit(fragments.length);
        mViewPager.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), new String[]{"在线词库", "我的词库"}) {
            @Override
            protected Fragment getFragment(int position) {
                // The adapter always returns the instances made above, so each page keeps the same
                // fragment.
                return fragments[position];
            }

            @Override
            public int getSelectedIcon(int position) {
                return 0;
            }

            @Override
            public int getUnselectedIcon(int position) {
                return 0;
            }
        });
        // change is true gives page 1 (local books), and anything else gives page 0 (online
        // books).
        mViewPager.setCurrentItem(getIntent().getBooleanExtra("change", false) ? 1 : 0);
        mIndicator.setViewPager(mViewPager);
        // The local page's add menu asks hintIfVip, which reads this.
        checkVip((isVip, a, b, c, d, e, f, g) -> mIsVip = isVip);
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((iv, mv, tv) -> closeAct());
        mTitleBar.setOnRightClickListener((iv, mv, tv) -> {
            // The pager moves to the local page before the event is posted, so batch mode shows on
            // the visible page.
            mViewPager.setCurrentItem(1);
            EventBusUtil.post(new BatchOptEvent());
        });
    }
}
