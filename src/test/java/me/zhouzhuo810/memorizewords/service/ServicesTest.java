/*
 * Covers the background services: speech through ForeMusicService and its foreground notification
 * and sounds, BootService opening the chosen displays after boot, AutoBackupService's local
 * backups, review reminders raised by a widget update, and the toast dimming when the screen is
 * off. Where the app starts a service, Robolectric only records the intent; the test then builds
 * the service from that intent, so its real lifecycle runs.
 */
package me.zhouzhuo810.memorizewords.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.memorizewords.MyApplication;
import me.zhouzhuo810.memorizewords.R;
import me.zhouzhuo810.memorizewords.cons.Cons;
import me.zhouzhuo810.memorizewords.data.db.dao.WordDao;
import me.zhouzhuo810.memorizewords.floating.FloatCase;
import me.zhouzhuo810.memorizewords.ui.act.MainActivity;
import me.zhouzhuo810.memorizewords.ui.appwidget.WordIngAppWidgetProvider;

public class ServicesTest extends FloatCase {

    /**
     * The notification's EXTRA_TEXT as a string; String.valueOf turns a missing text into "null".
     */
    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void speechRunsInTheForegroundServiceAndStatesSound() {
        // Clears earlier recorded starts so the next started service is the one this test causes.
        shadowOf(app).clearStartedServices();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every media source reports a 100 ms duration with no preparation delay. Each new
        // player's shadow is kept in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

        // The first speech starts ForeMusicService, and the test creates it from that same intent.
        MyApplication.speakChinese("苹果");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ForeMusicService.class.getName(), started.getComponent().getClassName());
        ServiceController<ForeMusicService> service = Robolectric.buildService(ForeMusicService.class, started).create();
        try {
            assertEquals("苹果", text(shadowOf(service.get()).getLastForegroundNotification()));
            // While the service runs, a second speech updates notification 2 in place and starts
            // no further service.
            MyApplication.speakChinese("梨子");
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("梨子", text(shadowOf(nm).getNotification(2)));
            assertNull(shadowOf(app).getNextStartedService());

            ForeMusicService.todo();
            ForeMusicService.done();
            assertEquals(2, sounds.size());
            assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.a), sounds.get(0).getDataSource());
            assertEquals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.b), sounds.get(1).getDataSource());
            assertTrue(sounds.get(1).isReallyPlaying());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void bootStartsTheServiceThatOpensTheChosenDisplays() {
        shadowOf(app).clearStartedServices();
        // With auto-start of the status word on, the boot broadcast must start BootService.
        SpUtil.putBoolean("sp_key_of_auto_start_status", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());

        // Start command 1 asks MainActivity for the status word only.
        ServiceController<BootService> boot = Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("fromQuick", false) && main.getBooleanExtra("isStatus", false));
        assertFalse(main.getBooleanExtra("isToast", false) || main.getBooleanExtra("isDanMu", false));

        // With the setting off, command 2 opens nothing.
        SpUtil.putBoolean("sp_key_of_auto_start_status", false);
        boot.startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity());
        boot.destroy();
    }

    @Test
    public void autoBackupWritesOneLocalBackupADay() throws Exception {
        // Empties the backup folder so the count below only sees this test's files.
        File dir = new File(Cons.LOCAL_BACKUP_PATH);
        File[] old = dir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        AutoBackupService service = Robolectric.setupService(AutoBackupService.class);
        service.onHandleWork(new Intent("action_backup"));
        // With local auto backup off, nothing is written; listFiles gives null, so the folder is
        // not even created.
        assertNull(dir.listFiles());

        SpUtil.putBoolean("sp_key_of_auto_backup_local", true);
        // Two runs on the same day still leave one backup file, holding the words.
        service.onHandleWork(new Intent("action_backup"));
        service.onHandleWork(new Intent("action_backup"));

        File[] backups = dir.listFiles();
        assertEquals(1, backups.length);
        String json = new String(Files.readAllBytes(backups[0].toPath()), "UTF-8");
        assertTrue(json.contains("apple") && json.contains("plum"));
    }

    @Test
    public void widgetUpdatesRemindOfDueReviewsInTheDay() {
        // Sets the default zone to GMT plus (12 − UTC hour), so local time is noon: UTC hour 3
        // gives GMT+9, and hour 20 gives GMT-8. The old zone is restored in finally.
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
        try {
            // Adds six words, one put each, built with 2 where the setup's words used 0. These are
            // the six counted in the reminder.
            for (String w : new String[]{"a", "b", "c", "d", "e", "f"}) {
                WordDao.putAll(java.util.Collections.singletonList(word(book, w, 2)));
            }
            // Creating the widget runs its update, which raises the reminder from another thread,
            // so the test waits for any notification.
            shadowOf(AppWidgetManager.getInstance(app)).createWidget(WordIngAppWidgetProvider.class, R.layout.appwidget_layout_word_ing);
            await(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The reminder's id is the hash of "review_channel". It names the six words, and a tap
            // on it opens MainActivity.
            Notification n = shadowOf(nm).getNotification("review_channel".hashCode());
            assertEquals("悬浮记单词复习提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("您有 6 个单词待复习", text(n));
            assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void screenOffPausesTheDisplaysTillUnlock() {
        MyApplication.startToasting(app, false);
        idle();
        // The toast's word text, whose alpha shows whether the display is paused.
        View word = ((ViewGroup) windows().get(0)).getChildAt(1);
        // Screen off dims it to 0.6. Unlocking brings it back to 1.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0.6f, word.getAlpha(), 0.01f);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();
        assertEquals(1f, word.getAlpha(), 0.01f);
    }
}
