// Stand-in for the Google Mobile Ads SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener _adListener = null;
    private boolean _isDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    // Every size shows as a bar 50 dp high.
    public void setAdSize(AdSize adSize) {
        setMinimumHeight(Math.round(50 * getResources().getDisplayMetrics().density));
    }

    /**
     * The unit id is ignored in this stub; the real AdView keeps it and uses it for every request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        _adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_isDestroyed) {
                return;
            }
            if (MobileAds.isNoFill) {
                _adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                setBackgroundColor(0xFF2E7D32);
                _adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        _isDestroyed = true;
    }
}
