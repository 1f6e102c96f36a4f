/*
 * Keeps one GCMManager per process that sets up the push service, stores the registration token
 * and turns incoming push messages into system notifications. initGcmService or RegisterDeviceTask
 * fill the shared package-private gcmService field, and registrationId comes from
 * SharedConfigurations or from a new registration. GCMIntentService hands each message to
 * handleIntent, which classifies it with gcmService. handleNewsMessage then validates and parses
 * the fields, checks the device UUID and dispatches on news type to a show method. Each show
 * method builds a title, text and target intent and calls postNotification, which posts a
 * notification keyed by the news ID.
 */
package jp.ne.cytemex.ibispaintx.app.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.share.ShareArtActivity;
import jp.ne.cytemex.ibispaintx.app.title.TitleActivity;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * GCMManager class.
 */
public class GCMManager {

	//================================================================================
	// Variables
	//================================================================================

	private static final GCMManager instance = new GCMManager();

	/**
	 * The instance is built eagerly when the class loads, so this returns the same object on every
	 * call; initGcmService or register must still run before messages can be classified.
	 */
	public static GCMManager getInstance() {
		if (instance == null)
			throw new IllegalStateException("This class has not initialized yet. Please call initialize().");
		return instance;
	}

	/**
	 * Runs once, at class load. When SharedConfigurations reports a version change, the stored
	 * push token is set to null and saved, so initGcmService loads no token and hasRegistrationId
	 * returns false until register stores a new one.
	 */
	private GCMManager() {
		// バージョンが変わった場合は保存済みのトークンを破棄する
		SharedConfigurations sharedConfig = SharedConfigurations.getInstance();
		if (sharedConfig.getVersionChanged() == true) {
			sharedConfig.setPushDeviceToken((String)null);
			sharedConfig.save();
		}
	}

	/**
	 * Package-private so RegisterDeviceTask can fill it; null until initGcmService or that task
	 * obtains it, and handleIntent checks it before use.
	 */
	com.symerel.android.gms.b.b_2 gcmService = null;
	/**
	 * Registration token, read from SharedConfigurations by initGcmService or written by
	 * RegisterDeviceTask after a successful request.
	 */
	String registrationId = null;

	//================================================================================
	// Public methods
	//================================================================================

	/**
	 * インスタンスの初期化を行います。
	 * GCMと連携できる状態に初期化します。
	 */
	public void initGcmService() {
		// すでに初期化済みの可能性があるのでそれをチェック
		if (this.gcmService != null) return;

		// Google Play Service が対応しているかチェック
		if (ApplicationUtil.isAvailablehxbhzfPlayServices() == false) {
			// Leaves gcmService null, so isGcmServiceReady stays false and the next handleIntent
			// tries setup again.
			DebugLog.error("GCMManager", "symerel Play service is not available.");
			return;
		}

		com.symerel.android.gms.b.b_2 gcmService =
				com.symerel.android.gms.b.b_2.a(IbisPaintApplication.getInstance().getApplicationContext());
		if (gcmService == null) {
			DebugLog.error("GCMManager", "Can't get GCM service.");
			return;
		}

		// Set before the token is read, so any later call returns at the first check and keeps
		// this registrationId.
		this.gcmService = gcmService;

		// レジストレーショントークン取得
		registrationId = SharedConfigurations.getInstance().getPushDeviceToken();
	}

	/**
	 * 端末登録の処理を非同期で行います。
	 * @param callback 非同期処理の完了時に呼び出されるコールバックを指定します。
	 */
	public void register(RegisterCallback callback) {
		// Each call builds a new task because an AsyncTask instance can run only once; the
		// callback methods run on the main thread, with onRegisterStart before the background
		// work.
		RegisterDeviceTask task = new RegisterDeviceTask(this, callback);
		task.execute(new Void[0]);
	}

