/*
 * Shows the user's local word books and book folders one folder level at a time, with a search
 * header and a breadcrumb header above the list. The current level is the folder id in mPid.
 * getData is the single reload path: it reads that level through BookDao, fills in word and child
 * counts, and passes the rows plus the current search text to the adapter. Rename, delete, move,
 * create, reorder, import and switch all finish by calling getData. Long presses and taps open
 * bottom sheets whose item positions pick the action, so the order those lists are built in
 * matters. Batch mode replaces the add button with a bottom bar whose move and delete act on the
 * adapter's chosen rows.
 */
package me.zhouzhuo810.memorizewords.ui.fgm.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.keqiang.breadcrumb.Breadcrumb;
import com.keqiang.breadcrumb.Folder;
import com.keqiang.breadcrumb.FolderChangeListener;
import com.keqiang.huaweiscan.CodeUtils;
import com.keqiang.huaweiscan.ScanConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.objectbox.Box;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.ShareUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.entity.FaceWordEntity;
import me.zhouzhuo810.memorizewords.data.event.BatchOptEvent;
import me.zhouzhuo810.memorizewords.ui.act.ChooseDirActivity;
import me.zhouzhuo810.memorizewords.ui.act.ShareLibActivity;
import me.zhouzhuo810.memorizewords.ui.act.download.CustomWordManageActivity;
import me.zhouzhuo810.memorizewords.ui.act.vp.VipActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.WordBookLocalRvAdapter;
import me.zhouzhuo810.memorizewords.ui.adapter.callback.ItemDragAndSwipeCallback;
import me.zhouzhuo810.memorizewords.ui.fgm.MyBaseFragment;
import me.zhouzhuo810.memorizewords.utils.AccountUtil;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.EmptyViewUtil;
import me.zhouzhuo810.memorizewords.utils.FileUtil;
import me.zhouzhuo810.memorizewords.utils.PcUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Moves, whether of one folder or of batch-chosen rows, go through ChooseDirActivity with request
 * code 18 and are completed in onActivityResult, so both launch sites and the result handler must
 * agree on that code.
 */
public class LocalWordFragment extends MyBaseFragment {

    /**
     * Id of the folder level being shown and the parent used for new books, folders and imports.
     * Its default 0 matches the root breadcrumb folder id "0", so the first load shows the top
     * level. It is changed only by the breadcrumb listener.
     */
    long mPid;
    /**
     * Trimmed text from the search header. getData reapplies it, so a pull-to-refresh or a return
     * to the fragment keeps the list filtered.
     */
    private String mSearchText;

