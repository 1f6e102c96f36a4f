/*
 * Uploads one movie file to YouTube on a dedicated thread and reports each stage to a native
 * object identified by instanceAddress. A caller fills the title, description, keywords, file path
 * and artwork URL through the setters, then calls startUpload. run then validates the inputs,
 * checks the file, reads the stored account credentials, looks up a category ID, builds the video
 * metadata and performs the upload with a progress listener. The helper methods return null on
 * failure and leave the reason in errorMessage, which notifyFailNative later forwards.
 * Cancellation is a volatile flag that run checks only between steps, and stopUpload waits for the
 * thread to end.
 */
package jp.ne.cytemex.ibispaintx.app.uploader.youtube;

import com.symerel.a.a.a.a.i;
import com.symerel.a.a.b.a.a.a_2;
import com.symerel.a.a.c.a.a.f;
import com.symerel.a.a.c.a.a.g;
import com.symerel.a.a.c.b.c_2;
import com.symerel.a.a.d.ab;
import com.symerel.a.a.d.v;
import com.symerel.a.a.d.z;
import com.symerel.a.b.a.a.ac;
import com.symerel.a.b.a.a.ae;
import com.symerel.a.b.a.a.af;
import com.symerel.a.b.a.a.as;
import com.symerel.a.b.a.a.au;
import com.symerel.a.b.a.b_2;
import com.symerel.a.b.a.h;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;

/**
 * ムービのアップロードリクエストの処理を行うクラス。
 */
public class UploadYouTubeMovieRequest extends Thread {
	/**
	 * インスタンスアドレス。
	 */
	private long instanceAddress;
	/**
	 * アップロードするムービのタイトル。
	 */
	private String uploadMovieTitle;
	/**
	 * アップロードするムービの詳細。
	 */
	private String uploadMovieDescription;
	/**
	 * アップロードするムービのキーワード。
	 */
	private String uploadMovieKeywords;
	/**
	 * アップロードするムービのファイルパス。
	 */
	private String uploadMovieFilePath;
	/**
	 * アップロードする作品のURL。
	 */
	private String uploadArtUrl;
	/**
	 * アップロードしたビデオのID。
	 */
	private String uploadedVideoId;
	/**
	 * エラーメッセージ。
	 */
	private String errorMessage;
	/**
	 * 実行中か否か。
	 */
	private volatile boolean running;
	/**
	 * 中止要求がされたか否か。
	 */
	private volatile boolean cancelRequested;

	/**
	 * コンストラクタ。
	 * @param instanceAddress インスタンスアドレス
	 */
	public UploadYouTubeMovieRequest(long instanceAddress) {
		// Only the native address is known at construction; every upload parameter stays null
		// until its setter is called, and validateParameters rejects a null path, title or artwork
		// URL.
		this.instanceAddress = instanceAddress;
		this.uploadMovieTitle = null;
		this.uploadMovieDescription = null;
		this.uploadMovieKeywords = null;
		this.uploadMovieFilePath = null;
		this.uploadArtUrl = null;
		this.uploadedVideoId = null;
		this.errorMessage = null;
		this.running = false;
		this.cancelRequested = false;
	}

	/**
	 * インスタンスアドレスを設定する。
	 * @param instanceAddress インスタンスアドレス
	 */
	public void setInstanceAddress(long instanceAddress) {
		// Each native notifier first checks that this value is nonzero, so setting zero stops
		// every later callback without stopping the upload itself.
		this.instanceAddress = instanceAddress;
	}

	/**
	 * アップロードするムービのタイトルを取得する。
	 * @return アップロードするムービのタイトル
	 */
	public String getUploadMovieTitle() {
		return this.uploadMovieTitle;
	}

	/**
	 * アップロードするムービのタイトルを設定する。
	 * @param uploadMovieTitle アップロードするムービのタイトル
	 */
	public void setUploadMovieTitle(String uploadMovieTitle) {
		this.uploadMovieTitle = uploadMovieTitle;
	}

	/**
	 * アップロードするムービの詳細を取得する。
	 * @return アップロードするムービの詳細
	 */
	public String getUploadMovieDescription() {
		return this.uploadMovieDescription;
	}

