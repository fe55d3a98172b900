/*
 * Builds the home-screen widget for new words and handles its clicks. getView reads display
 * preferences, wires each button to a broadcast back to this provider, loads the word at the
 * current position from WordDao.getNewWords, and fills the layout. onReceive sends those
 * broadcasts to handleAction, which moves the position, speaks the word, changes its memory state,
 * or opens its details, then redraws. The position, list size and shown word are static, so every
 * widget instance and every broadcast share one cursor. The spoken or changed word is the one
 * cached by the last redraw.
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

/**
 * Each click arrives as a separate broadcast, so any state that must persist between clicks lives
 * in the static fields below rather than in the instance.
 */
public class WordNewAppWidgetProvider extends AppWidgetProvider {

    /**
     * Position within the new-words list. getWord resets it to 0 when it falls outside the list.
     */
    private static int mIndex;
    /**
     * Size of the new-words list as of the last getWord call. fillData uses it to decide whether
     * the next arrow shows.
     */
    private static int mCount;
    /**
     * The word from the most recent fillData call, or null when nothing has been rendered yet or
     * the list was empty. The speech, state and details actions act on this word.
     */
    private static WordTable mWordTable;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        ComponentName componentName = new ComponentName(context, WordNewAppWidgetProvider.class);
        // Pushes one view to every instance of this provider through its ComponentName, not only
        // the ids passed in, since all instances show the same shared word.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, getView(context));
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the resized instance is redrawn here.
        appWidgetManager.updateAppWidget(appWidgetId, getView(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns standard widget broadcasts into onUpdate and similar callbacks;
        // those actions match no branch in handleAction and fall through.
        super.onReceive(context, intent);
        handleAction(context, intent.getAction());
    }

    private void handleAction(Context context, String action) {
        if (action == null) {
            return;
        }
        if (action.equals("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD")) {
            // At index 0 nothing happens; the last arrow is also hidden there by fillData.
            if (mIndex > 0) {
                mIndex = mIndex - 1;
                ComponentName componentName = new ComponentName(context, WordNewAppWidgetProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(componentName, getView(context));
                if (SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_new", false)) {
                    // Runs after the redraw, so the speech branch reads the mWordTable that
                    // fillData has just set to the new word.
                    handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH");
                }
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD")) {
            // No upper bound is checked here. With 3 words, a step from index 2 to 3 makes getWord
            // reset the index to 0.
            mIndex = mIndex + 1;
            ComponentName componentName = new ComponentName(context, WordNewAppWidgetProvider.class);
            AppWidgetManager.getInstance(context).updateAppWidget(componentName, getView(context));
            if (SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_new", false)) {
                handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH");
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH")) {
            // mWordTable is null until a view has been rendered in this process, so the current
            // word is loaded directly as a fallback.
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                // Words that canSpeak go to the English speaker; other words use speakOther with
                // their mp3 field.
                if (mWordTable.canSpeak()) {
                    MyApplication.speakEnglish(mWordTable.word);
                } else {
                    MyApplication.speakOther(mWordTable.word, mWordTable.mp3);
                }
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                MyApplication.speakChinese(mWordTable.trans, null);
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_ING")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                // Marks the word as in progress with a timestamp, saves it, and refreshes counts
                // and any floating window. The redraw then refetches the new-words list.
                mWordTable.memoryState = WordTable.MEMORY_STATE_ING;
                mWordTable.ingTime = System.currentTimeMillis();
                WordDao.updateWord(mWordTable);
                ForeMusicService.todo();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(context, true);
                }
                ComponentName componentName = new ComponentName(context, WordNewAppWidgetProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(componentName, getView(context));

                // The in-progress widget is redrawn too, since this state change affects what it
                // shows.
                componentName = new ComponentName(context, WordIngAppWidgetProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(componentName, WordIngAppWidgetProvider.getView(context));
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DONE")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                // Same sequence as the in-progress branch, but it sets the done state and doneTime
                // and calls ForeMusicService.done.
                mWordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                mWordTable.doneTime = System.currentTimeMillis();
                WordDao.updateWord(mWordTable);
                ForeMusicService.done();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(context, true);
                }
                ComponentName componentName = new ComponentName(context, WordNewAppWidgetProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(componentName, getView(context));

                componentName = new ComponentName(context, WordIngAppWidgetProvider.class);
                AppWidgetManager.getInstance(context).updateAppWidget(componentName, WordIngAppWidgetProvider.getView(context));
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DETAILS")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            // Details open only for words flagged english. FLAG_ACTIVITY_NEW_TASK is required to
            // start an activity from the application context, and CLEAR_TASK replaces any existing
            // task.
            if (mWordTable != null && mWordTable.english) {
                long id = mWordTable.id;
                Intent intent = new Intent(BaseUtil.getApp(), WordDetailsActivity.class)
                        .putExtra("word_id", id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseUtil.getApp().startActivity(intent);
            }
        }
    }

    public static RemoteViews getView(Context context) {
        return getView(context, null);
    }

    /**
     * bitmap is handed to LatexUtil.setRemoteTrans for the translation area. The one-argument
     * overload passes null.
     */
    public static RemoteViews getView(Context context, Bitmap bitmap) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_word_new);

        // Background tints and text colours come from preferences, and each falls back to a colour
        // resource when unset.
        AppWidgetUtil.setImageColor(view, R.id.iv_bg, SpUtil.getInt("sp_key_of_content_bg_color_new", context.getResources().getColor(R.color.colorText20)));
        AppWidgetUtil.setImageColor(view, R.id.iv_bg_bottom, SpUtil.getInt("sp_key_of_bnt_bg_color_new", context.getResources().getColor(R.color.colorText50)));

        view.setImageViewResource(R.id.iv_bg, R.drawable.bg_shape_appwidget_word);
        view.setImageViewResource(R.id.iv_bg_bottom, R.drawable.bg_shape_appwidget_word_bottom);

        view.setTextColor(R.id.tv_word, SpUtil.getInt("sp_key_of_word_color_new", SimpleUtil.getColor(R.color.colorWhite)));
        view.setTextColor(R.id.tv_voice, SpUtil.getInt("sp_key_of_voice_color_new", SimpleUtil.getColor(R.color.colorWhite70)));
        view.setTextColor(R.id.tv_trans, SpUtil.getInt("sp_key_of_trans_color_new", SimpleUtil.getColor(R.color.colorWhite90)));
        view.setTextColor(R.id.tv_example, SpUtil.getInt("sp_key_of_example_color_new", SimpleUtil.getColor(R.color.colorWhite70)));

        //点击事件
        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD");
            // The explicit component sends the broadcast to this provider only. Manifest receivers
            // do not receive most implicit broadcasts on newer Android versions.
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            // Each of the seven click intents has its own action and request code, so none of the
            // PendingIntents replaces another. From API 31, a mutability flag must be given
            // explicitly.
            PendingIntent pi = PendingIntent.getBroadcast(context, 17, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            view.setOnClickPendingIntent(R.id.iv_last, pi);
        }

        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_DETAILS");
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            PendingIntent pi = PendingIntent.getBroadcast(context, 22, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            // Tapping the word text opens details, and tapping the translation speaks it in
            // Chinese.
            view.setOnClickPendingIntent(R.id.tv_word, pi);
        }

        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD");
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            PendingIntent pi = PendingIntent.getBroadcast(context, 18, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            view.setOnClickPendingIntent(R.id.iv_next, pi);
        }

        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH");
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            PendingIntent pi = PendingIntent.getBroadcast(context, 19, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            view.setOnClickPendingIntent(R.id.ll_voice, pi);
        }

        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH");
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            PendingIntent pi = PendingIntent.getBroadcast(context, 23, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            view.setOnClickPendingIntent(R.id.tv_trans, pi);
        }

        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_ING");
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            PendingIntent pi = PendingIntent.getBroadcast(context, 20, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            view.setOnClickPendingIntent(R.id.tv_ing, pi);
        }

        {
            Intent intent = new Intent("me.zhouzhuo810.memorizewords.ACTION_DONE");
            intent.setComponent(new ComponentName(context, WordNewAppWidgetProvider.class));
            PendingIntent pi = PendingIntent.getBroadcast(context, 21, intent, isAndroid12() ? PendingIntent.FLAG_MUTABLE : 0);
            view.setOnClickPendingIntent(R.id.tv_done, pi);
        }

        //填充数据
        WordTable table = getWord();
        fillData(table, view, bitmap);

        return view;
    }

    /**
     * Reloads the list on each call, so the index always applies to the current data. With 5 words
     * and mIndex 7, it returns words.get(0) and sets mIndex to 0. An empty or null list gives
     * mCount 0 and returns null.
     */
    private static WordTable getWord() {
        List<WordTable> words = WordDao.getNewWords();
        mCount = words == null ? 0 : words.size();
        if (!CollectionUtil.isEmpty(words)) {
            if (mIndex < 0 || mIndex >= words.size()) {
                mIndex = 0;
            }
            return words.get(mIndex);
        } else {
            return null;
        }
    }

    private static void fillData(WordTable word, RemoteViews view, Bitmap bitmap) {
        // Caches the word here so later broadcasts act on exactly what is on screen.
        mWordTable = word;
        if (word == null) {
            // With no word, the arrows, voice row, example and option buttons are hidden, and
            // placeholder texts appear in the word and translation views.
            view.setViewVisibility(R.id.iv_last, View.INVISIBLE);
            view.setViewVisibility(R.id.iv_next, View.INVISIBLE);
            view.setTextViewText(R.id.tv_word, "新词");
            view.setViewVisibility(R.id.ll_voice, View.GONE);
            view.setTextViewText(R.id.tv_trans, "暂无数据");
            view.setViewVisibility(R.id.tv_example, View.GONE);
            view.setViewVisibility(R.id.ll_option, View.GONE);
        } else {
            view.setViewVisibility(R.id.iv_last, mIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            // With 3 words, the next arrow is hidden at index 2. The mCount == 0 check covers the
            // case where no list was loaded.
            view.setViewVisibility(R.id.iv_next, mIndex == mCount - 1 || mCount == 0 ? View.INVISIBLE : View.VISIBLE);

            view.setTextViewText(R.id.tv_word, word.word);

            view.setViewVisibility(R.id.ll_voice, View.VISIBLE);

            // Preference 1, also the default, shows the UK phonetic. Any other value shows the US
            // one, and an empty phonetic renders as "//".
            int speakType = SpUtil.getInt("sp_key_of_speak_type", 1);
            if (speakType == 1) {
                view.setTextViewText(R.id.tv_voice, "/" + (StrUtil.isEmpty(word.ukphone) ? "" : word.ukphone) + "/");
            } else {
                view.setTextViewText(R.id.tv_voice, "/" + (StrUtil.isEmpty(word.usphone) ? "" : word.usphone) + "/");
            }

            LatexUtil.setRemoteTrans(view, bitmap, R.id.tv_trans, R.id.iv_trans, word, WordNewAppWidgetProvider.class);

            // The example shows only when the word has one and the example preference, on by
            // default, is enabled.
            if (StrUtil.isEmpty(word.example) || !SpUtil.getBoolean("sp_key_of_show_example_new", true)) {
                view.setViewVisibility(R.id.tv_example, View.GONE);
            } else {
                view.setTextViewText(R.id.tv_example, word.example);
                view.setViewVisibility(R.id.tv_example, View.VISIBLE);
            }
            view.setViewVisibility(R.id.ll_option, View.VISIBLE);
        }
    }

    /**
     * 是否android 12以上
     *
     * @return true android 12以上，否则以下
     */
    public static boolean isAndroid12() {
        // API level 31 corresponds to Android 12. It decides whether the click intents get
        // FLAG_MUTABLE.
        return Build.VERSION.SDK_INT >= 31;
    }
}
