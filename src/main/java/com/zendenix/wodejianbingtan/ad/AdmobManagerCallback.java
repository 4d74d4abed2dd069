/*
 * Every method has an empty body, so a subclass gets a no-op for each event it does not override.
 * The failure methods carry the network's error code and message, and AdmobManager reports a show
 * attempted with nothing loaded as code -1.
 */
package com.zendenix.wodejianbingtan.ad;

/**
 * What AdmobManager and IronSourceManager report; a caller overrides only what it needs.
 */
public class AdmobManagerCallback {
    public void onInitializationComplete() {
    }

    public void onBannerFailedToLoad(int errorCode, String errorMessage) {
    }

    public void onBannerDisplayFailed(int errorCode, String errorMessage) {
    }

    public void onInterstitialFailedToLoad(int errorCode, String errorMessage) {
    }

    public void onInterstitialFailedToShowFullScreenContent(int errorCode, String errorMessage) {
    }

    public void onRewardedFailedToLoad(int errorCode, String errorMessage) {
    }

    /**
     * AdmobManager passes true when a reload has already begun after a failed show, and false when
     * nothing was loaded and the current load or backoff just continues.
     */
    public void onRewardedFailedToShowFullScreenContent(int errorCode, String errorMessage, boolean isNeedToLoadAgain) {
    }

    public void onRewardedDismissedFullScreenContent() {
    }

    public void onUserEarnedReward(int rewardAmount, String rewardName) {
    }

    // The format's 30th load failed; no retry follows.
    public void onBannerFailedToLoadWithAllTry() {
    }

    public void onInterstitialFailedToLoadWithAllTry() {
    }

    public void onRewardedFailedToLoadWithAllTry() {
    }
}
