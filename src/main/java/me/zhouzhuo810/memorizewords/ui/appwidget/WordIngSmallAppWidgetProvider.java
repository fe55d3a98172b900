/*
 * Shows one word from the list of words currently being memorized in a small home-screen widget.
 * Its buttons step back or forward, speak the word or its translation, mark it as new or done, or
 * open its details. The position, the list size and the word on screen are kept in static fields,
 * because Android creates a new provider object for each broadcast. Rendering runs through
 * getView, which fetches the word with getWord and fills the layout with fillData. Each button
 * sends a broadcast back to this provider, where handleAction changes the index or the word's
 * state and then renders again.
 */
package me.zhouzhuo810.memorizewords.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.List;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.NoticeUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.ui.act.WordDetailsActivity;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

/**
 * 正在记忆的单词小号桌面小部件
 */
public class WordIngSmallAppWidgetProvider extends AppWidgetProvider {

    /**
     * Word most recently passed to fillData. The action handlers work on this word and call
     * getWord again when it is null, for example after the process was restarted and the static
     * state was lost.
     */
    private static WordTable mWordTable;
    /**
     * Position in the list returned by WordDao.getIngWords. getWord resets it to 0 when it falls
     * outside the list, e.g. when the list shrinks from 5 to 3 words while the index is 4.
     */
    private static int mIndex;
    /**
     * Size of the list from the last getWord call. fillData uses it to hide the next arrow on the
     * last word.
     */
    private static int mCount;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        final ComponentName provider = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        mgr.updateAppWidget(provider, getView(context));
        hintReviewWordIfNeeded();
    }

    /**
     * Posts a reminder notification only when the preference is on (default true) and the hour is
     * 8 through 21. Hours 22, 23 and 0 through 7 all return early, so at 7:59 nothing happens and
     * at 8:00 the count is checked.
     */
    private void hintReviewWordIfNeeded() {
        boolean enabled = SpUtil.getBoolean("sp_key_of_review_hint", true);
        if (!enabled) {
            return;
        }
        int curHour = DateUtil.getCurHour();
        if (curHour >= 22 || curHour <= 7) {
            return;
        }
        // The count query goes through RxHelper.asyncTask and the result reaches the second
        // callback. The input value 1 is ignored by the function. Errors land in the empty third
        // callback, so a failed query just shows nothing.
        RxHelper.asyncTask(1, new Function<Integer, Long>() {
            @Override
            public Long apply(Integer integer) throws Exception {
                return WordDao.getReviewWordCount();
            }
        }, new Consumer<Long>() {
            @Override
            public void accept(Long count) throws Exception {
                // The threshold is strict: with exactly 5 words to review no notification appears,
                // and with 6 it does.
                if (count > 5) {
                    Intent intent = new Intent(BaseUtil.getApp(), MainActivity.class);
                    // NEW_TASK is needed because the activity is launched from a notification,
                    // outside any activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    NoticeUtil.showNormalNotice("悬浮记单词复习提醒", "您有 " + count + " 个单词待复习", true, false, R.mipmap.ic_launcher, true, true, "review_channel", intent);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        appWidgetManager.updateAppWidget(appWidgetId, getView(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first sends the standard widget broadcasts to onUpdate and the other
        // callbacks. Their action strings match none of the custom branches, so handleAction
        // ignores them.
        super.onReceive(context, intent);
        String action = intent.getAction();
        handleAction(context, action);
    }

    /**
     * Handles the button actions by their exact string, and a null action does nothing. Every
     * branch that changes what is shown calls getView, and getView, through fillData, also resets
     * mWordTable to the word now on screen.
     */
    private void handleAction(Context context, String action) {
        if (action != null) {
            if (action.equals("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD_SMALL")) {
                // Going back is allowed only above index 0, so at index 0 the tap neither
                // re-renders nor speaks.
                if (mIndex > 0) {
                    mIndex--;
                    final ComponentName provider = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    mgr.updateAppWidget(provider, getView(context));
                    // Rendering comes before speaking so that mWordTable already holds the new
                    // word. The recursive call then speaks that word rather than the previous one.
                    boolean speakOnChange = SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_ing", false);
                    if (speakOnChange) {
                        handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL");
                    }
                }
            } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD_SMALL")) {
                // No upper bound is checked here. If the index passes the end, getWord wraps it to
                // 0: with 3 words, index 2 becomes 3 and is reset to 0.
                mIndex++;
                final ComponentName provider = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                mgr.updateAppWidget(provider, getView(context));
                boolean speakOnChange = SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_ing", false);
                if (speakOnChange) {
                    handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL");
                }
            } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL")) {
                if (mWordTable == null) {
                    mWordTable = getWord();
                }
                if (mWordTable != null) {
                    // Words that canSpeak reports true for go to English speech. Other words are
                    // spoken from their word text and mp3 field.
                    if (mWordTable.canSpeak()) {
                        MyApplication.speakEnglish(mWordTable.word);
                    } else {
                        MyApplication.speakOther(mWordTable.word, mWordTable.mp3);
                    }
                }
            } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH_SMALL")) {
                if (mWordTable == null) {
                    mWordTable = getWord();
                }
                if (mWordTable != null) {
                    // The translation is spoken in Chinese. The null second argument is passed
                    // through unchanged.
                    MyApplication.speakChinese(mWordTable.trans, null);
                }
            } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_NEW_SMALL")) {
                // Marking a word as new moves it out of the in-progress list. The same index then
                // shows the word that followed it, or wraps to 0 if it was the last one.
                if (mWordTable == null) {
                    mWordTable = getWord();
                }
                if (mWordTable != null) {
                    // All three fields are reset before the single updateWord call, so the state
                    // and both timestamps are saved together.
                    mWordTable.memoryState = WordTable.MEMORY_STATE_TODO;
                    mWordTable.ingTime = 0;
                    mWordTable.doneTime = 0L;
                    WordDao.updateWord(mWordTable);
                    ForeMusicService.todo();
                    // Quantities are recounted after the state change, and the floating window is
                    // restarted only if it is currently shown.
                    WordDao.updateQty();
                    if (MyApplication.isFloating()) {
                        MyApplication.startFloating(context, true);
                    }

                    final ComponentName provider = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    mgr.updateAppWidget(provider, getView(context));

                    // The new-words widget is refreshed too, since the word now belongs to its
                    // list.
                    final ComponentName wKProvider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
                    AppWidgetManager mgr1 = AppWidgetManager.getInstance(context);
                    mgr1.updateAppWidget(wKProvider, WordNewSmallAppWidgetProvider.getView(context));
                }
            } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DONE_SMALL")) {
                if (mWordTable == null) {
                    mWordTable = getWord();
                }
                if (mWordTable != null) {
                    // ingTime is kept here and only doneTime is stamped, unlike the new-word
                    // branch, which clears both.
                    mWordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                    mWordTable.doneTime = System.currentTimeMillis();
                    WordDao.updateWord(mWordTable);
                    ForeMusicService.done();
                    WordDao.updateQty();
                    if (MyApplication.isFloating()) {
                        MyApplication.startFloating(context, true);
                    }

                    final ComponentName provider = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
                    AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                    mgr.updateAppWidget(provider, getView(context));

                    final ComponentName wKProvider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
                    AppWidgetManager mgr1 = AppWidgetManager.getInstance(context);
                    mgr1.updateAppWidget(wKProvider, WordNewSmallAppWidgetProvider.getView(context));
                }
            } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DETAILS_SMALL")) {
                if (mWordTable == null) {
                    mWordTable = getWord();
                }
                // Details open only for words whose english flag is set. For other words the tap
                // does nothing.
                if (mWordTable != null && mWordTable.english) {
                    long wordId = mWordTable.id;
                    Intent wwIntent = new Intent(BaseUtil.getApp(), WordDetailsActivity.class);
                    wwIntent.putExtra("word_id", wordId);
                    // CLEAR_TASK together with NEW_TASK starts the details screen in a fresh task,
                    // replacing whatever that task held.
                    wwIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    BaseUtil.getApp().startActivity(wwIntent);
                }
            }
        }
    }

    public static RemoteViews getView(Context context) {
        // Renders with no translation bitmap, which is what every caller in this provider uses.
        return getView(context, null);
    }

    public static RemoteViews getView(Context context, Bitmap lBitmap) {

        // A new RemoteViews is built on each call and fully configured, so no earlier state of the
        // widget carries over.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_word_ing_small);
        // Fetched before any views are set. This call also refreshes mCount and may reset mIndex,
        // and fillData later relies on both.
        WordTable word = getWord();

        // Each color falls back to a resource color when the user never picked one.
        int bgColor = SpUtil.getInt("sp_key_of_content_bg_color_ing", context.getResources().getColor(R.color.colorText20));
        AppWidgetUtil.setImageColor(views, R.id.iv_bg, bgColor);

        int bgColorBottom = SpUtil.getInt("sp_key_of_bnt_bg_color_ing", context.getResources().getColor(R.color.colorText50));
        AppWidgetUtil.setImageColor(views, R.id.iv_bg_bottom, bgColorBottom);

        views.setImageViewResource(R.id.iv_bg, R.drawable.bg_shape_appwidget_word);
        views.setImageViewResource(R.id.iv_bg_bottom, R.drawable.bg_shape_appwidget_word_bottom);

        int wordColor = SpUtil.getInt("sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite));
        views.setTextColor(R.id.tv_word, wordColor);
        int voiceColor = SpUtil.getInt("sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        views.setTextColor(R.id.tv_voice, voiceColor);
        int transColor = SpUtil.getInt("sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90));
        views.setTextColor(R.id.tv_trans, transColor);
        int exampleColor = SpUtil.getInt("sp_key_of_example_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        views.setTextColor(R.id.tv_example, exampleColor);

        Intent lastWordIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD_SMALL");
        // The explicit component sends the broadcast only to this provider. Each button also has
        // its own request code, 33 to 39, so the seven PendingIntents stay separate.
        lastWordIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        // From Android 12 the system requires a mutability flag on each PendingIntent. Earlier
        // versions get no flag.
        PendingIntent lastWordPendingIntent = PendingIntent.getBroadcast(context, 33, lastWordIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.iv_last, lastWordPendingIntent);

        Intent wordDetailsIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_DETAILS_SMALL");
        wordDetailsIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        PendingIntent wordDetailsPendingIntent = PendingIntent.getBroadcast(context, 38, wordDetailsIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.tv_word, wordDetailsPendingIntent);

        Intent nextWordIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD_SMALL");
        nextWordIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        PendingIntent nextWordPendingIntent = PendingIntent.getBroadcast(context, 34, nextWordIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.iv_next, nextWordPendingIntent);

        Intent speakWordIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL");
        speakWordIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        PendingIntent speakWordPendingIntent = PendingIntent.getBroadcast(context, 35, speakWordIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.ll_voice, speakWordPendingIntent);

        Intent speakTransIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH_SMALL");
        speakTransIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        PendingIntent speakTransPendingIntent = PendingIntent.getBroadcast(context, 39, speakTransIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.tv_trans, speakTransPendingIntent);

        Intent newIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_NEW_SMALL");
        newIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        PendingIntent newPendingIntent = PendingIntent.getBroadcast(context, 36, newIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.tv_new, newPendingIntent);

        Intent doneIntent = new Intent("me.zhouzhuo810.memorizewords.ACTION_DONE_SMALL");
        doneIntent.setComponent(new ComponentName(context, WordIngSmallAppWidgetProvider.class));
        PendingIntent donePendingIntent = PendingIntent.getBroadcast(context, 37, doneIntent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
        views.setOnClickPendingIntent(R.id.tv_done, donePendingIntent);

        // Filling the data comes last. It sets arrow visibility and text on the views configured
        // above.
        fillData(word, views, lBitmap);

        return views;
    }

    /**
     * Reads the whole in-progress list on every call. A null or empty list gives mCount 0 and
     * returns null, leaving mIndex as it is until a non-empty list arrives.
     */
    private static WordTable getWord() {
        List<WordTable> wordList = WordDao.getIngWords();
        mCount = wordList == null ? 0 : wordList.size();
        if (!CollectionUtil.isEmpty(wordList)) {
            // 索引越界时回到第一个单词
            if (mIndex < 0 || mIndex >= wordList.size()) {
                mIndex = 0;
            }
            return wordList.get(mIndex);
        }
        return null;
    }

    private static void fillData(WordTable item, RemoteViews views, Bitmap lBitmap) {

        // Stored even when null, so the next button tap fetches the word again instead of acting
        // on a word that is no longer shown.
        mWordTable = item;
        // Empty state: both arrows, the phonetic row, the example and the option buttons are
        // hidden, and placeholder text is shown.
        if (item == null) {
            views.setViewVisibility(R.id.iv_last, View.INVISIBLE);
            views.setViewVisibility(R.id.iv_next, View.INVISIBLE);
            views.setTextViewText(R.id.tv_word, "模糊");
            views.setViewVisibility(R.id.ll_voice, View.GONE);
            views.setTextViewText(R.id.tv_trans, "暂无数据");
            views.setViewVisibility(R.id.tv_example, View.GONE);
            views.setViewVisibility(R.id.ll_option, View.GONE);
            return;
        }

        views.setViewVisibility(R.id.iv_last, mIndex == 0 ? View.INVISIBLE : View.VISIBLE);

        // With mCount 4, the next arrow is hidden only while mIndex is 3.
        views.setViewVisibility(R.id.iv_next, mIndex == (mCount - 1) || mCount == 0 ? View.INVISIBLE : View.VISIBLE);

        views.setTextViewText(R.id.tv_word, item.word);
        views.setViewVisibility(R.id.ll_voice, View.VISIBLE);

        // Speak type 1, the default, shows the UK phonetic, and any other value shows the US one.
        // A missing phonetic still renders as the two slashes.
        int type = SpUtil.getInt("sp_key_of_speak_type", 1);
        if (type == 1) {
            views.setTextViewText(R.id.tv_voice, "/" + (StrUtil.isEmpty(item.ukphone) ? "" : item.ukphone) + "/");
        } else {
            views.setTextViewText(R.id.tv_voice, "/" + (StrUtil.isEmpty(item.usphone) ? "" : item.usphone) + "/");
        }
        // Rendering the translation is left to LatexUtil. It receives both the text view and the
        // image view, plus the optional bitmap from getView.
        LatexUtil.setRemoteTrans(views, lBitmap, R.id.tv_trans, R.id.iv_trans, item, WordIngSmallAppWidgetProvider.class);
        // The example is hidden when it is empty or when the show-example preference is off. The
        // preference defaults to shown.
        if (StrUtil.isEmpty(item.example) || !SpUtil.getBoolean("sp_key_of_show_example_ing", true)) {
            views.setViewVisibility(R.id.tv_example, View.GONE);
        } else {
            views.setTextViewText(R.id.tv_example, item.example);
            views.setViewVisibility(R.id.tv_example, View.VISIBLE);
        }

        views.setViewVisibility(R.id.ll_option, View.VISIBLE);

    }

    public static boolean isAndroid12() {
        // Build.VERSION_CODES.S is API level 31, Android 12.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

}
