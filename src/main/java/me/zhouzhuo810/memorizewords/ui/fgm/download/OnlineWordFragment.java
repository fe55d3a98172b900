/*
 * Shows the server's catalogue of word books that can be downloaded, lets the user narrow it by
 * search text, language and category, and starts a download when a row is tapped. A lazy-load hook
 * triggers a pull-to-refresh, which calls requestData. requestData fetches the list, marks the
 * books already stored locally, and hands the list to the adapter. mAllData, mSearchText and the
 * two filter fields are shared by every listener: each change re-runs the adapter's search or
 * cancel over mAllData, so the current filters always apply to the shown rows. initEvent uses the
 * adapter built in initData, so initData must run first.
 */
package me.zhouzhuo810.memorizewords.ui.fgm.download;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.PackageUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.OnlineWordEntity;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.event.DownloadOkEvent;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordBookOnlineRvAdapter;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;
import me.zhouzhuo810.memorizewords.utils.WordDownloadUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 在线词库Fragment
 */
public class OnlineWordFragment extends MyBaseFragment {

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRv;
    private WordBookOnlineRvAdapter mAdapter;
    /**
     * Full list from the last response with code 1, already carrying download flags; null until
     * such a response arrives, and kept unchanged when a later request fails.
     */
    private List<OnlineWordEntity.DataEntity> mAllData;
    /**
     * Trimmed search text; an empty value means no search, so the adapter is given cancelSearch
     * instead of startSearch.
     */
    private String mSearchText;
    /**
     * Holds the int default until the language group first reports a change.
     */
    private int mFilterLanguageType;
    /**
     * Null means no category filter, which is what the rb_all option selects.
     */
    private Integer mFilterOtherType = null;
    private TextView mTvNoData;