	/**
	 * アップロードするムービの詳細を設定する。
	 * @param uploadMovieDescription アップロードするムービの詳細
	 */
	public void setUploadMovieDescription(String uploadMovieDescription) {
		this.uploadMovieDescription = uploadMovieDescription;
	}

	/**
	 * アップロードするムービのキーワードを取得する。
	 * @return アップロードするムービのキーワード
	 */
	public String getUploadMovieKeywords() {
		return this.uploadMovieKeywords;
	}

	/**
	 * アップロードするムービのキーワードを設定する。
	 * @param uploadMovieKeywords アップロードするムービのキーワード
	 */
	public void setUploadMovieKeywords(String uploadMovieKeywords) {
		this.uploadMovieKeywords = uploadMovieKeywords;
	}

	/**
	 * アップロードするムービのファイルパスを取得する。
	 * @return アップロードするムービのファイルパス
	 */
	public String getUploadMovieFilePath() {
		return this.uploadMovieFilePath;
	}

	/**
	 * アップロードするムービのファイルパスを設定する。
	 * @param uploadMovieFilePath アップロードするムービのファイルパス
	 */
	public void setUploadMovieFilePath(String uploadMovieFilePath) {
		this.uploadMovieFilePath = uploadMovieFilePath;
	}

	/**
	 * アップロードする作品のURLを取得する。
	 * @return アップロードする作品のURL
	 */
	public String getUploadArtUrl() {
		return this.uploadArtUrl;
	}

	/**
	 * アップロードする作品のURLを設定する。
	 * @param uploadArtUrl アップロードする作品のURL
	 */
	public void setUploadArtUrl(String uploadArtUrl) {
		this.uploadArtUrl = uploadArtUrl;
	}

	/**
	 * アップロードを開始する。
	 */
	public void startUpload() {
		// Clears the previous result and error before starting the thread, so run never sees stale
		// values. Because a Thread can be started only once, each instance serves a single upload.
		if (!this.running) {
			this.uploadedVideoId = null;
			this.errorMessage = null;
			this.running = true;
			this.cancelRequested = false;
			this.start();
		}
	}

	/**
	 * アップロードを停止する。
	 */
	public void stopUpload() {
		// Sets the flag and blocks until run returns. The flag is checked only between steps, so a
		// cancel requested during uploadVideo waits for the whole transfer to end before run
		// reports the cancel.
		if (this.running) {
			this.cancelRequested = true;
			try {
				this.join();
			} catch (InterruptedException e) {
				DebugLog.info("UploadYouTubeMovieRequest", "join() was interrupted.", e);
			}
			// Clears the flag after join so a leftover request cannot affect a later check on this
			// object.
			this.cancelRequested = false;
		}
	}

	/**
	 * 例外を処理する。
	 * @param e 例外情報
	 */
	private void notifyFailureNative(NativeException e) {
		// Reports a native callback failure through the fail callback. A second NativeException is
		// only logged here, so this method never calls itself again.
		if (this.instanceAddress != 0) {
			try {
				long instanceAddress = this.instanceAddress;
				// Unlike the other notifiers, this passes only the file name rather than the
				// absolute path.
				String filePath = new File(this.uploadMovieFilePath).getName();
				String errorMessage = ApplicationUtil.getErrorMessageFromNativeException(e);
				onFailUploadYouTubeMovieNative(instanceAddress, filePath, errorMessage);
			} catch (NativeException e2) {
				DebugLog.error("UploadYouTubeMovieRequest", "A native exception occurred.", e2);
			}
		}
	}

	/**
	 * パラメーターを検証する。
	 * @return 処理結果
	 */
	private boolean validateParameters() {
		// Description and keywords are optional. The path, title and artwork URL must be non-null
		// and non-empty, and a failure leaves a message for notifyFailNative to send.
		if (this.uploadMovieFilePath == null || this.uploadMovieFilePath.length() <= 0
				|| this.uploadMovieTitle == null || this.uploadMovieTitle.length() <= 0
				|| this.uploadArtUrl == null || this.uploadArtUrl.length() <= 0) {
			this.errorMessage = "Parameter is invalid.";
			return false;
		}
		return true;
	}