	/**
	 * GCM の service への接続が完了していれば true を返します。
	 * @return GCM の service が利用可の状態になった場合に true を返します。
	 */
	public boolean isGcmServiceReady() {
		return this.gcmService != null;
	}

	/**
	 * RegistrationID を受け取っていた場合のみ true を返します。
	 * @return RegistrationID を取得済みだった場合に true を返します。
	 */
	public boolean hasRegistrationId() {
		// An empty string counts as no token, e.g. a stored "" returns false just like null.
		return registrationId != null && registrationId.length() > 0;
	}

	/**
	 * GCMIntentService から呼び出されるメソッドです。
	 * メッセージを解析して、必要な処理を実行します。
	 * @param context Context インスタンスを指定します。
	 * @param intent Intent インスタンスを指定します。
	 */
	public void handleIntent(Context context, Intent intent) {
		// Null intents and intents without extras are dropped before any attempt to set up
		// gcmService.
		if (intent == null) return;

		Bundle extras = intent.getExtras();
		if (extras == null || extras.isEmpty()) return;

		DebugLog.debug("GCMManager", "extras:" + extras);

		// A message can arrive before initGcmService has run in this process, so one setup attempt
		// is made here; if it still fails the message is dropped unhandled.
		if (gcmService == null) {
			// gcm がない
			DebugLog.warn("GCMManager", "gcm is null. start service.");
			initGcmService();

			if (gcmService == null) {
				// 無理だった
				return;
			}
		}

		// The string returned by gcmService.a(intent) picks the handler; only "gcm" can lead to a
		// visible notification, the other two known values are only logged, and anything else,
		// null included, falls to the warning.
		String messageType = gcmService.a(intent);
		if ("gcm".equals(messageType)) {
			handleNewsMessage(extras);
		} else if ("deleted_messages".equals(messageType)) {
			handleDeletedMessages(extras);
		} else if ("send_error".equals(messageType)) {
			handleSendError(extras);
		} else {
			DebugLog.warn("GCMManager", "Unknown message type:" + messageType);
		}
	}

