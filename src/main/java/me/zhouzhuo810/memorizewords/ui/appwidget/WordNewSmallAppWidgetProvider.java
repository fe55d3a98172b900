/*
 * Drives a home-screen widget that shows one word at a time from the list WordDao.getNewWords
 * returns. Its buttons step back and forth, speak the word or its translation, mark the word as
 * being learned or remembered, and open its detail screen. Each button is a broadcast
 * PendingIntent addressed back to this provider; onReceive passes the action to handleAction,
 * which moves the shared index or updates the current word and then rebuilds the whole view
 * through getView. getView queries the list again on every build, pulls the index back into range,
 * and fillData records the shown word so later actions work on it. All state sits in static
 * fields, so it lasts only as long as the process.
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

import java.util.List;

import me.zhouzhuo810.magpiex.utils.BaseUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.WordDetailsActivity;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class WordNewSmallAppWidgetProvider extends AppWidgetProvider {

    /**
     * Size of the list from the last getWord call, 0 when the list was null or empty; fillData
     * compares mIndex against it to hide the next arrow on the last word.
     */
    private static int mCount;
    /**
     * Position in the new-word list, shared by every instance of this widget. It is only checked
     * against the list size in getWord, which resets it to 0 when it is out of range.
     */
    private static int mIndex;
    /**
     * Word most recently passed to fillData, or null when the list was empty; the speech, ing,
     * done and details actions work on it and load it through getWord when it is still null.
     */
    private static WordTable mWordTable;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The appWidgetIds are ignored: every instance is updated through the component name, so
        // all copies show the same word.
        ComponentName provider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
        AppWidgetManager.getInstance(context).updateAppWidget(provider, getView(context));
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the resized instance is rebuilt, although getView still re-queries and may move the
        // shared index.
        appWidgetManager.updateAppWidget(appWidgetId, getView(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so standard widget broadcasts still reach onUpdate; those actions then
        // match no branch in handleAction and are ignored.
        super.onReceive(context, intent);
        handleAction(context, intent.getAction());
    }

    /**
     * Actions not listed here fall through every branch and do nothing.
     */
    private void handleAction(Context context, String action) {
        if (action == null) {
            return;
        }
        if (action.equals("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD_SMALL")) {
            // On the first word this action does nothing, not even a redraw.
            if (mIndex > 0) {
                --mIndex;

                ComponentName provider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
                // getView runs getWord and then fillData, so mWordTable already holds the word at
                // the new index before the speech branch below reads it.
                AppWidgetManager.getInstance(context).updateAppWidget(provider, getView(context));
                boolean autoSpeak = SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_new", false);
                if (autoSpeak) {
                    handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL");
                }
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD_SMALL")) {
            // No upper bound here: with 3 words and mIndex 2, this gives 3, and getWord resets it
            // to 0, so the first word is shown.
            ++mIndex;

            ComponentName provider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(provider, getView(context));
            boolean autoSpeak = SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_new", false);
            if (autoSpeak) {
                handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL");
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable == null) {
                return;
            }
            // Words that canSpeak reports true go to English speech; all others go to speakOther
            // together with their mp3 value.
            if (mWordTable.canSpeak()) {
                MyApplication.speakEnglish(mWordTable.word);
            } else {
                MyApplication.speakOther(mWordTable.word, mWordTable.mp3);
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH_SMALL")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable == null) {
                return;
            }

            MyApplication.speakChinese(mWordTable.trans, null);
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_ING_SMALL")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable == null) {
                return;
            }
            // The state and its timestamp are written to the word and saved before the counts are
            // refreshed by updateQty.
            mWordTable.memoryState = WordTable.MEMORY_STATE_ING;
            mWordTable.ingTime = System.currentTimeMillis();
            WordDao.updateWord(mWordTable);
            ForeMusicService.todo();
            WordDao.updateQty();
            // A visible floating window is restarted so it reflects the change.
            if (MyApplication.isFloating()) {
                MyApplication.startFloating(context, true);
            }

            // Both this widget and the in-progress widget are rebuilt from fresh queries after the
            // database update, which also replaces mWordTable.
            ComponentName provider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(provider, getView(context));

            ComponentName providerIng = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(providerIng, WordIngSmallAppWidgetProvider.getView(context));

        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DONE_SMALL")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable == null) {
                return;
            }

            mWordTable.memoryState = WordTable.MEMORY_STATE_DONE;
            mWordTable.doneTime = System.currentTimeMillis();
            WordDao.updateWord(mWordTable);
            ForeMusicService.done();
            WordDao.updateQty();
            if (MyApplication.isFloating()) {
                MyApplication.startFloating(context, true);
            }

            ComponentName provider = new ComponentName(context, WordNewSmallAppWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(provider, getView(context));

            ComponentName providerIng = new ComponentName(context, WordIngSmallAppWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(providerIng, WordIngSmallAppWidgetProvider.getView(context));

        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DETAILS_SMALL")) {

            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable == null) {
                return;
            }
            // Words whose english flag is false are ignored here, so tapping them opens nothing.
            if (!mWordTable.english) {
                return;
            }

            long wordId = mWordTable.id;
            Intent intent = new Intent(BaseUtil.getApp(), WordDetailsActivity.class).putExtra("word_id", wordId);
            // NEW_TASK is needed to start an activity from the application context rather than an
            // activity; CLEAR_TASK clears any existing task of that activity first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            BaseUtil.getApp().startActivity(intent);
        }
    }

    /**
     * Same as the two-argument form with no bitmap passed on to the translation rendering.
     */
    public static RemoteViews getView(Context context) {
        return getView(context, null);
    }

    /**
     * Builds the complete widget: colours from preferences with resource defaults, one click
     * intent per button, then the word data. Calling it has side effects: it re-queries the word
     * list, may reset mIndex, and sets mCount and mWordTable.
     */
    public static RemoteViews getView(Context context, Bitmap bitmap) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_word_new_small);

        AppWidgetUtil.setImageColor(views, R.id.iv_bg, SpUtil.getInt("sp_key_of_content_bg_color_new", context.getResources().getColor(R.color.colorText20)));
        AppWidgetUtil.setImageColor(views, R.id.iv_bg_bottom, SpUtil.getInt("sp_key_of_bnt_bg_color_new", context.getResources().getColor(R.color.colorText50)));

        views.setImageViewResource(R.id.iv_bg, R.drawable.bg_shape_appwidget_word);
        views.setImageViewResource(R.id.iv_bg_bottom, R.drawable.bg_shape_appwidget_word_bottom);

        views.setTextColor(R.id.tv_word, SpUtil.getInt("sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite)));
        views.setTextColor(R.id.tv_voice, SpUtil.getInt("sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70)));
        views.setTextColor(R.id.tv_trans, SpUtil.getInt("sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90)));
        views.setTextColor(R.id.tv_example, SpUtil.getInt("sp_key_of_example_color_new", SimpleUtil.getColor(R.color.colorWhite70)));


        // 上一个
        Intent intentLast = new Intent("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD_SMALL");
        // The explicit component delivers the broadcast only to this provider. Each button uses
        // its own request code (17 to 23), and FLAG_IMMUTABLE is passed on Android 12 and later,
        // where a mutability flag is required.
        intentLast.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.iv_last, PendingIntent.getBroadcast(
                        context
                        , 17
                        , intentLast
                        , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );

        // 查看详情
        Intent intentDetails = new Intent("me.zhouzhuo810.memorizewords.ACTION_DETAILS_SMALL");
        intentDetails.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.tv_word, PendingIntent.getBroadcast(
                        context
                        , 22
                        , intentDetails
                        , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );

        // 下一个
        Intent intentNext = new Intent("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD_SMALL");
        intentNext.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.iv_next, PendingIntent.getBroadcast(
                        context
                        , 18
                        , intentNext
                        , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );

        // 单词语音
        Intent intentSpeech = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH_SMALL");
        intentSpeech.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.ll_voice, PendingIntent.getBroadcast(
                context
                , 19
                , intentSpeech
                , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );


        // 单词中文语音
        Intent intentSpeechCh = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH_SMALL");
        intentSpeechCh.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.tv_trans, PendingIntent.getBroadcast(
                        context
                        , 23
                        , intentSpeechCh
                        , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );


        // 正在背
        Intent intentIng = new Intent("me.zhouzhuo810.memorizewords.ACTION_ING_SMALL");
        intentIng.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.tv_ing, PendingIntent.getBroadcast(
                        context
                        , 20
                        , intentIng
                        , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );

        // 已记住
        Intent intentDone = new Intent("me.zhouzhuo810.memorizewords.ACTION_DONE_SMALL");
        intentDone.setComponent(new ComponentName(context, WordNewSmallAppWidgetProvider.class));
        views.setOnClickPendingIntent(R.id.tv_done, PendingIntent.getBroadcast(
                        context
                        , 21
                        , intentDone
                        , isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
                )
        );

        // Data is filled last, after the colours and click intents, because fillData may return
        // early and hide views when there is no word.
        fillData(getWord(), views, bitmap);

        return views;
    }

    /**
     * Returns the word at mIndex and refreshes mCount. Example: a 4-word list with mIndex 7 resets
     * mIndex to 0 and returns the first word; a null or empty list sets mCount to 0, leaves mIndex
     * unchanged and returns null.
     */
    private static WordTable getWord() {
        List<WordTable> words = WordDao.getNewWords();
        mCount = words == null ? 0 : words.size();
        if (!CollectionUtil.isEmpty(words)) {
            if (mIndex < 0 || mIndex >= words.size()) {
                mIndex = 0;
            }
            return words.get(mIndex);
        }

        return null;
    }


    /**
     * Also stores the word in mWordTable, including null, so the click actions work on exactly
     * what is shown.
     */
    private static void fillData(WordTable wordToday, RemoteViews views, Bitmap bitmap) {
        mWordTable = wordToday;
        // With no word, both arrows, the phonetic row, the example and the option row are hidden,
        // and placeholder texts are shown instead.
        if (wordToday == null) {
            views.setViewVisibility(R.id.iv_last, View.INVISIBLE);
            views.setViewVisibility(R.id.iv_next, View.INVISIBLE);

            views.setTextViewText(R.id.tv_word, "新词");
            views.setViewVisibility(R.id.ll_voice, View.GONE);
            views.setTextViewText(R.id.tv_trans, "暂无数据");
            views.setViewVisibility(R.id.tv_example, View.GONE);
            views.setViewVisibility(R.id.ll_option, View.GONE);
            return;
        }

        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        views.setViewVisibility(R.id.iv_last, mIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        // Example: mCount 5 and mIndex 4 hide the next arrow; mIndex 0 of 5 shows it and hides the
        // previous arrow.
        views.setViewVisibility(R.id.iv_next, (mIndex == mCount - 1 || mCount == 0) ? View.INVISIBLE : View.VISIBLE);

        views.setTextViewText(R.id.tv_word, wordToday.word);
        views.setViewVisibility(R.id.ll_voice, View.VISIBLE);

        // 音标
        int speakType = SpUtil.getInt("sp_key_of_speak_type", 1);
        if (speakType == 1) {
            views.setTextViewText(R.id.tv_voice, "/" + (!StrUtil.isEmpty(wordToday.ukphone) ? wordToday.ukphone : "") + "/");
        } else {
            views.setTextViewText(R.id.tv_voice, "/" + (!StrUtil.isEmpty(wordToday.usphone) ? wordToday.usphone : "") + "/");
        }

        // 释义
        LatexUtil.setRemoteTrans(views, bitmap, R.id.tv_trans, R.id.iv_trans, wordToday, WordNewSmallAppWidgetProvider.class);

        // The example appears only when it is non-empty and the preference, which defaults to
        // true, is enabled.
        if (!StrUtil.isEmpty(wordToday.example) && SpUtil.getBoolean("sp_key_of_show_example_new", true)) {
            views.setTextViewText(R.id.tv_example, wordToday.example);
            views.setViewVisibility(R.id.tv_example, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.tv_example, View.GONE);
        }

        views.setViewVisibility(R.id.ll_option, View.VISIBLE);
    }


    /**
     * SDK 31 is Android 12, from which PendingIntents must declare mutability.
     */
    public static boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= 31;
    }
}