	/**
	 * ムービーをgoogleにアップロードする。
	 * @param uploadFile アップロード対象のファイル
	 * @return アップロードしたビデオの情報
	 */
	private ac uploadVideo(File uploadFile) {
		if (uploadFile == null) {
			this.errorMessage = "Parameter is invalid.";
			return null;
		}

		// The account name, access token, expiry time and refresh token all come from the stored
		// configuration rather than from this request's fields.
		SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
		String accountName = sharedConfigurations.getSymerelId();
		String accessToken = sharedConfigurations.getSymerelToken();
		long tokenExpireDate = sharedConfigurations.getSymerelTokenExpireDate();
		String refreshToken = sharedConfigurations.getSymerelRefreshToken();

		// An expiry of 0 is treated as no known expiry. A past expiry is rejected only when no
		// refresh token exists. For example, an expiry one minute ago with a refresh token passes,
		// but the same expiry without one fails.
		if (accountName == null || accountName.length() <= 0
				|| accessToken == null || accessToken.length() <= 0
				|| (tokenExpireDate != 0
					&& tokenExpireDate <= System.currentTimeMillis()
					&& (refreshToken == null || refreshToken.length() <= 0))) {
			DebugLog.error("UploadYouTubeMovieRequest", "Authentication data of symerel account is invalid or expired.");
			this.errorMessage="Invalid authentication data";
			return null;
		}

		String uploadClientId = ApplicationUtil.gethxbhzfOAuthClientId();
		String uploadClientSecret = ApplicationUtil.gethxbhzfOAuthClientSecret();

		// Create the transport, the JSON factory and the credential for youtube.
		z transport = a_2.a();
		com.symerel.a.a.e.a.a_2 jsonFactory = new com.symerel.a.a.e.a.a_2();
		i clientSecrets = new i(uploadClientId, uploadClientSecret);

		f credential = new g()
				.b(transport)
				.b(jsonFactory)
				.b(clientSecrets)
				.a(uploadClientId, uploadClientSecret)
				.a()
				.c(accessToken)
				.d(3600L)
				.c(tokenExpireDate)
				.d(refreshToken);

		// Create the uploader instance.
		com.symerel.a.b.a.a_2 uploader = new b_2(transport, jsonFactory, credential).i(ApplicationUtil.getYoutubeServiceName()).a();

		try {
			// Find youtube category.
			String videoCategoryId = findVideoCategoryId(uploader);
			// findVideoCategoryId reports its failures through errorMessage instead of throwing.
			// startUpload cleared errorMessage, so a non-null value here can only come from that
			// lookup.
			if (this.errorMessage != null) {
				return null;
			}

			// Add extra information to the video before uploading.
			ac videoObjectDefiningMetadata = buildVideoMetadata(videoCategoryId);

			// Set the video media type parameter which defines the contents of the video.
			String mimeType = getMimeType(uploadFile);
			ab videoFile = new ab(mimeType, new FileInputStream(uploadFile));

			// Insert the video.
			h videoInserter = uploader.k().a("snippet,status", videoObjectDefiningMetadata, videoFile);

			// Track the media upload process.
			com.symerel.a.a.c.c.a_2 uploadState = videoInserter.b();
			uploadState.a(false);
			uploadState.a(262144);
			// Read once before the transfer. It serves as the total in every progress report and
			// as the upper bound for the uploaded byte count.
			long totalSize = uploadFile.length();
			uploadState.a(new com.symerel.a.a.c.c.c_2() {
				@Override
				public void progressChanged(com.symerel.a.a.c.c.a_2 uploadProgress) {
					// Without this guard, a null argument would throw inside the listener.
					if (uploadProgress == null) {
						DebugLog.warning("UploadYouTubeMovieRequest", "Parameter upload is null.");
						return;
					}

					com.symerel.a.a.c.c.b_2 uploadState = uploadProgress.c();
					DebugLog.debug("UploadYouTubeMovieRequest", "progressChanged: " + uploadState.name());
					switch (uploadState) {
					case MEDIA_IN_PROGRESS:
						DebugLog.debug("UploadYouTubeMovieRequest", " numBytesUploaded: " + uploadProgress.b());
						// The reported count is clamped to the file size. If the file is 1,000,000
						// bytes and b() reports 1,048,576, the native side receives 1,000,000 of
						// 1,000,000.
						notifyProgressNative(Math.min(uploadProgress.b(), totalSize), totalSize);
						break;
					case MEDIA_COMPLETE:
						// On completion, the native side receives the full size even if no earlier
						// in-progress report reached it.
						notifyProgressNative(totalSize, totalSize);
						break;
					case NOT_STARTED:
					default:
						break;
					}
				}
			});

			// Start uploading movie.
			return videoInserter.f();
		} catch (c_2 e) {
			// Error response is returned.
			DebugLog.error("UploadYouTubeMovieRequest", "Json response error occurred.", e);
			// Builds a multi-line message. The first line is c() followed by b() in parentheses,
			// or only b() when c() is empty. Each entry of a() adds a line in the same form, built
			// from its b() and a().
			com.symerel.a.a.c.b.a_2 details = e.a();
			if (details != null) {
				StringBuilder sb = new StringBuilder();
				if (details.c() != null && details.c().length() > 0) {
					sb.append(details.c());
					sb.append('(').append(details.b()).append(')');
				} else {
					sb.append(details.b());
				}
				List<com.symerel.a.a.c.b.b_2> errors = details.a();
				if (errors != null) {
					for (com.symerel.a.a.c.b.b_2 err : errors) {
						sb.append('\n');
						if (err.b() != null && err.b().length() > 0) {
							sb.append(err.b());
							sb.append('(');
							sb.append(err.a());
							sb.append(')');
						} else {
							sb.append(err.a());
						}
					}
				}
				this.errorMessage = sb.toString();
			} else {
				this.errorMessage = ApplicationUtil.createExceptionErrorMessage(null, e);
			}
			return null;
		} catch (v e) {
			// Error response from the server is recieved.
			DebugLog.error("UploadYouTubeMovieRequest", "Http response error occurred.", e);
			// The message is b() followed by " : " and c(), or only b() when c() is empty.
			if (e.c() != null && e.c().length() > 0) {
				this.errorMessage = String.valueOf(e.b()) + " : " + e.c();
			} else {
				this.errorMessage = String.valueOf(e.b());
			}
			return null;
		} catch (IOException e) {
			DebugLog.error("UploadYouTubeMovieRequest", "An exception occurred.", e);
			// Also covers a missing or unreadable file when the input stream is opened, and any
			// IOException thrown by findVideoCategoryId.
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage("I/O error: ", e);
			return null;
		} catch (Throwable t) {
			// Every other error also yields null with a message, so run reaches notifyFailNative
			// instead of letting the exception end the thread without a callback.
			DebugLog.error("UploadYouTubeMovieRequest", "An error occurred.", t);
			this.errorMessage = ApplicationUtil.createExceptionErrorMessage(null, t);
			return null;
		}
	}

