/*
 * Lists the backup files in the WebDAV backup folder, newest first, and lets the user restore one
 * by tap or delete one by long press, each after a confirmation dialog. Pull-to-refresh, and
 * autoRefresh when the screen opens, run getData, which creates the folder if needed, lists and
 * sorts it on a background thread, then drops directories and fills the adapter on the main
 * thread. A successful delete calls getData again to reload the list. Back is refused while
 * MyApplication.sIsRestoreIng is set.
 */
package me.zhouzhuo810.memorizewords.ui.act.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.CloudManageRvAdapter;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;
import me.zhouzhuo810.memorizewords.utils.RestoreUtil;
import me.zhouzhuo810.sardine.DavResource;
import me.zhouzhuo810.sardine.Sardine;
import me.zhouzhuo810.sardine.impl.OkHttpSardine;

public class CloudManageActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRv;
    private CloudManageRvAdapter mAdapter;
    private SmartRefreshLayout mRefresh;


    @Override
    public int getLayoutId() {
        return R.layout.activity_cloud_manage;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mRv = findViewById(R.id.rv);
        mRefresh = findViewById(R.id.refresh);
    }

    @Override
    public void initData() {
        // The adapter is created here because initEvent attaches its click listeners to mAdapter.
        mAdapter = new CloudManageRvAdapter();
        mRv.setLayoutManager(new LinearLayoutManager(this));
        // The empty view is shown whenever the adapter's list has no items.
        mAdapter.setEmptyView(EmptyViewUtil.createEmptyView(this, mRv));
        mRv.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());

        mRefresh.setOnRefreshListener(refreshLayout -> {
            getData();
        });

        mAdapter.setOnItemLongClickListener((baseQuickAdapter, view, i) -> {
            // A negative position is ignored; returning true still consumes the long click.
            if (i < 0) {
                return true;
            }
            // The resource is captured now, so the dialog acts on this item even if the list
            // reloads while it is open.
            DavResource resource = mAdapter.getData().get(i);
            showConfirmDialog("删除备份", "确定删除该备份么？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onLeftClick(TextView tvLeft) {

                }

                @Override
                public void onRightClick(TextView tvLeft) {
                    // The path is absolute on the server; deleteCloudFile prefixes only the server
                    // root.
                    deleteCloudFile(resource.getPath());
                }
            });
            return true;
        });

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int pos) {
                if (pos < 0) {
                    return;
                }
                DavResource resource = mAdapter.getData().get(pos);
                showConfirmDialog("还原数据", "确定还原该备份么？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                    @Override
                    public void onLeftClick(TextView tvLeft) {

                    }

                    @Override
                    public void onRightClick(TextView tvLeft) {
                        RestoreUtil.cloudRestore(CloudManageActivity.this, resource);
                    }
                });
            }
        });

        // The refresh listener is set first, so this call goes through it and performs the first
        // load via getData.
        mRefresh.autoRefresh();
    }

    private void getData() {
        Observable.just("")
                .map(new Function<String, List>() {
                    @Override
                    public List apply(String leanCloudLogVo) throws Exception {

                        String username = AccountUtil.getWebDavUsername();
                        String pwd = AccountUtil.getWebDavPwd();
                        // A new client with the stored credentials is built for each load, while
                        // deleteCloudFile uses getSardine.
                        Sardine sardine = new OkHttpSardine();
                        sardine.setCredentials(username, pwd);
                        String targetUrl = AccountUtil.getWebDavTargetUrl();
                        // The folder is created on first use so that listing a missing folder does
                        // not fail.
                        if (!sardine.exists(targetUrl)) {
                            sardine.createDirectory(targetUrl);
                        }
                        // A WebDAV listing can include the folder itself, which the isDirectory
                        // filter in the subscriber removes.
                        List<DavResource> resources = sardine.list(targetUrl);
                        if (resources == null) {
                            resources = new ArrayList<DavResource>();
                        } else {
                            // Newest backups first
                            Collections.sort(resources, new Comparator<DavResource>() {
                                @Override
                                public int compare(DavResource o1, DavResource o2) {
                                    // Null entries, then entries with no modified date, sort
                                    // first; the rest sort by descending time. Example: o1
                                    // modified at 1000 ms and o2 at 2000 ms gives
                                    // Long.compare(2000, 1000) = 1, so o2, the newer one, comes
                                    // first. Long.compare also avoids the overflow that
                                    // subtracting the times could cause.
                                    if (o1 == null) {
                                        return o2 == null ? 0 : -1;
                                    }
                                    if (o2 == null) {
                                        return 1;
                                    }
                                    if (o1.getModified() == null) {
                                        return o2.getModified() == null ? 0 : -1;
                                    }
                                    if (o2.getModified() == null) {
                                        return 1;
                                    }
                                    return Long.compare(o2.getModified().getTime(), o1.getModified().getTime());
                                }
                            });
                        }
                        return resources;
                    }
                })
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List list) {
                        // Only files are kept, so folders never appear as restorable backups.
                        List<DavResource> data = new ArrayList<>();
                        for (Object o : list) {
                            DavResource resource = (DavResource) o;
                            if (!resource.isDirectory()) {
                                data.add(resource);
                            }
                        }
                        mAdapter.setList(data);
                        // finishRefresh is called on both the success and error paths so the
                        // refresh indicator always stops.
                        mRefresh.finishRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure is only logged; the list keeps whatever items it showed
                        // before.
                        throwable.printStackTrace();
                        mRefresh.finishRefresh();
                    }
                });
    }

    final void deleteCloudFile(String path) {
        // The loading dialog is hidden in both callbacks below, whether the delete succeeds or
        // fails.
        showLoading("正在删除...");
        Observable.just("")
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {

                        String targetUrl = AccountUtil.getWebDavUrl();
                        Sardine sardine = getSardine();
                        // A malformed configured URL throws here and ends in the error callback
                        // with the network-failure toast.
                        URL url = new URL(targetUrl);
                        // The resource path is absolute on the server, so only the server root is kept
                        String rootUrl = url.getProtocol() + "://" + url.getHost()
                                + (url.getPort() != -1 ? ":" + url.getPort() : "");
                        sardine.delete(rootUrl + path);
                        // The returned value is not used; success means only that delete threw no
                        // exception.
                        return false;
                    }
                })
                .compose(RxHelper.io_main())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(b -> {
                    // Reloads the list directly, without the pull-to-refresh animation.
                    getData();
                    ToastUtil.showToast(getString(R.string.backup_has_delete));
                    hideLoadingDialog();
                }, e -> {
                    e.printStackTrace();
                    ToastUtil.showToast(getString(R.string.connect_fail_check_net));
                    hideLoadingDialog();
                });
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while a restore is running; the flag is a static field on
        // MyApplication.
        if (MyApplication.sIsRestoreIng) {
            ToastUtil.showToast("正在还原，请稍后～");
            return;
        }
        super.onBackPressed();
    }


}
