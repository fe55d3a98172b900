// Stand-in for the MagpieX base library's BaseFragmentPagerAdapter: titled pages, only the current one resumed.
package me.zhouzhuo810.magpiex.ui.widget.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<String> mTitles;

    public BaseFragmentPagerAdapter(FragmentManager fm, String[] titles) {
        this(fm, Arrays.asList(titles));
    }

    public BaseFragmentPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitles = titles;
    }

    protected abstract Fragment getFragment(int position);

    public abstract int getSelectedIcon(int position);

    public abstract int getUnselectedIcon(int position);

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
