/*
 * Wraps the IronSource mediation SDK as a single shared object that loads and shows banner,
 * interstitial and rewarded-video ads, and reports their outcomes to one registered
 * AdmobManagerCallback. setActivity must run first, because initialize, loadBanner and the show
 * and hide methods all use the stored Activity and its bannerContainer view. initialize fetches
 * the advertiser id on a worker thread, then moves to the UI thread to install this object as the
 * interstitial and rewarded listener and start the SDK. Banner and interstitial load failures
 * schedule their own retries with exponential backoff on the main looper. When an interstitial
 * closes or fails to show, a new one is loaded at once.
 */
package com.zendenix.wodejianbingtan.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zendenix.wodejianbingtan.R;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.concurrent.TimeUnit;

public class IronSourceManager implements RewardedVideoListener, InterstitialListener {
    /**
     * Current host Activity, replaced by setActivity. It is null until setActivity runs, and every
     * SDK and view call reads it.
     */
    private Activity _activity = null;

    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private String TAG = "ColorMainTag-IronSource";

    private IronSourceBannerLayout _banner = null;
    private FrameLayout _bannerContainer = null;
    private final String _bannerKey = "banner";
    /**
     * Counts consecutive banner load failures. A successful load resets it to zero, and
     * delayCallLoadBanner compares it with _bannerRetryMaxCount.
     */
    private int _bannerRetryCounter = 0;
    private final int _bannerRetryMaxCount = 30;

    private final String _interstitialKey = "interstitial";
    /**
     * Counts consecutive interstitial load failures. onInterstitialAdReady resets it, and
     * delayCallLoadInterstitial compares it with _interstitialRetryMaxCount.
     */
    private int _interstitialRetryCounter = 0;
    private final int _interstitialRetryMaxCount = 30;

    /**
     * Single receiver for results; it may be null, so each use checks it first.
     */
    AdmobManagerCallback _ironSourceManagerCallback = null;

    private final String _rewardedKey = "rewarded";
    /**
     * Lets loadRewarded initialize the rewarded-video unit with the SDK on its first call only.
     */
    private boolean isRewardedInitialized = false;

    public static IronSourceManager _instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static IronSourceManager getInstance() {
        if (_instance == null) {
            _instance = new IronSourceManager();
        }
        return _instance;
    }

