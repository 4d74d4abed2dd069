/*
 * Routes banner, interstitial and rewarded requests to either AdmobManager or IronSourceManager,
 * keeping one routing choice per ad format. Every format starts on AdMob. When AdmobManager
 * reports that all load retries for a format failed, that format switches to IronSource and is
 * loaded there, and no code switches it back. initialize gives both managers the current Activity,
 * registers callbacks that relay events to the single callback from registerCallback, and starts
 * both SDKs. registerCallback must come before initialize, because the relaying callbacks call
 * that callback without a null check.
 */
package com.zendenix.wodejianbingtan.ad;

import android.app.Activity;

public class MainAdmobManager {
    /**
     * Distinct tags compared with == to choose the ad network; they only need to differ from each
     * other.
     */
    private static final int ADMOB = 263;
    private static final int IRONSOURCE = 264;

    public static MainAdmobManager _instance = null;

    private String TAG = "ColorMainTag-Main";

    private AdmobManagerCallback _admobManagerCallback = null;
    private Activity _activity = null;

    /**
     * Per-format routing state, read by the show and hide methods; each starts at ADMOB.
     */
    private int _bannerTarget = ADMOB;
    private int _interstitialTarget = ADMOB;
    private int _rewardedTarget = ADMOB;

    /**
     * Makes the one-time setup in initialize run only once for this instance.
     */
    private boolean isInitialized = false;

    public static MainAdmobManager getInstance() {
        if (_instance == null) {
            _instance = new MainAdmobManager();
        }
        return _instance;
    }

    public void registerCallback(AdmobManagerCallback callback) {
        _admobManagerCallback = callback;
    }

