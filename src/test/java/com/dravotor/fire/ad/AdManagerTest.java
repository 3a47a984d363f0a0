/*
 * Robolectric tests of how the game's ad requests through MainActivity become AdsManager calls and
 * Unity messages. Each test starts a fresh MainActivity, lets one second of main-looper time pass,
 * and clears the log. It then reads what happened from the AdsManager, UnitySendMessage and
 * log_foil log tags. No-fill flags set on the AdsManager singleton are cleared after each test.
 * The cases covered are reward videos with their cooldown and fallback, interstitial videos, timed
 * interstitials, the banner, the splash preload, feed ad placement and the coin video callback.
 */
package com.dravotor.fire.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dravotor.fire.activitys.LaunchActivity;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.utils.Utils;
import com.dravotor.fire.views.BannerView;
import com.dravotor.fire.views.FeedView;
import com.dravotor.lib_ads.AdsManager;
import com.talretix.unitybridge.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The ads, as the game asks for them through MainActivity, served by the ad SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * The reward message as logged under UnitySendMessage for the DefaultRewardedVideo placement;
     * tests compare whole log strings.
     */
    private static final String REWARDED = "IronSourceEvents.onRewardedVideoAdRewarded({\"placement_reward_name\":\"Virtual Item\","
            + "\"placement_reward_amount\":\"1\",\"placement_name\":\"DefaultRewardedVideo\",\"placement_id\":\"0\"})";
    private static final String REWARD_CLOSED = "IronSourceEvents.onRewardedVideoAdClosed()";
    private MainActivity main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        Utils.DEBUG_ENABLE = true;
        // the loading dialog and the banner are kept across screens: start each test with none
        field("mProgressDialog").set(null, null);
        field("mBanner").set(null, null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second of main-looper time lets start-up work posted by the activity finish before
        // the log is cleared.
        idle(Duration.ofSeconds(1));
        // Start-up logs are dropped, so each test sees only its own.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // No-fill flags live on the AdsManager singleton, so without this reset they would carry
        // into the next test.
        for (String network : new String[]{"csj", "gdt", "topon"}) {
            AdsManager.GetInstance().setNoFill(network, false);
        }
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static List<String> logs(String tag, String prefix) {
        // Messages under the tag that start with prefix, oldest first; an empty prefix keeps them
        // all.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(msg -> msg.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * Gives access to AdManager's private fields; set(null, ...) and get(null) work because those
     * fields are static.
     */
    private static Field field(String name) throws ReflectiveOperationException {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static View banner() throws ReflectiveOperationException {
        // The banner's frame layout, whose visibility the tests check.
        return ((BannerView) field("mBanner").get(null)).getFrameLayout();
    }

    @Test
    public void aRewardVideoGivesUnityTheRewardThenTheCloseAndASecondCallWaitsForTheCooldown() {
        // true means the video was started.
        assertTrue(main.ShowRewardVideo("reward"));
        idle(Duration.ZERO);
        // One video gives Unity the reward, then the close message twice.
        assertEquals(List.of(REWARDED, REWARD_CLOSED, REWARD_CLOSED), logs("UnitySendMessage", ""));
        // A second call right afterwards is refused while the cooldown runs.
        assertFalse(main.ShowRewardVideo("reward"));
    }

    @Test
    public void aNetworkWithNoFillIsLeftOutUntilToponFailsTooWhichEndsWithTheToastAndTheBanner() throws Exception {
        // csj has no fill, so the request moves on to gdt, which serves it.
        AdsManager.GetInstance().setNoFill("csj", true);
        main.ShowRewardVideo("reward");
        idle(Duration.ZERO);
        // csj is tried first and gdt second, for the same placement.
        assertEquals(List.of("showRewardVideo YOUR_REWARD_PLACEMENT_ID on csj", "showRewardVideo YOUR_REWARD_PLACEMENT_ID on gdt"),
                logs("AdsManager", "showRewardVideo"));
        assertEquals(List.of(REWARDED, REWARD_CLOSED, REWARD_CLOSED), logs("UnitySendMessage", ""));

        // The banner is shown and then hidden, so its visibility after the failure shows what the
        // failure does to it.
        AdManager.ShowBanner("banner");
        AdManager.HideBanner(true);
        AdsManager.GetInstance().setNoFill("gdt", true);
        AdsManager.GetInstance().setNoFill("topon", true);
        ShadowLog.clear();
        // Now all three networks are empty, so csj, gdt and topon are each tried once.
        AdManager.ShowRewardVideo("reward");
        idle(Duration.ZERO);
        assertEquals(3, logs("AdsManager", "showRewardVideo").size());
        // With no network filling, the player gets the toast and Unity gets no message at all.
        assertEquals("奖励正在休息中，待会再试", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), logs("UnitySendMessage", ""));
        // The failed reward brings the banner back.
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void withAdsBoughtOffTheRewardComesWithoutAVideo() {
        // Records the ads as bought.
        StoreInfo.SetAdEnable();
        main.ShowRewardVideo("reward");
        // The reward and a single close arrive with no video call, unlike the two closes a shown
        // video gives.
        assertEquals(List.of(REWARDED, REWARD_CLOSED), logs("UnitySendMessage", ""));
        assertEquals(List.of(), logs("AdsManager", "showRewardVideo"));
    }

    @Test
    public void anInterstitialVideoGivesSucceededAndClosedAndTheThirdUnansweredRequestReInits() {
        // true means started; Unity then gets succeeded once and closed twice.
        assertTrue(main.ShowInteractionVideoAd("interstitialvideo"));
        idle(Duration.ZERO);
        assertEquals(List.of("IronSourceEvents.onInterstitialAdShowSucceeded()", "IronSourceEvents.onInterstitialAdClosed()",
                "IronSourceEvents.onInterstitialAdClosed()"), logs("UnitySendMessage", ""));
        // Refused during the cooldown.
        assertFalse(main.ShowInteractionVideoAd("interstitialvideo"));

        AdsManager.GetInstance().setNoFill("csj", true);
        ShadowLog.clear();
        // Three unanswered requests in a row: the first two go out unchanged, and the third asks
        // AdsManager to re-initialise.
        for (int i = 0; i < 3; i++) {
            AdManager.ShowInteractionVideoAd("interstitialvideo");
            idle(Duration.ZERO);
        }
        assertEquals(List.of("showInteractionVideoAd reInit=false", "showInteractionVideoAd reInit=false",
                "showInteractionVideoAd reInit=true"), logs("AdsManager", "showInteractionVideoAd"));
    }

    @Test
    public void timedInterstitialsRunUntilStoppedAndKeepTheirCooldown() {
        // Starts the repeating handler that LaunchActivity drives.
        LaunchActivity.StartHandle();
        idle(Duration.ofSeconds(4));
        LaunchActivity.StopHandle();
        idle(Duration.ofSeconds(4));
        // Two ticks in four seconds and none after StopHandle, with one interstitial shown,
        // because the cooldown blocks the second tick.
        assertEquals(2, logs("log_foil", "handle ncount=").size());
        assertEquals(1, logs("AdsManager", "showInteractionAd").size());
    }

    @Test
    public void theBannerShowsAndHidesForTheGame() throws Exception {
        AdManager.ShowBanner("banner");
        // openYsAd hides the banner, and finishLevel shows it again.
        main.openYsAd("ys", 0, 0, 0, 0);
        assertEquals(View.GONE, banner().getVisibility());
        main.finishLevel("1", "");
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void theSplashPreloadsTheVideoOnce() {
        // Resets the static flag, which outlives a single test, so the first ShowSplash call
        // preloads.
        AdManager.mPreloaded = false;
        AdManager.ShowSplash();
        // The second call finds the flag set and preloads nothing more.
        AdManager.ShowSplash();
        idle(Duration.ZERO);
        assertEquals(1, logs("AdsManager", "preloadVideoAd").size());
    }

    @Test
    public void aFeedAdPutsItsContainerAtTheTopShareOrAtTheBottomForANegativeShare() {
        DisplayMetrics screen = new DisplayMetrics();
        // The real display size, which the feed view's width and height shares are taken from.
        main.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        FeedView feed = new FeedView(main);
        ViewGroup content = main.findViewById(android.R.id.content);
        // The feed ad root is the first child of the last view added to the content frame, and the
        // container is the root's first child.
        ViewGroup feedAdRoot = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        FrameLayout container = (FrameLayout) feedAdRoot.getChildAt(0);

        // A width share of 0.8 and a top share of 0.25.
        assertTrue(feed.OnShowFeedAd("csj", "native", "home", 0.8f, 0.25f));
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // Worked example: a 1000-pixel-wide screen gives width 800 and x 100, centring the ad with
        // 0.1 of the width on each side.
        assertEquals((int) (screen.widthPixels * 0.8f), container.getLayoutParams().width);
        assertEquals(screen.widthPixels * 0.1f, feedAdRoot.getX(), 1);
        assertEquals(screen.heightPixels * 0.25f, feedAdRoot.getY(), 1);

        // A negative top share moves the ad to the bottom, and showing again first closes the ad
        // shown before it.
        feed.OnShowFeedAd("csj", "native", "home", 0.8f, -1f);
        idle(Duration.ofSeconds(1));
        // The close is logged with the earlier ad's network, type, place and shares, joined by #.
        assertEquals(List.of("closeFeedAd csj#native#home#0.8#0.25"), logs("AdsManager", "closeFeedAd"));
        // At the bottom, y is the screen height minus the container height.
        assertEquals(screen.heightPixels - container.getHeight(), feedAdRoot.getY(), 1);
    }

    @Test
    public void theCoinVideoCallsBackTrueAtItsEndAndNotForALaterVideo() {
        List<Boolean> rewarded = new ArrayList<>();
        // The callback gets whether the reward was earned; nothing arrives until the main looper
        // runs.
        AdManager.ShowRewardVideo(rewarded::add);
        assertEquals(List.of(), rewarded);
        idle(Duration.ZERO);
        assertEquals(List.of(true), rewarded);

        // Runs the shared RewardVideoRunnable, which starts a second video; it must not call the
        // first callback again.
        RewardVideoRunnable.INSTANCE.run();
        idle(Duration.ZERO);
        // The second showRewardVideo log belongs to this video, on csj.
        assertEquals("showRewardVideo YOUR_REWARD_PLACEMENT_ID on csj", logs("AdsManager", "showRewardVideo").get(1));
        assertEquals(List.of(true), rewarded);
    }
}
