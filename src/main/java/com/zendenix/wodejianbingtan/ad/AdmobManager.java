/*
 * Keeps one shared instance that loads and shows AdMob banner, interstitial and rewarded ads for
 * whichever activity was set last, and reports failures, rewards and rewarded dismissals to the
 * registered AdmobManagerCallback. setActivity must run before initialize and any load, because
 * they all read the stored activity and banner container. The callback must be registered before
 * any SDK event arrives, because every event goes straight to it. Each format retries a failed
 * load on the main looper with its own backoff counter, which a successful load resets.
 * Interstitial and rewarded ads are held one at a time: a dismissal or a show failure drops the
 * held ad and starts the next load at once.
 */
package com.zendenix.wodejianbingtan.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zendenix.wodejianbingtan.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.TimeUnit;

/**
 * Wraps the Google Mobile Ads SDK as IronSourceManager wraps IronSource. The 30th failed load of a
 * format reports its WithAllTry event, on which MainAdmobManager moves that format.
 */
public class AdmobManager {
    /**
     * The context for every SDK call and the activity that ads are shown over. It stays null until
     * the first setActivity, and setActivity checks it to tell a first call from a switch.
     */
    private Activity _activity = null;

    private final String BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    private final String INTERSTITIAL_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private final String REWARDED_AD_UNIT_ID = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";
    /**
     * The code the show methods report when nothing is loaded; it does not come from the SDK, and
     * the tests expect it as "-1".
     */
    private final int NOT_LOADED_ERROR_CODE = -1;
    /**
     * Counts failures for each format separately. Failures 1 to 5 wait 2, 4, 8, 16 and 32 s, and
     * failures 6 to 29 wait 64 s each, so the 30th failure comes after about 1598 s (roughly 27
     * minutes) plus load time.
     */
    private final int _retryMaxCount = 30;
    private String TAG = "ColorMainTag-Admob";

    /**
     * The current AdView, and the only view added to the container. It is null after a failed
     * load, so setActivity rebuilds a banner only when one is live.
     */
    private AdView _banner = null;
    private FrameLayout _bannerContainer = null;
    private int _bannerRetryCounter = 0;

    /**
     * Non-null only from a successful load until that ad is dismissed or fails to show;
     * showInterstitial checks it to decide whether it can show.
     */
    private InterstitialAd _interstitialAd = null;
    private int _interstitialRetryCounter = 0;

    private RewardedAd _rewardedAd = null;
    private int _rewardedRetryCounter = 0;

    /**
     * Every event is delivered to this object without a null check.
     */
    AdmobManagerCallback _admobManagerCallback = null;

    /**
     * Public, so MainAdmobManagerTest can clear it before each test and get a fresh manager.
     */
    public static AdmobManager _instance = null;

    /**
     * Creates the instance on the first call, so all callers share its activity, counters and held
     * ads.
     */
    public static AdmobManager getInstance() {
        if (_instance == null) {
            _instance = new AdmobManager();
        }
        return _instance;
    }

    public void registerCallback(AdmobManagerCallback callback) {
        _admobManagerCallback = callback;
    }

    /**
     * As in IronSourceManager, a live banner is rebuilt in the new activity's container.
     */
    public void setActivity(Activity activity) {
        // On the first call _activity is null, so nothing is torn down. A banner that is waiting
        // for a backoff retry is null here; that retry later calls loadBanner, which reads the new
        // activity and container.
        boolean isReloadBannerNeeded = false;
        if (_activity != null && _banner != null) {
            _banner.destroy();
            _banner = null;
            // Empties the old activity's container, so the live banner never shows in two places.
            _bannerContainer.removeAllViews();
            isReloadBannerNeeded = true;
        }
        _activity = activity;
        // The activity must already have set a layout that holds R.id.bannerContainer; otherwise
        // this is null and every banner call that follows fails.
        _bannerContainer = activity.findViewById(R.id.bannerContainer);
        if (isReloadBannerNeeded) {
            loadBanner();
        }
    }

