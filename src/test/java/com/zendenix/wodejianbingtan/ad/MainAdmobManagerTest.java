/*
 * Drives the app under Robolectric. Each test starts MainActivity, waits until both networks' init
 * has been logged, then registers a recorder whose ordered event list most tests assert. Time
 * moves only when the main looper is idled; this runs the posted SDK loads and the managers'
 * delayed retries. Static singletons and no-fill switches are reset before each test, so no
 * activity, counter or failure mode carries over from one test to the next.
 */
package com.zendenix.wodejianbingtan.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.zendenix.wodejianbingtan.MainActivity;
import com.zendenix.wodejianbingtan.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each test runs from MainActivity through MainAdmobManager and the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainAdmobManagerTest {
    /**
     * Asserts compare whole lists, so both the order and the count of events matter.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only the overridden events are recorded; for example, the WithAllTry events do not appear.
     */
    private final AdmobManagerCallback recorder = new AdmobManagerCallback() {
        @Override
        public void onBannerFailedToLoad(int errorCode, String errorMessage) {
            events.add("bannerFailedToLoad");
        }

        @Override
        public void onInterstitialFailedToLoad(int errorCode, String errorMessage) {
            events.add("interstitialFailedToLoad");
        }

        @Override
        public void onInterstitialFailedToShowFullScreenContent(int errorCode, String errorMessage) {
            events.add("interstitialFailedToShow " + errorCode);
        }

        @Override
        public void onRewardedFailedToLoad(int errorCode, String errorMessage) {
            events.add("rewardedFailedToLoad");
        }

        @Override
        public void onRewardedFailedToShowFullScreenContent(int errorCode, String errorMessage, boolean isNeedToLoadAgain) {
            events.add("rewardedFailedToShow " + errorCode + " " + isNeedToLoadAgain);
        }

        @Override
        public void onRewardedDismissedFullScreenContent() {
            events.add("rewardedDismissed");
        }

        @Override
        public void onUserEarnedReward(int rewardAmount, String rewardName) {
            events.add("reward " + rewardAmount + " " + rewardName);
        }
    };

    @Before
    public void reset() {
        // Without clearing these, the managers would keep the previous test's activity, retry
        // counters and held ads.
        MainAdmobManager._instance = null;
        AdmobManager._instance = null;
        IronSourceManager._instance = null;
        // These switches are static, so a no-fill test would otherwise leave every later load
        // failing.
        MobileAds.isNoFill = false;
        IronSource.isNoFill = false;
    }

    /**
     * ShadowLog keeps every log line of the test, so this counts exact matches since the test
     * began.
     */
    private static long logCount(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    /**
     * idleFor advances the looper clock and runs every task due by then; idle(0) runs only tasks
     * already due, including ones they post.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the app and waits for IronSource's init, which hops through a worker thread. */
    private MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 500 × 10 ms, about 5 s, until MainActivity's callback has logged its
        // init line twice. The sleep gives the worker thread time to post, and idle(0) then runs
        // what it posted.
        for (int i = 0; i < 500 && logCount("ColorMainTag-Activity", "onInitializationComplete") < 2; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Registered only after start-up, so the first load outcomes never reach events; this is
        // why the thirtieth-failure test counts 29 banner failures.
        MainAdmobManager.getInstance().registerCallback(recorder);
        return activity;
    }

    private static FrameLayout bannerContainer(MainActivity activity) {
        return activity.findViewById(R.id.bannerContainer);
    }

    @Test
    public void startInitializesBothNetworksAndLoadsEveryAdmobFormat() throws InterruptedException {
        MainActivity activity = start();

        assertEquals(2, logCount("ColorMainTag-Activity", "onInitializationComplete"));
        for (String loaded : new String[] {"onBannerAdLoaded", "onInterstitialAdLoaded", "onRewardedAdLoaded"}) {
            assertEquals(1, logCount("ColorMainTag-Admob", loaded));
        }
        // The banner is in place right after start, without any showBanner call.
        assertTrue(bannerContainer(activity).getChildAt(0) instanceof AdView);
    }

    @Test
    public void bannerShowsAndHides() throws InterruptedException {
        MainActivity activity = start();

        MainAdmobManager.getInstance().showBanner();
        assertEquals(View.VISIBLE, bannerContainer(activity).getVisibility());
        MainAdmobManager.getInstance().hideBanner();
        assertEquals(View.GONE, bannerContainer(activity).getVisibility());
    }

    @Test
    public void interstitialShowsThenTheNextOneLoads() throws InterruptedException {
        start();

        MainAdmobManager.getInstance().showInterstitial();
        MainAdmobManager.getInstance().showInterstitial(); // the next one is still loading
        idle(0);
        MainAdmobManager.getInstance().showInterstitial();
        // Only the middle show fails. The first and third shows reach a loaded ad, and an
        // interstitial dismissal records no event.
        assertEquals(List.of("interstitialFailedToShow -1"), events);
    }

    @Test
    public void rewardedRewardsAndDismisses() throws InterruptedException {
        start();

        MainAdmobManager.getInstance().showRewardedVideo();
        MainAdmobManager.getInstance().showRewardedVideo();
        // The first show rewards and dismisses; its reload is posted but not yet run, so the
        // second show finds nothing loaded and passes false.
        assertEquals(List.of("reward 10 coins", "rewardedDismissed", "rewardedFailedToShow -1 false"), events);
    }

    @Test
    public void failedLoadsRetryAfterBackoffThatALoadResets() throws InterruptedException {
        // Set before start, so every AdMob load fails from the first attempt.
        MobileAds.isNoFill = true;
        start();

        // The first failures came during the start: the second come 2 s later, the third 4 s after.
        idle(1999);
        // After the first failure the counter is 1, so the retry waits 2^1 s = 2000 ms; at 1999 ms
        // nothing has fired yet.
        assertEquals(List.of(), events);
        idle(1);
        assertEquals(List.of("bannerFailedToLoad", "interstitialFailedToLoad", "rewardedFailedToLoad"), events);
        // The counter is now 2, so the next retry waits 4000 ms; at 3999 ms there are still only
        // three events.
        idle(3999);
        assertEquals(3, events.size());

        MobileAds.isNoFill = false;
        // At 6000 ms all three retries run while fill is on, so they load and reset their counters
        // to 0.
        idle(1);
        MobileAds.isNoFill = true;
        events.clear();
        // The next interstitial fails to load, and after the reset it retries in 2 s.
        MainAdmobManager.getInstance().showInterstitial();
        // The show succeeds and its immediate reload fails (counter 1); the retry 2000 ms later
        // fails again, while banner and rewarded stay loaded and quiet.
        idle(2000);
        assertEquals(List.of("interstitialFailedToLoad", "interstitialFailedToLoad"), events);
    }

    @Test
    public void thirtiethFailedLoadMovesEachFormatToIronSource() throws InterruptedException {
        MobileAds.isNoFill = true;
        MainActivity activity = start();
        MainAdmobManager.getInstance().showBanner();

        // Thirty minutes is longer than the roughly 1598 s of backoff that 29 retries need, so
        // every format reaches its 30th failure.
        idle(Duration.ofMinutes(30).toMillis());

        // The first failure came during the start.
        assertEquals(29, Collections.frequency(events, "bannerFailedToLoad"));
        FrameLayout container = bannerContainer(activity);
        // The visibility set before the move is kept.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // The AdView was removed at its last failure, so the only child left is the banner the
        // move put there.
        assertTrue(container.getChildAt(0) instanceof IronSourceBannerLayout);

        events.clear();
        MainAdmobManager.getInstance().showRewardedVideo();
        MainAdmobManager.getInstance().showInterstitial();
        MainAdmobManager.getInstance().showInterstitial();
        idle(0);
        MainAdmobManager.getInstance().showInterstitial();
        // Only the second interstitial show fails, with code 520, so the first went through and a
        // new one was ready after idle(0).
        assertEquals(List.of("reward 1 Virtual Item", "rewardedDismissed", "interstitialFailedToShow 520"), events);
    }

    @Test
    public void secondActivityTakesTheLiveBannerWithoutNewInit() throws InterruptedException {
        MainActivity first = start();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the second activity took the live banner out of the first container and rebuilt
        // it in the second.
        assertEquals(0, bannerContainer(first).getChildCount());
        assertTrue(bannerContainer(second).getChildAt(0) instanceof AdView);
        // The second activity triggers no new init, so the count stays at two.
        assertEquals(2, logCount("ColorMainTag-Activity", "onInitializationComplete"));
    }
}
