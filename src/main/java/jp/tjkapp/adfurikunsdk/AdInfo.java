/*
 * Holds one ad's fields and builds a deep copy from another instance, so later edits to either
 * never reach the other; a null source yields empty defaults instead.
 */
package jp.tjkapp.adfurikunsdk;

import org.json.JSONException;
import org.json.JSONObject;

class AdInfo {
    public String id;
    public JSONObject payload;
    public String title;
    public String subtitle;
    public int kind;
    public String iconUrl;
    public String[] tags;
    public int priority;

    public AdInfo(AdInfo newAd) {
        if (newAd == null) {
            // A null source gives empty strings rather than null for the text fields, zero for the
            // numbers, and null for payload and tags.
            reset();
        } else {
            id = AdTypeHelper.copyString(newAd.id);
            if (newAd.payload != null) {
                try {
                    // Round-tripping through the JSON text produces an independent object; if that
                    // text fails to parse, payload ends up null.
                    payload = new JSONObject(newAd.payload.toString());
                } catch (JSONException e) {
                    payload = null;
                }
            } else {
                payload = null;
            }
            title = AdTypeHelper.copyString(newAd.title);
            subtitle = AdTypeHelper.copyString(newAd.subtitle);
            kind = newAd.kind;
            iconUrl = AdTypeHelper.copyString(newAd.iconUrl);
            if (newAd.tags != null) {
                int len = newAd.tags.length;
                // Each element is copied into a fresh array of the same length, so the two
                // instances share no array.
                tags = new String[len];
                for (int i = 0; i < len; i++) {
                    tags[i] = AdTypeHelper.copyString(newAd.tags[i]);
                }
            } else {
                tags = null;
            }
            priority = newAd.priority;
        }
    }

    private void reset() {
        id = "";
        payload = null;
        title = "";
        subtitle = "";
        kind = 0;
        iconUrl = "";
        tags = null;
        priority = 0;
    }
}
