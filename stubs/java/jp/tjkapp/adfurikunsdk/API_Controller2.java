package jp.tjkapp.adfurikunsdk;

import java.util.HashMap;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: the parameters and results of an ad network request. */
class API_Controller2 {
    static class API_ResultParam {
        String html;
        int err;
        NativeAdInfo nativeAdInfo;
        String user_ad_id;
        String adnwImpUrl;
        HashMap<String, String> adnwImpValues;
        boolean adnwImpIsPost;
        String adnwClickUrl;
        HashMap<String, String> adnwClickValues;
        boolean adnwClickIsPost;
    }

    static class API_CpntrolParam {
        String useragent;
    }
}
