/*
 * Fetches one native ad over HTTP GET, turns the first entry of the JSON "response" array into a
 * NativeAdInfo, and prepares impression and click tracking parameters to be sent by POST.
 * checkParams stores mediaId, frameId and userId on the instance and buildShowUrl reads them, so
 * the check must run first. The outcome goes to resultParam.err: 0 only when an ad was parsed, -4
 * on HTTP 404, the checkParams code when validation fails, and -7 otherwise.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class API_GUNOSY extends API_Base {
	private String mediaId;
	private String frameId;
	private String userId;
	
	@Override
	public void getContent(API_Controller2.API_ResultParam resultParam, String app_key, String ad_key, String user_ad_id, API_Controller2.API_CpntrolParam cp, AdLogger adLogger, int testmode) {
		try {
			//パラメーター確認
			int err = checkParams(resultParam, user_ad_id, testmode);
			if (err == 0) {
				String url = buildShowUrl();
				HttpResponse2 res = HttpClient2.request(url, adLogger, cp.useragent, false);
				if (res.statusCode == HttpURLConnection.HTTP_OK) {
					final String _response = res.body.trim();
					parseResponse(resultParam, _response);
					// An empty array leaves nativeAdInfo null, so a 200 reply with no ads still
					// ends as -7.
					resultParam.err = resultParam.nativeAdInfo != null ? 0 : -7;
					
				} else if (res.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
					resultParam.err = -4;
				} else {
					resultParam.err = -7;
				}

			} else {
				resultParam.err = err;
			}
			
		} catch (Exception e) {
			// Any exception becomes -7, including a JSONException from a missing key or a body
			// that is not JSON.
			resultParam.err = -7;
		}
	}
	
	private void parseResponse(API_Controller2.API_ResultParam resultParam, String response) throws JSONException{
		JSONObject root = new JSONObject(response);
		JSONArray ads = root.getJSONArray("response");
		if (ads.length() == 0) {
			resultParam.nativeAdInfo = null;
		}else {
			JSONObject ad = ads.getJSONObject(0);
			String impId = UUID.randomUUID().toString();
			// Fresh random ids are made for each fetch: impId is shared by the impression and
			// click parameters, and clickId also replaces the {CLICK_ID} placeholder in the ad's
			// link URL.
			String clickId = UUID.randomUUID().toString(); 
			
			String bidId_str = ad.getString("bid_id");
			String sImg_str = ad.getString("small_image");
			String title_str = ad.getString("title");
			String desc_str = ad.getString("content");
			String url_str = ad.getString("url");
			
			//パラメーター生成
			//インプ
			HashMap<String, String> impParam = new HashMap<>(2);
			impParam.put("bid_id", bidId_str);
			impParam.put("imp_id", impId);
			resultParam.adnwImpUrl = "http://adntokyo.gunosy.com/adn/impression";
			resultParam.adnwImpValues = impParam;
			resultParam.adnwImpIsPost = true;
			
			//クリック
			HashMap<String, String> clkParam = new HashMap<>(3);
			clkParam.put("bid_id", bidId_str);
			clkParam.put("imp_id", impId);
			clkParam.put("click_id", clickId);
			resultParam.adnwClickUrl = "http://adntokyo.gunosy.com/adn/click";
			resultParam.adnwClickValues = clkParam;
			resultParam.adnwClickIsPost = true;
			
			//URLにクリックID付与
			url_str = url_str.replace("{CLICK_ID}", clickId);
			
			NativeAdInfo nai = new NativeAdInfo();
			nai.title = title_str;
			nai.text = desc_str;
			nai.imageUrl = sImg_str;
			nai.linkUrl = url_str;
			
			resultParam.nativeAdInfo = nai;
			
		}

	}
	
	/**
	 * パラメーター確認
	 */
	private int checkParams(API_Controller2.API_ResultParam resultParam, String client_sid, int testmode) {
		int re = 0;

		//広告タイプを確認
		if (3 != AdTypeHelper.getAdTypeIndex(testmode)) {
			return -2;
		}
		
		mediaId = getParamValue(client_sid, "media_id");
		frameId = getParamValue(client_sid, "frame_id");
		// userId comes from resultParam rather than from the user_ad_id argument, which arrives
		// here as client_sid.
		userId = resultParam.user_ad_id;
		
		// If any of the three is null or empty, the check returns -7 before any request is made.
		if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(frameId) ||  TextUtils.isEmpty(userId) ) {
			return -7;
		}
		
		return re;
	}
	
	/**
	 * 表示用API URL取得
	 */
	private String buildShowUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://adntokyo.gunosy.com/adn/1.2/android_show?");
		sb.append("media_id=" + mediaId);
		sb.append("&frame_id=" + frameId);
		sb.append("&user_id=" + userId);
		return sb.toString();
	}

}
