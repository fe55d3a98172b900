/*
 * Shows the words of one chosen category as a stack of swipeable cards, one WordTable per card.
 * initData restores the two switches and the last category; choosing a spinner item runs
 * getDataOfType, whose first runnable fetches the list and whose second updates the title and then
 * either shuffles the list or resets the panel to the first card. The anonymous CardAdapter feeds
 * the CardSlidePanel and binds each card through a ViewHolder cached in the view's tag. The
 * panel's onShow callback counts and saves each read and may speak the word or translation.
 * mWordTables, mHideWord and mHideTrans are shared by loading, binding and the menu actions, and
 * menu choices are written to SpUtil keys before the panel is asked to refresh its top four cards.
 */
package me.zhouzhuo810.memorizewords.ui.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import me.zhouzhuo810.magpiex.ui.dialog.TwoBtnTextDialog;
import me.zhouzhuo810.magpiex.ui.widget.SimpleStringSpinner;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.ColorUtil;
import me.zhouzhuo810.magpiex.utils.DisplayUtil;
import me.zhouzhuo810.magpiex.utils.FileUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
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
import me.zhouzhuo810.memorizewords.ui.widget.card.CardAdapter;
import me.zhouzhuo810.memorizewords.ui.widget.card.CardSlidePanel;
import me.zhouzhuo810.memorizewords.ui.widget.dialog.BgPicBlurPopup;
import me.zhouzhuo810.memorizewords.ui.widget.dialog.SingleChosePopup;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.BitmapUtil;
import me.zhouzhuo810.memorizewords.utils.CacheUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class CardReadActivity extends MyBaseActivity {
    /**
     * Category index chosen in the spinner: 0 new words, 1 vague words, 2 firmly remembered words,
     * 3 every word of the current book. It matches the item order built in initData and the switch
     * in getDataOfType.
     */
    private int mContentType = 0;
    /**
     * Null until the first load finishes. getDataOfType replaces the whole list and
     * randomCardOrder shuffles it in place, so the list's order is the card order; the adapter
     * treats null as an empty deck.
     */
    private List<WordTable> mWordTables;
    private CardSlidePanel mSlidePanel;
    private TitleBar mTitleBar;
    private SimpleStringSpinner mSpWordType;
    private SwitchCompat mSwAutoSpeak;
    private SwitchCompat mSwRandomOrder;
    /**
     * Both flags are read once when the field is set up, and later toggled by hideOrShowWord and
     * hideOrShowTrans, which write them back under the same keys.
     */
    private boolean mHideWord = SpUtil.getBoolean("sp_key_of_hide_read_word", false);
    private boolean mHideTrans = SpUtil.getBoolean("sp_key_of_hide_read_trans", false);
    /**
     * Card source for mSlidePanel: count and items come from mWordTables, and each card's views
     * are reached through a ViewHolder kept in the card view's tag.
     */
    private final CardAdapter mCardAdapter = new CardAdapter() {
        @Override
        public int getCount() {
            return mWordTables == null ? 0 : mWordTables.size();
        }

        @Override
        public int getLayoutId() {
            return R.layout.word_card_item;
        }

        @Override
        public Object getItem(int i) {
            return mWordTables == null ? null : mWordTables.get(i);
        }

        @Override
        public Rect obtainDraggableArea(View view) {
            final int left = view.getLeft();
            final int right = view.getRight();
            final int top = view.getTop();
            final int bottom = view.getBottom();
            return new Rect(left, top, right, bottom);
        }

        @Override
        public Rect obtainNotDraggableArea(View view) {
            MyScrollView scrollView = view.findViewById(R.id.scrollView);
            if (!scrollView.isCanScroll()) {
                return null;
            }

            final int left = scrollView.getLeft();
            final int right = scrollView.getRight();
            final int top = scrollView.getTop();
            final int bottom = scrollView.getBottom();
            return new Rect(left, top, right, bottom);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindView(View view, int index) {
            // Every bind rescales the content and sets its height to the screen height minus a
            // scaled 650. For example, if getScaledValue(650) gave 650 on a 2340-pixel-tall
            // screen, the content would be 1690 tall.
            View llContent = view.findViewById(R.id.ll_content);
            SimpleUtil.scaleView(llContent);
            int height = DisplayUtil.getScreenHeight() - SimpleUtil.getScaledValue(650);
            ViewGroup.LayoutParams layoutParams = llContent.getLayoutParams();
            layoutParams.height = height;
            llContent.setLayoutParams(layoutParams);
            // The first bind of a view creates its ViewHolder and stores it in the tag; later
            // binds reuse it, so findViewById runs once per view.
            Object object = view.getTag();
            ViewHolder viewHolder;
            if (object != null) {
                viewHolder = (ViewHolder) object;
            } else {
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }
            // An index past the end of the list leaves the card's old data in place, but the
            // background is still refreshed below.
            if (index < mWordTables.size()) {
                WordTable wordTable = mWordTables.get(index);
                viewHolder.bindData(wordTable);
            }

            updateBg(view);
        }

        @Override
        public void updateBg(View view) {
            Object object = view.getTag();
            ViewHolder viewHolder = null;
            if (object != null) {
                viewHolder = (ViewHolder) object;
            }
            if (viewHolder != null) {
                viewHolder.updateBg();
            }
        }

        @Override
        public void updateVisible(View view) {
            Object object = view.getTag();
            ViewHolder viewHolder = null;
            if (object != null) {
                viewHolder = (ViewHolder) object;
            }
            if (viewHolder != null) {
                viewHolder.updateVisible();
            }
        }
    };

    /**
     * Holds one card's views. bindData must run before its click handlers and icon colours are
     * valid for a word.
     */
    class ViewHolder {

        TextView tvWord;
        TextView tvVoice;
        TextView tvTrans;
        TextView tvExampleLabel;
        TextView tvExample;
        TextView tvReadQty;
        TextView tvStudyQty;
        TextView tvReviewQty;
        TextView tvWriteQty;
        ImageView ivNewWord;
        ImageView ivIng;
        ImageView ivDone;
        View rlNew;
        View rlIng;
        View rlDone;
        ImageView ivBg;
        View rlWaKong;


        public ViewHolder(View view) {
            tvWord = view.findViewById(R.id.tv_word);
            tvVoice = view.findViewById(R.id.tv_voice);
            tvTrans = view.findViewById(R.id.tv_trans);
            tvExampleLabel = view.findViewById(R.id.tv_example_label);
            tvExample = view.findViewById(R.id.tv_example);
            tvReadQty = view.findViewById(R.id.tv_read_qty);
            tvStudyQty = view.findViewById(R.id.tv_study_qty);
            tvReviewQty = view.findViewById(R.id.tv_review_qty);
            tvWriteQty = view.findViewById(R.id.tv_write_qty);
            ivNewWord = view.findViewById(R.id.iv_new_word);
            ivIng = view.findViewById(R.id.iv_ing);
            ivDone = view.findViewById(R.id.iv_done);
            rlNew = view.findViewById(R.id.rl_new);
            rlIng = view.findViewById(R.id.rl_ing);
            rlDone = view.findViewById(R.id.rl_done);
            ivBg = view.findViewById(R.id.iv_bg);
            rlWaKong = view.findViewById(R.id.rl_wa_kong);
        }

        @SuppressLint("SetTextI18n")
        public void bindData(WordTable wordTable) {
            tvWord.setText(wordTable.word);
            // Speak type 1, the default, shows the UK phonetic; any other stored value shows the
            // US one. For example, 2 shows usphone between slashes.
            tvVoice.setText("/" + (SpUtil.getInt("sp_key_of_speak_type", 1) == 1 ? wordTable.ukphone : wordTable.usphone) + "/");
            LatexUtil.setText(tvTrans, wordTable);
            tvExample.setText(wordTable.example == null ? "" : wordTable.example);
            // Counters for reading, study, review and correct dictation, each prefixed with its
            // one-character Chinese label.
            tvReadQty.setText("阅 " + wordTable.readTimes);
            tvStudyQty.setText("学 " + wordTable.studyTimes);
            tvReviewQty.setText("复 " + wordTable.reviewTimes);
            tvWriteQty.setText("默 " + wordTable.writeTrueTimes);
            // A null or empty example hides both the example text and its label, so no orphan
            // label is left.
            if (StrUtil.isEmpty(wordTable.example)) {
                tvExample.setVisibility(View.GONE);
                tvExampleLabel.setVisibility(View.GONE);
            } else {
                tvExample.setVisibility(View.VISIBLE);
                tvExampleLabel.setVisibility(View.VISIBLE);
            }

            // Exactly one of the three state icons takes themeLightColor, the one matching
            // memoryState; the others take colorTitle. Each click handler below and the dialog
            // callback repeat this same rule.
            ColorUtil.setIconColor(ivDone, wordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(ivIng, wordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
            ColorUtil.setIconColor(ivNewWord, wordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));

            // Listeners are set again on every bind so they capture the word now shown on this
            // reused view.
            tvVoice.setOnClickListener(v -> speakWithoutSpell(wordTable));
            tvTrans.setOnClickListener(v -> speakTrans(wordTable));
            tvExample.setOnClickListener(v -> speakExample(wordTable));

            // Marking as new clears both ingTime and doneTime, saves the word and recolours the
            // icons. It then refreshes the service, the counts, the floating window if one is
            // showing, and the home-screen widgets.
            rlNew.setOnClickListener(view -> {
                wordTable.memoryState = WordTable.MEMORY_STATE_TODO;
                wordTable.ingTime = 0;
                wordTable.doneTime = 0;
                WordDao.updateWord(wordTable);

                ColorUtil.setIconColor(ivDone, wordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, wordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, wordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));

                // 刷新桌面小部件和通知栏
                ForeMusicService.todo();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(CardReadActivity.this, true);
                }
                AppWidgetUtil.justUpdateAll();
            });

            // Marking as vague stamps ingTime with the current time and keeps any earlier
            // doneTime.
            rlIng.setOnClickListener(view -> {
                wordTable.memoryState = WordTable.MEMORY_STATE_ING;
                wordTable.ingTime = System.currentTimeMillis();
                WordDao.updateWord(wordTable);

                ColorUtil.setIconColor(ivDone, wordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, wordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, wordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));

                // 刷新桌面小部件和通知栏
                ForeMusicService.todo();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(CardReadActivity.this, true);
                }
                AppWidgetUtil.justUpdateAll();
            });

            rlDone.setOnClickListener(view -> {
                wordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                wordTable.doneTime = System.currentTimeMillis();
                WordDao.updateWord(wordTable);

                ColorUtil.setIconColor(ivDone, wordTable.memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, wordTable.memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, wordTable.memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));

                // 刷新桌面小部件和通知栏
                ForeMusicService.done();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(CardReadActivity.this, true);
                }
                AppWidgetUtil.justUpdateAll();
            });

            // The button shows only when the translation contains "{{"; a null translation hides
            // it. A click flips waKong and re-renders the translation, and the flag is not saved
            // through WordDao here.
            rlWaKong.setVisibility(wordTable.trans == null || !wordTable.trans.contains("{{") ? View.GONE : View.VISIBLE);
            rlWaKong.setOnClickListener(view -> {
                wordTable.waKong = !wordTable.waKong;
                LatexUtil.setText(tvTrans, wordTable);
            });

            // The word opens a dialog. Its callback recolours the icons from memoryState as it
            // stands when the callback runs.
            tvWord.setOnClickListener(v -> showWordDialog(wordTable, dialogInterface -> {
                int memoryState = wordTable.memoryState;
                ColorUtil.setIconColor(ivDone, memoryState == WordTable.MEMORY_STATE_DONE ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivIng, memoryState == WordTable.MEMORY_STATE_ING ? themeLightColor : getResources().getColor(R.color.colorTitle));
                ColorUtil.setIconColor(ivNewWord, memoryState == WordTable.MEMORY_STATE_TODO ? themeLightColor : getResources().getColor(R.color.colorTitle));
            }));

            // INVISIBLE rather than GONE keeps the hidden text's space, so the card layout does
            // not shift when content is hidden.
            tvWord.setVisibility(mHideWord ? View.INVISIBLE : View.VISIBLE);
            tvTrans.setVisibility(mHideTrans ? View.INVISIBLE : View.VISIBLE);
        }

        public void updateVisible() {
            tvWord.setVisibility(mHideWord ? View.INVISIBLE : View.VISIBLE);
            tvTrans.setVisibility(mHideTrans ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Always asks for the blurred background. Any failure while loading is swallowed inside
         * updateBgPic.
         */
        public void updateBg() {
            updateBgPic(ivBg, true);
        }
    }

    @Override
    public boolean shouldSupportMultiLanguage() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_card_read;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mTitleBar = findViewById(R.id.title_bar);
        mSpWordType = findViewById(R.id.sp_word_type);
        mSlidePanel = findViewById(R.id.slide_panel);
        mSwAutoSpeak = findViewById(R.id.sw_auto_speak);
        mSwRandomOrder = findViewById(R.id.sw_random_order);
    }

    @Override
    public void initData() {
        // Both switches default to on when nothing is stored.
        mSwAutoSpeak.setChecked(SpUtil.getBoolean("sp_key_of_auto_speak_card_read_mode", true));
        mSwRandomOrder.setChecked(SpUtil.getBoolean("sp_key_of_auto_random_card_read_mode", true));

        List<String> items = new ArrayList<>();
        items.add("新词");
        items.add("模糊");
        items.add("牢记");
        items.add("所有");
        mSpWordType.setDropdownLayoutId(R.layout.sp_item)
                .setLayoutId(R.layout.sp_item)
                .setTextViewId(R.id.tv_sp_content)
                .setOnSimpleStringSpinnerItemSelectedListener(new SimpleStringSpinner.OnSimpleStringSpinnerItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int position, long id, String item) {
                        // The spinner position is both the category index and the value persisted
                        // for the next visit.
                        mContentType = position;
                        SpUtil.putInt("sp_key_of_last_read_type", position);
                        getDataOfType();
                    }

                    @Override
                    public void onNothingSelected(AdapterView parent) {

                    }
                }).setItems(items);

        // The stored category is applied through setSelection. Data loads only through
        // onItemSelected, never directly here.
        mContentType = SpUtil.getInt("sp_key_of_last_read_type", 0);
        mSpWordType.setSelection(mContentType);
    }

    private void getDataOfType() {
        // The first runnable only fills mWordTables, and the second reads it to update the title
        // and the panel.
        async(new Runnable() {
            @Override
            public void run() {
                switch (mContentType) {
                    // Cases 0 to 2 query by memory state without a book id, while case 3 loads
                    // every word of BookDao.curBook(). Any other index leaves the previous list
                    // unchanged.
                    case 0:
                        mWordTables = WordDao.getNewWords();
                        break;
                    case 1:
                        mWordTables = WordDao.getIngWords();
                        break;
                    case 2:
                        mWordTables = WordDao.getDoneWords();
                        break;
                    case 3:
                        BookTable bookTable = BookDao.curBook();
                        mWordTables = WordDao.getAllWords(bookTable.id);
                        break;
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Both null and empty lists give "(0 / 0)" and a toast. Otherwise the counter
                // starts at card 1. For example, 40 words show "(1 / 40)".
                if (mWordTables == null || mWordTables.size() == 0) {
                    mTitleBar.getTvTitle().setText("卡片阅读模式(0 / 0)");
                    ToastUtil.showToast("该分类没有单词哦～");
                } else {
                    mTitleBar.getTvTitle().setText("卡片阅读模式(1 / " + mWordTables.size() + ")");
                }
                if (mSwRandomOrder.isChecked()) {
                    randomCardOrder();
                } else {
                    // An empty but non-null list still resets and notifies, so the panel is
                    // emptied. A null list leaves the panel as it was.
                    if (mWordTables != null) {
                        mSlidePanel.setIsShowing(0);
                        mCardAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Words that canSpeak are read by English speech; others go through speakOther with the word's
     * mp3. The completion listeners do nothing.
     */
    private static void speakWithoutSpell(WordTable wordTable) {
        if (wordTable.canSpeak()) {
            MyApplication.speakEnglish(wordTable.word, new ForeMusicService.OnSpeakDoneListener() {
                @Override
                public void onSpeakDone(String fullPath) {
                }
            });
        } else {
            MyApplication.speakOther(wordTable.word, wordTable.mp3, new ForeMusicService.OnSpeakDoneListener() {
                @Override
                public void onSpeakDone(String fullPath) {
                }
            });
        }
    }

    @Override
    public void initEvent() {
        mTitleBar.setOnLeftClickListener((view, dragOffset, dragOffsetLimit) -> closeAct());
        mTitleBar.setOnRightClickListener((view, dragOffset, dragOffsetLimit) -> showMoreMenu(view));
        mSwAutoSpeak.setOnCheckedChangeListener((compoundButton, b)
                -> SpUtil.putBoolean("sp_key_of_auto_speak_card_read_mode", b));
        // Toggling the switch reloads from the database instead of only shuffling. Turning it off
        // therefore restores the order the DAO returns.
        mSwRandomOrder.setOnCheckedChangeListener((compoundButton, b) -> {
            SpUtil.putBoolean("sp_key_of_auto_random_card_read_mode", b);
            getDataOfType();
        });

        mSlidePanel.setCardSwitchListener(new CardSlidePanel.CardSwitchListener() {

            /** 卡片显示时的回调 */
            @Override
            public void onShow(int index) {
                // Ignores indexes outside the current list, including any shown while the list is
                // null.
                if (index < 0 || mWordTables == null || index >= mWordTables.size()) {
                    return;
                }
                mTitleBar.getTvTitle().setText("卡片阅读模式(" + (index + 1) + " / " + mWordTables.size() + ")");
                WordTable wordTable = mWordTables.get(index);
                // Every onShow call counts as one read and saves it at once, so a card shown again
                // after a reload or reshuffle is counted again.
                wordTable.readTimes += 1;
                wordTable.readTime = System.currentTimeMillis();
                WordDao.updateWord(wordTable);
                if (mSwAutoSpeak.isChecked()) {
                    // Stored content type 0 speaks the word; any other value speaks the
                    // translation.
                    int contentType = SpUtil.getInt("sp_key_of_card_read_content_type");
                    if (contentType == 0) {
                        speakWithoutSpell(wordTable);
                    } else {
                        speakTrans(wordTable);
                    }
                }
            }

            /** 卡片飞向两侧的回调  */
            @Override
            public void onCardVanish(int index, int direction) {
                // Stops any speech still playing when a card leaves the panel.
                MyApplication.stopTts();
            }

            @Override
            public void onCardComplete() {
                // Waits 500 ms after the last card, then asks the user. The left button closes the
                // screen; the right shuffles and starts again at card 0, whatever the random-order
                // switch says.
                RxHelper.timer(500, TimeUnit.MILLISECONDS, new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        showConfirmDialog("本轮阅读已结束", "是否继续打乱顺序再来一遍？", new TwoBtnTextDialog.OnTwoBtnTextClick() {
                            @Override
                            public void onLeftClick(TextView view) {
                                closeAct();
                            }

                            @Override
                            public void onRightClick(TextView view) {
                                randomCardOrder();
                            }
                        });
                    }
                });
            }
        });
        // The adapter is attached after the switch listener, so callbacks for the first cards find
        // the listener in place.
        mSlidePanel.setAdapter(mCardAdapter);
    }

    private void showMoreMenu(View view) {
        // Offers two menus: with a background picture there are seven entries, without one there
        // are five. Positions differ between them; for example, shuffling is position 3 in the
        // first and 1 in the second. The hide labels name the action a tap will take.
        if (hasBgPic()) {
            new XPopup.Builder(this)
                    .isDarkTheme(isDarkMode())
                    .atView(view)
                    .asAttachList(new String[]{"更换背景图片", "取消背景图片", "背景模糊程度", "打乱卡片顺序",
                                    "自动发音内容", mHideWord ? "显示单词内容" : "隐藏单词内容",
                                    mHideTrans ? "显示注释内容" : "隐藏注释内容"},
                            null, new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    switch (position) {
                                        case 0:
                                            setBgPic();
                                            break;
                                        case 1:
                                            // After the key is removed, rebinding the top cards
                                            // makes updateBgPicTry find an empty path and clear
                                            // each background.
                                            SpUtil.removeKey("sp_key_of_card_bg_pic");
                                            mSlidePanel.updateTopFourCard();
                                            break;
                                        case 2:
                                            setBgBlur();
                                            break;
                                        case 3:
                                            randomCardOrder();
                                            break;
                                        case 4:
                                            settingAutoSpeak();
                                            break;
                                        case 5:
                                            hideOrShowWord();
                                            break;
                                        case 6:
                                            hideOrShowTrans();
                                            break;
                                    }
                                }
                            }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                    .show();
        } else {
            new XPopup.Builder(this)
                    .isDarkTheme(isDarkMode())
                    .atView(view)
                    .asAttachList(new String[]{"卡片背景图片", "打乱卡片顺序",
                                    "自动发音内容", mHideWord ? "显示单词内容" : "隐藏单词内容",
                                    mHideTrans ? "显示注释内容" : "隐藏注释内容"},
                            null, new OnSelectListener() {
                                @Override
                                public void onSelect(int position, String text) {
                                    switch (position) {
                                        case 0:
                                            setBgPic();
                                            break;
                                        case 1:
                                            randomCardOrder();
                                            break;
                                        case 2:
                                            settingAutoSpeak();
                                            break;
                                        case 3:
                                            hideOrShowWord();
                                            break;
                                        case 4:
                                            hideOrShowTrans();
                                            break;
                                    }
                                }
                            }, 0, 0, Gravity.START | Gravity.CENTER_VERTICAL)
                    .show();
        }
    }

    /**
     * Flips, persists, then refreshes only the top four cards. Other cards pick up the flag when
     * bindView next runs.
     */
    private void hideOrShowTrans() {
        mHideTrans = !mHideTrans;
        SpUtil.putBoolean("sp_key_of_hide_read_trans", mHideTrans);
        mSlidePanel.updateTopFourCardVisible();
    }

    private void hideOrShowWord() {
        mHideWord = !mHideWord;
        SpUtil.putBoolean("sp_key_of_hide_read_word", mHideWord);
        mSlidePanel.updateTopFourCardVisible();
    }

    /**
     * Index 0 means read the word and 1 means read the translation. onShow reads this same key.
     */
    private void settingAutoSpeak() {
        new XPopup.Builder(this)
                .asCustom(new SingleChosePopup(this, "选择自动发音内容", null, Arrays.<CharSequence>asList("读单词", "读注释"), SpUtil.getInt("sp_key_of_card_read_content_type"), new SingleChosePopup.OnSingleChoseListener() {
                    @Override
                    public void onChosen(int index, CharSequence text) {
                        SpUtil.putInt("sp_key_of_card_read_content_type", index);
                    }
                }))
                .show();
    }

    /**
     * The popup receives the three keys that updateBgPicTry reads for radius, sampling and alpha.
     * onDone rebinds the top cards so the new values show.
     */
    private void setBgBlur() {
        new XPopup.Builder(this)
                .asCustom(new BgPicBlurPopup(this, "sp_key_of_card_bg_pic_radius", "sp_key_of_card_bg_pic_sampling", "sp_key_of_card_bg_pic_alpha", new BgPicBlurPopup.OnBlurSetting() {
                    @Override
                    public void onDone() {
                        mSlidePanel.updateTopFourCard();
                    }
                }))
                .show();
    }

    /**
     * Shuffles the shared list in place and restarts the panel at card 0. A null list is left
     * alone.
     */
    private void randomCardOrder() {
        if (mWordTables != null) {
            Collections.shuffle(mWordTables);
            mSlidePanel.setIsShowing(0);
            mCardAdapter.notifyDataSetChanged();
        }
    }

    private void setBgPic() {
        choosePicture();
    }

    private void speakExample(WordTable wordTable) {
        // Null or empty examples are not spoken.
        if (!StrUtil.isEmpty(wordTable.example)) {
            MyApplication.speakChinese(wordTable.example, null);
        }
    }

    private void speakTrans(WordTable wordTable) {
        // Markdown translations and empty ones are skipped.
        if (!wordTable.markdown && !StrUtil.isEmpty(wordTable.trans)) {
            MyApplication.speakChinese(wordTable.trans);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs on both detach and destroy, so speech can be stopped twice. stopSpeech tolerates
        // that.
        stopSpeech();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSpeech();
    }

    private void stopSpeech() {
        // A failure to stop the service is only printed, so the TTS stop below still runs.
        try {
            stopService(new Intent(CardReadActivity.this, ForeMusicService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.stopTts();
    }

    @Override
    protected void onImageChosen(File file) {
        super.onImageChosen(file);
        // The crop target is the screen width minus a scaled 80, by a scaled 1500 in height.
        int w = DisplayUtil.getScreenWidth() - SimpleUtil.getScaledValue(80);
        int h = SimpleUtil.getScaledValue(1500);
        String fullPath = file.getAbsolutePath();
        String suffix = BitmapUtil.getSuffix(fullPath);
        // A timestamp in the name makes each crop a new file, and the source suffix is kept. The
        // folder is created before cropping writes into it.
        String cacheFilePath = Cons.LOCAL_BG_PATH + File.separator + "card_bg" + System.currentTimeMillis() + suffix;
        FileUtil.mkDirs(Cons.LOCAL_BG_PATH);
        startCropImage(fullPath, cacheFilePath, w, h);
    }

    @Override
    protected void onImageCrop(Uri uri, String path) {
        super.onImageCrop(uri, path);
        // The new path is stored and shown before the cleanup of background pictures runs.
        SpUtil.putString("sp_key_of_card_bg_pic", path);
        mSlidePanel.updateTopFourCard();
        CacheUtil.deleteUnusedBgPic();
    }

    private void updateBgPic(ImageView imageView, boolean blur) {
        // Any exception while loading a background is dropped, leaving the card without a picture
        // change.
        try {
            updateBgPicTry(imageView, blur);
        } catch (Exception ignore) {
        }
    }

    private void updateBgPicTry(ImageView imageView, boolean blur) {
        // Alpha defaults to 0xFF, fully opaque, and is applied even when there is no picture.
        imageView.setImageAlpha(SpUtil.getInt("sp_key_of_card_bg_pic_alpha", 0xFF));
        String bgPicPath = SpUtil.getString("sp_key_of_card_bg_pic");
        if (!StrUtil.isEmpty(bgPicPath)) {
            RequestBuilder<Drawable> builder = Glide.with(this).load(new File(bgPicPath));
            // Blur defaults are radius 25 and sampling 1, unless the blur popup has stored other
            // values.
            int radius = SpUtil.getInt("sp_key_of_card_bg_pic_radius", 25);
            int sampling = SpUtil.getInt("sp_key_of_card_bg_pic_sampling", 1);
            RequestOptions bitmapTransform = RequestOptions.bitmapTransform(new BlurTransformation(radius, sampling));
            builder = builder.apply(bitmapTransform);
            builder.into(imageView);
        } else {
            // No stored picture clears whatever Glide had loaded into this reused view.
            Glide.with(this).clear(imageView);
        }
    }

    /**
     * Decides which of the two menus showMoreMenu builds.
     */
    private boolean hasBgPic() {
        String bgPicPath = SpUtil.getString("sp_key_of_card_bg_pic");
        return !StrUtil.isEmpty(bgPicPath);
    }
}
