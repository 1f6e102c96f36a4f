package jp.tjkapp.adfurikunsdk;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: the base of an ad network request. */
abstract class API_Base {
    public abstract void getContent(API_Controller2.API_ResultParam resultParam, String app_key, String ad_key, String user_ad_id, API_Controller2.API_CpntrolParam cp, AdLogger adLogger, int testmode);

    /** Returns the value of key in "key=value" pairs joined by "&", or null. */
    String getParamValue(String params, String key) {
        if (params != null) {
            for (String pair : params.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0 && pair.substring(0, i).equals(key)) {
                    return pair.substring(i + 1);
                }
            }
        }
        return null;
    }
}