    /**
     * Moves SDK setup onto the UI thread, because initialize looks up the id on a worker thread.
     */
    private void initializeRunOnUiThreadWithAdvertisingId(String advertisingId) {
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initializeWithAdvertisingId(advertisingId);
            }
        });
    }

    /**
     * Listeners and the user id are set before init, so callbacks from the start of loading reach
     * this object. This init registers only the interstitial and banner units; loadRewarded adds
     * rewarded video later.
     */
    private void initializeWithAdvertisingId(String advertisingId) {
        Log.i(TAG, "advertisingId " + advertisingId);
        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);
        IronSource.setUserId(advertisingId);
        IronSource.init(_activity, APP_KEY, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                if (_ironSourceManagerCallback != null) {
                    _ironSourceManagerCallback.onInitializationComplete();
                }
            }
        }, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
        IronSource.shouldTrackNetworkState(_activity, true);
    }

    public void hideBanner() {
        Log.i(TAG, "hideBanner");
        // Only hides the container; the banner stays in it, and showBanner can make it visible
        // again.
        _bannerContainer.setVisibility(View.GONE);
    }

    /**
     * The advertiser id lookup runs off the UI thread. Because of the finally block, SDK setup
     * still goes ahead when the lookup throws, and the user id is then the empty string.
     */
    public void initialize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = "";
                try {
                    advertisingId = IronSource.getAdvertiserId(_activity);
                } catch (Exception exception) {
                    Log.w(TAG, "GooglePlayServicesException: " + exception.getMessage());
                } finally {
                    initializeRunOnUiThreadWithAdvertisingId(advertisingId);
                }
            }
        }).start();
    }

    /**
     * Starts loading all three formats; see loadRewarded for why rewarded acts only once.
     */
    public void loadAll() {
        loadBanner();
        loadInterstitial();
        loadRewarded();
    }

    /**
     * Backoff for banner retries. The counter is raised first, so the first failure waits 2^1 = 2
     * s, then 4, 8, 16 and 32 s. From the sixth failure on, the exponent is capped at 6, giving 64
     * s. When the counter reaches 30, no retry is posted and onBannerFailedToLoadWithAllTry is
     * sent instead.
     */
    private void delayCallLoadBanner() {
        ++_bannerRetryCounter;
        if (_bannerRetryCounter >= _bannerRetryMaxCount) {
            if (_ironSourceManagerCallback != null) {
                _ironSourceManagerCallback.onBannerFailedToLoadWithAllTry();
            }
            return;
        }
        long millis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _bannerRetryCounter)));
        Log.i(TAG, "delayCallLoadBanner " + millis);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        }, millis);
    }

    /**
     * Builds a new SMART-size banner on each call and inserts it at index 0 of the container, so
     * it needs setActivity first. A failed banner is destroyed and removed before the retry builds
     * a fresh one.
     */
    public void loadBanner() {
        Log.i(TAG, "loadBanner");
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _banner = IronSource.createBanner(_activity, ISBannerSize.SMART);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                _bannerContainer.addView(_banner, 0, layoutParams);
                _banner.setBannerListener(new BannerListener() {
                    @Override
                    public void onBannerAdLoaded() {
                        Log.i(TAG, "onBannerAdLoaded");
                        // A success ends the failure streak, so a later failure backs off from 2 s
                        // again.
                        _bannerRetryCounter = 0;
                    }
                    @Override
                    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                        Log.i(TAG, "onBannerAdLoadFailed " + ironSourceError);
                        IronSource.destroyBanner(_banner);
                        _banner = null;
                        // The removal is posted to the UI thread, because view changes must be
                        // made there.
                        _activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _bannerContainer.removeAllViews();
                            }
                        });
                        if (_ironSourceManagerCallback != null) {
                            _ironSourceManagerCallback.onBannerFailedToLoad(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                        }
                        delayCallLoadBanner();
                    }
                    @Override
                    public void onBannerAdClicked() {
                    }
                    @Override
                    public void onBannerAdScreenPresented() {
                    }
                    @Override
                    public void onBannerAdScreenDismissed() {
                    }
                    @Override
                    public void onBannerAdLeftApplication() {
                    }
                });
                IronSource.loadBanner(_banner);
            }
        });
    }

    /**
     * Uses the same backoff as delayCallLoadBanner (2, 4 … 64 s). After 30 consecutive failures it
     * stops with no callback.
     */
    private void delayCallLoadInterstitial() {
        ++_interstitialRetryCounter;
        if (_interstitialRetryCounter >= _interstitialRetryMaxCount) {
            return;
        }
        long millis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, _interstitialRetryCounter)));
        Log.i(TAG, "delayCallLoadInterstitial " + millis);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        }, millis);
    }

    public void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        // The result arrives through onInterstitialAdReady or onInterstitialAdLoadFailed on this
        // object.
        IronSource.loadInterstitial();
    }

    public void loadRewarded() {
        Log.i(TAG, "loadRewarded");

        // Only the first call initializes the rewarded unit; later calls do nothing.
        if (isRewardedInitialized == false) {
            isRewardedInitialized = true;
            IronSource.init(_activity, APP_KEY, IronSource.AD_UNIT.REWARDED_VIDEO);
        }
    }

    // RewardedVideoListener

    @Override
    public void onRewardedVideoAdOpened() {

    }

    /**
     * Forwards the close to the callback; nothing is reloaded here.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed ");
        if (_ironSourceManagerCallback != null) {
            _ironSourceManagerCallback.onRewardedDismissedFullScreenContent();
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
    }

    @Override
    public void onRewardedVideoAdStarted() {

    }

    @Override
    public void onRewardedVideoAdEnded() {

    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onRewardedVideoAdShowFailed " + ironSourceError);
        if (_ironSourceManagerCallback != null) {
            // The failure is reported with isNeedToLoadAgain set to false, and no reload starts
            // here.
            _ironSourceManagerCallback.onRewardedFailedToShowFullScreenContent(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), false);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {

    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
        if (_ironSourceManagerCallback != null) {
            // The reward amount and name come from the placement the SDK passes in.
            _ironSourceManagerCallback.onUserEarnedReward(placement.getRewardAmount(), placement.getRewardName());
        }
    }

    // InterstitialListener

    @Override
    public void onInterstitialAdReady() {
        Log.i(TAG, "onInterstitialAdReady");
        // A ready ad ends the failure streak that delayCallLoadInterstitial counts.
        _interstitialRetryCounter = 0;
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
        Log.i(TAG, "onInterstitialAdLoadFailed" + ironSourceError);
        if (_ironSourceManagerCallback != null) {
            _ironSourceManagerCallback.onInterstitialFailedToLoad(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }
        delayCallLoadInterstitial();
    }

    @Override
    public void onInterstitialAdOpened() {

    }

    @Override
    public void onInterstitialAdClosed() {
        Log.i(TAG, "onInterstitialAdClosed");
        // Loads the next interstitial as soon as one closes, so a later showInterstitial has one
        // to show.
        loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {

    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onInterstitialAdShowFailed" + ironSourceError);
        if (_ironSourceManagerCallback != null) {
            _ironSourceManagerCallback.onInterstitialFailedToShowFullScreenContent(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }
        // A failed show also starts a fresh load.
        loadInterstitial();
    }

    @Override
    public void onInterstitialAdClicked() {

    }

    /**
     * Replaces any earlier callback, so only one receiver is kept at a time.
     */
    public void registerCallback(AdmobManagerCallback callback) {
        _ironSourceManagerCallback = callback;
    }

    /**
     * If a banner was already built for an earlier Activity, it is destroyed, the old container is
     * cleared, and a new banner is loaded into the new Activity's container. The first call, with
     * _activity still null, only stores the activity. The layout must contain
     * R.id.bannerContainer, which every banner method uses.
     */
    public void setActivity(Activity activity) {
        boolean isReloadBannerNeeded = false;
        if (_activity != null && _banner != null) {
            IronSource.destroyBanner(_banner);
            _banner = null;
            _bannerContainer.removeAllViews();
            isReloadBannerNeeded = true;
        }
        _activity = activity;
        _bannerContainer = activity.findViewById(R.id.bannerContainer);
        if (isReloadBannerNeeded) {
            loadBanner();
        }
    }

    public void showBanner() {
        Log.i(TAG, "showBanner");
        // Only changes visibility; it does not start a load.
        _bannerContainer.setVisibility(View.VISIBLE);
    }

    public void showInterstitial() {
        Log.e("ydgame", "showInterstitial1");
        // Shows whatever interstitial the SDK has ready; the outcome arrives through the listener
        // methods above.
        IronSource.showInterstitial();
    }

    public void showRewardedVideo() {
        Log.e("ydgame", "showRewardedVideo1");
        IronSource.showRewardedVideo();
    }

}