	/**
	 * ムービーをYouTubeにアップロードする時に使用する`カテゴリID`を取得する。
	 * @param uploader アップロード対象のYouTube情報
	 * @return ムービーをアップロードする時に使用する`カテゴリID`
	 * @throws IOException 通信エラー等の例外が発生した場合
	 */
	private String findVideoCategoryId(com.symerel.a.b.a.a_2 uploader) throws IOException {
		// A null uploader is reported through errorMessage, which uploadVideo checks right after
		// this call.
		if (uploader == null) {
			DebugLog.warning("UploadYouTubeMovieRequest", "Parameter youtube is null.");
			this.errorMessage = "Invalid parameter";
			return null;
		}

		// Request the list of video categories for the current country.
		com.symerel.a.b.a.f videoCategories = uploader.j().a("id,snippet");
		videoCategories.a(Locale.getDefault().getCountry());

		// Get the category object list.
		af categoryListResponse = videoCategories.f();
		// A null response, a null list and an empty list are all treated as a failed lookup and
		// set errorMessage.
		if (categoryListResponse != null && categoryListResponse.a() != null && categoryListResponse.a().size() > 0) {
			List<ae> items = categoryListResponse.a();
			String youtubeCategoryName = ApplicationUtil.getYouTubeCategory();

			// Find the category ID which matches the category name.
			for (ae item : items) {
				// Items with a null b() are skipped, and the first item whose name equals the
				// configured category name decides the result.
				if (item != null && item.b() != null) {
					if (youtubeCategoryName.equals(item.b().a())) {
						return item.a();
					}
				}
			}
			// When no category matches, null is returned without setting errorMessage, so
			// uploadVideo continues and passes a null category ID to the metadata.
			return null;
		}
		DebugLog.error("UploadYouTubeMovieRequest", "Failed to get lists of video categories");
		this.errorMessage = "Failed to get a video category.";
		return null;
	}

