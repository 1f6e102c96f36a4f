package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.util.HashMap;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: it connects nowhere, and every request is answered as by an ad server that has no ad (204 No Content, empty body). */
class HttpClient2 {
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    static HttpResponse2 request(String url, AdLogger logger, String userAgent, boolean useCaches) {
        return noAd();
    }

    static HttpResponse2 getRequest(String url, AdLogger logger, String userAgent, boolean useCaches) {
        return noAd();
    }

    static HttpResponse2 postRequest(String url, AdLogger logger, String userAgent, HashMap<String, String> headers, HashMap<String, String> params, String body, boolean useCaches) {
        return noAd();
    }

    static HttpResponse2 sendBeacon(String url, String appId, AdLogger logger, String userAgent, String deviceId, String adId) {
        return noAd();
    }

    static HttpResponse2 sendNetworkBeacon(String url, String appId, AdLogger logger, String userAgent, String deviceId, String adnetworkId, String adId) {
        return noAd();
    }

    private static HttpResponse2 noAd() {
        HttpResponse2 response = new HttpResponse2();
        response.statusCode = HttpURLConnection.HTTP_NO_CONTENT;
        return response;
    }
}
