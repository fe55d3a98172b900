/*
 * Lets the user add one entry to the book named by the "book_id" extra: an English word with UK
 * and US phonetics, a plain entry with one pronunciation field, or a formula when the book is
 * markdown. initData loads the book's english and markdown flags, then shows or hides fields and
 * the insert toolbar to match. initEvent reads those same flags, so it depends on initData having
 * run first. Images taken by camera or picked from the gallery are cropped, and the cropped file
 * is inserted into the note as a markdown image. English words can be looked up online, JinShan
 * first and then YouDao, and saveWord writes a WordTable row and returns RESULT_OK.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.List;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnEditDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.FileChooser;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.PhotoUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.JsoupWordEntity;
import me.zhouzhuo810.memorizewords.data.entity.ToolBarEntity;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.ToolBarAdapter;
import me.zhouzhuo810.memorizewords.utils.BitmapUtil;
import me.zhouzhuo810.memorizewords.utils.JsoupUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

public class AddWordActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private EditText mEtWord;
    private EditText mEtVoice;
    private EditText mEtNote;
    private EditText mEtExample;
    private TextView mTvSave;
    private TextView mTvFind;
    private TextView mTvPreview;
    private TextView mTvTitle1;
    private TextView mTvTitle3;
    private LinearLayout mLlExample;
    private RecyclerView mRvTools;
    /**
     * Copied from the book in initData; it picks the field layout, whether lookup is offered, and
     * how phonetics are stored on save.
     */
    private boolean mEnglish;
    private boolean mMarkdown;
    /**
     * Stays -1 only when the extra is missing, and in that case the screen closes before any view
     * is set up.
     */
    private long mBookId;
    /**
     * Created lazily the first time the gallery is chosen; onActivityResult may pass it to
     * PhotoUtil while it is still null.
     */
    private FileChooser mFileChooser;
    private TextView mTvWaKong;
    private TextView mTvCancelWaKong;
    private LinearLayout mLlVoiceEnglish;
    private EditText mEtVoiceUk;
    private EditText mEtVoiceUs;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mEtWord = findViewById(R.id.et_word);
        mEtVoice = findViewById(R.id.et_voice);
        mEtNote = findViewById(R.id.et_note);
        mEtExample = findViewById(R.id.et_example);
        mTvSave = findViewById(R.id.tv_save);
        mTvFind = findViewById(R.id.tv_find);
        mTvPreview = findViewById(R.id.tv_preview);
        mTvTitle1 = findViewById(R.id.tv_title_1);
        mTvTitle3 = findViewById(R.id.tv_title_3);
        mLlExample = findViewById(R.id.ll_example);
        mRvTools = findViewById(R.id.rv_tools);
        mTvWaKong = findViewById(R.id.tv_wa_kong);
        mTvCancelWaKong = findViewById(R.id.tv_cancel_wa_kong);
        mLlVoiceEnglish = findViewById(R.id.ll_voice_english);
        mEtVoiceUk = findViewById(R.id.et_voice_uk);
        mEtVoiceUs = findViewById(R.id.et_voice_us);
    }

    @Override
    public void initData() {
        // The -1 default is how a missing extra is detected, and a book id that no longer exists
        // also closes the screen.
        mBookId = getIntent().getLongExtra("book_id", -1);
        if (mBookId == -1) {
            closeAct();
            return;
        }
        BookTable bookById = BookDao.getBookById(mBookId);
        if (bookById == null) {
            closeAct();
            return;
        }
        mEnglish = bookById.english;
        mMarkdown = bookById.markdown;
        // English books show the lookup button, the title bar's right action (which opens
        // AddMultiWordActivity) and the separate UK/US fields, and they hide the single
        // pronunciation field.
        mTvFind.setVisibility(mEnglish ? View.VISIBLE : View.GONE);
        mTitleBar.getLlRight().setVisibility(mEnglish ? View.VISIBLE : View.GONE);
        mLlVoiceEnglish.setVisibility(mEnglish ? View.VISIBLE : View.GONE);
        mEtVoice.setVisibility(mEnglish ? View.GONE : View.VISIBLE);
        if (mMarkdown) {
            mTvWaKong.setVisibility(View.GONE);
            mTvCancelWaKong.setVisibility(View.GONE);
            mTitleBar.getTvTitle().setText("添加公式");
            findViewById(R.id.ll_voice).setVisibility(View.GONE);
            mTvTitle1.setText("公式名称");
            mTvTitle3.setText("公式内容");
            // Starts the note as an empty display-math block; selection 2 puts the cursor just
            // after the opening "$$", before the first newline.
            mEtNote.setText("$$\n\n$$");
            mEtNote.setSelection(2);
        } else {
            mTvWaKong.setVisibility(View.VISIBLE);
            mTvCancelWaKong.setVisibility(View.VISIBLE);
        }

        final ToolBarAdapter adapter = new ToolBarAdapter();
        // Two rows that scroll sideways, so toolbar items wrap into a horizontal strip.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL);
        mRvTools.setLayoutManager(layoutManager);
        mRvTools.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {
                List<ToolBarEntity> data = adapter.getData();
                if (position >= 0) {
                    ToolBarEntity entity = (ToolBarEntity) data.get(position);
                    // Items with code 0 insert their literal value at the selection start; any
                    // selected text is kept, and the value goes in front of it.
                    if (entity.getCode() == 0) {
                        String value = entity.getValue();
                        int start = mEtNote.getSelectionStart();
                        mEtNote.getText().insert(start, value);
                    } else if (entity.getCode() == ToolBarEntity.CODE_INSERT_IMG) {
                        onInsertImage();
                    }
                }
            }
        });
        adapter.setList(ToolBarEntity.getData());

        mRvTools.setVisibility(mMarkdown ? View.VISIBLE : View.GONE);
    }

    private void onInsertImage() {
        new XPopup.Builder(this)
                .asCenterList("请选择操作",
                        new String[]{
                                "插入本地图片",
                                "插入网络图片",
                        }, new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                // Position 0 is the local option, and any other position goes to
                                // the online prompt.
                                if (position == 0) {
                                    insertImageLocal();
                                } else {
                                    insertImageOnline();
                                }
                            }
                        }).show();
    }

    private void insertImageOnline() {
        showEditDialog("在线图片", "https://", new TwoBtnEditDialog.OnTwoBtnEditClick() {
            @Override
            public void onRightClick(String content) {
                String md = "![图片](" + content + ")";
                int start = mEtNote.getSelectionStart();
                mEtNote.getText().insert(start, md);
            }

            @Override
            public void onLeftClick(String content) {

            }
        });
    }

    private void insertImageLocal() {
        new XPopup.Builder(this)
                .asCenterList("请选择操作",
                        new String[]{
                                "相机拍照",
                                "相册选图",
                        }, new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    takePhoto();
                                } else {
                                    if (mFileChooser == null) {
                                        mFileChooser = new FileChooser(AddWordActivity.this);
                                    }
                                    // The picked image comes back through onActivityResult, which
                                    // sends it to the same crop step as a camera photo.
                                    PhotoUtil.chooseImage(mFileChooser, false);
                                }
                            }
                        }).show();
    }

    @Override
    protected void onPhotoTake(@NonNull File photoFile) {
        super.onPhotoTake(photoFile);
        String path = photoFile.getAbsolutePath();
        String ext = BitmapUtil.getSuffix(path);
        String targetPath = Cons.LOCAL_LATEX_PATH;
        FileUtil.mkDirs(targetPath);
        startCropImage(path, targetPath + File.separator + "img_latex_" + System.currentTimeMillis() + ext);
    }

    @Override
    protected void onImageCrop(Uri uri, String croppedFilePath) {
        super.onImageCrop(uri, croppedFilePath);
        String md = "![图片](file://" + croppedFilePath + ")";
        int start = mEtNote.getSelectionStart();
        mEtNote.getText().insert(start, md);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result passes through PhotoUtil; a non-null file means a gallery pick, which is
        // cropped the same way as in onPhotoTake.
        File file = PhotoUtil.onActivityResultPhoto(mFileChooser, requestCode, resultCode, data);
        if (file != null) {
            String path = file.getAbsolutePath();
            String ext = BitmapUtil.getSuffix(path);
            String targetPath = Cons.LOCAL_LATEX_PATH;
            FileUtil.mkDirs(targetPath);
            startCropImage(path, targetPath + File.separator + "img_latex_" + System.currentTimeMillis() + ext);
        }

        // 68 is the request code used when opening AddMultiWordActivity; a successful batch add
        // closes this screen too and forwards RESULT_OK to its caller.
        if (requestCode == 68 && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            closeAct();
        }
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        mTitleBar.getLlRight().setOnClickListener(v -> {
            startActWithIntentForResult(new Intent(this, AddMultiWordActivity.class)
                    .putExtra("book_id", mBookId), 68);
        });
        mTvWaKong.setOnClickListener(v -> {
            int start = mEtNote.getSelectionStart();
            int end = mEtNote.getSelectionEnd();
            // With no selection it inserts "{{ }}" and selects the middle space, so typing
            // replaces it; for example, with the cursor at 5 the text fills 5 to 9 and the
            // selection is 7 to 8.
            if (start == end) {
                mEtNote.getText().insert(start, "{{ }}");
                mEtNote.setSelection(start + 2, start + 3);
            } else {
                // The selection anchor can come after its end, so the bounds are ordered before
                // slicing.
                int realStart = Math.min(start, end);
                int realEnd = Math.max(start, end);
                CharSequence sub = mEtNote.getText().subSequence(realStart, realEnd);
                String s = sub.toString();
                // A selection that already holds either brace pair is refused, which keeps blanks
                // from nesting.
                if (s.contains("{{") || s.contains("}}")) {
                    ToastUtil.showToast("请不要嵌套挖空哦～");
                    return;
                }
                mEtNote.getText().insert(realStart, "{{");
                // Inserting "{{" first shifted the selected text right by two, hence realEnd + 2;
                // selecting 3 to 6 puts "{{" at 3 and "}}" at 8.
                mEtNote.getText().insert(realEnd + 2, "}}");
            }
        });
        mTvCancelWaKong.setOnClickListener(v -> {
            // Strips every brace pair in the whole note, not only the ones near the cursor;
            // setText also resets the cursor position.
            String temp = mEtNote.getText().toString();
            temp = temp.replace("{{", "").replace("}}", "");
            mEtNote.setText(temp);
        });
        mTvSave.setOnClickListener(v -> saveWord());
        if (mEnglish) {
            mEtWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action starts a lookup, but returning true consumes every
                    // editor action on this field.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        searchWordJinShan();
                    }
                    return true;
                }
            });
        }
        mTvFind.setOnClickListener(v -> {
            searchWordJinShan();
        });
        // Posted so that focus is requested after the view is attached and laid out.
        mEtWord.post(new Runnable() {
            @Override
            public void run() {
                mEtWord.requestFocus();
            }
        });
        if (mMarkdown) {
            // Each edit re-renders the whole note into the preview; text set before this listener
            // is attached does not trigger it, so the preview stays hidden until the first edit.
            mEtNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mTvPreview.setVisibility(View.VISIBLE);
                    LatexUtil.setText(mTvPreview, s.toString());
                }
            });
        } else {
            // The example field is used only by non-markdown books.
            mLlExample.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached only as the fallback when the JinShan lookup fails; on a non-null result it
     * overwrites both phonetics, the note and the example, including anything already typed.
     */
    private void searchWordYouDao() {
        String word = mEtWord.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }

        RxHelper.asyncTask(word, new Function<String, JsoupWordEntity>() {
            @Override
            public JsoupWordEntity apply(String word) {
                return JsoupUtil.translateYouDao(word);
            }
        }, new Consumer<JsoupWordEntity>() {
            @Override
            public void accept(JsoupWordEntity jsoupWordEntity) {
                // A null result leaves every field untouched, and no message is shown.
                if (jsoupWordEntity != null) {
                    String ukVoice = jsoupWordEntity.getEnVoice();
                    String usVoice = jsoupWordEntity.getUsVoice();
                    String trans = jsoupWordEntity.getTrans();

                    mEtVoiceUk.setText(ukVoice);
                    mEtVoiceUs.setText(usVoice);
                    mEtNote.setText(trans);
                    mEtExample.setText(jsoupWordEntity.getExample());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                ToastUtil.showToast("查询失败，请检查网络～");
            }
        });
    }

    /**
     * Before going online it checks whether the word is already in this book, and it offers to
     * edit that entry instead of fetching it again.
     */
    private void searchWordJinShan() {
        String word = mEtWord.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }

        // When a match is found, returning after the dialog means no lookup runs, whichever button
        // is pressed.
        final WordTable Word = WordDao.getWordByWord(mBookId, word);
        if (Word != null) {
            showConfirmDialog("提示", "该单词已存在于当前词库，是否跳转到该单词编辑界面？", "否", "是", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                @Override
                public void onRightClick(TextView tv) {
                    // The editor answers this screen's caller, so a save there refreshes it.
                    Intent intent = new Intent(AddWordActivity.this, EditWordActivity.class);
                    intent.putExtra("word_id", Word.id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActWithIntent(intent);
                    // This screen closes right away, so the editor takes its place in the back
                    // stack.
                    closeActWithOutAnim();
                }

                @Override
                public void onLeftClick(TextView tv) {

                }
            });
            return;
        }
        RxHelper.asyncTask(word, new Function<String, JsoupWordEntity>() {
            @Override
            public JsoupWordEntity apply(String word) {
                return JsoupUtil.translateJinShan(word);
            }
        }, new Consumer<JsoupWordEntity>() {
            @Override
            public void accept(JsoupWordEntity jsoupWordEntity) {
                // Fills the same four fields as the YouDao path, overwriting what the user has
                // typed.
                if (jsoupWordEntity != null) {
                    String ukVoice = jsoupWordEntity.getEnVoice();
                    String usVoice = jsoupWordEntity.getUsVoice();
                    String trans = jsoupWordEntity.getTrans();

                    mEtVoiceUk.setText(ukVoice);
                    mEtVoiceUs.setText(usVoice);
                    mEtNote.setText(trans);
                    mEtExample.setText(jsoupWordEntity.getExample());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed JinShan lookup falls back to YouDao. A YouDao failure shows a toast,
                // and the fields stay as they were.
                searchWordYouDao();
            }
        });
    }

    /**
     * All fields are trimmed before checks; only the word is required, and empty phonetics, note
     * or example are saved as empty strings.
     */
    private void saveWord() {
        String word = mEtWord.getText().toString().trim();
        String voice = mEtVoice.getText().toString().trim();

        String ukVoice = mEtVoiceUk.getText().toString().trim();
        String usVoice = mEtVoiceUs.getText().toString().trim();

        String note = mEtNote.getText().toString().trim();
        String example = mEtExample.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }

        // A word already in this book is rejected with a toast, and the screen stays open.
        if (WordDao.exist(mBookId, word)) {
            ToastUtil.showToast("单词 [" + word + "] 已存在，请勿重复添加哦～");
            return;
        }

        WordDao.updateCustom(mBookId, true, mEnglish);

        WordTable table = new WordTable();
        // The row id comes from System.nanoTime rather than from the database.
        table.id = System.nanoTime();
        table.word = word;
        table.bookId = mBookId;
        // English books keep separate UK and US phonetics; other books copy the single
        // pronunciation into both columns.
        if (mEnglish) {
            table.ukphone = ukVoice;
            table.usphone = usVoice;
        } else {
            table.usphone = voice;
            table.ukphone = voice;
        }
        table.custom = true;
        table.english = mEnglish;
        table.trans = note;
        table.example = example;
        table.markdown = mMarkdown;
        // The word is non-empty after trimming, so taking its first character is safe; "apple" is
        // stored under "A".
        table.firstLetter = word.substring(0, 1).toUpperCase();
        WordDao.putWord(table);
        // RESULT_OK lets the caller know an entry was added.
        setResult(RESULT_OK);
        closeAct();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_word_add;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // Applies the current theme colour to the two action buttons and the light colour to the
        // note, word and single-pronunciation fields.
        ThemeUtil.updateSubmitTextViewThemeColor(themeColor, mTvFind, mTvSave);
        ThemeUtil.updateEditTextLightColor(this, themeLightColor, mEtNote, mEtWord, mEtVoice);
    }
}