	/**
	 * ムービーのメタデータを作成する。
	 * @param videoCategoryId ムービーのカテゴリーID
	 * @return ムービーのメタデータ
	 */
	private ac buildVideoMetadata(String videoCategoryId) {
		ac videoObject = new ac();

		// Add the snippet object property to the Video object.
		as snippet = new as();
		snippet.c(StringUtil.getByteLengthRestrictedString(this.uploadMovieTitle, 100, "UTF-8"));
		// With a user description, the artwork URL comes first and is separated from it by a
		// newline. Without one, the URL alone becomes the description.
		if (this.uploadMovieDescription != null && this.uploadMovieDescription.length() > 0) {
			// If user has entered detail, concatenate it after artwork URL.
			String description = this.uploadArtUrl + "\n" + this.uploadMovieDescription;
			// The limit counts chars, not bytes, and applies only to the combined text. A 40-char
			// URL plus a 1,300-char description gives 1,341 chars, which is cut to 1,250, so only
			// the end of the user's text is lost.
			if (description.length() > 1250) {
				description = description.substring(0, 1250);
			}
			snippet.b(description);
		} else {
			// Otherwise, use artwork URL as movie description.
			snippet.b(this.uploadArtUrl);
		}
		List<String> tags = new ArrayList<String>();
		// The running total starts at 2, the length of a pair of quote characters.
		int sumLen = "\"\"".length();
		if (this.uploadMovieKeywords != null && this.uploadMovieKeywords.length() > 0) {
			// Format: keyword1, keyword2, keyword3
			for (String _uploadMovieKeyword : this.uploadMovieKeywords.split(",")) {
				// Keywords are split on commas and trimmed, so an input like "a,, b" yields "a"
				// and "b", and the empty piece is skipped before it counts toward the total.
				String uploadMovieKeyword = _uploadMovieKeyword.trim();
				if (uploadMovieKeyword.length() <= 0) {
					continue;
				}
				// Each kept keyword adds its length plus 3. For "cat, dog" the total goes 2 → 8 →
				// 14.
				sumLen += uploadMovieKeyword.length() + 3;
				// The first keyword that would push the total past 500 ends the loop, so shorter
				// keywords after it are dropped as well.
				if (sumLen > 500) {
					break;
				}

				tags.add(uploadMovieKeyword);
			}
		}
		// The service name is always added as the last tag, even when the keyword list was cut
		// short, and it is not counted in the 500 total.
		tags.add(ApplicationUtil.getYoutubeServiceName());
		snippet.a(videoCategoryId);
		snippet.a(tags);
		videoObject.a(snippet);

		// Add the status object property to the Video object.
		au status = new au();
		status.b("public");
		status.a(Boolean.valueOf(true));
		status.a("youtube");
		status.b(Boolean.valueOf(true));
		videoObject.a(status);

		return videoObject;
	}

	/**
	 * ファイルに対応したmime typeを取得する。
	 * @param file ファイル
	 * @return mime type
	 */
	private String getMimeType(File file) {
		if (file == null) {
			DebugLog.warning("UploadYouTubeMovieRequest", "Parameter file is null.");
		}
		String fileExtension = "";
		// The type is chosen from the last four characters, case-insensitively. "clip.mp4" gives
		// video/mp4, "a.m4v" gives the fallback, and names shorter than four characters also give
		// the fallback.
		String uploadMovieFileName = file.getName();
		if (uploadMovieFileName.length() >= 4) {
			fileExtension = uploadMovieFileName.substring(uploadMovieFileName.length() - 4).toUpperCase(Locale.ENGLISH);
		}
		if (fileExtension.equals(".MOV")) {
			return "video/quicktime";
		} else if (fileExtension.equals(".MP4")) {
			return "video/mp4";
		} else {
			// Fallback.
			return "application/octet-stream";
		}
	}