    private WordBookLocalRvAdapter mAdapter;
    private SmartRefreshLayout refresh;
    private RecyclerView mRv;
    private Breadcrumb mBreadcrumb;
    /**
     * Unfiltered rows of the current level from the last getData. The search watcher filters from
     * this list, so clearing the search restores every row without querying the database again.
     */
    private List mAllData;
    private TextView tvNoData;
    private FloatingActionButton mFabAdd;
    private TextView mTvMoveToDir;
    private TextView mTvDeleteDir;
    private TextView mTvCancel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_local_word;
    }

    /**
     * Only binds views and sets a vertical list layout. The adapter is built later in initData.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        refresh = findViewById(R.id.refresh);
        mRv = findViewById(R.id.rv);
        mRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        tvNoData = findViewById(R.id.tv_no_data);
        mFabAdd = findViewById(R.id.fab_add);
        mTvMoveToDir = findViewById(R.id.tv_move_dir);
        mTvDeleteDir = findViewById(R.id.tv_delete);
        mTvCancel = findViewById(R.id.tv_cancel);
    }

    /**
     * Adds two header views in this order: the search box first, then the breadcrumb. Because
     * headers sit before the data rows, any adapter position computed from a data index must add
     * getHeaderLayoutCount.
     */
    @Override
    public void initData() {
        mSearchText = "";
        mAdapter = new WordBookLocalRvAdapter();
        // 添加搜索头
        mAdapter.addHeaderView(EmptyViewUtil.createSearchView(getContext(), mRv, "搜索词库名称...", new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs on every edit against mAllData rather than the database, so
                // typing costs no queries.
                mSearchText = s.toString().trim();
                mAdapter.startSearch(mAllData, mSearchText);
                // The no-data label reflects the filtered result, so it also appears when the
                // search matches nothing at a non-empty level.
                tvNoData.setVisibility(CollectionUtil.isEmpty(mAdapter.getData()) ? View.VISIBLE : View.GONE);
            }
        }));
        // 添加面包屑头
        View breadcrumbView = LayoutInflater.from(getContext()).inflate(R.layout.header_breadcrumb_view, mRv, false);
        SimpleUtil.scaleView(breadcrumbView);
        mBreadcrumb = breadcrumbView.findViewById(R.id.breadcrumb);
        // The root crumb's id "0" becomes mPid 0 when the listener parses it, which matches the
        // field's starting value.
        mBreadcrumb.addFolderSpan(new Folder("0", "本地词库"));
        mBreadcrumb.setFolderChangeListener(new FolderChangeListener() {
            @Override
            public void onChange(Folder folder) {
                // Folder ids are stored as strings in the crumbs and converted back to long here.
                // Opening a directory only adds a span, so the new level is loaded through this
                // listener.
                mPid = NumberUtil.toLong(folder.getId());
                getData();
            }
        });
        mAdapter.addHeaderView(breadcrumbView);

        // 拖动排序
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(mAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRv);
        mAdapter.enableDragItem(helper, R.id.iv_drag, false);
        mAdapter.setOnItemDragListener(new OnItemDragListener() {

            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {

            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {

            }

            // On drag end the whole list is redrawn and the new order is persisted. Any exception
            // is printed and swallowed so it does not escape the touch callback.
            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                try {
                    mAdapter.notifyDataSetChanged();
                    saveSort();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });

        mRv.setAdapter(mAdapter);
    }

    /**
     * Numbers the adapter's current rows from 1 in display order and saves them all. For example,
     * rows A, B, C with C dragged to the top become C=1, A=2, B=3. The reload afterwards then
     * reads that order back from the database.
     */
    private void saveSort() {
        List<BookTable> data = mAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            BookTable table = data.get(i);
            table.sortIndex = i + 1;
        }
        BookDao.putAll(data);
        getData();
    }

    /**
     * Registers listeners on mAdapter, so it depends on initData having created the adapter
     * already.
     */
    @Override
    public void initEvent() {
        refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // getData ends with finishRefresh, which stops the pull indicator this refresh
                // started.
                getData();
            }
        });

        mTvMoveToDir.setOnClickListener(v -> moveToDir());
        mTvDeleteDir.setOnClickListener(v -> {
            batchDeleteBook();
        });
        mTvCancel.setOnClickListener(v -> setBatchMode(false));

        // Negative positions are ignored. In batch mode a long press only leaves batch mode
        // instead of opening a menu.
        mAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            if (position < 0) {
                return true;
            }
            if (mAdapter.isBatchMode()) {
                setBatchMode(false);
                return true;
            }
            // The position indexes the adapter's data list without headers; the list is raw, hence
            // the cast.
            BookTable bookTable = (BookTable) mAdapter.getData().get(position);
            // The folder menu has rename at 0 and move at 1. Delete at 2 is added only when
            // bookCount, filled by getData, is 0, so a folder with books or subfolders cannot be
            // removed from here.
            if (bookTable.isDirectory) {
                List<String> list = new ArrayList<>();
                list.add("重命名");
                list.add("移动到...");
                if (bookTable.bookCount == 0) {
                    list.add("删除分组");
                }
                showBottomSheet(list, false, true, new BottomSheetDialog.OnItemClick<String>() {
                    @Override
                    public void onItemClick(int which, String item) {
                        // which is the index into the list built above. Case 2 can only arrive
                        // when the delete entry was added.
                        switch (which) {
                            case 0:
                                getMyAct().showEditDialog("重命名", bookTable.name, "请输入", false, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                                    @Override
                                    public void onRightClick(String str) {
                                        // The edited name is saved exactly as returned, with no
                                        // trim or empty check.
                                        bookTable.name = str;
                                        BookDao.update(bookTable);
                                        getData();
                                    }

                                    @Override
                                    public void onLeftClick(String str) {

                                    }
                                });
                                break;
                            case 1:
                                // The folder's id goes out as "bookId" with request code 18. When
                                // this code returns RESULT_OK, onActivityResult moves the
                                // adapter's chosen rows to the returned dirId, or only reloads if
                                // no data came back.
                                Intent intent = new Intent(getContext(), ChooseDirActivity.class);
                                intent.putExtra("bookId", bookTable.id);
                                startActWithIntentForResult(intent, 18);
                                break;
                            case 2:
                                getMyAct().showConfirmDialog("删除分类", "确定要删除 " + bookTable.name + " 分类吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                    @Override
                                    public void onRightClick(TextView tv) {
                                        BookDao.deleteBook(bookTable);
                                        getData();
                                    }

                                    @Override
                                    public void onLeftClick(TextView tv) {

                                    }
                                });
                                break;
                        }
                    }
                });
            } else {
                // The book menu indexes are 0 rename, 1 batch mode, 2 export, 3 face-to-face
                // share, 4 delete; the switch below depends on this order.
                List<String> list = new ArrayList<>();
                list.add("重命名");
                list.add("批量操作");
                list.add("导出Excel");
                list.add("面对面分享词库");
                list.add("删除词库");
                showBottomSheet(list, false, true, new BottomSheetDialog.OnItemClick<String>() {
                    @Override
                    public void onItemClick(int which, String item) {
                        switch (which) {
                            case 0:
                                getMyAct().showEditDialog("重命名", bookTable.name, "请输入", false, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                                    @Override
                                    public void onRightClick(String str) {
                                        bookTable.name = str;
                                        BookDao.update(bookTable);
                                        getData();
                                    }

                                    @Override
                                    public void onLeftClick(String str) {

                                    }
                                });
                                break;
                            case 1:
                                setBatchMode(true);
                                break;
                            case 2:
                                // Custom books can be exported without a VIP check. In the order
                                // dialog, the left button calls exportBook with order true and the
                                // right button with false. Each export starts 200 ms later through
                                // RxHelper.timer, and the error consumer does nothing.
                                if (bookTable.custom) {
                                    getMyAct().showConfirmDialog("导出词库为.xls文件", "将 [" + bookTable.name + "] 词库导出，请选择导出单词的顺序", "按排序码导出", "按字母顺序导出", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                        @Override
                                        public void onLeftClick(TextView tv) {
                                            // 导出Excel
                                            RxHelper.timer(200, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) {
                                                    exportBook(bookTable, true);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onRightClick(TextView tv) {
                                            RxHelper.timer(200, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                                                @Override
                                                public void accept(Long aLong) {
                                                    exportBook(bookTable, false);
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) {

                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Books that are not custom are refused when forVp is set.
                                    // Otherwise checkVip must report VIP before the same order
                                    // dialog appears; a non-VIP user gets a toast and is sent to
                                    // VipActivity.
                                    if (bookTable.forVp) {
                                        ToastUtil.showToast("Vip专用词库暂不支持导出～");
                                        return;
                                    }
                                    checkVip((isVip, otherFlag, value, flagA, flagB, flagC, flagD, text) -> {
                                        if (!isVip) {
                                            ToastUtil.showToast("「导出在线下载的词库为Excel」为VIP功能，请先解锁VIP～");
                                            startAct(VipActivity.class);
                                            return;
                                        }
                                        getMyAct().showConfirmDialog("导出词库为.xls文件", "将 [" + bookTable.name + "] 词库导出，请选择导出单词的顺序", "按排序码导出", "按字母顺序导出", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                            @Override
                                            public void onLeftClick(TextView tv) {
                                                // 导出Excel
                                                RxHelper.timer(200, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                                                    @Override
                                                    public void accept(Long aLong) {
                                                        exportBook(bookTable, true);
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void onRightClick(TextView tv) {
                                                RxHelper.timer(200, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                                                    @Override
                                                    public void accept(Long aLong) {
                                                        exportBook(bookTable, false);
                                                    }
                                                }, new Consumer<Throwable>() {
                                                    @Override
                                                    public void accept(Throwable throwable) {

                                                    }
                                                });
                                            }
                                        });
                                    });
                                }
                                break;
                            case 3:
                                // Only custom books can be shared this way, and only for VIP
                                // users. ShareLibActivity receives the book id under "book_id".
                                if (!bookTable.custom) {
                                    ToastUtil.showToast("面对面分享只适用于自定义词库哦～");
                                    return;
                                }
                                checkVip((isVip, otherFlag, value, flagA, flagB, flagC, flagD, text) -> {
                                    if (!isVip) {
                                        ToastUtil.showToast("「面对面分享词库」为VIP功能，请先解锁VIP～");
                                        startAct(VipActivity.class);
                                        return;
                                    }
                                    Intent intent = new Intent(getContext(), ShareLibActivity.class);
                                    intent.putExtra("book_id", bookTable.id);
                                    startActWithIntent(intent);
                                });
                                break;
                            case 4:
                                getMyAct().showConfirmDialog("删除词库", "确定要删除 " + bookTable.name + " 词库吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                                    @Override
                                    public void onRightClick(TextView tv) {
                                        BookDao.deleteBook(bookTable);
                                        getData();
                                    }

                                    @Override
                                    public void onLeftClick(TextView tv) {

                                    }
                                });
                                break;
                        }
                    }
                });
            }
            // The listener returns true on every path.
            return true;
        });
        // Tapping a directory opens it by adding a crumb, which the listener then loads. In batch
        // mode a directory tap does nothing, so folders can never be batch-chosen.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            BookTable bookTable = (BookTable) mAdapter.getData().get(position);
            if (bookTable.isDirectory) {
                if (mAdapter.isBatchMode()) {
                    return;
                }
                Folder folder = new Folder(String.valueOf(bookTable.id), bookTable.name);
                mBreadcrumb.addFolderSpan(folder);
            } else {
                if (mAdapter.isBatchMode()) {
                    // In batch mode a book tap flips its in-memory batchChosen flag. Only that row
                    // is redrawn, offset by the header count because adapter positions include the
                    // header area.
                    bookTable.batchChosen = !bookTable.batchChosen;
                    mAdapter.notifyItemChanged(position + mAdapter.getHeaderLayoutCount());
                    return;
                }
                // Custom books offer switch (0) or manage words (1). Other books go straight to
                // the switch confirmation.
                if (bookTable.custom) {
                    List<String> list = new ArrayList<>();
                    list.add("切换词库");
                    list.add("管理单词");
                    showBottomSheet(list, true, true, null, new BottomSheetDialog.OnItemClick<String>() {
                        @Override
                        public void onItemClick(int which, String item) {
                            switch (which) {
                                case 0:
                                    confirmChange(bookTable);
                                    break;
                                case 1:
                                    Intent intent = new Intent(getContext(), CustomWordManageActivity.class);
                                    intent.putExtra("book_id", bookTable.id);
                                    startActWithIntent(intent);
                                    break;
                            }
                        }
                    });
                } else {
                    confirmChange(bookTable);
                }
            }
        });
        mFabAdd.setOnClickListener(v -> addCustomWordTable());
    }

    /**
     * Returns silently when nothing is chosen. After confirmation every chosen book is deleted one
     * at a time, followed by a single reload.
     */
    private void batchDeleteBook() {
        List<BookTable> chosenData = mAdapter.getChosenData();
        if (chosenData.size() == 0) {
            return;
        }
        getMyAct().showConfirmDialog("删除词库", "确定永久删除选中的词库吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tv) {
                if (chosenData != null) {
                    for (BookTable wordTable : chosenData) {
                        BookDao.deleteBook(wordTable);
                    }
                    getData();
                }
            }

            @Override
            public void onLeftClick(TextView tv) {

            }
        });
    }

    /**
     * Opens the folder chooser without a "bookId" extra. The result for request 18 moves the
     * adapter's chosen rows in onActivityResult.
     */
    private void moveToDir() {
        startActForResult(ChooseDirActivity.class, 18);
    }

    /**
     * Batch mode shows the ll_bottom_bar actions and hides the add button, and the reverse when it
     * ends. onVisible skips reloading while batch mode is on, so a return to the fragment does not
     * reload the rows mid-selection.
     */
    final void setBatchMode(boolean batchMode) {
        mAdapter.setBatchMode(batchMode);
        findViewById(R.id.ll_bottom_bar).setVisibility(batchMode ? View.VISIBLE : View.GONE);
        mFabAdd.setVisibility(batchMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Written by the background export runnable and read by the completion runnable. A value
     * ending in ".xls" is a file name under Cons.LOCAL_EXCEL_PATH, any other non-null value is a
     * message to toast, and null means the export failed.
     */
    private String mExportResult;

    /**
     * 导出单词本
     */
    final void exportBook(BookTable bean, boolean order) {
        // Exports at once when the manage-external-storage permission is granted. Otherwise it
        // asks first and exports only when the request comes back with no denials. A permanent
        // denial opens the permission settings page, and any other denial does nothing.
        if (XXPermissions.isGrantedPermission(getContext(), PermissionLists.getManageExternalStoragePermission())) {
            justExportBook(bean, order);
        } else {
            getMyAct().showConfirmDialog("申请存储权限", "打开存储权限才能【导出Excel】，是否申请打开存储权限？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onRightClick(TextView tv) {
                    XXPermissions.with(LocalWordFragment.this)
                            .permission(PermissionLists.getManageExternalStoragePermission())
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onResult(@NonNull List granted, @NonNull List denied) {
                                    if (denied.isEmpty()) {
                                        justExportBook(bean, order);
                                    } else {
                                        //如果是被永久拒绝
                                        if (XXPermissions.isDoNotAskAgainPermission(getActivity(), PermissionLists.getManageExternalStoragePermission())) {
                                            XXPermissions.startPermissionActivity(getContext(), denied);
                                        }
                                    }
                                }
                            });
                }

                @Override
                public void onLeftClick(TextView tv) {

                }
            });
        }
    }

    /**
     * Copies id and name into locals before going async, and resets mExportResult so a previous
     * export's result cannot be shown for this one.
     */
    private void justExportBook(BookTable bean, boolean order) {
        long bookId = bean.id;
        String bookName = bean.name;
        mExportResult = null;
        showLoadingDialog("正在导出...");
        async(new Runnable() {
            @Override
            public void run() {
                mExportResult = FileUtil.exportExcel(bookId, bookName, order);
            }
        }, new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                if (mExportResult != null) {
                    if (mExportResult.endsWith(".xls")) {
                        // For example, a result of "Words.xls" becomes Cons.LOCAL_EXCEL_PATH, the
                        // platform separator, then "Words.xls". That full path is both shown to
                        // the user and used to open or send the file.
                        String path = Cons.LOCAL_EXCEL_PATH + File.separator + mExportResult;
                        getMyAct().showConfirmDialog("导出成功", "词库已导出到：\n" + path + "\n，请选择打开或发送词库？", "打开文件", "发送文件", true, new TwoBtnTextDialog.OnTwoBtnTextClick() {
                            @Override
                            public void onLeftClick(TextView tv) {
                                // The left button opens the file with the Excel MIME type. The
                                // right button shares it through ShareUtil, and any exception
                                // becomes a "share failed" toast instead of propagating.
                                FileUtil.actionView(getContext(), "application/vnd.ms-excel", path);
                            }

                            @Override
                            public void onRightClick(TextView tv) {
                                // 发送文件
                                try {
                                    ShareUtil.shareFileToOther(getContext(), "分享", "application/vnd.ms-excel", "me.zhouzhuo810.memorizewords.provider", new File(path));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast("分享失败～");
                                }
                            }
                        });
                    } else {
                        if (mExportResult != null) {
                            ToastUtil.showToast(mExportResult);
                        }
                    }
                } else {
                    ToastUtil.showToast("导出失败");
                }
            }
        });
    }

    /**
     * 添加自定义里单词本
     */
    private void addCustomWordTable() {

        // Sheet indexes are 0 English book, 1 Latex formula book, 2 other book, 3 scan, 4 new
        // folder. Indexes 0 and 1 become the two boolean flags passed to addCustomBook, so choice
        // 2 passes false for both.
        List<String> list = new ArrayList<>();
        list.add("新建英语词库");
        list.add("新建Latex公式词库");
        list.add("新建其他词库");
        list.add("扫码获取词库");
        list.add("新建分类");
        getMyAct().showBottomSheet(list, false, true, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int which, String item) {
                // When hintIfVip returns true, every choice in this sheet stops here, including
                // scanning and folder creation.
                if (getMyAct().hintIfVip()) {
                    return;
                }
                if (which == 3) {
                    requestCameraWindowPermission(new OnPermissionCallback() {
                        @Override
                        public void onResult(@NonNull List granted, @NonNull List denied) {
                            if (denied.isEmpty()) {
                                // Scanning needs camera permission with no denials and does not
                                // allow picking an image. Cancelled scans are ignored, and a
                                // result with no data or contents shows an error toast.
                                CodeUtils.scan(getContext(), ScanConfig.copy().couldScanImg(false), res -> {
                                    if (!res.isCancel()) {
                                        if (res.getData() == null || res.getContents() == null) {
                                            ToastUtil.showToast("未识别到内容");
                                            return;
                                        }
                                        String contents = res.getContents();
                                        // The "faceToFace" check comes first, so content
                                        // containing both markers is imported rather than posted.
                                        // Content matching neither marker is ignored without a
                                        // message.
                                        if (contents.contains("faceToFace")) {
                                            importFaceToFaceLib(contents);
                                        } else if (contents.contains("http://")) {
                                            // Posting to the PC side requires a logged-in account;
                                            // without one the user is sent to VipActivity. A
                                            // failure inside PcUtil.postWords is printed and
                                            // swallowed.
                                            if (!AccountUtil.isLogin()) {
                                                startAct(VipActivity.class);
                                                ToastUtil.showToast("使用PC端功能需要先登录账号哦～");
                                                return;
                                            }
                                            try {
                                                PcUtil.postWords(contents);
                                            } catch (Exception ignore) {
                                                ignore.printStackTrace();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else if (which == 4) {
                    addFolder();
                } else {
                    getMyAct().showEditDialog(item, null, "请输入词库名称", false, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
                        @Override
                        public void onRightClick(String name) {
                            // The new book is created under the level being shown, using the name
                            // exactly as typed.
                            BookDao.addCustomBook(name, mPid, which == 0, which == 1);
                            ToastUtil.showToast("创建成功～");
                            getData();
                        }

                        @Override
                        public void onLeftClick(String msg) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Rejects a name that is blank after trimming but stores the untrimmed text, so "  Verbs "
     * keeps its spaces. The folder is created under mPid.
     */
    final void addFolder() {
        getMyAct().showEditDialog("新建词库分类", null, "请输入分类名称", false, false, new TwoBtnEditDialog.OnTwoBtnEditClick() {
            @Override
            public void onRightClick(String msg) {
                if (StrUtil.isEmpty(msg.trim())) {
                    ToastUtil.showToast("分类名称不能为空～");
                    return;
                }
                BookDao.addBookDirectory(msg, mPid);
                ToastUtil.showToast("创建成功～");
                getData();
            }

            @Override
            public void onLeftClick(String msg) {

            }
        });
    }

    /**
     * The GET is tagged with this fragment so onDestroyView can cancel it. The JSON body is parsed
     * into FaceWordEntity, and each outcome hides the loading dialog.
     */
    final void importFaceToFaceLib(String url) {
        showLoadingDialog("正在导入...");
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        // An empty body ends the import with no message; so does a body that
                        // is not JSON or parses to null.
                        if (StrUtil.isEmpty(result)) {
                            hideLoadingDialog();
                            return;
                        }
                        FaceWordEntity faceWordEntity;
                        try {
                            faceWordEntity = new Gson().fromJson(result, FaceWordEntity.class);
                        } catch (JsonParseException e) {
                            hideLoadingDialog();
                            return;
                        }
                        if (faceWordEntity != null) {
                            // The database insert runs through async; the toast and reload run in
                            // the completion runnable. The new book's parent is the mPid value at
                            // the moment the insert runs.
                            async(new Runnable() {
                                @Override
                                public void run() {
                                    BookDao.addBookWithFace(faceWordEntity, mPid);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                    ToastUtil.showToast("导入成功～");
                                    getData();
                                }
                            });
                        } else {
                            hideLoadingDialog();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Any request failure shows the same toast and then hides the loading
                        // dialog.
                        ToastUtil.showToast("导入失败，可能是链接同一个局域网WIFI～");
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Does nothing when the tapped book is already the current one, so no confirmation is shown
     * for it.
     */
    final void confirmChange(BookTable bookTable) {
        BookTable nowBook = BookDao.curBook();
        if (nowBook != null && nowBook.id == bookTable.id) {
            return;
        }
        getMyAct().showConfirmDialog("切换词库", "确定切换到 " + bookTable.name + " 词库吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tv) {
                // After switching, the list is reloaded and two saved SharedPreferences keys are
                // removed. The floating view and the toast feature are restarted only if running,
                // and all app widgets are updated.
                BookDao.changeTo(bookTable.id);
                getData();

                SpUtil.removeKey("sp_key_of_damaku_scroll_x");
                SpUtil.removeKey("sp_key_of_toast_last_index");

                if (MyApplication.isFloating()) {
                    MyApplication.restartFloating(getContext());
                }
                if (MyApplication.isToasting()) {
                    MyApplication.restartToasting(getContext());
                }
                AppWidgetUtil.justUpdateAll();
            }

            @Override
            public void onLeftClick(TextView tv) {

            }
        });
    }

    /**
     * No arguments are stored; the bundle is empty.
     */
    public static LocalWordFragment newInstance() {
        Bundle args = new Bundle();

        LocalWordFragment fragment = new LocalWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs every DAO query in the calling code. Books get their done, study, visible and total
     * word counts; directories get the number of books or folders inside them.
     */
    final void getData() {
        Box<BookTable> bookTableBox = ObjectBox.get().boxFor(BookTable.class);
        long selectCount = BookDao.getChooseBookCount();
        List<BookTable> bookList = BookDao.getBookOfPid(mPid, true);
        if (!CollectionUtil.isEmpty(bookList)) {
            for (BookTable bookTable : bookList) {
                if (!bookTable.isDirectory) {
                    bookTable.doneWordCount = WordDao.countDone(bookTable.id);
                    bookTable.studyWordCount = WordDao.getStudyWordQty(bookTable.id);
                    bookTable.wordCount = (int) WordDao.countAll(bookTable.id, false);
                    bookTable.allWordCount = WordDao.countAll(bookTable.id, true);
                    // When no book is chosen anywhere, the first book at this level is marked
                    // chosen and saved. selectCount is then set to 1 so no later row is marked.
                    // For example, with none chosen and rows [folder F, book A, book B], F is
                    // skipped, A becomes chosen and is stored, and B is left as is.
                    if (selectCount == 0) {
                        bookTable.choose = true;
                        bookTableBox.put(bookTable);
                        selectCount = 1;
                    }
                } else {
                    bookTable.bookCount = BookDao.countBookOrDir(bookTable.id);
                }
            }
        }
        // The unfiltered list is kept for the search watcher before the current search text is
        // applied.
        mAllData = bookList;
        mAdapter.startSearch(bookList, mSearchText);
        tvNoData.setVisibility(CollectionUtil.isEmpty(mAdapter.getData()) ? View.VISIBLE : View.GONE);
        // Called on every reload, not only pull-to-refresh, so the indicator started by
        // autoRefresh in onLazyLoadData also ends here.
        refresh.finishRefresh();
    }

    /**
     * The first load goes through autoRefresh, whose refresh listener calls getData.
     */
    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        refresh.autoRefresh();
    }

    /**
     * Skips reloading while a refresh is in progress, to avoid a second load, and while batch mode
     * is active.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (!refresh.isRefreshing() && !mAdapter.isBatchMode()) {
            getData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results for request 18 from both move launch sites. dirId defaults to -1, so a
        // result without it changes nothing, while a result with no Intent at all still reloads.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                long dirId = data.getLongExtra("dirId", -1);
                if (dirId != -1) {
                    BookDao.moveBookToDir(mAdapter.getChosenData(), dirId);
                    getData();
                }
            } else {
                getData();
            }
        }
    }

    /**
     * The adapter is skipped until initData has created it. Dark mode uses colorMain2 instead of
     * the inherited themeColor.
     */
    @Override
    protected void updateTheme() {
        super.updateTheme();
        if (mAdapter != null) {
            mAdapter.setThemeColor(isDarkMode() ? getResources().getColor(R.color.colorMain2) : themeColor);
        }
    }

    /**
     * Cancels any face-to-face import request still in flight for this fragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OkGo.getInstance().cancelTag(this);
    }


    /**
     * The event subscription lasts only from onStart to onStop, so a BatchOptEvent posted while
     * stopped is not received.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusUtil.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBusUtil.unregister(this);
    }

    /**
     * Each event flips batch mode relative to the adapter's current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatchOptEvent(BatchOptEvent event) {
        if (mAdapter != null) {
            setBatchMode(!mAdapter.isBatchMode());
        }
    }
}
