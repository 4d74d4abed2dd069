// Stand-in for the IronSource SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Arrays;
import java.util.UUID;

public class IronSource {
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL, BANNER
    }

    // Set only by tests: while it is true, every load fails with a no-fill error.
    public static boolean isNoFill = false;

    private static RewardedVideoListener _rewardedVideoListener = null;
    private static InterstitialListener _interstitialListener = null;
    private static String _userId = null;
    private static boolean _isTrackNetworkState = false;
    private static boolean _isInterstitialReady = false;
    private static boolean _isRewardedVideoAvailable = false;

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No fill");
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        _rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        _interstitialListener = listener;
    }

    public static void setUserId(String userId) {
        _userId = userId;
    }

    /**
     * This stub only stores the flag; the SDK uses it to follow connectivity and change ad
     * availability.
     */
    public static void shouldTrackNetworkState(Context context, boolean isTrackNetworkState) {
        _isTrackNetworkState = isTrackNetworkState;
    }

    // A random id, made on first use and kept for the device.
    public static String getAdvertiserId(Context context) {
        // The SDK returns the device's advertising id, not an id made up and stored by itself.
        SharedPreferences preferences = context.getSharedPreferences("ironsource", Context.MODE_PRIVATE);
        if (!preferences.contains("advertiserId")) {
            preferences.edit().putString("advertiserId", UUID.randomUUID().toString()).commit();
        }
        return preferences.getString("advertiserId", null);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        init(activity, appKey, null, adUnits);
    }

    // Rewarded video, once initialized, loads by itself, and again after each show.
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        // The app key and context are ignored here, while the SDK starts its session with them.
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) {
            loadRewardedVideo();
        }
        if (listener != null) {
            post(() -> listener.onInitializationComplete());
        }
    }

    private static void loadRewardedVideo() {
        post(() -> {
            _isRewardedVideoAvailable = !isNoFill;
            _rewardedVideoListener.onRewardedVideoAvailabilityChanged(_isRewardedVideoAvailable);
        });
    }

    public static void showRewardedVideo() {
        // Every show event fires at once and in order, with a fixed placement; the SDK fires them
        // as the user opens, watches and closes the ad.
        if (!_isRewardedVideoAvailable) {
            _rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(520, "No ads to show"));
            return;
        }
        _isRewardedVideoAvailable = false;
        _rewardedVideoListener.onRewardedVideoAdOpened();
        _rewardedVideoListener.onRewardedVideoAdStarted();
        _rewardedVideoListener.onRewardedVideoAdEnded();
        _rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("Virtual Item", 1));
        _rewardedVideoListener.onRewardedVideoAdClosed();
        loadRewardedVideo();
    }

    public static void loadInterstitial() {
        post(() -> {
            _isInterstitialReady = !isNoFill;
            if (_isInterstitialReady) {
                _interstitialListener.onInterstitialAdReady();
            } else {
                _interstitialListener.onInterstitialAdLoadFailed(noFill());
            }
        });
    }

    /**
     * All callbacks run together at once and nothing is displayed, unlike the SDK, where closing
     * waits for the user.
     */
    public static void showInterstitial() {
        if (!_isInterstitialReady) {
            _interstitialListener.onInterstitialAdShowFailed(new IronSourceError(520, "No ads to show"));
            return;
        }
        _isInterstitialReady = false;
        _interstitialListener.onInterstitialAdOpened();
        _interstitialListener.onInterstitialAdShowSucceeded();
        _interstitialListener.onInterstitialAdClosed();
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        post(() -> {
            if (banner.isDestroyed) {
                return;
            }
            if (isNoFill) {
                banner.bannerListener.onBannerAdLoadFailed(noFill());
            } else {
                banner.setBackgroundColor(0xFF1565C0);
                banner.bannerListener.onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.isDestroyed = true;
    }
}
