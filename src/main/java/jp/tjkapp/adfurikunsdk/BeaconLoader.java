/*
 * Sends an impression beacon off the main thread as an AsyncTaskLoader, then optionally calls an
 * extra tracking URL. The constructor stores its arguments as given and reads the device id once.
 * loadInBackground just runs sendBeacons, which records a non-200 status or a no-network code in
 * resultCode and returns null.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import java.util.HashMap;

class BeaconLoader extends AsyncTaskLoader<Void> {

    private int resultCode;
    private Context context;
    private String deviceId;
    private String beaconUrl;
    private String trackingUrl;
    private String appId;
    private int mode;
    private String adnetworkId;
    private String adId;
    private HashMap<String, String> params;
    private boolean usePost;

    public BeaconLoader(Context context, String beaconUrl, String appId, int mode, String adnetworkId, String adId, String trackingUrl, HashMap<String, String> params, boolean usePost) {
        super(context);
        this.context = context;
        this.beaconUrl = beaconUrl;
        this.appId = appId;
        this.mode = mode;
        this.adnetworkId = adnetworkId;
        this.adId = adId;
        this.trackingUrl = trackingUrl;
        this.params = params;
        this.usePost = usePost;
        deviceId = DeviceInfo.getDeviceId(context);
        // resultCode starts at the default and is overwritten only on failure, so a successful run
        // leaves the default in place.
        resultCode = Constants.DEFAULT_RESULT_CODE;
    }

    @Override
    public Void loadInBackground() {
        return sendBeacons();
    }

    public Void sendBeacons() {
        String user_agent = DeviceInfo.getUserAgent(context);
        AdLogger logger = AdLogger.getInstance(context);
        if (HttpClient2.isNetworkAvailable(context)) {
            HttpResponse2 beacon_res;
            // Mode 0 sends the plain beacon; any other mode sends the network beacon, which also
            // carries adnetworkId.
            if (mode == 0) {
                beacon_res = HttpClient2.sendBeacon(beaconUrl, appId, logger, user_agent, deviceId, adId);
            } else {
                beacon_res = HttpClient2.sendNetworkBeacon(beaconUrl, appId, logger, user_agent, deviceId, adnetworkId, adId);
            }
            if (beacon_res.statusCode != 200) {
                resultCode = beacon_res.statusCode;
            }

            //追加が必要ならばトラッキングビーコンに対しても送信
            if (!TextUtils.isEmpty(trackingUrl)) {
                HttpResponse2 beacon_res2;
                // The tracking call posts params when usePost is set and otherwise issues a GET.
                // Its status is only logged and never changes resultCode.
                if (usePost) {
                    beacon_res2 = HttpClient2.postRequest(trackingUrl, logger, user_agent, null, params, "", false);
                } else {
                    beacon_res2 = HttpClient2.getRequest(trackingUrl, logger, user_agent, false);
                }
                logger.debug(Constants.TAG, "beacon return_code=" + beacon_res2.statusCode + ", type=" + (usePost ? "POST" : "GET"));
            }
        } else {
            // Without a network nothing is sent, not even the tracking URL.
            resultCode = Constants.NETWORK_UNAVAILABLE_CODE;
        }
        return null;
    }
}