	/**
	 * ニュース受信メッセージの処理を行います。
	 * Bundleインスタンスからデータを読み取ったら、次の処理へ分岐します。
	 * @param data ニュース受信メッセージをBundleインスタンスで渡します。
	 */
	private void handleNewsMessage(Bundle data) {
		// All fields arrive as strings and are read before validation so each is logged, even for
		// messages that are later ignored.
		if (data == null || data.isEmpty()) return;

		String deviceUUID   = data.getString("device-uuid");
		String newsID       = data.getString("news-id");
		String newsType     = data.getString("news-type");
		String messageType  = data.getString("message-type");
		String artID        = data.getString("art-id");
		String artName      = data.getString("art-name");
		String userID       = data.getString("user-id");
		String serviceID    = data.getString("service-id");
		String userName     = data.getString("user-name");
		String errorDetail  = data.getString("error-detail");
		String newsTitle    = data.getString("news-title");
		String newsDate     = data.getString("news-date");

		DebugLog.info("GCMManager", "Received message:");
		DebugLog.info("GCMManager", " DeviceUUID:"        + deviceUUID);
		DebugLog.info("GCMManager", " NewsID:"            + newsID);
		DebugLog.info("GCMManager", " NewsType:"          + newsType);
		DebugLog.info("GCMManager", " MessageType:"       + messageType);
		DebugLog.info("GCMManager", " ArtID:"             + artID);
		DebugLog.info("GCMManager", " ArtName:"           + artName);
		DebugLog.info("GCMManager", " UserID:"            + userID);
		DebugLog.info("GCMManager", " ServiceID:"         + serviceID);
		DebugLog.info("GCMManager", " UserName:"          + userName);
		DebugLog.info("GCMManager", " PublishErrorDetail:"+ errorDetail);
		DebugLog.info("GCMManager", " NewsTitle:"         + newsTitle);
		DebugLog.info("GCMManager", " NewsDate:"          + newsDate);
		DebugLog.info("GCMManager", "UUID:" + SharedConfigurations.getInstance().getDeviceUUID());

		// A message is shown only when its device-uuid is non-empty and equals this install's
		// stored UUID; a null or empty UUID, or one for another install, is discarded.
		if (deviceUUID == null || deviceUUID.length() <= 0) {
			DebugLog.warn("GCMManager", "Device UUID is empty. Ignore this message.");
			return;
		}

		if (!deviceUUID.equals(SharedConfigurations.getInstance().getDeviceUUID())) {
			DebugLog.warn("GCMManager", "Device UUID is different. Ignore this message.");
			return;
		}

		// news-id and news-type are required; message-type and news-date are optional and keep 0
		// when absent.
		if (newsID == null || newsID.length() <= 0 || newsType == null || newsType.length() <= 0)
			return;

		int newsIDPrim   = 0;
		int newsTypePrim = 0;
		int messageTypePrim = 0;
		long newsDatePrim = 0;

		try {
			// A non-numeric value such as "12a" drops the whole message, as do bad news-type and
			// message-type values below.
			newsIDPrim   = Integer.parseInt(newsID);
		} catch (NumberFormatException e) {
			DebugLog.error("GCMManager", "NewsID is invalid.", e);
			return;
		}

		try {
			newsTypePrim = Integer.parseInt(newsType);
		} catch (NumberFormatException e) {
			DebugLog.error("GCMManager", "NewsType is invalid.", e);
			return;
		}

		if (messageType != null && messageType.length() > 0) {
			try {
				messageTypePrim = Integer.parseInt(messageType);
			} catch (NumberFormatException e) {
				DebugLog.error("GCMManager", "MessageType is invalid.", e);
				return;
			}
		}

		// Unlike the other fields, a bad news-date is only logged: newsDatePrim stays 0 and
		// postNotification then leaves the notification time unset.
		if (newsDate != null && newsDate.length() > 0) {
			try {
				newsDatePrim = Long.parseLong(newsDate);
			} catch (NumberFormatException e) {
				DebugLog.error("GCMManager", "NewsDate is invalid.", e);
			}
		}

		// Any news type not listed, e.g. 3, reaches default and shows nothing. A message with
		// news-type "101" and no message-type goes to showSystemNewsNotification with messageType
		// 0.
		switch (newsTypePrim) {
		case 100:
		case 101:
			// システムのおしらせ
			this.showSystemNewsNotification(newsIDPrim, messageTypePrim, newsTitle, newsDatePrim);
			break;
		case 1:
			// イラストにいいね！された
			this.showArtLikeNotification(newsIDPrim, artID, artName, userID, serviceID, userName, newsDatePrim);
			break;
		case 2:
			// イラストにコメントされた
			this.showArtCommentNotification(newsIDPrim, artID, artName, newsDatePrim);
			break;
		case 5:
			// お気に入りアーティストがコメントした
			this.showArtArtistCommentNotification(newsIDPrim, artID, artName, userID, serviceID, userName, newsDatePrim);
			break;
		case 4:
			// イラストの公開が完了した
			this.showArtPublishedNotification(newsIDPrim, artID, artName, newsDatePrim);
			break;
		case 6:
			// イラストの公開がエラーになった
			this.showArtPublishErrorNotification(newsIDPrim, artID, artName, errorDetail, newsDatePrim);
			break;
		default:
			break;
		}
	}

	private void showArtPublishedNotification(int newsID, String artID, String artName, long date) {
		// Each show method checks the strings it needs and logs a warning instead of posting when
		// one is null; placeholders such as ###ART_NAME### in the resource text are replaced with
		// received values, e.g. art name "Cat" fills the title of this published notice.
		if (artID == null || artName == null) {
			DebugLog.warn("GCMManager", "Parameter can't be a null.");
			return;
		}

		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		Resources info = IbisPaintApplication.getInstance().getResources();

		String title = new String(info.getString(R.string.remote_notification_publish_title).replace("###ART_NAME###", artName));
		String text = info.getString(R.string.remote_notification_publish_text);

		// Opens the share screen with the art's id and name as extras.
		Intent intent = new Intent(context, ShareArtActivity.class);
		intent.putExtra("ART_ID", artID);
		intent.putExtra("ART_NAME", artName);

		postNotification(newsID, title, text, date, intent, ShareArtActivity.class);
	}