    /**
     * Uses _activity, so setActivity has to come first. Completion is forwarded to the callback,
     * and nothing is loaded here.
     */
    public void initialize() {
        MobileAds.initialize(_activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG, "onInitializationComplete");
                _admobManagerCallback.onInitializationComplete();
            }
        });
    }

    /**
     * Starts the three loads independently; each format then follows its own success, failure and
     * retry path.
     */
    public void loadAll() {
        loadBanner();
        loadInterstitial();
        loadRewarded();
    }

    /**
     * Exponential backoff, as in IronSourceManager: the delay is 2^min(6, retryCounter) seconds.
     */
    private void delayCallLoad(int retryCounter, Runnable load) {
        // Worked examples: retryCounter 1 gives 2 s (2000 ms), 3 gives 8 s, and 6 or more gives 64
        // s. Math.pow is exact for these powers of two.
        long millis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCounter)));
        Log.i(TAG, "delayCallLoad " + millis);
        // Retries always run on the main thread, whichever thread failed. The Handler is not kept,
        // so a pending retry cannot be removed from here.
        new Handler(Looper.getMainLooper()).postDelayed(load, millis);
    }

    /**
     * Init completion, the retry handler and setActivity all call this on the main thread.
     */
    private void loadBanner() {
        Log.i(TAG, "loadBanner");
        // A new AdView is built for each attempt, because a failed one is destroyed and dropped in
        // onAdFailedToLoad.
        _banner = new AdView(_activity);
        _banner.setAdSize(AdSize.BANNER);
        _banner.setAdUnitId(BANNER_AD_UNIT_ID);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The banner goes in first in the container and stays there until a failure or setActivity
        // clears it.
        _bannerContainer.addView(_banner, 0, layoutParams);
        _banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(TAG, "onBannerAdLoaded");
                // The reset means a later failure starts backing off from 2 s again instead of
                // from where an earlier run stopped.
                _bannerRetryCounter = 0;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "onBannerAdFailedToLoad " + loadAdError.getMessage());
                // The failed view is destroyed and removed, so the container stays empty while the
                // retry waits, and setActivity sees no live banner.
                _banner.destroy();
                _banner = null;
                _bannerContainer.removeAllViews();
                // Every failure is reported, including the 30th, and the report comes before the
                // WithAllTry event.
                _admobManagerCallback.onBannerFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                // The counter is increased before the check, so the first failure makes it 1 and
                // waits 2 s. The 30th failure reports WithAllTry and schedules no more retries.
                if (++_bannerRetryCounter >= _retryMaxCount) {
                    _admobManagerCallback.onBannerFailedToLoadWithAllTry();
                    return;
                }
                delayCallLoad(_bannerRetryCounter, new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
            }
        });
        _banner.loadAd(new AdRequest.Builder().build());
    }

    private void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        // The result comes only through this callback; _interstitialAd stays null until onAdLoaded
        // runs.
        InterstitialAd.load(_activity, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.i(TAG, "onInterstitialAdLoaded");
                _interstitialRetryCounter = 0;
                _interstitialAd = interstitialAd;
                // Each loaded ad gets its own callback, so a dismissal or failure clears and
                // replaces exactly the ad that was shown.
                _interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The reload on dismissal starts at once with no backoff, since the
                        // counter was reset to 0 when this ad loaded.
                        _interstitialAd = null;
                        loadInterstitial();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // The held ad is dropped even when it fails to show, and a new load
                        // replaces it.
                        _interstitialAd = null;
                        _admobManagerCallback.onInterstitialFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
                        loadInterstitial();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "onInterstitialAdFailedToLoad " + loadAdError.getMessage());
                _admobManagerCallback.onInterstitialFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                // Follows the same 30-failure limit and the same backoff as the banner, using this
                // format's own counter.
                if (++_interstitialRetryCounter >= _retryMaxCount) {
                    _admobManagerCallback.onInterstitialFailedToLoadWithAllTry();
                    return;
                }
                delayCallLoad(_interstitialRetryCounter, new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                });
            }
        });
    }

    private void loadRewarded() {
        Log.i(TAG, "loadRewarded");
        RewardedAd.load(_activity, REWARDED_AD_UNIT_ID, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.i(TAG, "onRewardedAdLoaded");
                _rewardedRetryCounter = 0;
                _rewardedAd = rewardedAd;
                _rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Unlike the interstitial, a rewarded dismissal is reported, so the caller
                        // can act once the ad closes.
                        _rewardedAd = null;
                        _admobManagerCallback.onRewardedDismissedFullScreenContent();
                        loadRewarded();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        _rewardedAd = null;
                        // Passes true because the reload just below starts at once.
                        _admobManagerCallback.onRewardedFailedToShowFullScreenContent(adError.getCode(), adError.getMessage(), true);
                        loadRewarded();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, "onRewardedAdFailedToLoad " + loadAdError.getMessage());
                _admobManagerCallback.onRewardedFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
                if (++_rewardedRetryCounter >= _retryMaxCount) {
                    _admobManagerCallback.onRewardedFailedToLoadWithAllTry();
                    return;
                }
                delayCallLoad(_rewardedRetryCounter, new Runnable() {
                    @Override
                    public void run() {
                        loadRewarded();
                    }
                });
            }
        });
    }

    /**
     * Reads only the container's visibility, so it returns true even while the container is empty
     * between banner retries.
     */
    public boolean getIsBannerShow() {
        return _bannerContainer.getVisibility() == View.VISIBLE;
    }

    public void showBanner() {
        Log.i(TAG, "showBanner");
        // The banner can be made visible before any ad has loaded; an ad that loads later then
        // appears without another call.
        _bannerContainer.setVisibility(View.VISIBLE);
    }

    public void hideBanner() {
        Log.i(TAG, "hideBanner");
        // Hiding stops neither the banner nor its loads and retries.
        _bannerContainer.setVisibility(View.GONE);
    }

    /**
     * With none loaded, the show fails at once and the load under way or backing off goes on.
     */
    public void showInterstitial() {
        Log.i(TAG, "showInterstitial");
        if (_interstitialAd == null) {
            _admobManagerCallback.onInterstitialFailedToShowFullScreenContent(NOT_LOADED_ERROR_CODE, "The interstitial ad is not loaded");
            return;
        }
        // The outcome comes back through the FullScreenContentCallback set when the ad loaded, and
        // that callback clears _interstitialAd and reloads.
        _interstitialAd.show(_activity);
    }

    /**
     * As showInterstitial; the show starts no reload, so isNeedToLoadAgain is false.
     */
    public void showRewardedVideo() {
        Log.i(TAG, "showRewardedVideo");
        if (_rewardedAd == null) {
            _admobManagerCallback.onRewardedFailedToShowFullScreenContent(NOT_LOADED_ERROR_CODE, "The rewarded ad is not loaded", false);
            return;
        }
        // The reward comes through this listener, separately from the dismissal, which goes to the
        // FullScreenContentCallback.
        _rewardedAd.show(_activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                _admobManagerCallback.onUserEarnedReward(rewardItem.getAmount(), rewardItem.getType());
            }
        });
    }
}