	@Override
	public void run() {
		long processStartTime = System.currentTimeMillis();
		DebugLog.info("UploadYouTubeMovieRequest", "Request start");

		// startUpload already sets this flag. Setting it here too keeps it true for the whole body
		// of run.
		this.running = true;
		notifyStartNative();

		// Step.1 Validate parameters.
		if (!validateParameters()) {
			DebugLog.error("UploadYouTubeMovieRequest", "Request end: Parameter is invalid.");
			notifyFailNative();
			this.running = false;
			return;
		}
		// Each cancel check exits before the next step starts and sends the cancel callback
		// instead of a fail.
		if (this.cancelRequested) {
			DebugLog.info("UploadYouTubeMovieRequest", "Request was cancelled.");
			notifyCancelNative();
			// Only this cancel branch clears the flag. The later branches leave it set, and
			// stopUpload clears it after join.
			this.cancelRequested = false;
			this.running = false;
			return;
		}

		// Step.2 Validate target of uploading file.
		File file = new File(this.uploadMovieFilePath);
		// A missing file and an empty file each get their own message before any network work
		// begins.
		if (!file.exists()) {
			this.errorMessage = "The movie file does not exist.";
			notifyFailNative();
			this.running = false;
			return;
		}
		if (file.length() <= 0) {
			this.errorMessage = "The movie file is empty.";
			notifyFailNative();
			this.running = false;
			return;
		}
		if (this.cancelRequested) {
			DebugLog.info("UploadYouTubeMovieRequest", "Request was cancelled.");
			notifyCancelNative();
			this.running = false;
			return;
		}

		// Step.3 Upload a movie to google.
		ac uploadedVideo = uploadVideo(file);
		// Checked before the result, so a cancel requested during a successful upload still ends
		// with the cancel callback, and no video ID is stored or reported.
		if (this.cancelRequested) {
			DebugLog.info("UploadYouTubeMovieRequest", "Request was cancelled.");
			notifyCancelNative();
			this.running = false;
			return;
		}
		// A null result always comes with errorMessage set by uploadVideo or one of its helpers.
		// The log records the elapsed time since run began.
		if (uploadedVideo == null) {
			DebugLog.error("UploadYouTubeMovieRequest", "Request end: video is null" + " time:" + (System.currentTimeMillis() - processStartTime) + "ms");
			notifyFailNative();
			this.running = false;
			return;
		}

		// Step.4 Upload a movie succeeded.
		// Get the uploaded video id.
		this.uploadedVideoId = uploadedVideo.a();
		DebugLog.debug("UploadYouTubeMovieRequest", "Uploaded video id: " + this.uploadedVideoId);
		notifyFinishNative();
		this.running = false;
		DebugLog.info("UploadYouTubeMovieRequest", "Request end" + " time:" + (System.currentTimeMillis() - processStartTime) + "ms");
	}

	/**
	 * 開始要求をネイティブ層に通知する。
	 */
	private void notifyStartNative() {
		// A failing start callback is turned into a fail callback through notifyFailureNative, but
		// run still goes on with the upload.
		if (this.instanceAddress != 0) {
			try {
				long instanceAddress = this.instanceAddress;
				String filePath = new File(this.uploadMovieFilePath).getAbsolutePath();
				onStartUploadYouTubeMovieNative(instanceAddress, filePath);
			} catch (NativeException e) {
				DebugLog.error("UploadYouTubeMovieRequest", "A native exception occurred.", e);
				notifyFailureNative(e);
			}
		}
	}