    /**
     * Gives the fragment an empty arguments bundle; no options are passed in.
     */
    public static OnlineWordFragment newInstance() {
        Bundle bundle = new Bundle();
        OnlineWordFragment f = new OnlineWordFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mRefresh = (SmartRefreshLayout) findViewById(R.id.refresh);
        mRv = (RecyclerView) findViewById(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mTvNoData = (TextView) findViewById(R.id.tv_no_data);
    }

    @Override
    public void initData() {
        // Set before any typing so the empty-text checks in the response and filter listeners pick
        // cancelSearch on the first load.
        mSearchText = "";
        mAdapter = new WordBookOnlineRvAdapter();
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(getContext(), mRv, "搜索词库名称...", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes whitespace-only input count as empty, which restores the
                // unfiltered list; for example, "  cet4 " searches for "cet4".
                mSearchText = s.toString().trim();
                if (StrUtil.isEmpty(mSearchText)) {
                    // mAllData may still be null here if no response has arrived yet.
                    mAdapter.cancelSearch(mAllData);
                } else {
                    mAdapter.startSearch(mAllData, mSearchText);
                }
            }
        }));
        mAdapter.addHeaderView(EmptyViewUtil.createCheckView(getContext(), mRv, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio id to a language type; any id not listed below falls back
                // to English.
                switch (checkedId) {
                    case R.id.rb_japanese:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_JAPANESE;
                        break;
                    case R.id.rb_han:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_HAN;
                        break;
                    case R.id.rb_china:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_CHINESE;
                        break;
                    case R.id.rb_de:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_DE;
                        break;
                    case R.id.rb_fa:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_FA;
                        break;
                    case R.id.rb_pattern:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_PATTERN;
                        break;
                    case R.id.rb_other:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_OTHER;
                        break;
                    case R.id.rb_write:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_WRITE;
                        break;
                    default:
                        mFilterLanguageType = BookTable.LANGUAGE_TYPE_ENGLISH;
                        break;
                }
                // The filter is stored in the adapter first, so the search or cancel that follows
                // applies it; when no data is loaded yet the stored filter takes effect on the
                // next response.
                mAdapter.setFilterLanguageType(mFilterLanguageType);
                if (!CollectionUtil.isEmpty(mAllData)) {
                    if (StrUtil.isEmpty(mSearchText)) {
                        mAdapter.cancelSearch(mAllData);
                    } else {
                        mAdapter.startSearch(mAllData, mSearchText);
                    }
                }
            }
        }, new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the category radio; rb_all clears the filter, and any id not listed becomes
                // the "other" category.
                switch (checkedId) {
                    case R.id.rb_all:
                        mFilterOtherType = null;
                        break;
                    case R.id.rb_xiao_xue:
                        mFilterOtherType = BookTable.OTHER_TYPE_XIAO_XUE;
                        break;
                    case R.id.rb_chu_zhong:
                        mFilterOtherType = BookTable.OTHER_TYPE_CHU_ZHONG;
                        break;
                    case R.id.rb_gao_zhong:
                        mFilterOtherType = BookTable.OTHER_TYPE_GAO_ZHONG;
                        break;
                    case R.id.rb_da_xue:
                        mFilterOtherType = BookTable.OTHER_TYPE_DA_XUE;
                        break;
                    case R.id.rb_kao_yan:
                        mFilterOtherType = BookTable.OTHER_TYPE_KAO_YAN;
                        break;
                    case R.id.rb_chu_guo:
                        mFilterOtherType = BookTable.OTHER_TYPE_CHU_GUO;
                        break;
                    case R.id.rb_zhuan_ye:
                        mFilterOtherType = BookTable.OTHER_TYPE_ZHUAN_YE;
                        break;
                    case R.id.rb_new_style:
                        mFilterOtherType = BookTable.OTHER_TYPE_NEW_STYLE;
                        break;
                    default:
                        mFilterOtherType = BookTable.OTHER_TYPE_OTHER;
                        break;
                }
                mAdapter.setFilterOtherType(mFilterOtherType);
                if (!CollectionUtil.isEmpty(mAllData)) {
                    if (StrUtil.isEmpty(mSearchText)) {
                        mAdapter.cancelSearch(mAllData);
                    } else {
                        mAdapter.startSearch(mAllData, mSearchText);
                    }
                }
            }
        }));
        mRv.setAdapter(mAdapter);
    }

    /**
     * autoRefresh(0) starts the refresh with no delay, and that fires the listener set in
     * initEvent, which calls requestData.
     */
    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        mRefresh.autoRefresh(0);
    }

    /**
     * Fetches the whole online list, sending the app's version code and an empty first argument.
     * AutoDispose ends the subscription at ON_DESTROY, so neither callback runs after the fragment
     * is destroyed.
     */
    private void requestData() {
        long code = PackageUtil.getVersionCode();
        Api.getApi0().getAllOnlineWord("", code)
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new Consumer<OnlineWordEntity>() {
                    @Override
                    public void accept(OnlineWordEntity entity) throws Exception {
                        // Code 1 is treated as success. Any other code shows the no-data view and
                        // the server message, and leaves the previously loaded list in place.
                        if (entity.getCode() == 1) {
                            mTvNoData.setVisibility(View.GONE);
                            mAllData = entity.getData();
                            // Download flags are set before rendering, and the current search text
                            // is reapplied, so a refresh keeps the user's filtering.
                            mAllData = judgeHasDownloaded(mAllData);
                            if (StrUtil.isEmpty(mSearchText)) {
                                mAdapter.cancelSearch(mAllData);
                            } else {
                                mAdapter.startSearch(mAllData, mSearchText);
                            }
                        } else {
                            mTvNoData.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(entity.getMsg());
                        }
                        // The spinner is stopped on both success and non-success codes. The error
                        // consumer below stops it too, so the refresh never stays spinning.
                        mRefresh.finishRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mRefresh.finishRefresh();
                        ToastUtil.showToast("网络异常，请检查网络连接情况后下拉刷新重试～");
                    }
                });
    }

    /**
     * Sets the download flag on each entity in place, one BookDao lookup per item, and returns the
     * same list. A null list is passed through unchanged. Here it runs inside the response
     * callback.
     */
    private List<OnlineWordEntity.DataEntity> judgeHasDownloaded(List<OnlineWordEntity.DataEntity> data) {
        if (data == null) {
            return null;
        }
        for (OnlineWordEntity.DataEntity entity : data) {
            boolean exist = BookDao.exist(entity.getId());
            entity.setHasDownload(exist);
        }
        return data;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_online_word;
    }

    @Override
    public void initEvent() {
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestData();
            }
        });

        // The clicked position goes straight to confirmDownload, which looks it up in the
        // adapter's current data.
        mAdapter.setOnItemClickListener(
                (adapter, view, position) ->
                        confirmDownload(position)
        );
    }

    /**
     * Free books download at once. VIP books download at once if a VIP status is already cached;
     * otherwise a loading dialog is shown while checkVip runs, and the result decides between
     * downloading and opening the VIP screen.
     */
    private void confirmDownload(int position) {
        if (position < 0) {
            return;
        }
        // Index into the adapter's current data, which is the filtered list and not mAllData.
        final OnlineWordEntity.DataEntity dataEntity = mAdapter.getData().get(position);

        if (dataEntity.isForVp()) {
            if (mIsVip) {
                WordDownloadUtil.download(getMyAct(), dataEntity);
                return;
            }
            getMyAct().showLoading("正在加载...");
            checkVip(new MyBaseActivity.CheckVipListener() {
                @Override
                public void onResult(boolean isVip, boolean watchAdVip, int watchAdVipTime, boolean isShowAdHint,
                                     boolean isShowAd, boolean abTestWith, boolean needHideAd, String abTestMsg) {
                    hideLoadingDialog();
                    // The result is cached, so later taps on VIP books by a VIP user skip the
                    // remote check.
                    mIsVip = isVip;
                    if (isVip) {
                        WordDownloadUtil.download(getMyAct(), dataEntity);
                    } else {
                        ToastUtil.showToast("该词库为VIP词库，请先解锁VIP～");
                        startAct(VipActivity.class);
                    }
                }
            });
        } else {
            WordDownloadUtil.download(getMyAct(), dataEntity);
        }
    }

    /**
     * Reloads the list so a book whose download finished shows its new flag. The event is only
     * delivered between onStart and onStop, so a download that finishes while the fragment is
     * stopped does not trigger a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadOkEvent(DownloadOkEvent event) {
        requestData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so the fragment gets no events
        // while stopped.
        EventBusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtil.unregister(this);
    }

    /**
     * A second lazy-load hook that calls autoRefresh with the library's default delay, which again
     * ends in requestData.
     */
    @Override
    protected void lazyLoadData() {
        super.lazyLoadData();
        mRefresh.autoRefresh();
    }

    /**
     * Only delegates to the superclass; this fragment handles no results itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