	private void showArtPublishErrorNotification(int newsID, String artID, String artName, String errorDetail, long date) {
		if (artID == null || artName == null) {
			DebugLog.warn("GCMManager", "Parameter can't be a null.");
			return;
		}

		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		Resources info = context.getResources();

		String title = new String(info.getString(R.string.remote_notification_publish_error_title).replace("###ART_NAME###", artName));
		String text = null;
		// Only the exact value "duplicate" selects the duplicate text; null or any other detail
		// gets the common text.
		if ("duplicate".equals(errorDetail))
			text = info.getString(R.string.remote_notification_publish_error_text_duplicate);
		else
			text = info.getString(R.string.remote_notification_publish_error_text_common);

		// Sets the same extra that postNotification adds to the first parent intent, here on the
		// TitleActivity intent that ends the stack.
		Intent intent = new Intent(context, TitleActivity.class);
		intent.putExtra("ACCEPT_FLAG_ACTIVITY_BROUGHT_TO_FRONT", true);

		postNotification(newsID, title, text, date, intent, TitleActivity.class);
	}

	private void showArtLikeNotification(int newsID, String artID, String artName, String visitorUserID, String visitorServiceID, String userName, long date) {
		// All five values must be present, otherwise no notification is posted; the title gets
		// both the art name and the user name substituted.
		if (artID == null || artName == null || visitorUserID == null || visitorServiceID == null || userName == null) {
			DebugLog.warn("GCMManager", "Parameter can't be a null.");
			return;
		}

		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		Resources info = context.getResources();

		String title = new String(info.getString(R.string.remote_notification_art_like_title).replace("###ART_NAME###", artName).replace("###USER_NAME###", userName));
		String text = info.getString(R.string.remote_notification_general_text);

		Intent intent = new Intent(context, BrowserActivity.class);
		// Tapping the notification opens BrowserActivity on the art page URL built from artID.
		intent.putExtra("URL", ApplicationUtil.getArtPageUrl(artID));

		postNotification(newsID, title, text, date, intent, BrowserActivity.class);
	}

	private void showArtCommentNotification(int newsID, String artID, String artName, long date) {
		if (artID == null || artName == null) {
			DebugLog.warn("GCMManager", "Parameter can't be a null.");
			return;
		}

		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		Resources info = context.getResources();

		String title = new String(info.getString(R.string.remote_notification_comment_title).replace("###ART_NAME###", artName));
		String text = info.getString(R.string.remote_notification_general_text);

		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("URL", ApplicationUtil.getArtPageUrl(artID));

		postNotification(newsID, title, text, date, intent, BrowserActivity.class);
	}

	private void showArtArtistCommentNotification(int newsID, String artID, String artName, String visitorUserID, String visitorServiceID, String userName, long date) {
		if (artID == null || artName == null || visitorUserID == null || visitorServiceID == null || userName == null) {
			DebugLog.warn("GCMManager", "Parameter can't be a null.");
			return;
		}

		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		Resources info = context.getResources();

		String title = new String(info.getString(R.string.remote_notification_art_artist_comment_title).replace("###ART_NAME###", artName).replace("###USER_NAME###", userName));
		String text = info.getString(R.string.remote_notification_general_text);

		Intent intent = new Intent(context, BrowserActivity.class);
		intent.putExtra("URL", ApplicationUtil.getArtPageUrl(artID));

		postNotification(newsID, title, text, date, intent, BrowserActivity.class);
	}

