/*
 * Lets the user edit one stored word record, loaded by the id passed in the intent, and then save
 * the edited fields back to the database or delete the record. getLayoutId does the lookup and
 * returns 0 after closing the screen when the id or record is missing; initData and initEvent both
 * read mWordTable, so they rely on that lookup having succeeded. English records keep separate UK
 * and US phonetics, which an online lookup can refill, with a second lookup tried if the first
 * fails. Markdown records turn the note field into formula content, with a snippet toolbar, image
 * insertion and a live LaTeX preview.
 */
package me.zhouzhuo810.memorizewords.ui.act.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.data.entity.JsoupWordEntity;
import me.zhouzhuo810.memorizewords.data.entity.ToolBarEntity;
import me.zhouzhuo810.memorizewords.ui.act.MyBaseActivity;
import me.zhouzhuo810.memorizewords.ui.adapter.ToolBarAdapter;
import me.zhouzhuo810.memorizewords.utils.BitmapUtil;
import me.zhouzhuo810.memorizewords.utils.JsoupUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;
import me.zhouzhuo810.memorizewords.utils.ThemeUtil;

/**
 * 编辑单词
 */
public class EditWordActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private EditText mEtWord;
    private EditText mEtVoice;
    private EditText mEtNote;
    private EditText mEtExample;
    private TextView mTvSave;
    private TextView mTvFind;
    private TextView mTvPreview;

    /**
     * Holds -1 when the intent carries no id, which getLayoutId treats as a reason to close.
     */
    private long mWordId;
    /**
     * The record being edited; saveWord changes its fields in place and stores this same object.
     */
    private WordTable mWordTable;

    private TextView mTvTitle1;
    private TextView mTvTitle3;
    private LinearLayout mLlExample;
    private RecyclerView mRvTools;
    /**
     * Created only on the first gallery pick, so onActivityResult may pass it to PhotoUtil while
     * it is still null.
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
    public int getLayoutId() {
        // The record is loaded here, before any view is bound, so a missing id or a deleted record
        // closes the screen with layout 0 instead of R.layout.activity_word_edit.
        mWordId = getIntent().getLongExtra("word_id", -1);
        if (mWordId == -1) {
            closeAct();
            return 0;
        }
        mWordTable = WordDao.getWordById(mWordId);
        if (mWordTable == null) {
            ToastUtil.showToast("单词不存在或已被删除～");
            closeAct();
            return 0;
        }
        return R.layout.activity_word_edit;
    }

    @Override
    public void initData() {
        // The find button is shown only for English records.
        mTvFind.setVisibility(mWordTable.english ? View.VISIBLE : View.GONE);
        fillData();
    }

    private void fillData() {
        final ToolBarAdapter adapter = new ToolBarAdapter();
        // Toolbar items are laid out in two rows that scroll sideways.
        mRvTools.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        mRvTools.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> quickAdapter, @NonNull View view, int position) {
                List<ToolBarEntity> data = adapter.getData();
                if (position >= 0) {
                    ToolBarEntity toolBarEntity = data.get(position);
                    // Code 0 inserts the item's text at the note cursor; with a range selected,
                    // the text goes before the range and nothing is replaced.
                    if (toolBarEntity.getCode() == 0) {
                        String value = toolBarEntity.getValue();
                        int selectionStart = mEtNote.getSelectionStart();
                        mEtNote.getText().insert(selectionStart, value);
                    } else if (toolBarEntity.getCode() == ToolBarEntity.CODE_INSERT_IMG) {
                        onInsertImage();
                    }
                }

            }
        });
        adapter.setList(ToolBarEntity.getData());


        mRvTools.setVisibility(mWordTable.markdown ? View.VISIBLE : View.GONE);
        mLlVoiceEnglish.setVisibility(mWordTable.english ? View.VISIBLE : View.GONE);
        // English records show the UK/US pair and hide the single phonetic field; other records do
        // the reverse.
        mEtVoice.setVisibility(mWordTable.english ? View.GONE : View.VISIBLE);
        mEtWord.setText(mWordTable.word);
        mEtVoice.setText(mWordTable.usphone);
        if (mWordTable.english) {
            // The stored UK value may hold both phonetics in one string, for example "英：[a]美：[b]",
            // which gives uk "a" and us "b" once brackets are stripped. Group 1 stops at the first
            // 美 character, and group 2 takes every remaining character except a literal dollar
            // sign.
            String regex = "英：([^美]+)美：([^$]+)";
            Pattern pattern = Pattern.compile(regex);
            String s = StrUtil.isEmpty(mWordTable.ukphone) ? "" : mWordTable.ukphone;
            Matcher matcher = pattern.matcher(s);
            // This pattern has exactly two groups, so only the find() result decides which branch
            // runs.
            if (matcher.find() && matcher.groupCount() == 2) {
                try {
                    String uk = matcher.group(1);
                    String us = matcher.group(2);
                    if (!StrUtil.isEmpty(uk)) {
                        uk = uk.replace("[", "");
                        uk = uk.replace("]", "");
                    }
                    if (!StrUtil.isEmpty(us)) {
                        us = us.replace("[", "");
                        us = us.replace("]", "");
                    }
                    mEtVoiceUk.setText(uk);
                    mEtVoiceUs.setText(us);
                } catch (Exception e) {
                    mEtVoiceUk.setText(mWordTable.ukphone);
                    mEtVoiceUs.setText(mWordTable.usphone);
                }
            } else {
                mEtVoiceUk.setText(mWordTable.ukphone);
                mEtVoiceUs.setText(mWordTable.usphone);
            }
        }
        mEtNote.setText(mWordTable.trans);
        mEtExample.setText(mWordTable.example);

        // Markdown records reuse the same form as a formula editor: the phonetic row is hidden,
        // the labels change and the gap buttons are hidden.
        if (mWordTable.markdown) {
            mTitleBar.getTvTitle().setText("编辑公式");
            findViewById(R.id.ll_voice).setVisibility(View.GONE);
            mTvTitle1.setText("公式名称");
            mTvTitle3.setText("公式内容");
            mTvPreview.setVisibility(View.VISIBLE);
            mTvWaKong.setVisibility(View.GONE);
            mTvCancelWaKong.setVisibility(View.GONE);
        } else {
            mLlExample.setVisibility(View.VISIBLE);
            mTvWaKong.setVisibility(View.VISIBLE);
            mTvCancelWaKong.setVisibility(View.VISIBLE);
        }
        // The preview is filled for every record, but it is made visible only in the markdown
        // branch above or by the text watcher.
        LatexUtil.setText(mTvPreview, mWordTable.trans);
    }

    @Override
    public void initEvent() {
        mTitleBar.getLlLeft().setOnClickListener(v -> closeAct());
        mTitleBar.setOnRightClickListener((view, tvLeft, tvRight) -> deleteWord());
        // With no selection, "{{ }}" is inserted and the single space inside it is selected: with
        // the cursor at 5, the markers take 5 to 9 and the selection is 7 to 8. With a range
        // selected, the range is wrapped in markers instead.
        mTvWaKong.setOnClickListener(view -> {
            int selectionStart = mEtNote.getSelectionStart();
            int selectionEnd = mEtNote.getSelectionEnd();
            if (selectionStart == selectionEnd) {
                mEtNote.getText().insert(selectionStart, "{{ }}");
                mEtNote.setSelection(selectionStart + 2, selectionStart + 3);
            } else {
                // The two ends are ordered because a selection can be dragged backwards, leaving
                // start after end.
                int minIndex = Math.min(selectionStart, selectionEnd);
                int maxIndex = Math.max(selectionStart, selectionEnd);
                String select = mEtNote.getText().subSequence(minIndex, maxIndex).toString();
                // A selection that already holds either marker is rejected, so gaps never nest.
                if (!select.contains("{{") && !select.contains("}}")) {
                    mEtNote.getText().insert(minIndex, "{{");
                    // The closing marker goes at maxIndex + 2 because the opening marker has just
                    // moved the text right by two; selecting 3 to 7 puts "{{" at 3 and "}}" at 9.
                    mEtNote.getText().insert(maxIndex + 2, "}}");
                } else {
                    ToastUtil.showToast("请不要嵌套挖空哦～");
                }
            }
        });
        mTvCancelWaKong.setOnClickListener(view -> {
            // Every marker in the whole note is removed, not only those near the cursor, and
            // setText resets the cursor.
            String content = mEtNote.getText().toString().replace("{{", "").replace("}}", "");
            mEtNote.setText(content);
        });
        mTvSave.setOnClickListener(v -> saveWord());
        if (mWordTable.english) {
            // Only English records react to the keyboard search action; returning true also
            // consumes every other editor action.
            mEtWord.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWordJinShan();
                }
                return true;
            });
        }
        if (mWordTable.markdown) {
            // For markdown records, each edit re-renders the preview from the full note text.
            mEtNote.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    mTvPreview.setVisibility(View.VISIBLE);
                    LatexUtil.setText(mTvPreview, editable.toString());
                }
            });
        }
        // The listener is always set, but the button is visible only for English records.
        mTvFind.setOnClickListener(view -> searchWordJinShan());
    }

    private void onInsertImage() {
        // Position 0 picks a local image, and any other position picks an online one.
        new XPopup.Builder(this).asCenterList("请选择操作", new String[]{"插入本地图片", "插入网络图片"}, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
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
            public void onRightClick(String s) {
                // The typed text is placed into the markdown image link as it is, at the note
                // cursor.
                String imageMd = "![图片](" + s + ")";
                mEtNote.getText().insert(mEtNote.getSelectionStart(), imageMd);
            }

            @Override
            public void onLeftClick(String s) {

            }
        });
    }

    private void insertImageLocal() {
        new XPopup.Builder(this).asCenterList("请选择操作", new String[]{"相机拍照", "相册选图"}, new OnSelectListener() {
            @Override
            public void onSelect(int position, String text) {
                if (position == 0) {
                    takePhoto();
                } else {
                    if (mFileChooser == null) {
                        mFileChooser = new FileChooser(EditWordActivity.this);
                    }
                    // The chosen image comes back through onActivityResult.
                    PhotoUtil.chooseImage(mFileChooser, false);
                }
            }
        }).show();
    }

    @Override
    protected void onPhotoTake(File photoFile) {
        super.onPhotoTake(photoFile);
        String path = photoFile.getAbsolutePath();
        // The suffix keeps the dot, for example ".jpg"; a file name with no dot gives none.
        String suffix = BitmapUtil.getSuffix(path);
        String local = Cons.LOCAL_LATEX_PATH;
        FileUtil.mkDirs(local);
        // The millisecond timestamp makes each output name distinct, for example img_latex_
        // followed by the time, then ".jpg".
        String output = local + File.separator + "img_latex_" + System.currentTimeMillis() + suffix;
        startCropImage(path, output);
    }

    @Override
    protected void onImageCrop(Uri uri, String localPath) {
        super.onImageCrop(uri, localPath);
        String imageMd = "![图片](file://" + localPath + ")";
        mEtNote.getText().insert(mEtNote.getSelectionStart(), imageMd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null file means a gallery pick, which then goes through the same crop step as a
        // camera photo.
        File photoFile = PhotoUtil.onActivityResultPhoto(mFileChooser, requestCode, resultCode, data);
        if (photoFile != null) {
            String path = photoFile.getAbsolutePath();
            String suffix = BitmapUtil.getSuffix(path);
            String local = Cons.LOCAL_LATEX_PATH;
            FileUtil.mkDirs(local);
            String output = local + File.separator + "img_latex_" + System.currentTimeMillis() + suffix;
            startCropImage(path, output);
        }
    }

    /**
     * Deletion happens only on the right button of the confirm dialog; the left button does
     * nothing.
     */
    private void deleteWord() {
        showConfirmDialog("删除单词", "确定将【" + mWordTable.word + "】从本词库中删除吗？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
            @Override
            public void onRightClick(TextView tv) {
                WordDao.deleteWord(mWordTable);
                // RESULT_OK tells the calling screen that the record changed.
                setResult(Activity.RESULT_OK);
                closeAct();
            }

            @Override
            public void onLeftClick(TextView tv) {

            }
        });
    }

    /**
     * The fallback lookup, called only when the other lookup fails. It rejects an empty word
     * before starting.
     */
    private void searchWordYouDao() {
        String word = mEtWord.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }
        // apply performs the lookup, the first Consumer receives its entity, and the second
        // receives any error.
        RxHelper.asyncTask(word, new Function<String, JsoupWordEntity>() {
            @Override
            public JsoupWordEntity apply(String s) {
                return JsoupUtil.translateYouDao(s);
            }
        }, new Consumer<JsoupWordEntity>() {
            @Override
            public void accept(JsoupWordEntity entity) {
                // A null entity is ignored silently; otherwise all four fields are overwritten,
                // replacing any unsaved edits.
                if (entity != null) {
                    String uk = entity.getEnVoice();
                    String us = entity.getUsVoice();
                    String trans = entity.getTrans();
                    mEtVoiceUk.setText(uk);
                    mEtVoiceUs.setText(us);
                    mEtNote.setText(trans);
                    mEtExample.setText(entity.getExample());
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
     * The first lookup, started from the find button or the keyboard search action. It fills the
     * same four fields as the fallback.
     */
    private void searchWordJinShan() {
        String word = mEtWord.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }
        RxHelper.asyncTask(word, new Function<String, JsoupWordEntity>() {
            @Override
            public JsoupWordEntity apply(String s) {
                return JsoupUtil.translateJinShan(s);
            }
        }, new Consumer<JsoupWordEntity>() {
            @Override
            public void accept(JsoupWordEntity entity) {
                if (entity != null) {
                    String uk = entity.getEnVoice();
                    String us = entity.getUsVoice();
                    String trans = entity.getTrans();
                    mEtVoiceUk.setText(uk);
                    mEtVoiceUs.setText(us);
                    mEtNote.setText(trans);
                    mEtExample.setText(entity.getExample());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // If this lookup fails, the other lookup is tried. If that second lookup also
                // fails, a toast is shown and the fields stay as they were.
                searchWordYouDao();
            }
        });
    }

    /**
     * Reads every field trimmed and rejects an empty word. It also rejects a word already used by
     * a different record in the same book, while a match on this record's own id is allowed.
     */
    private void saveWord() {
        String word = mEtWord.getText().toString().trim();
        String voice = mEtVoice.getText().toString().trim();
        String voiceUk = mEtVoiceUk.getText().toString().trim();
        String voiceUs = mEtVoiceUs.getText().toString().trim();
        String trans = mEtNote.getText().toString().trim();
        String example = mEtExample.getText().toString().trim();
        if (StrUtil.isEmpty(word)) {
            ToastUtil.showToast("单词不能为空～");
            return;
        }
        WordTable dbWordTable = WordDao.getWordByWord(mWordTable.bookId, word);
        if (dbWordTable != null && dbWordTable.id != mWordTable.id) {
            ToastUtil.showToast("单词 [" + word + "] 已存在，请勿重复添加哦～");
            return;
        }
        mWordTable.word = word;
        // English records store the two phonetic fields separately; other records copy the single
        // phonetic field into both columns.
        if (mWordTable.english) {
            mWordTable.usphone = voiceUs;
            mWordTable.ukphone = voiceUk;
        } else {
            mWordTable.usphone = voice;
            mWordTable.ukphone = voice;
        }
        mWordTable.trans = trans;
        mWordTable.example = example;
        // The word is trimmed and known to be non-empty here, so substring(0, 1) is safe; "apple"
        // gives "A".
        mWordTable.firstLetter = word.substring(0, 1).toUpperCase();
        WordDao.putWord(mWordTable);
        setResult(Activity.RESULT_OK);
        closeAct();
    }

    @Override
    protected void updateTheme() {
        super.updateTheme();
        // The find and save buttons take the theme color, and the word, phonetic and note fields
        // take its light variant.
        ThemeUtil.updateSubmitTextViewThemeColor(themeColor, mTvFind, mTvSave);
        ThemeUtil.updateEditTextLightColor(this, themeLightColor, mEtNote, mEtWord, mEtVoice);
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        // Returns false, so this screen opts out of multi-language support.
        return false;
    }
}
