package com.talretix.unitybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Messages logged under one tag, in order. Tests that count only their own calls clear the log
     * first.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void theGameScreenStartsThePlayerUMengTheTasksAndThePreloads() {
        ViewGroup content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals("5f660d349f661e2b5226f00e", UMConfigure.sAppkey);
        assertEquals("official", UMConfigure.sChannel);
        assertEquals(List.of("preloadVideoAd", "preLoadInteraction interaction_sdk", "preloadNativeAd native_sdk"), logs("AdsManager"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(List.of("run asb", "run aapb", "run asb"), logs("AutoTask"));
    }

    @Test
    public void lifecycleKeysTouchesAndIntentsReachThePlayerAndBackIsIgnored() {
        // Cleared so that the player's list starts with this pause rather than with what setup
        // logged.
        ShadowLog.clear();
        controller.pause().resume();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        main.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.newIntent(new Intent("game.open"));
        main.onBackPressed();
        List<String> player = logs("UnityPlayer");
        assertEquals(List.of("pause", "resume"), player.subList(0, 2));
        // The key press and the touch must both reach the player through injectEvent.
        assertEquals(2, player.stream().filter(msg -> msg.startsWith("injectEvent")).count());
        assertTrue(player.get(player.size() - 1).startsWith("newIntent Intent { act=game.open"));
        // Back must not finish the screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void downloadAppEnqueuesTheUrlIntoTheAppsDownloads() {
        main.downloadApp("https://example.com/apps/game.apk");
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse("https://example.com/apps/game.apk"), shadowOf(request).getUri());
        assertEquals(Uri.fromFile(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game.apk")),
                shadowOf(request).getDestination());
    }

    @Test
    public void request100PreloadsOnceAndMessage210FinishesTheScreen() {
        ShadowLog.clear();
        // Request code 100 arrives twice, yet only one preloadVideoAd may be logged, so the
        // preload happens once however often the result comes.
        main.onActivityResult(100, Activity.RESULT_OK, null);
        main.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(List.of("preloadVideoAd"), logs("AdsManager"));

        // mHandler is reached directly; message 210 must make the screen finish once the looper
        // runs it.
        main.mHandler.sendEmptyMessage(210);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theGamesToastAndRandomNumber() {
        main.showToast("关卡完成");
        assertEquals("关卡完成", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50; i++) {
            int number = MainActivity.getRandomNum(3);
            assertTrue(number >= 1 && number <= 3);
        }
        // A bound of 0 still gives 1, while bounds above it give values from 1 up to the bound
        // inclusive.
        assertEquals(1, MainActivity.getRandomNum(0));
    }
}
