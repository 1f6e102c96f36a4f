package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: plain HTTP GET and POST requests. A failed request has status 0. */
class HttpClient2 {
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    static HttpResponse2 request(String url, AdLogger logger, String userAgent, boolean useCaches) {
        return getRequest(url, logger, userAgent, useCaches);
    }

    static HttpResponse2 getRequest(String url, AdLogger logger, String userAgent, boolean useCaches) {
        return send("GET", url, logger, userAgent, null, null, useCaches);
    }

    static HttpResponse2 postRequest(String url, AdLogger logger, String userAgent, HashMap<String, String> headers, HashMap<String, String> params, String body, boolean useCaches) {
        StringBuilder form = new StringBuilder(body != null ? body : "");
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
            logger.logException(Constants.TAG, e);
        }
        return send("POST", url, logger, userAgent, headers, form.toString(), useCaches);
    }

    static HttpResponse2 sendBeacon(String url, String appId, AdLogger logger, String userAgent, String deviceId, String adId) {
        return getRequest(url + "?app_id=" + appId + "&device_id=" + deviceId + "&ad_id=" + adId, logger, userAgent, false);
    }

    static HttpResponse2 sendNetworkBeacon(String url, String appId, AdLogger logger, String userAgent, String deviceId, String adnetworkId, String adId) {
        return getRequest(url + "?app_id=" + appId + "&device_id=" + deviceId + "&adnetwork_id=" + adnetworkId + "&ad_id=" + adId, logger, userAgent, false);
    }

    private static HttpResponse2 send(String method, String url, AdLogger logger, String userAgent, HashMap<String, String> headers, String body, boolean useCaches) {
        HttpResponse2 response = new HttpResponse2();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setUseCaches(useCaches);
            connection.setRequestProperty("User-Agent", userAgent);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            response.statusCode = connection.getResponseCode();
            InputStream in = response.statusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                response.body = buffer.toString("UTF-8");
            }
        } catch (Exception e) {
            logger.logException(Constants.TAG, e);
            response.statusCode = 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
}
