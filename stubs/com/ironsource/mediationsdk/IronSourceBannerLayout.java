// Stand-in for the IronSource SDK.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {
    BannerListener bannerListener = null;
    boolean isDestroyed = false;

    IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        // Ignores size, fixing 50dp; the SDK honours ISBannerSize.
        setMinimumHeight(Math.round(50 * activity.getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