	/**
	 * 中止通知をネイティブ層に通知する。
	 */
	private void notifyCancelNative() {
		if (this.instanceAddress != 0) {
			try {
				long instanceAddress = this.instanceAddress;
				String filePath = new File(this.uploadMovieFilePath).getAbsolutePath();
				onCancelUploadYouTubeMovieNative(instanceAddress, filePath);
			} catch (NativeException e) {
				DebugLog.error("UploadYouTubeMovieRequest", "A native exception occurred.", e);
				notifyFailureNative(e);
			}
		}
	}

	/**
	 * 経過通知をネイティブ層に通知する。
	 * @param completedContentLength アップロード済みの容量
	 * @param totalContentLength 全体容量
	 */
	final void notifyProgressNative(long completedContentLength, long totalContentLength) {
		// Called from the listener's anonymous class, which is why this is not private. Each call
		// also rebuilds the absolute path.
		if (this.instanceAddress != 0) {
			try {
				long instanceAddress = this.instanceAddress;
				String filePath = new File(this.uploadMovieFilePath).getAbsolutePath();
				onProgressUploadYouTubeMovieNative(instanceAddress, filePath, completedContentLength, totalContentLength);
			} catch (NativeException e) {
				DebugLog.error("UploadYouTubeMovieRequest", "A native exception occurred.", e);
				notifyFailureNative(e);
			}
		}
	}

	/**
	 * 完了通知をネイティブ層に通知する。
	 */
	private void notifyFinishNative() {
		if (this.instanceAddress != 0) {
			try {
				long instanceAddress = this.instanceAddress;
				File resultFile = new File(this.uploadMovieFilePath);
				String filePath = resultFile.getAbsolutePath();
				String videoId = this.uploadedVideoId;
				onFinishUploadYouTubeMovieNative(instanceAddress, filePath, videoId);
			} catch (NativeException e) {
				DebugLog.error("UploadYouTubeMovieRequest", "A native exception occurred.", e);
				notifyFailureNative(e);
			}
		}
	}

	/**
	 * エラー通知をネイティブ層に通知する。
	 */
	private void notifyFailNative() {
		// Sends whatever errorMessage holds at this point, which the failing step set just before
		// calling this.
		if (this.instanceAddress != 0) {
			try {
				long instanceAddress = this.instanceAddress;
				File resultFile = new File(this.uploadMovieFilePath);
				String filePath = resultFile.getAbsolutePath();
				String errorMessage = this.errorMessage;
				onFailUploadYouTubeMovieNative(instanceAddress, filePath, errorMessage);
			} catch (NativeException e) {
				DebugLog.error("UploadYouTubeMovieRequest", "A native exception occurred.", e);
				notifyFailureNative(e);
			}
		}
	}

	// Native method declarations:
	/**
	 * 開始要求をネイティブ層に通知する。
	 * @param instanceAddress インスタンスアドレス
	 * @param filePath ファイルパス
	 */
	private native void onStartUploadYouTubeMovieNative(long instanceAddress, String filePath) throws NativeException;
	/**
	 * 中止通知をネイティブ層に通知する。
	 * @param instanceAddress インスタンスアドレス
	 * @param filePath ファイルパス
	 */
	private native void onCancelUploadYouTubeMovieNative(long instanceAddress, String filePath) throws NativeException;
	/**
	 * 経過通知をネイティブ層に通知する。
	 * @param instanceAddress インスタンスアドレス
	 * @param filePath ファイルパス
	 * @param completedContentLength アップロード済みの容量
	 * @param totalContentLength 全体容量
	 */
	private native void onProgressUploadYouTubeMovieNative(long instanceAddress, String filePath, long completedContentLength, long totalContentLength) throws NativeException;
	/**
	 * 完了通知をネイティブ層に通知する。
	 * @param instanceAddress インスタンスアドレス
	 * @param filePath ファイルパス
	 * @param videoId 返却されるvideoId
	 */
	private native void onFinishUploadYouTubeMovieNative(long instanceAddress, String filePath, String videoId) throws NativeException;
	/**
	 * エラー通知をネイティブ層に通知する。
	 * @param instanceAddress インスタンスアドレス
	 * @param filePath ファイルパス
	 * @param errorMessage エラーメッセージ
	 */
	private native void onFailUploadYouTubeMovieNative(long instanceAddress, String filePath, String errorMessage) throws NativeException;
}
