/*
 * Downloads an online word book's archive, imports its words into the ObjectBox database and
 * reports the download to the server, all tied to one activity's lifecycle. download() builds an
 * instance and starts a chain of steps: havePermissionAndCheckExist asks for confirmation,
 * checkPermission and downloadWords prepare the target directory, and startDownload fetches the
 * file with OkGo while a progress dialog updates. unZip then parses and stores the words, and
 * addDownloadQty posts the count and a DownloadOkEvent. The expected file size is shared between
 * runs through SpUtil, and hasDownload uses it to decide whether a file on disk is complete. Once
 * the activity is destroyed, the callbacks that check attachOnDestroy stop there.
 */
package me.zhouzhuo810.memorizewords.utils;

import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.objectbox.Box;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.OneBtnProgressDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.EventBusUtil;
import me.zhouzhuo810.magpiex.utils.RandomUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.ZipUtils;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.api.Api;
import me.zhouzhuo810.memorizewords.data.api.entity.BaseResult;
import me.zhouzhuo810.memorizewords.data.api.entity.OnlineWordEntity;
import me.zhouzhuo810.memorizewords.data.db.ObjectBox;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable_;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.WordJsonEntity;
import me.zhouzhuo810.memorizewords.data.event.DownloadOkEvent;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;

/**
 * 单词下载帮助类
 */
public class WordDownloadUtil {

    /**
     * Book being downloaded; the destroy observer nulls it together with mActivity.
     */
    private OnlineWordEntity.DataEntity mDataEntity;
    private MyBaseActivity mActivity;
    /**
     * Set by the ON_DESTROY observer; together with a null mActivity it makes attachOnDestroy
     * return true, so callbacks that check it skip their work.
     */
    private boolean mAttachOnDestroy;
    /**
     * Set when the progress dialog's button cancels; onError reads and clears it so the
     * cancellation raised by cancelTag shows no error toast.
     */
    private boolean mUserCancel;
    private boolean mShowHint;

    /**
     * Rejects a null activity or entity with IllegalArgumentException, then starts the confirm
     * step at once; the returned instance needs no further call.
     */
    public static WordDownloadUtil download(MyBaseActivity activity, OnlineWordEntity.DataEntity entity) {
        if (activity == null || entity == null) {
            throw new IllegalArgumentException("activity and entity could not be null");
        }
        WordDownloadUtil downloadUtil = new WordDownloadUtil(activity, entity);
        downloadUtil.havePermissionAndCheckExist();
        return downloadUtil;
    }


    private WordDownloadUtil(MyBaseActivity activity, OnlineWordEntity.DataEntity dataEntity) {
        mActivity = activity;
        mDataEntity = dataEntity;
        mAttachOnDestroy = false;
        // The observer cancels every OkGo request tagged with this class's simple name, a tag
        // shared by all instances, and drops the activity and entity references so pending
        // callbacks find them null.
        LifecycleObserver lifecycleObserver = new LifecycleObserver() {
            @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                mAttachOnDestroy = true;
                OkGo.getInstance().cancelTag(WordDownloadUtil.class.getSimpleName());
                mActivity = null;
                mDataEntity = null;
            }
        };

