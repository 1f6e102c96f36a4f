/*
 * Requests an HTML ad over HTTP GET and stores the trimmed body in resultParam.html. checkParams
 * validates the ad type index, the user agent and the spot id, and stores spotId for buildAdUrl,
 * so it must run first. A 200 with a non-empty body gives err 0, 204 gives -4, and any other
 * status or exception gives -7.
 */
package jp.tjkapp.adfurikunsdk;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

class API_YDN extends API_Base{
	
	private String spotId;
	
	@Override
	public void getContent(API_Controller2.API_ResultParam resultParam, String app_key, String ad_key, String user_ad_id, API_Controller2.API_CpntrolParam cp, AdLogger adLogger, int testmode) {
		try {
			//パラメーター確認
			int err = checkParams(user_ad_id, cp, testmode);
			if (err == 0) {
				String url = buildAdUrl(cp, testmode);
				HttpResponse2 res = HttpClient2.request(url, adLogger, cp.useragent, false);
				if (res.statusCode == HttpURLConnection.HTTP_OK) {
					String html = res.body.trim();
					// A body of only whitespace is empty after trimming, so it ends as -7.
					if (!TextUtils.isEmpty(html)) {
						//取得してきたHTMLをresultParamにセットする
						resultParam.html = html;
						resultParam.err = 0;
					} else {
						resultParam.err = -7;
					}
				} else if (res.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
					//ステータスコード204は広告なし
					resultParam.err = -4;
				} else {
					resultParam.err = -7;
				}
				
			} else {
				resultParam.err = err;
			}
			
		} catch (Exception e) {
			resultParam.err = -7;
		}
	}
	
	/**
	 * パラメーター確認
	 */
	private int checkParams(String client_sid, API_Controller2.API_CpntrolParam cp, int testmode) {
		int re = 0;

		//広告タイプを確認
		int indexAdSize = AdTypeHelper.getAdTypeIndex(testmode);
		// Only ad type indices 0 and 1 pass; anything else returns -2.
		if(    indexAdSize != 0
			&& indexAdSize != 1) {
			return -2;
		}
		
		//useragent チェック
		if (TextUtils.isEmpty(cp.useragent)) {
			return -7;
		}
		
		spotId = getParamValue(client_sid, "spot_id");
		if (TextUtils.isEmpty(spotId)) {
			return -7;
		}
		
		return re;
	}
	/**
	 * APIコール用URL取得
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private String buildAdUrl(API_Controller2.API_CpntrolParam cp, int testmode) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		sb.append("http://mobileappads.yahoo.co.jp/applipromotion/v1/AdService");
		sb.append("?spotId=" + spotId);
		// The user agent is form-encoded as UTF-8 so that spaces and slashes survive as a query
		// value; a space becomes '+' and '/' becomes %2F.
		sb.append("&userAgent=" + URLEncoder.encode(cp.useragent, "UTF-8"));
		return sb.toString();
	}
	
}
