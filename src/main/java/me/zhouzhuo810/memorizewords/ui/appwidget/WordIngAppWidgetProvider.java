/*
 * Drives a home-screen widget that pages through the words returned by WordDao.getIngWords(), one
 * word at a time. Every button on the widget sends a broadcast back to this provider, which
 * onReceive passes to handleAction. That method changes the shared index or the word's stored
 * state, then redraws through getView. getView rebuilds the whole RemoteViews, re-queries the list
 * in getWord and renders it in fillData, which also caches the shown word. The static fields hold
 * that position and cached word, so the instance handlers and the static getView all read and
 * write the same values.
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
import me.zhouzhuo810.magpiex.utils.DateUtil;
import me.zhouzhuo810.magpiex.utils.NoticeUtil;
import me.zhouzhuo810.magpiex.utils.RxHelper;
import me.zhouzhuo810.magpiex.utils.SimpleUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.StrUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.data.db.table.WordTable;
import me.zhouzhuo810.memorizewords.service.ForeMusicService;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.ui.act.WordDetailsActivity;
import me.zhouzhuo810.memorizewords.utils.AppWidgetUtil;
import me.zhouzhuo810.memorizewords.utils.LatexUtil;

public class WordIngAppWidgetProvider extends AppWidgetProvider {

    /**
     * Position of the shown word in the list from getIngWords. It is never bounded on increment;
     * getWord resets it to 0 whenever it falls outside the current list.
     */
    private static int mIndex;
    /**
     * Size of the list fetched by the most recent getWord, or 0 when the query returned null;
     * fillData uses it to decide whether the next arrow shows.
     */
    private static int mCount;
    /**
     * Word most recently passed to fillData, null when the list was empty. The speech, state and
     * details handlers act on this word and fetch one through getWord if it is still null.
     */
    private static WordTable mWordTable;
    /**
     * Stays 0 until an onUpdate call arrives carrying exactly one widget id; only then does the
     * pin-success toast appear.
     */
    private static int mLastAppWidgetId;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Remember the widget id only when a single widget is being updated
        for (int i : appWidgetIds) {
            if (appWidgetIds.length == 1) {
                mLastAppWidgetId = i;
            }
        }
        // Updating by ComponentName redraws every instance of this provider, not just
        // appWidgetIds, so all placed copies show the same word.
        ComponentName thisWidget = new ComponentName(context, WordIngAppWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, getView(context));
        // Runs on every update, so the reminder can repeat as often as the widget is updated.
        hintReviewWordIfNeeded();
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Only the resized widget is redrawn, but its view is built from the same shared index and
        // list as every other copy.
        appWidgetManager.updateAppWidget(appWidgetId, getView(context));
    }

    /**
     * The reminder is on unless the preference is set to false. The hour test lets 8 through 21
     * pass, so 7 or 22 is skipped. The review count is read on a worker through RxHelper, and a
     * notice is posted only when it exceeds 5: a count of 5 posts nothing, 6 posts one. Errors
     * from the query are dropped by the empty handler.
     */
    private void hintReviewWordIfNeeded() {
        boolean isOn = SpUtil.getBoolean("sp_key_of_review_hint", true);
        if (isOn) {
            int hour = DateUtil.getCurHour();
            // Only remind between 8:00 and 21:59
            if (hour < 22 && hour > 7) {
                RxHelper.asyncTask(1, integer -> WordDao.getReviewWordCount(), count -> {
                    if (count > 5) {
                        // The intent is started from the application context, not an activity,
                        // which is why FLAG_ACTIVITY_NEW_TASK is required.
                        Intent intent = new Intent(BaseUtil.getApp(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        );

                        NoticeUtil.showNormalNotice("悬浮记单词复习提醒", "您有 " + count + " 个单词待复习", true, false, R.mipmap.ic_launcher, true, true, "review_channel", intent);

                    }
                }, throwable -> { });
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts and calls onUpdate and the other callbacks;
        // their actions then match no branch below and are ignored.
        super.onReceive(context, intent);
        handleAction(context, intent.getAction());
    }

    private void handleAction(Context context, String action) {
        if (action == null) {
            return;
        }
        if (action.equals("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD")) {
            // At index 0 the action does nothing at all: no redraw and no speech.
            if (mIndex > 0) {
                mIndex -= 1;

                ComponentName thisWidget = new ComponentName(context, WordIngAppWidgetProvider.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(thisWidget, getView(context));
                boolean autoSpeak = SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_ing", false);
                if (autoSpeak) {
                    // Speech is triggered after the redraw because fillData has just replaced
                    // mWordTable with the new word; speaking first would read the previous word.
                    handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH");
                }
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD")) {
            // No upper check here. With 3 words and index 2, a next tap makes it 3, and getWord
            // during the redraw resets it to 0, wrapping to the first word.
            mIndex += 1;

            ComponentName thisWidget = new ComponentName(context, WordIngAppWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            manager.updateAppWidget(thisWidget, getView(context));
            boolean autoSpeak = SpUtil.getBoolean("sp_key_of_auto_speak_app_widget_ing", false);
            if (autoSpeak) {
                handleAction(context, "me.zhouzhuo810.memorizewords.ACTION_SPEECH");
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_SPEECH")) {
            // The cache is empty when no view has been built in this process yet, or when the last
            // render found no words; getWord re-queries, and the assignment here caches the
            // result.
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                // Words that canSpeak go to the English speech engine; others are played through
                // speakOther with the word's mp3 field.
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
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_NEW")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                // Returns the word to the to-do state and clears both its in-progress and done
                // times before saving it.
                mWordTable.memoryState = WordTable.MEMORY_STATE_TODO;
                mWordTable.ingTime = 0;
                mWordTable.doneTime = 0;
                WordDao.updateWord(mWordTable);

                // Counters are refreshed and, if the floating window is showing, it is restarted
                // so it reflects the changed word.
                ForeMusicService.todo();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(context, true);
                }
                // Both this widget and the WordNewAppWidgetProvider widget are redrawn because the
                // word's state changed. The index is kept, so if the word no longer appears in
                // getIngWords, the following word takes its position.
                ComponentName thisWidget = new ComponentName(context, WordIngAppWidgetProvider.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(thisWidget, getView(context));
                ComponentName thisWidget2 = new ComponentName(context, WordNewAppWidgetProvider.class);
                AppWidgetManager manager2 = AppWidgetManager.getInstance(context);
                manager2.updateAppWidget(thisWidget2, WordNewAppWidgetProvider.getView(context));
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DONE")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            if (mWordTable != null) {
                // Marks the word done with the current time; ingTime is left unchanged, unlike the
                // to-do branch.
                mWordTable.memoryState = WordTable.MEMORY_STATE_DONE;
                mWordTable.doneTime = System.currentTimeMillis();
                WordDao.updateWord(mWordTable);

                ForeMusicService.done();
                WordDao.updateQty();
                if (MyApplication.isFloating()) {
                    MyApplication.startFloating(context, true);
                }
                ComponentName thisWidget = new ComponentName(context, WordIngAppWidgetProvider.class);
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                manager.updateAppWidget(thisWidget, getView(context));
                ComponentName thisWidget2 = new ComponentName(context, WordNewAppWidgetProvider.class);
                AppWidgetManager manager2 = AppWidgetManager.getInstance(context);
                manager2.updateAppWidget(thisWidget2, WordNewAppWidgetProvider.getView(context));
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_DETAILS")) {
            if (mWordTable == null) {
                mWordTable = getWord();
            }
            // Details open only for words flagged english; for other words the tap does nothing.
            if (mWordTable != null && mWordTable.english) {
                long wordId = mWordTable.id;
                Intent intent = new Intent(BaseUtil.getApp(), WordDetailsActivity.class)
                        .putExtra("word_id", wordId);
                // NEW_TASK is needed when starting from the application context; combined with
                // CLEAR_TASK, any existing task for the activity is cleared before it starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                BaseUtil.getApp().startActivity(intent);
            }
        } else if (action.equals("me.zhouzhuo810.memorizewords.ACTION_LIST_PIN_OK")) {
            // Shown only if some earlier single-widget onUpdate stored a non-zero id.
            if (mLastAppWidgetId != 0) {
                ToastUtil.showToast("发送成功，长按或长按后拖动一下，可调整插件大小");
            }
        }
    }

    /**
     * Builds the view with no bitmap; fillData then passes null through to LatexUtil.
     */
    public static RemoteViews getView(Context context) {
        return getView(context, null);
    }

    /**
     * Each call creates fresh RemoteViews. It applies colors from preferences, falling back to
     * resource colors, wires seven click targets, then renders the current word. It is static so
     * other providers can call it, and it queries the database on every call through getWord.
     */
    public static RemoteViews getView(Context context, final Bitmap bitmap) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_word_ing);

        int bgColor = SpUtil.getInt("sp_key_of_content_bg_color_ing", context.getResources().getColor(R.color.colorText20));
        AppWidgetUtil.setImageColor(views, R.id.iv_bg,
                bgColor);
        int bottomColor = SpUtil.getInt("sp_key_of_bnt_bg_color_ing", context.getResources().getColor(R.color.colorText50));
        AppWidgetUtil.setImageColor(views, R.id.iv_bg_bottom,
                bottomColor);
        views.setImageViewResource(R.id.iv_bg,
                R.drawable.bg_shape_appwidget_word);
        views.setImageViewResource(R.id.iv_bg_bottom,
                R.drawable.bg_shape_appwidget_word_bottom);

        int wordColor = SpUtil.getInt("sp_key_of_word_color_ing", SimpleUtil.getColor(R.color.colorWhite));
        views.setTextColor(R.id.tv_word, wordColor);
        int voiceColor = SpUtil.getInt("sp_key_of_voice_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        views.setTextColor(R.id.tv_voice, voiceColor);
        int transColor = SpUtil.getInt("sp_key_of_trans_color_ing", SimpleUtil.getColor(R.color.colorWhite90));
        views.setTextColor(R.id.tv_trans, transColor);
        int exampleColor = SpUtil.getInt("sp_key_of_example_color_ing", SimpleUtil.getColor(R.color.colorWhite70));
        views.setTextColor(R.id.tv_example, exampleColor);

        // The explicit component makes the broadcast reach this provider directly; its action
        // string is then matched in handleAction.
        Intent intentLast = new Intent("me.zhouzhuo810.memorizewords.ACTION_LAST_WORD");
        intentLast.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        // Each button uses its own request code and action, so the seven PendingIntents stay
        // distinct. FLAG_IMMUTABLE is passed on Android 12 and later, where a mutability flag is
        // mandatory; earlier versions get 0.
        PendingIntent pendingLast = PendingIntent.getBroadcast(
                context,
                33,
                intentLast,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.iv_last, pendingLast);

        Intent intentDetails = new Intent("me.zhouzhuo810.memorizewords.ACTION_DETAILS");
        intentDetails.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        PendingIntent pendingDetails = PendingIntent.getBroadcast(
                context,
                38,
                intentDetails,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.tv_word, pendingDetails);

        Intent intentNext = new Intent("me.zhouzhuo810.memorizewords.ACTION_NEXT_WORD");
        intentNext.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        PendingIntent pendingNext = PendingIntent.getBroadcast(
                context,
                34,
                intentNext,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.iv_next, pendingNext);

        Intent intentEnSpeech = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH");
        intentEnSpeech.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        PendingIntent pendingEnSpeech = PendingIntent.getBroadcast(
                context,
                35,
                intentEnSpeech,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.ll_voice, pendingEnSpeech);

        Intent intentChSpeech = new Intent("me.zhouzhuo810.memorizewords.ACTION_SPEECH_CH");
        intentChSpeech.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        PendingIntent pendingChSpeech = PendingIntent.getBroadcast(
                context,
                39,
                intentChSpeech,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.tv_trans, pendingChSpeech);

        Intent intentNew = new Intent("me.zhouzhuo810.memorizewords.ACTION_NEW");
        intentNew.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        PendingIntent pendingNew = PendingIntent.getBroadcast(
                context,
                36,
                intentNew,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.tv_new, pendingNew);

        Intent intentDone = new Intent("me.zhouzhuo810.memorizewords.ACTION_DONE");
        intentDone.setComponent(new ComponentName(context, WordIngAppWidgetProvider.class));
        PendingIntent pendingDone = PendingIntent.getBroadcast(
                context,
                37,
                intentDone,
                isAndroid12() ? PendingIntent.FLAG_IMMUTABLE : 0
        );
        views.setOnClickPendingIntent(R.id.tv_done, pendingDone);

        // Rendering uses a fresh query rather than mWordTable, so every redraw reflects the
        // current database and index.
        fillData(getWord(), views, bitmap);

        return views;
    }

    /**
     * Also refreshes mCount as a side effect. With 4 words and mIndex 4, the index is out of
     * range, so it resets to 0 and the first word is returned. An empty or null list returns null
     * and leaves mIndex untouched.
     */
    private static WordTable getWord() {
        List<WordTable> words = WordDao.getIngWords();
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
     * mWordTable is assigned first, so an empty list also clears the cache. A null word shows
     * placeholder text and hides the arrows, phonetic, example and option row.
     */
    private static void fillData(WordTable wordTable, RemoteViews views, Bitmap bitmap) {
        mWordTable = wordTable;
        if (wordTable == null) {
            views.setViewVisibility(R.id.iv_last, View.INVISIBLE);
            views.setViewVisibility(R.id.iv_next, View.INVISIBLE);
            views.setTextViewText(R.id.tv_word, "模糊");
            views.setViewVisibility(R.id.ll_voice, View.GONE);
            views.setTextViewText(R.id.tv_trans, "暂无数据");
            views.setViewVisibility(R.id.tv_example, View.GONE);
            views.setViewVisibility(R.id.ll_option, View.GONE);
            return;
        }
        // INVISIBLE keeps the arrows' space in the layout. With 3 words: index 0 hides last and
        // shows next, index 2 shows last and hides next, and a single word hides both.
        views.setViewVisibility(R.id.iv_last, mIndex == 0 ? View.INVISIBLE : View.VISIBLE);
        views.setViewVisibility(R.id.iv_next, (mIndex == mCount - 1 || mCount == 0) ? View.INVISIBLE : View.VISIBLE);
        views.setTextViewText(R.id.tv_word, wordTable.word);
        views.setViewVisibility(R.id.ll_voice, View.VISIBLE);
        // Speak type 1, the default, shows the UK phonetic and any other value the US one; a
        // missing phonetic still renders as the two slashes.
        int speakType = SpUtil.getInt("sp_key_of_speak_type", 1);
        if (speakType == 1) {
            views.setTextViewText(R.id.tv_voice, "/" + (StrUtil.isEmpty(wordTable.ukphone) ? "" : wordTable.ukphone) + "/");
        } else {
            views.setTextViewText(R.id.tv_voice, "/" + (StrUtil.isEmpty(wordTable.usphone) ? "" : wordTable.usphone) + "/");
        }

        // Both the text view and the image view ids are handed over, so LatexUtil can render the
        // translation as text or as the bitmap.
        LatexUtil.setRemoteTrans(views, bitmap, R.id.tv_trans, R.id.iv_trans, wordTable, WordIngAppWidgetProvider.class);

        // The example is hidden when it is empty or when the show-example preference is off; the
        // preference defaults to on.
        if (StrUtil.isEmpty(wordTable.example) || !SpUtil.getBoolean("sp_key_of_show_example_ing", true)) {
            views.setViewVisibility(R.id.tv_example, View.GONE);
        } else {
            views.setTextViewText(R.id.tv_example, wordTable.example);
            views.setViewVisibility(R.id.tv_example, View.VISIBLE);
        }
        views.setViewVisibility(R.id.ll_option, View.VISIBLE);
    }

    /**
     * Build.VERSION_CODES.S is API level 31, Android 12.
     */
    public static boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }
}