        activity.getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * 检查词库是否已存在，不存在则确认下载
     */
    private void havePermissionAndCheckExist() {
        // Deletes a complete leftover archive first, so a later download writes a fresh file; a
        // book already in the database ends here with a toast and no dialog, otherwise the
        // dialog's right button continues to checkPermission and its left button does nothing.
        if (attachOnDestroy()) return;
        String zipFile = hasDownload();
        String title = mActivity.getString(R.string.download_word_lib);
        if (zipFile != null) {
            me.zhouzhuo810.magpiex.utils.FileUtil.deleteFile(zipFile);
        }
        String content = "确定下载 " + mDataEntity.getName() + " 词库吗？";
        String cancel = mActivity.getString(R.string.cancel_text);
        boolean exist = hasInDb(mDataEntity.getId());
        if (exist) {
            ToastUtil.showToast("词库已存在，请勿重复下载～");
            return;
        }
        String ok = mActivity.getString(R.string.download_now);
        mActivity.showConfirmDialog(title, content, cancel, ok, new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tv) {
                checkPermission();
            }

            @Override
            public void onLeftClick(TextView tv) {

            }
        });
    }

    private void checkPermission() {
        if (attachOnDestroy()) return;
        // Clears the hint flag and goes straight to downloading; no permission request happens
        // here.
        mShowHint = false;
        downloadWords();
    }

    private String getFileName() {
        String downloadUrl = mDataEntity.getDownloadUrl();
        // Takes everything after the last slash as the local file name, e.g. a URL ending in
        // "/lib/cet4.zip" gives "cet4.zip"; with no slash lastIndexOf gives -1 and the whole
        // string is used.
        int lastSeparator = downloadUrl.lastIndexOf("/");
        return downloadUrl.substring(lastSeparator + 1);
    }

    /**
     * 是否已下载
     */
    private String hasDownload() {
        // Returns the archive path only when the file exists and its length reaches the size
        // stored by downloadProgress; e.g. a stored size of 2048 and a 2048-byte file give the
        // path, while the reset value -1 or a 1024-byte partial file gives null, as does a failed
        // mkdirs.
        String name = getFileName();
        String dirPath = Cons.WORD_DOWNLOAD_PATH;
        File localFile = new File(dirPath);
        if (!localFile.exists()) {
            if (!localFile.mkdirs()) {
                return null;
            }
        }
        String zipPath = dirPath + File.separator + name;
        File zipFile = new File(zipPath);
        long zipSize = SpUtil.getLong("sp_key_of_word_lib_size", -1);
        if (zipFile.exists() && zipSize > 0 && zipFile.length() >= zipSize) {
            return zipPath;
        } else {
            return null;
        }
    }

    /**
     * 是否已导入
     */
    private boolean hasInDb(String bookId) {
        // Looks up by the server-side book id, not by the local row id that insertBook generates.
        return BookDao.exist(bookId);
    }

    /**
     * 准备下载单词库
     */
    private void downloadWords() {
        // Stops with a toast when the URL is empty or the download directory can't be created, so
        // startDownload runs only with an existing folder.
        if (attachOnDestroy()) return;
        String url = mDataEntity.getDownloadUrl();
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(mActivity.getString(R.string.download_addr_not_ok));
            return;
        }
        File dir = new File(Cons.WORD_DOWNLOAD_PATH);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                ToastUtil.showToast(mActivity.getString(R.string.make_apk_dir_error));
                return;
            }
        }
        String name = getFileName();
        startDownload(url, name);
    }

    /**
     * 开始下载
     */
    private void startDownload(String url, String name) {
        if (attachOnDestroy()) {
            return;
        }
        // Cancels any earlier request with the same tag first, so at most one download started by
        // this class runs at a time.
        OkGo.getInstance().cancelTag(WordDownloadUtil.class.getSimpleName());
        OkGo.<File>get(url)
                .tag(WordDownloadUtil.class.getSimpleName())
                .execute(new FileCallback(Cons.WORD_DOWNLOAD_PATH, name) {

                    // Progress bar and text of the dialog, handed over in the dialog listener's
                    // onStart; they are null until then, so downloadProgress checks them.
                    private TextView tv;
                    private ProgressBar pro;

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                        super.onStart(request);
                        mActivity.showOneBtnProgressDialog(mActivity.getString(R.string.app_update), mActivity.getString(R.string.download_progress) + "0%", mActivity.getString(R.string.cancel_text),
                                false, null, new OneBtnProgressDialog.OnProgressListener() {
                                    @Override
                                    public void onStart(ProgressBar p, TextView t, TextView tvHint) {
                                        tv = t;
                                        pro = p;
                                    }

                                    @Override
                                    public void onBtnClick() {
                                        // Marks the cancel as the user's before closeDownload
                                        // cancels the request, so onError can tell it apart from a
                                        // real failure.
                                        mUserCancel = true;
                                        closeDownload();
                                    }
                                });

                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        if (attachOnDestroy()) {
                            return;
                        }
                        mActivity.hideOneBtnProgressDialog();
                        // The file is checked again through hasDownload, which accepts it only if
                        // downloadProgress has saved the total size and the file reaches it;
                        // otherwise an error toast ends the flow.
                        String zip = hasDownload();
                        if (zip == null) {
                            ToastUtil.showToast(mActivity.getString(R.string.download_error_hint));
                            return;
                        }
                        unZip(zip);
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        super.downloadProgress(progress);
                        // Rounds the percentage half up by adding 0.5 before the int cast, e.g.
                        // 335 of 1000 bytes gives 33.5 + 0.5 = 34.0, cast to 34, while 333 gives
                        // 33.8, cast to 33.
                        int per = (int) ((double) progress.currentSize * 100 / ((double) progress.totalSize) + 0.5);
                        if (pro != null) {
                            pro.setProgress(per);
                        }
                        if (tv != null) {
                            tv.setText(mActivity.getString(R.string.download_progress) + per + "%");
                        }
                        // The total size is persisted once the last chunk arrives; hasDownload
                        // compares the file length against this value.
                        if (progress.currentSize >= progress.totalSize) {
                            SpUtil.putLong("sp_key_of_word_lib_size", progress.totalSize);
                        }

                    }

                    @Override
                    public void onError(Response<File> response) {
                        super.onError(response);
                        if (attachOnDestroy()) {
                            return;
                        }
                        mActivity.hideOneBtnProgressDialog();
                        // A user cancel only resets the flag; other errors also run closeDownload,
                        // which removes the downloaded data and resets the stored size.
                        if (mUserCancel) {
                            mUserCancel = false;
                            return;
                        }
                        closeDownload();
                        ToastUtil.showToast(mActivity.getString(R.string.download_error_hint));
                    }

                });
    }

    private void unZip(String zipFilePath) {
        // The work function inserts the book row first so the words get its id, then removes that
        // row again when unzipping yields no files or a RuntimeException escapes; the exception is
        // rethrown so it reaches the error consumer.
        mActivity.showLoadingDialog("正在导入...");
        RxHelper.asyncTask(zipFilePath, new Function<String, Boolean>() {

            @Override
            public Boolean apply(String path) {
                //插入词库
                long bookId = insertBook();
                try {
                    // Only the first extracted file is read, one JSON word object per line, and
                    // lines that Gson turns into null are skipped; ".xls" and ".csv" files are
                    // imported directly, and any other suffix returns true without importing.
                    if (zipFilePath.endsWith(".zip")) {

                        List<File> files = ZipUtils.unzipFile(zipFilePath, Cons.WORD_DOWNLOAD_PATH);
                        if (CollectionUtil.isEmpty(files)) {
                            ObjectBox.get().boxFor(BookTable.class).remove(bookId);
                            return false;
                        }
                        File oriFile = files.get(0);
                        List<String> lines = FileUtil.readLines(oriFile.getAbsolutePath());
                        Gson gson = new Gson();
                        List<WordJsonEntity> words = new ArrayList<>();
                        for (String line : lines) {
                            WordJsonEntity wordJsonEntity = gson.fromJson(line, WordJsonEntity.class);
                            if (wordJsonEntity != null) {
                                words.add(wordJsonEntity);
                            }
                        }

                        importToDb(bookId, words);
                    } else if (zipFilePath.endsWith(".xls")) {
                        FileUtil.importExcel(bookId, new File(zipFilePath), false);
                    } else if (zipFilePath.endsWith(".csv")) {
                        FileUtil.importCsv(bookId, new File(zipFilePath), false);
                    }
                } catch (RuntimeException e) {
                    ObjectBox.get().boxFor(BookTable.class).remove(bookId);
                    throw e;
                }
                return true;
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ok) {
                if (attachOnDestroy()) return;
                // True leads to addDownloadQty, which hides the loading dialog itself; false means
                // the archive held no files.
                if (ok) {
                    addDownloadQty();
                } else {
                    mActivity.hideLoadingDialog();
                    ToastUtil.showToast("下载失败～");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {

                e.printStackTrace();
                // The stack trace is printed even after destroy; only the UI steps are skipped.
                if (attachOnDestroy()) return;
                mActivity.hideLoadingDialog();
                ToastUtil.showToast(e.getMessage());
            }
        });
    }


    /**
     * Reports the download to the server; both the success and the error consumer hide the loading
     * dialog, show the success toast and post DownloadOkEvent, as the words are already imported
     * by then, and AutoDispose ends the subscription on ON_DESTROY.
     */
    private void addDownloadQty() {
        if (mActivity != null) {
            Api.getApi0()
                    .addDownloadQty(mDataEntity.getId())
                    .compose(RxHelper.io_main())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(mActivity, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(new Consumer<BaseResult>() {
                        @Override
                        public void accept(BaseResult result) {
                            mActivity.hideLoadingDialog();
                            ToastUtil.showToast("下载成功～");
                            EventBusUtil.post(new DownloadOkEvent());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            mActivity.hideLoadingDialog();
                            ToastUtil.showToast("下载成功～");
                            EventBusUtil.post(new DownloadOkEvent());
                        }
                    });
        }
    }

    /**
     * 插入词库
     */
    private long insertBook() {
        // Counts chosen books so the new book becomes chosen only when none is, e.g. a first book
        // gets choose = true and later ones false; its id comes from System.nanoTime(), and put
        // returns the stored id.
        Box<BookTable> bookTableBox = ObjectBox.get().boxFor(BookTable.class);
        long count = bookTableBox
                .query()
                .equal(BookTable_.choose, true)
                .build()
                .count();
        BookTable bookTable = new BookTable();
        bookTable.id = System.nanoTime();
        bookTable.downloadTime = System.currentTimeMillis();
        bookTable.sortIndex = 0;
        bookTable.choose = count == 0;
        bookTable.pid = 0;
        bookTable.forVp = mDataEntity.isForVp();
        // english and markdown are set from languageType values 0 and 6, and the raw type is kept
        // as well.
        bookTable.english = mDataEntity.getLanguageType() == 0;
        bookTable.markdown = mDataEntity.getLanguageType() == 6;
        bookTable.languageType = mDataEntity.getLanguageType();
        bookTable.wordCount = mDataEntity.getWordCount();
        bookTable.name = mDataEntity.getName();
        bookTable.bookId = mDataEntity.getId();
        bookTable.imgUrl = mDataEntity.getPicUrl();
        return bookTableBox.put(bookTable);
    }

    private Boolean importToDb(final long bookId, List<WordJsonEntity> words) {
        // An empty or null list returns false and stores nothing; otherwise all rows are written
        // in one put after the loop.
        if (CollectionUtil.isEmpty(words)) {
            return false;
        }
        Box<WordTable> wordTableDao = ObjectBox.get().boxFor(WordTable.class);

        List<WordTable> wordList = new ArrayList<>();

        for (WordJsonEntity wordJsonEntity : words) {
            String headWord = wordJsonEntity.getHeadWord();
            String wordId = wordJsonEntity.getContent().getWord().getWordId();
            String usphone = wordJsonEntity.getContent().getWord().getContent().getUsphone();
            String ukphone = wordJsonEntity.getContent().getWord().getContent().getUkphone();
            String usspeech = wordJsonEntity.getContent().getWord().getContent().getUsspeech();
            String ukspeech = wordJsonEntity.getContent().getWord().getContent().getUkspeech();
            List<WordJsonEntity.ContentEntity.WordEntity.WordContentEntity.TransEntity> trans = wordJsonEntity.getContent().getWord().getContent().getTrans();
            StringBuilder sb = new StringBuilder();
            // Builds one line per translation, "pos. tranCn", or only tranCn when pos is empty,
            // e.g. "n" and "苹果" give "n. 苹果"; the trailing newline is then removed, which is why
            // this runs only for a non-empty list.
            if (!CollectionUtil.isEmpty(trans)) {
                for (WordJsonEntity.ContentEntity.WordEntity.WordContentEntity.TransEntity tran : trans) {
                    if (StrUtil.isEmpty(tran.getPos())) {
                        sb.append(tran.getTranCn()).append("\n");
                    } else {
                        sb.append(tran.getPos()).append(". ").append(tran.getTranCn()).append("\n");
                    }
                }
                sb.deleteCharAt(sb.length() - 1);
            }
            // Only the first sentence is used, as its text and translation separated by a newline;
            // without a sentence the example stays empty.
            StringBuilder exampleSb = new StringBuilder();
            WordJsonEntity.ContentEntity.WordEntity.WordContentEntity.SentenceEntity sentence = wordJsonEntity.getContent().getWord().getContent().getSentence();
            if (sentence != null) {
                List<WordJsonEntity.ContentEntity.WordEntity.WordContentEntity.SentenceEntity.SentencesEntity> sentences = sentence.getSentences();
                if (!CollectionUtil.isEmpty(sentences)) {
                    WordJsonEntity.ContentEntity.WordEntity.WordContentEntity.SentenceEntity.SentencesEntity entity = sentences.get(0);
                    String sContent = entity.getSContent();
                    String sCn = entity.getSCn();
                    exampleSb.append(sContent).append("\n").append(sCn);
                }
            }
            WordTable wordTable = new WordTable();
            // Each word's row id comes from System.nanoTime() at the moment the row is built.
            wordTable.id = System.nanoTime();
            wordTable.word = headWord;
            wordTable.wordHead = headWord;
            wordTable.bookId = bookId;
            wordTable.wordId = wordId;
            wordTable.ukphone = ukphone;
            wordTable.ukspeech = ukspeech;
            wordTable.usphone = usphone;
            wordTable.usspeech = usspeech;
            wordTable.english = true;
            wordTable.example = exampleSb.toString();
            // An empty headWord makes substring throw StringIndexOutOfBoundsException, which unZip
            // catches as a RuntimeException and answers by removing the book row.
            wordTable.firstLetter = headWord.substring(0, 1).toUpperCase();
            wordTable.memoryState = WordTable.MEMORY_STATE_TODO;
            wordTable.trans = FileUtil.autoSplit(sb.toString());
            wordTable.randomRank = RandomUtil.getRandomFourInt();
            wordList.add(wordTable);
        }
        wordTableDao.put(wordList);

        return true;
    }

    private boolean attachOnDestroy() {
        // Treats a null activity the same as the destroy flag, since the observer clears
        // mActivity.
        return mAttachOnDestroy || mActivity == null;
    }


    private void closeDownload() {
        // Deletes the whole download directory, not only the current file, and resets the stored
        // size to -1 so hasDownload reports nothing until a new download completes.
        OkGo.getInstance().cancelTag(WordDownloadUtil.class.getSimpleName());
        me.zhouzhuo810.magpiex.utils.FileUtil.deleteFile(Cons.WORD_DOWNLOAD_PATH);
        SpUtil.putLong("sp_key_of_word_lib_size", -1);
    }
}
