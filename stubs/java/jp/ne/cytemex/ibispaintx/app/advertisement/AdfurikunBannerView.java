package jp.ne.cytemex.ibispaintx.app.advertisement;

import android.content.Context;

/**
 * Plain stand-in for the banner of the Adfurikun ad SDK, an ad service that can't be had here:
 * a dark blue bar with the publisher's name, following AdBannerView's lifecycle.
 */
public class AdfurikunBannerView extends AdBannerView {
    public AdfurikunBannerView(Context context) {
        super(context, 0xFF1A3D7C);
    }
}
