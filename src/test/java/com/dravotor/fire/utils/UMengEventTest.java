/*
 * Checks end to end that showing a reward video makes UMeng store its reward_ad_show event in its
 * local database. The test shows the video through MainActivity and pauses the activity. It then
 * polls the database for a row with that event name for up to about ten seconds.
 */
package com.dravotor.fire.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.talretix.unitybridge.MainActivity;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * UMeng starts once a process, so this test has a class, and so a JVM, of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class UMengEventTest {
    @Test
    public void aRewardVideoShownReachesUMengAsItsEvent() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One second of main-looper time lets start-up work posted by the activity run before the
        // video is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.get().ShowRewardVideo("reward");
        // Runs the main-looper work the video posts, so the event is sent before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        boolean stored = false;
        // UMeng stores its events on a worker thread
        for (int i = 0; i < 200 && !stored; i++) {
            // 200 tries of 50 ms each give the worker about ten seconds.
            Thread.sleep(50);
            // Opened read-only on each try; until UMeng has created the file and table, the open
            // or the query throws, which counts as not stored yet.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(UMGlobalContext.getAppContext().getDatabasePath("ua.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
                 Cursor events = db.rawQuery("SELECT __e FROM __et WHERE __e = ?", new String[]{"reward_ad_show"})) {
                // Any one matching row is enough.
                stored = events.moveToFirst();
            } catch (RuntimeException notYet) {
                stored = false;
            }
        }
        assertTrue(stored);
    }
}
