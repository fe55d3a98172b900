/*
 * Browses device storage for files whose names end in one of the requested suffixes, and returns
 * the picked file's absolute path as the "result" extra. mFilePath holds the folder being shown.
 * Tapping a folder or a breadcrumb span changes mFilePath and calls refreshData. refreshData lists
 * that folder in its first Runnable, storing the sorted result in mFiles, and the second Runnable
 * hands mFiles to the adapter. Hidden entries are skipped, and a folder is listed only when some
 * file below it, at any depth, matches a suffix.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.keqiang.breadcrumb.Breadcrumb;
import com.keqiang.breadcrumb.Folder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.ui.adapter.ChooseFileAdapter;

public class ChooseFileActivity extends MyBaseActivity {

    private LinearLayout mLlBack;
    private TextView mTvTitle;
    private RelativeLayout mRlMore;
    private Breadcrumb mBreadcrumb;
    private RecyclerView mRv;
    private String mFilePath;
    private ChooseFileAdapter mAdapter;
    /**
     * Written by the first Runnable in refreshData and read by the second. It is null when the
     * folder is missing or cannot be listed.
     */
    private List mFiles;
    /**
     * Stays null when no "filter_suffix" extra is given. In that case no plain file passes the
     * listing filter, while hasFile treats null as a match, so any non-empty folder is shown.
     */
    private String[] mFilterSuffix;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_file;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mLlBack = (LinearLayout) findViewById(R.id.ll_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mRlMore = (RelativeLayout) findViewById(R.id.rl_more);
        mBreadcrumb = (Breadcrumb) findViewById(R.id.breadcrumb);
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    public void initData() {
        String filterSuffix = getIntent().getStringExtra("filter_suffix");
        if (!StrUtil.isEmpty(filterSuffix)) {
            // Alternatives are separated by the character 或, so "txt或xls" becomes {"txt", "xls"}.
            // Matching uses endsWith on the raw pieces, so no dot is added.
            mFilterSuffix = filterSuffix.split("或");
            mTvTitle.setText("选择文件(" + filterSuffix + ")");
        }
        // The root span's id is this absolute path, so selecting it in the breadcrumb returns to
        // the storage root.
        mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        mBreadcrumb.addFolderSpan(new Folder(mFilePath, "手机存储"));
        mAdapter = new ChooseFileAdapter();
        mRv.setAdapter(mAdapter);
        refreshData();
    }

    @Override
    public void initEvent() {
        mLlBack.setOnClickListener(v -> closeAct());
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (position < 0) {
                return;
            }
            File file = mAdapter.getData().get(position);
            if (file.isDirectory()) {
                // mFilePath must be set before refreshData, because the listing reads it when it
                // runs.
                mFilePath = file.getAbsolutePath();
                mBreadcrumb.addFolderSpan(new Folder(file.getAbsolutePath(), file.getName()));
                refreshData();
            } else {
                setResult(RESULT_OK, new Intent().putExtra("result", file.getAbsolutePath()));
                closeAct();
            }
        });
        // Tapping an earlier span resets the folder to that span's id, which is the absolute path
        // stored when the span was added.
        mBreadcrumb.setFolderChangeListener(folder -> {
            mFilePath = folder.getId();
            refreshData();
        });
    }

    @Override
    public void refreshData(String... params) {
        super.refreshData(params);
        // The dialog opened here is closed only in the second Runnable passed to async.
        showLoading("正在查找文件");
        async(new Runnable() {
            @Override
            public void run() {
                File root = new File(mFilePath);
                if (root.exists()) {

                    File[] files = root.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Rebuilds the child from the folder path and the name so it can be
                            // tested as a File.
                            File f = new File(dir.getAbsolutePath() + File.separator + name);
                            if (f.getName().startsWith(".")) {
                                return false;
                            }
                            if (f.isDirectory()) {
                                File[] listFiles = f.listFiles();
                                // Empty folders, and folders whose listing returns null, are left
                                // out.
                                if (listFiles == null || listFiles.length == 0) {
                                    return false;
                                } else {
                                    boolean has = false;
                                    for (File file2 : listFiles) {
                                        // Once has is true, the || skips further hasFile calls, so
                                        // the remaining children are not scanned even though the
                                        // loop keeps iterating.
                                        if (has || hasFile(file2, mFilterSuffix)) {
                                            has = true;
                                        }
                                    }
                                    return has;
                                }
                            } else {
                                if (mFilterSuffix != null) {
                                    for (String filterSuffix : mFilterSuffix) {
                                        if (f.getName().endsWith(filterSuffix)) {
                                            return true;
                                        }
                                    }
                                }
                                return false;
                            }
                        }
                    });
                    if (files != null) {
                        // Folders sort before files. Within each group names are ordered with
                        // String.compareTo, so for example "Zoo" comes before "apple".
                        Arrays.sort(files, (o1, o2) -> {
                            if (o1.isDirectory() && !o2.isDirectory()) {
                                return -1;
                            }
                            if (!o1.isDirectory() && o2.isDirectory()) {
                                return 1;
                            }
                            return o1.getName().compareTo(o2.getName());
                        });
                        mFiles = Arrays.asList(files);
                    } else {
                        mFiles = null;
                    }


                } else {
                    mFiles = null;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                mAdapter.setList(mFiles);
            }
        });
    }

    /**
     * Returns true if file has a name ending in one of filterSuffix, or, when file is a folder, if
     * any file below it does; a null array counts as a match. A folder's own name is never tested.
     * The recursion lists every subfolder, so a deep tree costs one listing per folder.
     */
    public static boolean hasFile(File file, String... filterSuffix) {
        if (filterSuffix == null) {
            return true;
        }
        boolean hasFile = false;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    if (hasFile || hasFile(file1, filterSuffix)) {
                        hasFile = true;
                    }
                }
            }
        } else {
            // An empty suffix array leaves hasFile false here.
            for (String s : filterSuffix) {
                if (file.getName().endsWith(s)) {
                    hasFile = true;
                }
            }
        }
        return hasFile;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }
}
