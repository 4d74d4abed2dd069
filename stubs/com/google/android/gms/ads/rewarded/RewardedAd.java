// Stand-in for the Google Mobile Ads SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback _fullScreenContentCallback = null;
    private boolean _isShown = false;

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        MobileAds.postLoad(loadCallback, new RewardedAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        _fullScreenContentCallback = fullScreenContentCallback;
    }

    /**
     * Always grants 10 "coins" and dismisses at once; the SDK grants the ad unit's own reward, and
     * only after the user watches and closes the ad.
     */
    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        if (_isShown) {
            _fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        _isShown = true;
        onUserEarnedRewardListener.onUserEarnedReward(new RewardItem(10, "coins"));
        _fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