    /**
     * Every call passes the new Activity to both managers, which lets IronSourceManager move its
     * banner. Only the first call registers callbacks and starts the SDKs.
     */
    public void initialize(Activity activity) {
        _activity = activity;
        AdmobManager.getInstance().setActivity(_activity);
        IronSourceManager.getInstance().setActivity(_activity);

        if (isInitialized) {
            return;
        }
        isInitialized = true;

        // The AdMob callback relays each event and starts all AdMob loads once AdMob is
        // initialized. On the exhausted-retry events, it moves that format to IronSource.
        AdmobManager.getInstance().registerCallback(new AdmobManagerCallback() {
            @Override
            public void onInitializationComplete() {
                _admobManagerCallback.onInitializationComplete();
                AdmobManager.getInstance().loadAll();
            }

            @Override
            public void onBannerFailedToLoad(int errorCode, String errorMessage) {
                _admobManagerCallback.onBannerFailedToLoad(errorCode, errorMessage);
            }

            @Override
            public void onBannerDisplayFailed(int errorCode, String errorMessage){
                _admobManagerCallback.onBannerDisplayFailed(errorCode, errorMessage);
            }

            @Override
            public void onInterstitialFailedToLoad(int errorCode, String errorMessage) {
                _admobManagerCallback.onInterstitialFailedToLoad(errorCode, errorMessage);
            }

            @Override
            public void onInterstitialFailedToShowFullScreenContent(int errorCode, String errorMessage) {
                _admobManagerCallback.onInterstitialFailedToShowFullScreenContent(errorCode, errorMessage);
            }

            @Override
            public void onRewardedFailedToLoad(int errorCode, String errorMessage) {
                _admobManagerCallback.onRewardedFailedToLoad(errorCode, errorMessage);
            }

            @Override
            public void onRewardedFailedToShowFullScreenContent(int errorCode, String errorMessage, boolean isNeedToLoadAgain) {
                _admobManagerCallback.onRewardedFailedToShowFullScreenContent(errorCode, errorMessage, isNeedToLoadAgain);
            }

            @Override
            public void onRewardedDismissedFullScreenContent() {
                _admobManagerCallback.onRewardedDismissedFullScreenContent();
            }

            @Override
            public void onUserEarnedReward(int rewardAmount, String rewardName) {
                _admobManagerCallback.onUserEarnedReward(rewardAmount, rewardName);
            }

            @Override
            public void onBannerFailedToLoadWithAllTry() {
                super.onBannerFailedToLoadWithAllTry();
                // Visibility is read before the AdMob banner is hidden, so the IronSource banner
                // is shown only if the AdMob one was on screen. The target changes before loading,
                // so later showBanner and hideBanner calls go to IronSource.
                boolean isShow = AdmobManager.getInstance().getIsBannerShow();
                AdmobManager.getInstance().hideBanner();
                _bannerTarget = IRONSOURCE;
                IronSourceManager.getInstance().loadBanner();
                if (isShow) {
                    IronSourceManager.getInstance().showBanner();
                }
            }

            @Override
            public void onInterstitialFailedToLoadWithAllTry() {
                super.onInterstitialFailedToLoadWithAllTry();
                _interstitialTarget = IRONSOURCE;
                IronSourceManager.getInstance().loadInterstitial();
            }

            @Override
            public void onRewardedFailedToLoadWithAllTry() {
                super.onRewardedFailedToLoadWithAllTry();
                _rewardedTarget = IRONSOURCE;
                IronSourceManager.getInstance().loadRewarded();
            }
        });
        AdmobManager.getInstance().initialize();

        // The IronSource callback only relays events. Its initialization starts no loads, so
        // IronSource ads load only after a fallback above. The outer callback therefore receives
        // onInitializationComplete once from each SDK.
        IronSourceManager.getInstance().registerCallback(new AdmobManagerCallback() {
            @Override
            public void onInitializationComplete() {
                _admobManagerCallback.onInitializationComplete();
            }

            @Override
            public void onBannerFailedToLoad(int errorCode, String errorMessage) {
                _admobManagerCallback.onBannerFailedToLoad(errorCode, errorMessage);
            }

            @Override
            public void onBannerDisplayFailed(int errorCode, String errorMessage){
                _admobManagerCallback.onBannerDisplayFailed(errorCode, errorMessage);
            }

            @Override
            public void onInterstitialFailedToLoad(int errorCode, String errorMessage) {
                _admobManagerCallback.onInterstitialFailedToLoad(errorCode, errorMessage);
            }

            @Override
            public void onInterstitialFailedToShowFullScreenContent(int errorCode, String errorMessage) {
                _admobManagerCallback.onInterstitialFailedToShowFullScreenContent(errorCode, errorMessage);
            }

            @Override
            public void onRewardedFailedToLoad(int errorCode, String errorMessage) {
                _admobManagerCallback.onRewardedFailedToLoad(errorCode, errorMessage);
            }

            @Override
            public void onRewardedFailedToShowFullScreenContent(int errorCode, String errorMessage, boolean isNeedToLoadAgain) {
                _admobManagerCallback.onRewardedFailedToShowFullScreenContent(errorCode, errorMessage, isNeedToLoadAgain);
            }

            @Override
            public void onRewardedDismissedFullScreenContent() {
                _admobManagerCallback.onRewardedDismissedFullScreenContent();
            }

            @Override
            public void onUserEarnedReward(int rewardAmount, String rewardName) {
                _admobManagerCallback.onUserEarnedReward(rewardAmount, rewardName);
            }
        });
        // Must follow the setActivity call above, because IronSourceManager.initialize reads the
        // stored Activity.
        IronSourceManager.getInstance().initialize();
    }

    /**
     * Each show or hide call goes to the network that the format's target names when the call is
     * made.
     */
    public void showBanner() {
        if (_bannerTarget == ADMOB) {
            AdmobManager.getInstance().showBanner();
        } else {
            IronSourceManager.getInstance().showBanner();
        }
    }

    public void hideBanner() {
        if (_bannerTarget == ADMOB) {
            AdmobManager.getInstance().hideBanner();
        } else {
            IronSourceManager.getInstance().hideBanner();
        }
    }

    public void showInterstitial() {
        if (_interstitialTarget == ADMOB) {
            AdmobManager.getInstance().showInterstitial();
        } else {
            IronSourceManager.getInstance().showInterstitial();
        }
    }

    public void showRewardedVideo() {
        if (_rewardedTarget == ADMOB) {
            AdmobManager.getInstance().showRewardedVideo();
        } else {
            IronSourceManager.getInstance().showRewardedVideo();
        }
    }
}
