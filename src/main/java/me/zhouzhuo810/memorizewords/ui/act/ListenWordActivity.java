/*
 * Plays a shuffled list of words aloud, one after another, with a background picture the user can
 * change. Picking a word set in the spinner loads and shuffles its words off the main thread.
 * nextWord or lastWord then picks an index, fillWord shows the word, and startSpeak runs a chain
 * of speech callbacks: the optional letter-by-letter spelling, the word, the translation and, if
 * switched on, the example. At the end of the chain, mRunnable is posted to the main looper to
 * move on. stopSpeech breaks the chain by stopping the music service and TTS and removing that one
 * shared runnable.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.zhouzhuo810.magpiex.ui.dialog.BottomSheetDialog;
import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.SimpleStringSpinner;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ActivityUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.NumberUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.BookDao;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.BookTable;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.widget.MyScrollView;
import me.zhouzhuo810.memorizewords.ui.widget.WordExampleTextView;
import me.zhouzhuo810.memorizewords.ui.widget.dialog.BgPicBlurPopup;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.AudioUtil;
import me.zhouzhuo810.memorizewords.utils.BitmapUtil;
import me.zhouzhuo810.memorizewords.utils.CacheUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class ListenWordActivity extends MyBaseActivity {

    private TitleBar mTitleBar;
    private TextView mTvWord;
    private TextView mTvVoice;
    private TextView mTvTrans;
    private WordExampleTextView mTvExample;
    private SimpleStringSpinner mSpWordType;
    private TextView mTvProgress;
    private SwitchCompat mSwPinDu;
    private SwitchCompat mSwExample;
    private ImageView mIvBg;
    private LinearLayout mLlContent;
    private TextView mTvReadQty;
    private TextView mTvStudyQty;
    private TextView mTvReviewQty;
    private TextView mTvWriteQty;
    private TextView mTvExampleLabel;
    private RelativeLayout mRlNew;
    private AppCompatImageView mIvNewWord;
    private RelativeLayout mRlIng;
    private AppCompatImageView mIvIng;
    private RelativeLayout mRlDone;
    private AppCompatImageView mIvDone;
    private ImageView mIvLast;
    private ImageView mIvNext;
    private ImageView mIvPause;
    private MyScrollView mScrollView;

    /**
     * Index into the four spinner labels (new, fuzzy, memorized, all), which getDataOfType maps to
     * a query; it is also saved so the choice survives restarts.
     */
    private int mContentType = 0;
    /**
     * Raw list of WordTable rows for the current set, already shuffled; it is null or empty when
     * the query found nothing.
     */
    private List mWordTables;
    private WordTable mWordTable;
    /**
     * Position in mWordTables, starting at -1 so the first nextWord call lands on 0.
     */
    private int index = -1;
    private PowerManager.WakeLock wakeLock;
    private boolean isPlaying;
    /**
     * Number of times the current word has been started by startSpeak; nextWord compares it with
     * the repeat setting to decide whether to advance.
     */
    private int curReadTimes = 0;

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTvWord = (TextView) findViewById(R.id.tv_word);
        mTvVoice = (TextView) findViewById(R.id.tv_voice);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mTvTrans = (TextView) findViewById(R.id.tv_trans);
        mSpWordType = (SimpleStringSpinner) findViewById(R.id.sp_word_type);
        mSwExample = (SwitchCompat) findViewById(R.id.sw_example);
        mIvBg = (ImageView) findViewById(R.id.iv_bg);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mTvReadQty = (TextView) findViewById(R.id.tv_read_qty);
        mTvStudyQty = (TextView) findViewById(R.id.tv_study_qty);
        mTvReviewQty = (TextView) findViewById(R.id.tv_review_qty);
        mTvWriteQty = (TextView) findViewById(R.id.tv_write_qty);
        mScrollView = (MyScrollView) findViewById(R.id.scrollView);
        mTvExampleLabel = (TextView) findViewById(R.id.tv_example_label);
        mTvExample = (WordExampleTextView) findViewById(R.id.tv_example);
        mRlNew = (RelativeLayout) findViewById(R.id.rl_new);
        mIvNewWord = (AppCompatImageView) findViewById(R.id.iv_new_word);
        mRlIng = (RelativeLayout) findViewById(R.id.rl_ing);
        mIvIng = (AppCompatImageView) findViewById(R.id.iv_ing);
        mRlDone = (RelativeLayout) findViewById(R.id.rl_done);
        mIvDone = (AppCompatImageView) findViewById(R.id.iv_done);
        mIvLast = (ImageView) findViewById(R.id.iv_last);
        mIvNext = (ImageView) findViewById(R.id.iv_next);
        mIvPause = (ImageView) findViewById(R.id.iv_pause);
        mSwPinDu = (SwitchCompat) findViewById(R.id.sw_pin_du);
    }

    @Override
    public void initData() {
        List<String> list = new ArrayList<>();
        list.add("新词");
        list.add("模糊");
        list.add("牢记");
        list.add("所有");
        // The spinner position is the content type itself, so the label order here must match the
        // switch in getDataOfType.
        mSpWordType.setDropdownLayoutId(R.layout.sp_item)
                .setLayoutId(R.layout.sp_item)
                .setTextViewId(R.id.tv_sp_content)
                .setOnSimpleStringSpinnerItemSelectedListener(new SimpleStringSpinner.OnSimpleStringSpinnerItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int position, long id, String item) {
                        mContentType = position;
                        SpUtil.putInt("sp_key_of_last_listen_type", position);
                        getDataOfType();
                    }

                    @Override
                    public void onNothingSelected(AdapterView view) {

                    }
                }).setItems(list);
        // Restores the last chosen word set; the default is 0, the first label.
        mContentType = SpUtil.getInt("sp_key_of_last_listen_type", 0);
        mSpWordType.setSelection(mContentType);

        mSwPinDu.setChecked(SpUtil.getBoolean("sp_key_of_music_spell", false));
        // The handler must exist before any speech chain runs, because speakTrans, speakExample
        // and stopSpeech all post to it or remove from it.
        handler = new Handler(Looper.getMainLooper());
        updateBgPic(mIvBg, true);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so playback can
        // continue.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ForeMusicService.class.getName());
        // Without reference counting, one release frees the lock however many times acquire was
        // called, which the two release paths below rely on.
        wakeLock.setReferenceCounted(false);
        // The timeout is 50 × 60 × 1000 = 3,000,000 ms, so the lock lapses by itself after 50
        // minutes even if it is never released.
        wakeLock.acquire(50 * 60 * 1000L);
    }

    /**
     * Reloads the word list for mContentType and restarts playback from the first shuffled word,
     * with the repeat counter reset.
     */
    private void getDataOfType() {
        // A one-slot array carries the result from the background runnable to the UI runnable,
        // since an anonymous class can only capture effectively final locals.
        final List[] loaded = new List[1];
        async(new Runnable() {
            @Override
            public void run() {
                switch (mContentType) {
                    case 0:
                        loaded[0] = WordDao.getNewWords();
                        break;
                    case 1:
                        loaded[0] = WordDao.getIngWords();
                        break;
                    case 2:
                        loaded[0] = WordDao.getDoneWords();
                        break;
                    case 3:
                        // "All" is scoped to the current book, while the other three sets come
                        // straight from WordDao with no book argument.
                        BookTable tb = BookDao.curBook();
                        loaded[0] = WordDao.getAllWords(tb.id);
                        break;
                    default:
                }
                // An unknown type leaves the slot null; nextWord then treats it as an empty set.
                if (loaded[0] != null) {
                    Collections.shuffle(loaded[0]);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                mWordTables = loaded[0];
                index = -1;
                curReadTimes = 0;
                nextWord();
            }
        });
    }

    /**
     * Advances only once the current word has been played the configured number of times;
     * otherwise it replays the same index. With repeat 2 and index 4, the first call after one
     * play keeps 4 (1 < 2), and the next one moves to 5 and resets the counter.
     */
    private void nextWord() {
        // Posted callbacks can fire after the activity is gone; this stops them from touching
        // views or starting new speech.
        if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
            return;
        }
        // An empty set stops any speech and clears every text field, so no stale word stays on
        // screen.
        if (CollectionUtil.isEmpty(mWordTables)) {
            stopSpeech();
            ToastUtil.showToast("暂无可以听的" + mSpWordType.getSelectedItem() + "单词");
            mWordTable = null;
            mTvWord.setText("");
            mTvProgress.setText("0/0");
            mTvVoice.setText("");
            mTvTrans.setText("");
            mTvExample.setText("");
            return;
        }
        // Read on every call, so a new value from setReadTimes takes effect at the next word.
        int repeatTimes = SpUtil.getInt("sp_key_of_listen_repeat_times", 1);
        if (curReadTimes >= repeatTimes) {
            // After the last word, playback wraps to index 0 of the same shuffled order.
            if (index + 1 < mWordTables.size()) {
                index++;
            } else {
                index = 0;
            }
            curReadTimes = 0;
        }
        // Covers the first call after a reload. With index -1, curReadTimes 0 and repeat 1, no
        // advance happens (0 < 1), so the index is clamped to 0 here.
        if (index < 0) {
            index = 0;
        }
        mWordTable = (WordTable) mWordTables.get(index);
        fillWord();
    }

    /**
     * Moves back one word at once, whatever the repeat count. With an empty set, this closes the
     * screen instead of showing an empty state.
     */
    private void lastWord() {
        if (CollectionUtil.isEmpty(mWordTables)) {
            stopSpeech();
            ToastUtil.showToast("暂无可以听的单词");
            closeAct();
            return;
        }
        // Stepping back from the first word wraps to the last, and its plays count from zero.
        curReadTimes = 0;
        if (index - 1 >= 0) {
            index--;
        } else {
            index = mWordTables.size() - 1;
        }
        mWordTable = (WordTable) mWordTables.get(index);
        fillWord();
    }

    /**
     * Shows every field of mWordTable and then starts speaking it. A null word is sent back
     * through nextWord.
     */
    private void fillWord() {
        if (mWordTable == null) {
            nextWord();
            return;
        }
        // Of the three state icons, the one matching memoryState gets the theme color and the
        // others the title color; the click handlers in initEvent repeat this.
        ColorUtil.setIconColor(mIvDone, mWordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
        ColorUtil.setIconColor(mIvIng, mWordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
        ColorUtil.setIconColor(mIvNewWord, mWordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
        mTvWord.setText(mWordTable.word);
        // Shown 1-based, so index 0 of 20 words reads "1/20".
        mTvProgress.setText((index + 1) + "/" + mWordTables.size());
        mTvVoice.setText("/" + mWordTable.ukphone + "/");
        LatexUtil.setText(mTvTrans, mWordTable);
        // The example label and text are hidden together when there is no example.
        if (!StrUtil.isEmpty(mWordTable.example)) {
            mTvExampleLabel.setVisibility(View.VISIBLE);
            mTvExample.setVisibility(View.VISIBLE);
            mTvExample.setExample(mWordTable.word, mWordTable.example);
        } else {
            mTvExampleLabel.setVisibility(View.GONE);
            mTvExample.setVisibility(View.GONE);
        }
        // Read, study, review and correct-dictation counters come straight from the row; nothing
        // here changes them.
        mTvReadQty.setText("阅 " + mWordTable.readTimes);
        mTvStudyQty.setText("学 " + mWordTable.studyTimes);
        mTvReviewQty.setText("复 " + mWordTable.reviewTimes);
        mTvWriteQty.setText("默 " + mWordTable.writeTrueTimes);
        startSpeak();
    }

    /**
     * Starts the speech chain for the current word. Calling stopSpeech first cancels any pending
     * advance and the running TTS, so a restart never leaves two chains scheduling nextWord.
     */
    private void startSpeak() {
        stopSpeech();
        if (mWordTable == null) {
            nextWord();
            return;
        }
        // Each start counts as one play toward the repeat limit, including restarts from the pause
        // button.
        curReadTimes++;
        mIvPause.setImageResource(R.drawable.ic_pause_word);
        isPlaying = true;
        final String word = mWordTable.word;
        final boolean isEnglish = mWordTable.english;
        // Spelling applies only when the switch is on and the row is marked English; otherwise
        // only the word and the rest of the chain are spoken.
        if (mSwPinDu.isChecked() && isEnglish) {
            StringBuilder sb = new StringBuilder();
            // Joins the letters with commas so each is spoken separately: "cat" becomes "c,a,t,",
            // and the trailing comma is dropped to give "c,a,t".
            for (int i = 0; i < word.length(); i++) {
                sb.append(word.charAt(i));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            // Mode 1 speaks the word first and then the letters; any other value, including the
            // default, spells first. The values come from setSpellOrder's list positions.
            if (SpUtil.getInt("sp_key_of_spell_mode") == 1) {
                if (mWordTable.word.equals(word)) {
                    speakWithoutSpell(mWordTable.word, new ForeMusicService.OnSpeakDoneListener() {
                        @Override
                        public void onSpeakDone(String text) {
                            if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                                return;
                            }
                            MyApplication.speakEnglish(sb.toString(), new ForeMusicService.OnSpeakDoneListener() {
                                @Override
                                public void onSpeakDone(String spellText) {
                                    if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                                        return;
                                    }
                                    // The translation only follows if the current word still
                                    // matches the text reported when the word finished, so a word
                                    // changed in the meantime does not get another word's
                                    // translation.
                                    if (mWordTable.word.equals(text)) {
                                        speakTrans();
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                MyApplication.speakEnglish(sb.toString(), new ForeMusicService.OnSpeakDoneListener() {
                    @Override
                    public void onSpeakDone(String text) {
                        if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                            return;
                        }
                        // The word captured at the start is compared with the current one, so a
                        // chain that outlived a skip does not speak the new word out of turn.
                        if (mWordTable.word.equals(word)) {
                            speakWithoutSpell(mWordTable.word, new ForeMusicService.OnSpeakDoneListener() {
                                @Override
                                public void onSpeakDone(String text) {
                                    if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                                        return;
                                    }
                                    speakTrans();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            speakWithoutSpell(word, new ForeMusicService.OnSpeakDoneListener() {
                @Override
                public void onSpeakDone(String text) {
                    if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                        return;
                    }
                    speakTrans();
                }
            });
        }
    }

    /**
     * Uses English TTS when the row can be spoken that way. Otherwise it passes the row's mp3
     * along with the text to speakOther.
     */
    private void speakWithoutSpell(String word, ForeMusicService.OnSpeakDoneListener onSpeakDoneListener) {
        if (mWordTable.canSpeak()) {
            MyApplication.speakEnglish(word, onSpeakDoneListener);
        } else {
            MyApplication.speakOther(word, mWordTable.mp3, onSpeakDoneListener);
        }
    }

    /**
     * After a 1-second pause, speaks the translation (processed by AudioUtil.handleTrans) with
     * Chinese TTS. It then continues to the example or, after 3 more seconds, to nextWord.
     */
    private void speakTrans() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                    return;
                }
                MyApplication.ttsChinese(AudioUtil.handleTrans(mWordTable.trans), new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Only an utterance id containing "_end" counts as the finish, so earlier
                        // parts of the spoken text do not trigger the next step.
                        if (utteranceId.contains("_end")) {
                            if (mSwExample.isChecked() && !StrUtil.isEmpty(mWordTable.example)) {
                                speakExample();
                            } else {
                                handler.postDelayed(mRunnable, 3000);
                            }
                        }
                    }

                    // An error carries on as if speaking had finished, so a failed utterance does
                    // not stall playback.
                    @Override
                    public void onError(String utteranceId) {
                        if (mSwExample.isChecked() && !StrUtil.isEmpty(mWordTable.example)) {
                            speakExample();
                        } else {
                            handler.postDelayed(mRunnable, 3000);
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Speaks the example after a 1-second pause, then schedules nextWord 3 seconds after the final
     * part or after any error.
     */
    private void speakExample() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ActivityUtil.isDestroy(ListenWordActivity.this)) {
                    return;
                }
                MyApplication.ttsChinese(AudioUtil.handleTrans(mWordTable.example), new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        if (utteranceId.contains("_end")) {
                            handler.postDelayed(mRunnable, 3000);
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        handler.postDelayed(mRunnable, 3000);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Bound to the main looper in initData; it is null until then, which is why stopSpeech checks
     * it.
     */
    private Handler handler;
    /**
     * A single shared instance, so removeCallbacks(mRunnable) in stopSpeech can cancel whichever
     * advance is pending.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            nextWord();
        }
    };

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((v, bitmap, title) -> closeAct());
        mTitleBar.setOnRightClickListener((v, bitmap, title) -> {
            showMoreMenu(v);
        });
        mSwPinDu.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpUtil.putBoolean("sp_key_of_music_spell", isChecked);
            if (mWordTable != null && !mWordTable.canSpeak()) {
                ToastUtil.showToast("单词拼读仅支持英语哦～");
            }
        });
        mIvLast.setOnClickListener(v -> lastWord());
        mIvNext.setOnClickListener(v -> {
            // Forcing the counter past any repeat limit makes nextWord advance now instead of
            // replaying the current word.
            curReadTimes = Integer.MAX_VALUE;
            nextWord();
        });
        // Toggles using isPlaying. Resuming restarts the current word from the beginning and
        // counts one more play.
        mIvPause.setOnClickListener(v -> {
            if (isPlaying) {
                stopSpeech();
            } else {
                startSpeak();
            }
        });
        // Marks the word new again and clears both its learning and done timestamps. It then saves
        // the row, repaints the icons and refreshes the quantities, the floating window and the
        // widgets.
        mRlNew.setOnClickListener(v -> {
            if (mWordTable == null) {
                return;
            }
            mWordTable.memoryState = WordTable.MEMORY_STATE_TODO;
            mWordTable.ingTime = 0;
            mWordTable.doneTime = 0;
            WordDao.updateWord(mWordTable);
            ColorUtil.setIconColor(mIvDone, mWordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(mIvIng, mWordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(mIvNewWord, mWordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ForeMusicService.todo();
            WordDao.updateQty();
            if (MyApplication.isFloating()) {
                MyApplication.startFloating(this, true);
            }
            AppWidgetUtil.justUpdateAll();
        });
        mRlIng.setOnClickListener(v -> {
            if (mWordTable == null) {
                return;
            }
            // Only ingTime is stamped here; any earlier doneTime is left as it was.
            mWordTable.memoryState = WordTable.MEMORY_STATE_ING;
            mWordTable.ingTime = System.currentTimeMillis();
            WordDao.updateWord(mWordTable);
            ColorUtil.setIconColor(mIvDone, mWordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(mIvIng, mWordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(mIvNewWord, mWordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ForeMusicService.todo();
            WordDao.updateQty();
            if (MyApplication.isFloating()) {
                MyApplication.startFloating(this, true);
            }
            AppWidgetUtil.justUpdateAll();
        });
        mRlDone.setOnClickListener(v -> {
            if (mWordTable == null) {
                return;
            }
            mWordTable.memoryState = WordTable.MEMORY_STATE_DONE;
            mWordTable.doneTime = System.currentTimeMillis();
            WordDao.updateWord(mWordTable);
            ColorUtil.setIconColor(mIvDone, mWordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(mIvIng, mWordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(mIvNewWord, mWordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ForeMusicService.done();
            WordDao.updateQty();
            if (MyApplication.isFloating()) {
                MyApplication.startFloating(this, true);
            }
            AppWidgetUtil.justUpdateAll();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listen_word;
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    /**
     * Stopping and releasing here as well as in onDestroy covers both teardown paths. The isHeld
     * check and the non-counted lock keep a second release from being attempted.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpeech();
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSpeech();
        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the screen to its paused state: play icon, music service stopped, TTS stopped,
     * pending advance removed and isPlaying cleared. The null checks let it run before initView or
     * initData have set the views and handler.
     */
    private void stopSpeech() {
        if (mIvPause != null) {
            mIvPause.setImageResource(R.drawable.ic_play_word);
        }
        // Stopping the service can throw; the error is printed and stopping TTS still goes ahead.
        try {
            Intent intent = new Intent(this, ForeMusicService.class);
            stopService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.stopTts();
        if (handler != null) {
            handler.removeCallbacks(mRunnable);
        }
        isPlaying = false;
    }

    /**
     * Opens the system notification settings for this app. The two branches pass the package under
     * the extras each Android version reads.
     */
    private void goToNoticeSetting() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }
        // A new task flag is set because the settings screen is started as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The menu has six entries when a background picture is set and four when not, so the same
     * action sits at a different position in the two switches. The labels show the current repeat
     * count and spell order.
     */
    private void showMoreMenu(View v) {
        if (hasBgPic()) {
            new XPopup.Builder(this)
                    .isDarkTheme(isDarkMode())
                    .atView(v)
                    .asAttachList(new String[]{
                                    "更换背景图片",
                                    "取消背景图片",
                                    "背景模糊程度",
                                    "单词复读 " + SpUtil.getInt("sp_key_of_listen_repeat_times", 1) + " 数",
                                    SpUtil.getInt("sp_key_of_spell_mode") == 0 ? "先拼后读单词" : "先读后拼单词",
                                    "使用须知"
                            }, null,
                            new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    switch (position) {
                                        case 0:
                                            choosePicture();
                                            break;
                                        case 1:
                                            // Removing the key makes updateBgPic clear the image
                                            // view instead of loading a file.
                                            SpUtil.removeKey("sp_key_of_listen_bg_pic");
                                            updateBgPic(mIvBg, true);
                                            break;
                                        case 2:
                                            setBgBlur();
                                            break;
                                        case 3:
                                            setReadTimes();
                                            break;
                                        case 4:
                                            setSpellOrder();
                                            break;
                                        case 5:
                                            hintPermission();
                                            break;
                                        default:
                                    }
                                }
                            },
                            0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                    .show();
        } else {
            new XPopup.Builder(this)
                    .isDarkTheme(isDarkMode())
                    .atView(v)
                    .asAttachList(new String[]{
                                    "设置背景图片",
                                    "单词复读 " + SpUtil.getInt("sp_key_of_listen_repeat_times", 1) + " 数",
                                    SpUtil.getInt("sp_key_of_spell_mode") == 0 ? "先拼后读单词" : "先读后拼单词",
                                    "使用须知"
                            }, null,
                            new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    switch (position) {
                                        case 0:
                                            choosePicture();
                                            break;
                                        case 1:
                                            setReadTimes();
                                            break;
                                        case 2:
                                            setSpellOrder();
                                            break;
                                        case 3:
                                            hintPermission();
                                            break;
                                        default:
                                    }
                                }
                            },
                            0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                    .show();
        }
    }

    /**
     * Only offered while spelling is on. The chosen position is stored as the mode, so 0 means
     * spell first and 1 means word first, matching the check in startSpeak.
     */
    private void setSpellOrder() {
        if (!mSwPinDu.isChecked()) {
            ToastUtil.showToast("请先打开【拼读】开关哦～");
            return;
        }
        List<String> list = new ArrayList<>();
        list.add("先拼读，后读");
        list.add("先读，后拼读");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String itemStr) {
                SpUtil.putInt("sp_key_of_spell_mode", position);
            }
        });
    }

    /**
     * Offers repeat counts 1 to 10 and stores the chosen label as an integer under the key that
     * nextWord reads.
     */
    private void setReadTimes() {
        List<String> list = new ArrayList<>();
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        list.add("5");
        list.add("6");
        list.add("7");
        list.add("8");
        list.add("9");
        list.add("10");
        showBottomSheet(list, false, true, null, new BottomSheetDialog.OnItemClick<String>() {
            @Override
            public void onItemClick(int position, String itemStr) {
                SpUtil.putInt("sp_key_of_listen_repeat_times", NumberUtil.toInteger(itemStr));
            }
        });
    }

    private void hintPermission() {
        showConfirmDialog("温馨提示",
                "如果您在锁屏状态下播放出现停播现象，建议您【打开通知权限】，" +
                        "并设置【通知锁屏显示】，已保证锁屏状态下单词正常播放。",
                "我不需要", "去设置",
                true, new TwoBtnTextDialog.OnTwoBtnTextClick() {
                    @Override
                    public void onLeftClick(TextView textView) {

                    }

                    @Override
                    public void onRightClick(TextView textView) {
                        goToNoticeSetting();
                    }
                });
    }

    /**
     * The popup gets the three preference keys for blur radius, sampling and alpha. When it
     * finishes, the background is reloaded with the new values.
     */
    private void setBgBlur() {
        new XPopup.Builder(ListenWordActivity.this)
                .asCustom(new BgPicBlurPopup(ListenWordActivity.this, "sp_key_of_listen_bg_pic_radius",
                        "sp_key_of_listen_bg_pic_sampling", "sp_key_of_listen_bg_pic_alpha",
                        new BgPicBlurPopup.OnBlurSetting() {
                            @Override
                            public void onDone() {
                                updateBgPic(mIvBg, true);
                            }
                        }))
                .show();
    }

    /**
     * Any exception while loading the background is swallowed, so a bad path or setting leaves the
     * screen running without a picture.
     */
    private void updateBgPic(final ImageView iv, boolean updateAlpha) {
        try {
            updateBgPicTry(iv, updateAlpha);
        } catch (Exception e) {
        }
    }

    private void updateBgPicTry(final ImageView iv, boolean updateAlpha) {
        // Alpha defaults to 255, fully opaque, when it has never been set.
        iv.setImageAlpha(SpUtil.getInt("sp_key_of_listen_bg_pic_alpha", 255));
        String picPath = SpUtil.getString("sp_key_of_listen_bg_pic");
        if (!StrUtil.isEmpty(picPath)) {
            Glide.with(this)
                    .load(new File(picPath)).apply(RequestOptions.bitmapTransform(new BlurTransformation(
                            SpUtil.getInt("sp_key_of_listen_bg_pic_radius", 25),
                            SpUtil.getInt("sp_key_of_listen_bg_pic_sampling", 1))))
                    .into(iv);
        } else {
            Glide.with(this).clear(iv);
        }
    }

    private boolean hasBgPic() {
        String picPath = SpUtil.getString("sp_key_of_listen_bg_pic");
        return !StrUtil.isEmpty(picPath);
    }

    /**
     * Crops the picked image to the background view's current pixel size. If the view has not been
     * laid out yet (width or height 0), nothing happens.
     */
    @Override
    protected void onImageChosen(File file) {
        super.onImageChosen(file);
        int w = mIvBg.getWidth();
        int h = mIvBg.getHeight();
        if (w > 0 && h > 0) {
            String filePath = file.getAbsolutePath();
            String suffix = BitmapUtil.getSuffix(filePath);
            // A timestamp in the file name gives each crop a new path under the local background
            // folder; the original file's suffix is kept.
            String bgPath = Cons.LOCAL_BG_PATH + File.separator + "listen_bg" + System.currentTimeMillis() + suffix;
            FileUtil.mkDirs(Cons.LOCAL_BG_PATH);
            startCropImage(filePath, bgPath, w, h);
        }
    }

    @Override
    protected void onImageCrop(Uri resultUri, String path) {
        super.onImageCrop(resultUri, path);
        SpUtil.putString("sp_key_of_listen_bg_pic", path);
        updateBgPic(mIvBg, true);
        // Runs after the new path is saved, so the new picture is already the current one when
        // other background files are cleaned up.
        CacheUtil.deleteUnusedBgPic();
    }
}