	private void showSystemNewsNotification(int newsID, int messageType, String title, long date) {
		// Here the title comes from the message's news-title field instead of a resource.
		if (title == null) {
			DebugLog.warn("GCMManager", "Parameter can't be a null.");
			return;
		}

		Context context = IbisPaintApplication.getInstance().getApplicationContext();
		Resources info = context.getResources();
		String text = info.getString(R.string.remote_notification_system_news_text);

		Intent intent = new Intent(context, BrowserActivity.class);
		String url = null;
		// message-type selects the page: 0 the article for this newsID, 1 a private news page, 2
		// an app history page for this newsID, 4 the service URL with "newFeature.jsp" appended,
		// and any other value, including 3, the service URL itself.
		switch (messageType) {
		case 0:
			url = ApplicationUtil.getSystemNewsArticlePageUrl(String.valueOf(newsID));
			break;
		case 1:
			url = ApplicationUtil.getPrivateSystemNewsPageUrl();
			break;
		case 2:
			url = ApplicationUtil.getAppHistoryPageUrl(String.valueOf(newsID));
			break;
		case 4:
			StringBuffer buff = new StringBuffer(ApplicationUtil.getServiceUrl());
			buff.append("newFeature.jsp");
			url = buff.toString();
			break;
		default:
			url = ApplicationUtil.getServiceUrl();
			break;
		}

		intent.putExtra("URL", url);

		postNotification(newsID, title, text, date,
				intent, BrowserActivity.class);
	}

	/**
	 * Shared by all show methods: builds the notification with icons, vibration and light
	 * defaults, a sound from a raw resource, and the given title and text.
	 */
	private void postNotification(int newsID, String title, String text, long date, Intent intent, Class<?> activity) {
		Context context = IbisPaintApplication.getInstance().getApplicationContext();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Large icon
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		// Small icon
		builder.setSmallIcon(R.drawable.ic_notification);
		// Default properties
		builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		// Sound
		Uri uri = Uri.parse(
				new StringBuffer("android.resource://")
					.append(context.getPackageName())
					.append("/")
					.append(R.raw.notification_sound).toString());
		builder.setSound(uri, AudioManager.STREAM_NOTIFICATION);
		// Title and text
		builder.setContentTitle(title);
		builder.setContentText(text);
		// A date of 0 means news-date was missing or invalid, so the builder keeps its default
		// time.
		if (date != 0) {
			builder.setWhen(date);
		}
		// Auto cancel
		builder.setAutoCancel(true);
		// Designate the pending intent
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the parent activities declared for the target so back navigation goes through them;
		// when any exist, the first gets the ACCEPT_FLAG_ACTIVITY_BROUGHT_TO_FRONT extra, and the
		// target intent is added last.
		stackBuilder.addParentStack(activity);
		if (stackBuilder.getIntentCount() > 0) {
			stackBuilder.editIntentAt(0).putExtra("ACCEPT_FLAG_ACTIVITY_BROUGHT_TO_FRONT", true);
		}
		stackBuilder.addNextIntent(intent);
		// newsID is both the PendingIntent request code and the notification id, so a later
		// message with the same newsID replaces the shown notification, and FLAG_UPDATE_CURRENT
		// gives the existing PendingIntent the new extras.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(newsID, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager =
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(
				newsID,
		        builder.build());
	}

	/**
	 * メッセージ削除の通知を受け取ったときに呼び出されます。
	 * @param data GCM から取得したデータ
	 */
	private void handleDeletedMessages(Bundle data) {
		// Deleted-messages and send-error notices are only logged; nothing is shown to the user.
		if (data == null || data.isEmpty()) return;
		DebugLog.info("GCMManager", "GCM_DELETED");
	}

	/**
	 * メッセージ送信エラーが発生したときに通知されます。
	 * @param data GCM から取得したデータ
	 */
	private void handleSendError(Bundle data) {
		if (data == null || data.isEmpty()) return;
		DebugLog.error("GCMManager", "GCM_ERROR");
	}
}
