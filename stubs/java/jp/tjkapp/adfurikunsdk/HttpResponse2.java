package jp.tjkapp.adfurikunsdk;

/** Plain stand-in for a piece of the Adfurikun ad SDK, an ad service that can't be had here: the status and body of an HTTP reply. */
class HttpResponse2 {
    int statusCode;
    String body = "";
}
