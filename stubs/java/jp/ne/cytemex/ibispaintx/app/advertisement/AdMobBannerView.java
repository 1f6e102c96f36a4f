package jp.ne.cytemex.ibispaintx.app.advertisement;

import android.content.Context;

/**
 * Plain stand-in for the banner of the AdMob ad SDK, an ad service that can't be had here: a dark
 * green bar with the publisher's name, following AdBannerView's lifecycle.
 */
public class AdMobBannerView extends AdBannerView {
    public AdMobBannerView(Context context) {
        super(context, 0xFF1E6B2E);
    }
}
