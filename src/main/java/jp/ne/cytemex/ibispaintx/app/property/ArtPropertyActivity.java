/*
 * Shows and edits one My Gallery artwork's name, artist, description, tags, rotation, movie type,
 * upload status and movie file. onCreate finds the artwork by the ART_NAME extra, reads its meta
 * information from the vector file through NativeInvoker, and fills the views. Edits go into
 * metaInfo, are written back to the vector file, and only then are copied into artInfo and the
 * shared configurations. Saving, back and upload all pass through saveAndFinish, which validates,
 * saves, then renames or finishes. A public-status checker refreshes the upload state on resume,
 * and account callbacks toggle a touch lock on the UI thread.
 */
package jp.ne.cytemex.ibispaintx.app.property;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.account.AccountManager;
import jp.ne.cytemex.ibispaintx.app.account.LoginDialogListener;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdBannerHolderView;
import jp.ne.cytemex.ibispaintx.app.advertisement.AdPublisher;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtInformationUpdater;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtListViewMode;
import jp.ne.cytemex.ibispaintx.app.artlist.ArtThumbnailImageView;
import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.ConfigurationActivity;
import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.a.YesNo;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtMetaInformation;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.network.BrowserActivity;
import jp.ne.cytemex.ibispaintx.app.player.VectorPlayerActivity;
import jp.ne.cytemex.ibispaintx.app.player.WindowMode;
import jp.ne.cytemex.ibispaintx.app.purchase.PaymentItem;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseListener;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;
import jp.ne.cytemex.ibispaintx.app.uploader.MovieMaker;
import jp.ne.cytemex.ibispaintx.app.uploader.MovieService;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.StringUtil;
import jp.ne.paintx.app.R;

/**
 * 作品属性編集Activity
 */
public class ArtPropertyActivity extends Activity implements LoginDialogListener, ArtPublicStatusCheckListener, PurchaseListener {

	/**
	 * 作品情報
	 */
	ArtInformation artInfo = null;

	/**
	 * ベクタメタ情報
	 */
	ArtMetaInformation metaInfo = null;

	/**
	 * ラッパーレイアウト
	 */
	private RelativeLayout wrapperLayout = null;

	/**
	 * スクロールビュー
	 */
	private ScrollView scrollView = null;

	/**
	 * 作品画像
	 */
	ArtThumbnailImageView artImageButton = null;

	/**
	 * サイズの値テキスト
	 */
	private TextView sizeValueText = null;

	/**
	 * ファイルサイズの値テキスト
	 */
	private TextView storageValueText = null;

	/**
	 * 作品名入力
	 */
	private EditText artNameInput = null;

	/**
	 * 投稿者入力
	 */
	private EditText artistInput = null;

	/**
	 * 説明文入力
	 */
	private EditText descriptionInput;

	/**
	 * 説明文の残り文字数の値
	 */
	private TextView descriptionRestText = null;

	/**
	 * 説明文の制約の値テキスト
	 */
	private TextView descriptionLimitText = null;

	/**
	 * タグ入力
	 */
	private EditText tagInput = null;

	/**
	 * 動画タイプ
	 */
	private Button movieTypeButton = null;

	/**
	 * 投稿状態テキスト
	 */
	private TextView uploadStateText = null;

	/**
	 * 作品URL
	 */
	private TextView uploadUrlText = null;

	/**
	 * ユーチューブテキスト
	 */
	private TextView youtubeText = null;

	/**
	 * ユーチューブURL
	 */
	private TextView youtubeUrlText = null;

	/**
	 * 動画ファイルのタイトル
	 */
	private TextView movTitleText = null;

	/**
	 * 動画ファイル
	 */
	private TextView movFileText = null;

	/**
	 * アドバタイズメント
	 */
	private AdBannerHolderView advertisement = null;

	/**
	 * 処理中インディケータコンテナ
	 */
	private LinearLayout waitIndicatorContainer = null;

	/**
	 * アイテム購入ヘルパ
	 */
	private PurchaseManager purchaseHelper = new PurchaseManager(this);

	/**
	 * タッチ有効フラグ
	 */
	private boolean touchEnabled = true;

	/**
	 * 作品公開状態チェッカ
	 */
	private ArtPublicStatusChecker publicStatusChecker = null;

	/**
	 * アカウント管理オブジェクト
	 */
	AccountManager accountManager = new AccountManager(this, this);

	/**
	 * 待ち状態のURL
	 */
	String pendingUrl = null;

	/**
	 * All views are bound before the intent is checked, so the early finish paths below still
	 * leave a fully bound layout. The length filters cap typing at 40 for name and artist, 140 for
	 * the description and 120 for tags, and the validators check these limits again on the trimmed
	 * text.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.log("ArtPropertyActivity.onCreate");
		ApplicationUtil.onActivityCreate(this, savedInstanceState);
		ArtInformation info;
		this.setContentView(R.layout.activity_art_property);

		this.wrapperLayout = (RelativeLayout)this.findViewById(R.id.art_property_wrapper);
		this.wrapperLayout.addOnLayoutChangeListener(new LayoutChangeListener(this));
		this.scrollView = (ScrollView)this.findViewById(R.id.art_property_scroll_view);
		this.artImageButton = (ArtThumbnailImageView)this.findViewById(R.id.art_property_art_image_button);
		this.sizeValueText = (TextView)this.findViewById(R.id.art_property_size_value_text_view);
		this.storageValueText = (TextView)this.findViewById(R.id.art_property_storage_value_text_view);
		this.artNameInput = (EditText)this.findViewById(R.id.art_property_art_name_input_view);
		final InputFilter.LengthFilter nameFilter = new InputFilter.LengthFilter(40);
		this.artNameInput.setFilters(new InputFilter[] { nameFilter });

		this.artistInput = (EditText)this.findViewById(R.id.art_property_artist_input_view);
		final InputFilter.LengthFilter artistFilter = new InputFilter.LengthFilter(40);
		this.artistInput.setFilters(new InputFilter[] { artistFilter });

		this.descriptionRestText = (TextView)this.findViewById(R.id.art_property_description_rest_text_view);
		this.descriptionLimitText = (TextView)this.findViewById(R.id.art_property_description_limit_text_view);
		final String limitFormat = this.getString(R.string.art_property_description_ristriction);
		// The restriction label comes from a resource template whose ###COUNT### marker becomes
		// 140, the same limit used by the description filter and by updateDescriptionRest.
		final String limitText = limitFormat.replace("###COUNT###", String.valueOf(140));
		this.descriptionLimitText.setText(limitText);
		this.descriptionInput = (EditText)this.findViewById(R.id.art_property_description_input_view);
		final InputFilter.LengthFilter descFilter = new InputFilter.LengthFilter(140);
		this.descriptionInput.setFilters(new InputFilter[] { descFilter });
		this.descriptionInput.addTextChangedListener(new EditTextChangeWatcher(this));

		this.tagInput = (EditText)this.findViewById(R.id.art_property_tag_input_view);
		final InputFilter.LengthFilter tagFilter = new InputFilter.LengthFilter(120);
		this.tagInput.setFilters(new InputFilter[] { tagFilter });
		this.movieTypeButton = (Button)this.findViewById(R.id.art_property_movie_type_button);
		this.uploadStateText = (TextView)this.findViewById(R.id.art_property_upload_state_text_view);
		this.uploadUrlText = (TextView)this.findViewById(R.id.art_property_upload_url_text_view);
		this.youtubeText = (TextView)this.findViewById(R.id.art_property_youtube_text_view);
		this.youtubeUrlText = (TextView)this.findViewById(R.id.art_property_youtube_url_text_view);
		this.movTitleText = (TextView)this.findViewById(R.id.art_property_mov_title_text_view);
		this.movFileText = (TextView)this.findViewById(R.id.art_property_mov_file_text_view);
		this.advertisement = (AdBannerHolderView)this.findViewById(R.id.art_property_advertisement);
		this.waitIndicatorContainer = (LinearLayout)this.findViewById(R.id.art_property_wait_indicator_container);

		final Intent intent = this.getIntent();
		final String artName = intent.getStringExtra("ART_NAME");
		// A missing or empty ART_NAME extra cancels the screen before anything reads artInfo,
		// because most later methods dereference it without a check.
		if (artName == null || artName.length() <= 0) {
			// 作品名を取得できない場合は終了する
			DebugLog.warn("ArtProperty", "Intent does not contain the art name.");
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			return;
		}

		// findArtInfo returns the first configured entry whose name matches exactly. When nothing
		// matches, the screen is cancelled as well.
		info = this.findArtInfo(artName);
		if (info == null) {
			// 作品情報を取得できない場合は終了する
			DebugLog.warn("ArtProperty", "Can't get the art information:" + artName);
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			return;
		}

		this.artInfo = info;
		// The account and purchase helpers are set up before the vector file is read. The purchase
		// listener registered here is removed again in onDestroy.
		this.accountManager.enableAccessTokenLogging(savedInstanceState);
		this.accountManager.loadConfiguration();
		this.purchaseHelper.addListener(this);
		this.purchaseHelper.setUpBilling(savedInstanceState);
		this.purchaseHelper.loadPurchaseState();
		// The views are filled only when loading succeeds. On failure, loadArtMetaInformation has
		// already shown an error dialog with finishOnClick set to true, and the inputs stay empty.
		if (this.loadArtMetaInformation() == true) {
			// 画面を更新
			this.updateInputs();
			this.updateThumbnail();
			this.updateFileInfo();
			// Passing false sets the rotation directly through setRotation, with no animation,
			// which is what the initial display needs.
			this.updateArtRotation(false);
			this.updateMovieType();
			this.updateUploadState();
			this.updateMovieFile();
			// The remaining-count label is refreshed last, so it reflects the description text
			// that updateInputs has just placed in the field.
			this.updateDescriptionRest();
		}

		// アドバタイズメント設定
		this.advertisement.setActivity(this);
		// The banner is created whatever the load result was, so the ad area is set up even while
		// a load error dialog is showing.
		this.advertisement.createBanner(savedInstanceState);
		this.updateAdvertisement();
	}

	/**
	 * 作品情報を検索して取得する
	 * @param artName 作品名
	 * @return 作品情報。取得出来ない場合はnull
	 */
	private ArtInformation findArtInfo(final String artName) {

		// 設定情報から作品一覧を取得
		final SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
		// The configurations are fetched through migrateConfigurations on each lookup. The
		// comparison is exact and case-sensitive, and if names repeat the earliest entry wins.
		for (final ArtInformation info : sharedConfigurations.getArtInfoArray()) {
			if (artName.equals(info.getArtName()) == true) {
				// 該当する作品情報を返す
				return info;
			}
		}

		// 該当する作品情報なし
		return null;
	}

	/**
	 * ベクタファイルからメタ情報を取得する
	 * @return 成功時はtrue。失敗時はfalse。
	 */
	private boolean loadArtMetaInformation() {
		// Returns false without a dialog when artInfo is unset. Every other failure shows a vector
		// error built to finish the screen on OK.
		if (this.artInfo == null) {
			return false;
		}

		// パスを取得
		final String filePath = ApplicationUtil.getMyGalleryVectorFilePath(this.artInfo.getArtName());
		if (filePath == null) {
			// メモリカード読み込みエラー
			this.showVectorError(ApplicationUtil.getStorageUnreadableMessage(), true);
			return false;
		}

		// ベクタファイルを開く
		int handle = -1;
		NativeInvoker invoker = null;
		try {
			invoker = NativeInvoker.getInvoker();
			handle = invoker.openPaintVectorFile(filePath, this.artInfo, false);
			if (handle == -1) {
				// ファイルのオープン失敗
				DebugLog.error("ArtProperty", "[readArtMetaInformation] Can't open the vector file:" + filePath);
				this.showVectorError("Can't open the vector file.", true);
				return false;
			}
			// The file information is checked before the meta information is read, so a missing or
			// damaged file is rejected first. Damage counts only when isFixed is false, so a
			// repaired file is accepted.
			final ArtVectorFileInformation vectorInfo = invoker.readPaintVectorFileInformation(handle);
			if (vectorInfo == null) {
				// ベクタファイル情報取得失敗
				DebugLog.error("ArtProperty", "[readArtMetaInformation] Can't read the information of the vector file:" + filePath);
				this.showVectorError("Can't read the information of the vector file.", true);
				return false;
			}
			else if (vectorInfo.isDamaged() == true && vectorInfo.isFixed() == false) {
				// ベクタファイルが壊れている
				DebugLog.error("ArtProperty", "[readArtMetaInformation] The vector file is damaged:" + filePath);
				this.showVectorError(StringResource.getInstance().getText("VectorPlayer_Error_File_Damaged"), true);
				return false;
			}

			// ベクタメタ情報を取得
			this.metaInfo = invoker.readArtMetaInformationFromPaintVectorFile(handle);
			// On failure metaInfo stays null, and the update, save and upload methods test for
			// that before acting.
			if (this.metaInfo == null) {
				// ベクタメタ情報の取得失敗
				DebugLog.error("ArtProperty", "[readArtMetaInformation] Can't read the meta information from the vector file:" + filePath);
				this.showVectorError("Can't read the meta information from the vector file.", true);
				return false;
			}

			// 読み込みに成功
			return true;
		}
		catch (final IOException e) {
			// ファイルのI/O
			DebugLog.error("ArtProperty", "An I/O error occurred.", e);
			this.showVectorError(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e), true);
			return false;
		}
		catch (final NativeException e) {
			// ネイティブの例外
			DebugLog.error("ArtProperty", "A native exception occurred.", e);
			this.showVectorError(ApplicationUtil.getErrorMessageFromNativeException(e), true);
			// The native detail message goes to VectorFileFixLogReporter only when it is present
			// and non-empty.
			if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
				// ログを出力
				VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
			}
			return false;
		}
		finally {
			// ファイルを閉じる
			if (invoker != null && handle != -1) {
				try {
					invoker.closePaintVectorFile(handle);
				}
				catch (final NativeException e) {
					DebugLog.warn("ArtProperty", "closePaintVectorFile() faile.", e);
				}
			}
		}
	}

	/**
	 * エラーダイアログを表示する
	 * @param error エラー情報
	 * @param finishOnClick OKボタン押下時の動作
	 */
	private void showErrorDialog(final String error, final boolean finishOnClick) {
		// The OK button's listener receives finishOnClick. The vector-load path passes true; the
		// save, tweet and playback paths pass false, which keeps the screen open.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResource.getInstance().getText("Error"));
		builder.setMessage(error);
		builder.setNeutralButton(R.string.ok, new ConditionalFinishClickListener(this, finishOnClick));
		builder.show();
	}

	/**
	 * ベクタファイルのエラーダイアログを表示する
	 * @param error エラー情報
	 * @param canFinish finish()を実行する場合はtrue
	 */
	private void showVectorError(final String error, final boolean canFinish) {
		// エラーダイアログを表示
		final String errorFormat = this.getString(R.string.art_list_error_open_vector);
		// The template's ###ERROR### marker takes the detail text, such as a storage message or
		// one of the English strings used by the open and read checks.
		final String errorMessage = errorFormat.replace("###ERROR###", error);
		this.showErrorDialog(errorMessage, canFinish);
	}

	/**
	 * ファイル情報を更新する
	 */
	private void updateFileInfo() {
		// The size label shows width by height from artInfo; a 1200 by 1600 canvas reads
		// 1200x1600.
		if (this.artInfo != null) {
			// サイズを設定
			this.sizeValueText.setText(String.format("%dx%d", this.artInfo.getWidth(), this.artInfo.getHeight()));
			this.sizeValueText.setVisibility(View.VISIBLE);
		}

		// ベクタファイルのパスを取得
		final String vectorFilePath = ApplicationUtil.getMyGalleryVectorFilePath(this.artInfo.getArtName());
		// A null path means storage is unavailable, so the file-size label is hidden rather than
		// left with an older value.
		if (vectorFilePath == null) {
			// ストレージにアクセスできない
			DebugLog.warn("ArtProperty", "Can't access to the storage.");
			this.storageValueText.setVisibility(View.GONE);
		}
		else {
			// ファイルサイズを取得する
			long fileSize = 0;
			final File file = new File(vectorFilePath);
			// File.length() returns 0 for a missing file, so a missing or empty vector file both
			// fall into the hidden branch below.
			final long fileLength = file.length();
			if (fileLength > 0) {
				fileSize = fileLength;
			}
			if (fileSize <= 0) {
				// エラーの場合はファイルサイズを隠す
				DebugLog.warn("ArtProperty", "Can't get ipv file size.");
				this.storageValueText.setVisibility(View.GONE);
			}
			else {
				// ファイルサイズを表示
				this.storageValueText.setText(StringUtil.formatFileSize(fileSize));
				this.storageValueText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 作品情報、メタ情報から入力欄に入力する
	 */
	private void updateInputs() {
		// Both objects are required. The name and artist come from artInfo, while the description
		// and tags come from the vector file's meta information.
		if (this.artInfo != null && this.metaInfo != null) {
			// 作品情報を入力
			this.artNameInput.setText(this.artInfo.getArtName());
			// An empty stored artist shows the unknown-artist resource text instead. If the user
			// leaves that text in place, it is what validateArtist checks and saveArtInformation
			// stores.
			if (this.artInfo == null || this.artInfo.getArtistName().length() <= 0) {
				// 投稿者をセットできない場合は「投稿者不明」を設定
				this.artistInput.setText(R.string.art_property_unknown_artist);
			}
			else {
				// 投稿者をセット
				this.artistInput.setText(this.artInfo.getArtistName());
			}

			// 詳細情報を入力
			this.descriptionInput.setText(this.metaInfo.getDescription());
			this.tagInput.setText(this.metaInfo.getArtTag());
		}
	}

	/**
	 * サムネイルを更新する
	 */
	private void updateThumbnail() {
		// Failures in this method only log, leaving the button without an image. The canvas
		// background color is set first, so it applies either way.
		if (this.artInfo != null) {
			// キャンバス背景色を設定
			this.artImageButton.setCanvasBackgroundColor(this.artInfo.getCanvasBackgroundColor());

			// サムネイル画像を取得
			final String thumbnailFilePath = ApplicationUtil.getMyGalleryThumbnailPath(this.artInfo.getArtName());
			if (thumbnailFilePath == null) {
				// ストレージにアクセスできない
				DebugLog.error("ArtProperty", "Can't access to the storage.");
			}
			else {
				// サムネイル読み込み
				final File file = new File(thumbnailFilePath);
				// An empty file is handled like a missing one, so decodeFile is attempted only on
				// a file that has content.
				if (file.exists() == false || file.length() <= 0) {
					// サムネイルファイルが存在しないか0バイト
					DebugLog.error("ArtProperty", "The thumbnail image file does not eixst or zero byte:" + thumbnailFilePath);
				}
				else {
					// ファイルがある場合は読み込み
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// Setting inScaled to false keeps the bitmap at its stored pixel size instead
					// of scaling it for screen density. That size is then passed to
					// setImageDrawSize.
					options.inScaled = false;
					try {
						final Bitmap bitmap = BitmapFactory.decodeFile(thumbnailFilePath, options);
						if (bitmap == null) {
							// 読み込みエラー
							DebugLog.error("ArtProperty", "Can't read the thumbnail image file:" + thumbnailFilePath);
						}
						else {
							// サムネイルをセット
							this.artImageButton.setImageBitmap(bitmap);
							this.artImageButton.setImageDrawSize(bitmap.getWidth(), bitmap.getHeight());
							final Resources resources = this.getResources();
							// The border color and frame size are applied only once an image has
							// actually been set.
							this.artImageButton.setBackgroundColor(resources.getColor(R.color.art_property_art_image_border_color));
							this.artImageButton.setFrameDrawSize(resources.getDimensionPixelSize(R.dimen.art_property_art_image_border_size));
						}
					}
					catch (final OutOfMemoryError e) {
						// メモリエラー
						DebugLog.error("ArtProperty", "A memory error occurred:" + thumbnailFilePath);
					}
				}
			}
		}
	}

	/**
	 * 作品画像の回転表示を更新する
	 * @param animate アニメーション表示を伴う場合はtrue。それ以外はfalse。
	 */
	private void updateArtRotation(boolean animate) {
		// The direction counts quarter turns from 0 to 3, so the resting rotation is 90 times the
		// direction; direction 2 gives 180 degrees.
		if (this.metaInfo != null) {
			if (animate == true) {
				final float next =  90f * this.metaInfo.getArtDirection();
				float target = 90f;
				// The animation is relative to the current rotation. Going from direction 1 to 2,
				// target is 180 - 90 = 90. When the direction wraps from 3 to 0, next is 0 and
				// target stays at 90, so the image keeps turning forward from 270 instead of
				// spinning back by 270.
				if (next != 0f) {
					target = next - this.artImageButton.getRotation();
				}
				// The pivot is the view centre, and fillAfter holds the end pose.
				// AnimationEndListener is handed the final absolute angle, next.
				final RotateAnimation animation = new RotateAnimation(0f, target, this.artImageButton.getWidth() / 2f, this.artImageButton.getHeight() / 2f);
				animation.setDuration(this.getResources().getInteger(R.integer.default_animation_duration));
				animation.setFillAfter(true);
				animation.setInterpolator(new AccelerateDecelerateInterpolator());
				animation.setAnimationListener(new AnimationEndListener(this, next));
				this.artImageButton.startAnimation(animation);
			}
			else {
				this.artImageButton.setRotation(90f * this.metaInfo.getArtDirection());
			}
		}
	}

	/**
	 * 説明文の残り文字数を更新する
	 */
	void updateDescriptionRest() {
		// This counts the raw text, spaces included: 25 typed characters show 115 remaining. The
		// 140-character filter keeps the value from going below 0.
		final int rest = 140 - this.descriptionInput.getText().length();
		final String format = this.getString(R.string.art_property_description_rest);
		final String text = format.replace("###COUNT###", String.valueOf(rest));
		this.descriptionRestText.setText(text);
	}

	/**
	 * 動画タイプボタンを更新する
	 */
	void updateMovieType() {
		if (this.metaInfo != null) {
			// fromValue can return null for an unknown stored value, in which case the button
			// keeps its previous label. NoDesignated has a label here even though the type menu
			// does not offer it.
			final WindowMode movieType = WindowMode.fromValue(this.metaInfo.getMovieType());
			if (movieType != null) {
				switch (movieType) {
				case NoDesignated:
					this.movieTypeButton.setText(R.string.art_property_movie_type_no_designated);
					break;
				case Normal:
					this.movieTypeButton.setText(R.string.art_property_movie_type_normal);
					break;
				case NoWindow:
					this.movieTypeButton.setText(R.string.art_property_movie_type_no_window);
					break;
				case ViewFixation:
					this.movieTypeButton.setText(R.string.art_property_movie_type_fix_view);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 投稿状態を更新する
	 */
	void updateUploadState() {
		// The stored state chooses the display: 0 shows not yet uploaded, 1 or 2 show in progress,
		// 3 shows links and 4 shows an error message. Any other value leaves the views as they
		// were.
		if (this.metaInfo != null) {
			final int uploadState = this.metaInfo.getArtUploadState();
			if (uploadState == 0) {
				// 未投稿
				this. uploadStateText.setText(R.string.art_property_status);
				this.uploadUrlText.setText(R.string.art_property_status_not_yet_upload);
				this.uploadUrlText.setEllipsize(TruncateAt.END);
				this.youtubeText.setVisibility(View.GONE);
				this.youtubeUrlText.setVisibility(View.GONE);
			}
			else if (uploadState == 1 || uploadState == 2) {
				// 待機中、投稿中
				this. uploadStateText.setText(R.string.art_property_status);
				this.uploadUrlText.setText(R.string.art_property_status_uploading);
				this.uploadUrlText.setEllipsize(TruncateAt.END);
				this.youtubeText.setVisibility(View.GONE);
				this.youtubeUrlText.setVisibility(View.GONE);
			}
			else if (uploadState == 3) {
				// 投稿済み
				this. uploadStateText.setText(R.string.art_property_status_uploaded);
				final String artUrl = this.metaInfo.getArtUrl();
				// The whole URL is wrapped in one LinkSpan, and LinkMovementMethod is set so taps
				// reach the span. MIDDLE ellipsizing keeps both ends of a long URL visible.
				final SpannableString url = new SpannableString(artUrl);
				url.setSpan(new LinkSpan(this, artUrl), 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				this.uploadUrlText.setText(url);
				this.uploadUrlText.setMovementMethod(LinkMovementMethod.getInstance());
				this.uploadUrlText.setEllipsize(TruncateAt.MIDDLE);
				// YouTube details are shown only when the stored movie service equals the ordinal
				// of MovieService.YouTube.
				if (this.metaInfo.getMovieService() == MovieService.YouTube.ordinal()) {
					// YouTube情報を表示
					final String videoId;
					final String movieUrl;
					this.youtubeText.setVisibility(View.VISIBLE);
					// A status URL yields a video id and a movie URL built from it. A movie URL is
					// used as it is, together with its id. Anything else becomes empty strings,
					// which produce an empty link.
					if (ApplicationUtil.isYoutubeMovieStatusUrl(this.metaInfo.getMovieUrl()) == true) {
						videoId = ApplicationUtil.getYoutubeVideoIdFromMovieStatusUrl(this.metaInfo.getMovieUrl());
						movieUrl = ApplicationUtil.createYoutubeMovieUrlFromMovieStatusUrl(this.metaInfo.getMovieUrl());
					}
					else if (ApplicationUtil.isYoutubeMovieUrl(this.metaInfo.getMovieUrl()) == true) {
						videoId = ApplicationUtil.getYoutubeVideoIdFromMovieUrl(this.metaInfo.getMovieUrl());
						movieUrl = this.metaInfo.getMovieUrl();
					}
					else {
						videoId = "";
						movieUrl = "";
					}
					final SpannableString youtubeUrl = new SpannableString(movieUrl);
					youtubeUrl.setSpan(new YoutubeLinkSpan(this, movieUrl, videoId), 0, youtubeUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					this.youtubeUrlText.setText(youtubeUrl);
					this.youtubeUrlText.setEllipsize(TruncateAt.MIDDLE);
					this.youtubeUrlText.setMovementMethod(LinkMovementMethod.getInstance());
					this.youtubeUrlText.setVisibility(View.VISIBLE);
				}
				else {
					// YouTubeは表示しない
					this.youtubeText.setVisibility(View.GONE);
					this.youtubeUrlText.setVisibility(View.GONE);
				}
			}
			else if (uploadState == 4) {
				// 投稿エラー
				this. uploadStateText.setText(R.string.art_property_status_upload_error);
				final String error = this.metaInfo.getArtUploadError();
				// The upload error must not be null here. onSuccessCheckArtPublicStatus stores "" instead
				// of null for this reason.
				if (error.equals("Private video") == true) {
					// プライベート動画
					this.uploadUrlText.setText(R.string.art_property_upload_error_detail_private_video);
				}
				else {
					// Any other error text is shown verbatim. Only the exact string Private video
					// is replaced by a localized explanation.
					this.uploadUrlText.setText(error);
				}
				this.uploadUrlText.setEllipsize(TruncateAt.END);
				this.youtubeText.setVisibility(View.GONE);
				this.youtubeUrlText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * URLメニューを表示する
	 * @param url URL
	 */
	void showUrlMenu(final String url) {
		// Does nothing for a null or empty URL. The items are built in a fixed order (open page,
		// open in browser, tweet, Facebook, copy, cancel), and UrlMenuClickListener receives the
		// chosen position together with the URL.
		if (url != null && url.length() > 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResource.getInstance().getText("PleaseSelect"));
			final String[] items;
			List<String> itemList = new ArrayList<>();
			itemList.add(this.getString(R.string.art_property_open_page));
			itemList.add(this.getString(R.string.art_property_open_by_browser));
			itemList.add(this.getString(R.string.art_property_tweet));
			itemList.add(this.getString(R.string.art_property_share_facebook));
			itemList.add(this.getString(R.string.art_property_copy));
			itemList.add(this.getString(R.string.cancel));
			items = itemList.toArray(new String[0]);
			builder.setItems(items, new UrlMenuClickListener(this, url));
			builder.setCancelable(true);
			builder.show();
		}
	}

	/**
	 * URLのページを開く
	 * @param url URL
	 */
	void openPage(final String url) {
		// ブラウザ画面を開く
		final Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("URL", url);
		this.startActivity(intent);
		// The slide-from-bottom entry here is the counterpart of the slide-to-bottom exit that
		// finish applies to this screen.
		this.overridePendingTransition(R.anim.activity_slide_from_bottom, R.anim.activity_no_animation);
	}

	/**
	 * URLをブラウザで開く
	 * @param url URL
	 */
	void openInBrowser(final String url) {
		// Unlike openPage, which uses the in-app BrowserActivity, this hands the URL to an
		// external ACTION_VIEW handler.
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.startActivity(intent);
	}

	/**
	 * URLをツイートする
	 * @param url URL
	 */
	void tweetUrl(final String url) {
		// Without stored Twitter credentials, or when the account needs refreshing, the URL is
		// parked in pendingUrl and login starts. onTwitterLoginSucceeded then runs
		// TweetPendingUrlRunnable.
		if (this.artInfo != null && this.metaInfo != null) {
			if (this.accountManager.hasTwitterCredentials() == false || this.accountManager.isAccountRefreshable() == true) {
				// アクセストークンがないかアカウント再設定が必要
				this.pendingUrl = url;
				this.accountManager.showTwitterLogin();
			}
			else {
				// ツイート文を作成
				final Object data[] = this.loadTweetImage();
				// loadTweetImage returns null when the file cannot be read. Element 0 is the
				// device name and element 1 the last image, which is null after a memory error.
				if (data != null && data.length >= 2) {
					final String deviceName = (String)data[0];
					Bitmap bitmap = (Bitmap)data[1];
					// Rotation uses artInfo's direction, which is the last saved one, not
					// metaInfo's unsaved change from tapping the image.
					if (bitmap != null && this.artInfo.getArtDirection() != 0) {
						// 作品の方向に合わせて画像を回転する
						Bitmap rotated = null;
						try {
							rotated = ApplicationUtil.createRotatedBitmap(bitmap, this.artInfo.getArtDirection());
						}
						catch (final OutOfMemoryError e) {
							DebugLog.error("ArtProperty", "Can't rotate the image." ,e);
						}
						// The original bitmap is recycled only once a rotated copy exists. If
						// rotation ran out of memory, the unrotated image is shared instead.
						if (rotated != null) {
							// 回転したものに切り替え
							bitmap.recycle();
							bitmap = rotated;
						}
					}
					// The tweet text is a resource template with three markers, filled with the
					// device name, the art name and the URL.
					final String format = this.getString(R.string.art_property_tweet_message);
					String message = format.replace("###DEVICE_NAME###", deviceName);
					message = message.replace("###ART_NAME###", this.artInfo.getArtName());
					message = message.replace("###ART_URL###", url);
					this.accountManager.showShareDialog(message, bitmap);
				}
			}
		}
	}

	/**
	 * ツイート用の端末名と画像を読み込む
	 * @return 端末名と最終画像の配列。取得できない場合はnull
	 */
	private Object[] loadTweetImage() {
		// パスを取得
		if (this.artInfo != null) {
			// Errors here use canFinish false, so a failed share leaves the property screen open.
			final String filePath = ApplicationUtil.getMyGalleryVectorFilePath(this.artInfo.getArtName());
			if (filePath == null) {
				// メモリカード読み込みエラー
				DebugLog.error("ArtProperty", "Can't access to the storage.");
				this.showVectorError(ApplicationUtil.getStorageUnreadableMessage(), false);
			}
			else {
				// 端末名と最終画像の読み込み
				String deviceName = null;
				Object[] result = null;
				int handle = -1;
				NativeInvoker invoker = null;
				try {
					invoker = NativeInvoker.getInvoker();
					handle = invoker.openPaintVectorFile(filePath, this.artInfo, false);
					if (handle == -1) {
						// ファイルのオープン失敗
						DebugLog.error("ArtProperty", "[tweetUrl] Can't open the vector file:" + filePath);
						this.showVectorError("Can't open the vector file.", false);
						// Returning from inside the try still runs the finally block, which closes
						// the opened handle. result is still null at this point.
						return result;
					}
					final ArtVectorFileInformation vectorInfo = invoker.readPaintVectorFileInformation(handle);
					if (vectorInfo == null) {
						// ベクタファイル情報取得失敗
						DebugLog.error("ArtProperty", "[tweetUrl] Can't read the information of the vector file:" + filePath);
						this.showVectorError("Can't read the information of the vector file.", false);
						return result;
					}
					else if (vectorInfo.isDamaged() == true && vectorInfo.isFixed() == false) {
						// ベクタファイルが壊れている
						DebugLog.error("ArtProperty", "[tweetUrl] The vector file is damaged:" + filePath);
						this.showVectorError(StringResource.getInstance().getText("VectorPlayer_Error_File_Damaged"), false);
						return result;
					}

					// 最終バージョンの端末名と画像を取得
					deviceName = invoker.readDeviceNameFromPaintVectorFile(handle);
					final Bitmap bitmap = invoker.readLastImageFromPaintVectorFile(handle);
					// The pair is built only after both the device name and the last image have
					// been read.
					result = new Object[] { deviceName, bitmap };
				}
				catch (final IOException e) {
					// ファイルのI/O
					DebugLog.error("ArtProperty", "An I/O error occurred.", e);
					this.showVectorError(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e), false);
				}
				catch (final NativeException e) {
					// ネイティブの例外
					DebugLog.error("ArtProperty", "A native exception occurred.", e);
					this.showVectorError(ApplicationUtil.getErrorMessageFromNativeException(e), false);
					if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
						// ログを出力
						VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
					}
				}
				catch (final OutOfMemoryError e) {
					// メモリのエラー
					DebugLog.error("ArtProperty", "An out of memory error occurred.", e);
					// A memory error after the device name was read still yields a pair with a
					// null image, so tweetUrl can share text only. Earlier failures leave result
					// null.
					if (deviceName != null) {
						// 端末名を取得済みの場合は画像なしで返す
						result = new Object[] { deviceName, null };
					}
				}
				finally {
					// ファイルを閉じる
					if (invoker != null && handle != -1) {
						try {
							invoker.closePaintVectorFile(handle);
						}
						catch (final NativeException e) {
							DebugLog.warn("ArtProperty", "closePaintVectorFile() failed.", e);
						}
					}
				}

				return result;
			}
		}

		return null;
	}

	/**
	 * URLをFacebookに投稿する
	 * @param url URL
	 */
	void shareFacebookUrl(final String url) {
		// Missing or expired Facebook credentials park the URL in pendingUrl and start login.
		// onFacebookLoginSucceeded continues through ShareFacebookPendingUrlRunnable.
		if (this.metaInfo != null) {
			if (this.accountManager.hasFacebookCredentials() == false || this.accountManager.isFacebookTokenExpired() == true) {
				// アクセストークンがないか有効期限切れの場合は再度Facebookアカウント設定を行う
				this.pendingUrl = url;
				this.accountManager.startFacebookLogin();
			}
			else {
				// ペイントページのURLを取得
				final String artId = ApplicationUtil.getArtIdFromArtPageUrl(this.metaInfo.getArtUrl());
				// The artwork id is taken from the stored art page URL. If no id can be found, the
				// share is skipped without any message.
				if (artId != null) {
					// 画像のURLを取得
					final String imageUrl = ApplicationUtil.getArtOriginalImageUrl(artId);
					// The post title is metaInfo's art name as last loaded or saved, not the
					// current text in the name field.
					final String title = this.metaInfo.getArtName();
					final String description = this.getString(R.string.dialog_facebook_share_description);
					final String webSiteName = ApplicationUtil.getServiceHostName();

					// Facebookを表示
					this.accountManager.shareToFacebook(url, imageUrl, title, description, webSiteName);
				}
			}
		}
	}

	/**
	 * URLをクリップボードにコピー
	 * @param url URL
	 */
	void copyUrl(final String url) {
		// The clip is labelled URL, typed as text/uri-list and holds the URL as its only item,
		// replacing the current primary clip.
		final ClipboardManager clipboard = (ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);
		final ClipData.Item item = new ClipData.Item(url);
		final String[] types = new String[1];
		types[0] = ClipDescription.MIMETYPE_TEXT_URILIST;
		final ClipData clip = new ClipData("URL", types, item);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * ユーチューブメニューを表示する
	 * @param url ユーチューブのURL
	 * @param videoId ユーチューブの動画ID
	 */
	void showYoutubeMenu(final String url, final String videoId) {
		// Both the URL and the video id must be non-empty, so the empty values set for an
		// unrecognized movie URL produce no menu.
		if (url != null && url.length() > 0 && videoId != null && videoId.length() > 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResource.getInstance().getText("PleaseSelect"));
			final String[] items;
			List<String> itemList = new ArrayList<>();
			itemList.add(this.getString(R.string.art_property_open_page));
			itemList.add(this.getString(R.string.art_property_open_by_youtube));
			itemList.add(this.getString(R.string.art_property_tweet));
			itemList.add(this.getString(R.string.art_property_share_facebook));
			itemList.add(this.getString(R.string.art_property_copy));
			itemList.add(this.getString(R.string.cancel));
			items = itemList.toArray(new String[0]);
			// setItems reports the position that was chosen, so this order must match
			// YoutubeMenuClickListener.
			builder.setItems(items, new YoutubeMenuClickListener(this, url, videoId));
			builder.setCancelable(true);
			builder.show();
		}
	}

	/**
	 * YouTubeを開く
	 * @param videoId ユーチューブの動画ID
	 */
	void openYoutube(final String videoId) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// The vnd.youtube scheme is resolved to whatever installed app handles it, and the id is
		// also passed as the VIDEO_ID extra.
		intent.setData(Uri.parse("vnd.youtube:" + videoId));
		intent.putExtra("VIDEO_ID", videoId);
		try {
			// When no activity handles the intent, an error dialog is shown and the exception does
			// not propagate.
			this.startActivity(intent);
		}
		catch (final ActivityNotFoundException e) {
			// Youtubeアプリのアクティビティが見つからない
			DebugLog.error("ArtProperty", "An exception occurred.", e);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResource.getInstance().getText("Error"));
			builder.setMessage(R.string.art_property_open_by_youtube_error);
			builder.setNeutralButton(R.string.ok, new NoOpClickListener(this));
			builder.setCancelable(true);
			builder.show();
		}
	}

	/**
	 * 動画ファイル情報を更新する
	 */
	void updateMovieFile() {
		// The movie section appears only when the movie file for this art name exists; otherwise
		// both the title and the link are hidden.
		if (this.artInfo != null) {
			final String filePath = ApplicationUtil.getMovieFilePath(artInfo.getArtName());
			if (filePath == null) {
				// ストレージにアクセスできない場合は動画情報を表示しない
				DebugLog.warn("ArtProperty", "Can't access to the storage.");
				this.movTitleText.setVisibility(View.GONE);
				this.movFileText.setVisibility(View.GONE);
			}
			else {
				// 動画ファイルの情報を取得する
				// ファイルの存在する場合のみ有効
				final File file = new File(filePath);
				if (file.exists() == false) {
					// ファイルが存在しない場合は動画情報を表示しない
					this.movTitleText.setVisibility(View.GONE);
					this.movFileText.setVisibility(View.GONE);
				}
				else {
					// ファイル名とファイルサイズからボタンラベル作成
					// 作品名.movを押すとファイルオプションを表示する
					final String label = String.format("%s (%s)", file.getName(), StringUtil.formatFileSize(file.length()));
					// The label is the file name followed by its formatted size in parentheses.
					// The whole label is one tappable MovieFileLinkSpan.
					final SpannableString text = new SpannableString(label);
					text.setSpan(new MovieFileLinkSpan(this), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					this.movFileText.setText(text);
					this.movFileText.setMovementMethod(LinkMovementMethod.getInstance());
					this.movTitleText.setVisibility(View.VISIBLE);
					this.movFileText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 動画ファイルのオプションダイアログを表示する
	 */
	void showMovieFileDialog() {
		// The layout is inflated against the content view only for its layout parameters, without
		// being attached to it. The dialog is created before the buttons get listeners, so each
		// listener can be handed the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResource.getInstance().getText("PleaseSelect"));
		final LayoutInflater inflater = this.getLayoutInflater();
		final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.alert_mov_file, (ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content), false);
		builder.setView(layout);
		final AlertDialog dialog = builder.create();
		final Button exportButton = (Button)layout.findViewById(R.id.alert_mov_file_export_button);
		final Button deleteButton = (Button)layout.findViewById(R.id.alert_mov_file_delete_button);
		final Button cancelButton = (Button)layout.findViewById(R.id.alert_mov_file_cancel_button);

		// ダイアログのボタンが押された場合のリスナを設定
		exportButton.setOnClickListener(new ExportClickListener(this, dialog));
		deleteButton.setOnClickListener(new MovieDeleteClickListener(this, dialog));
		cancelButton.setOnClickListener(new DialogCancelClickListener(this, dialog));

		// ダイアログ表示
		dialog.show();
	}

	/**
	 * 作品情報を保存する
	 * @return 保存に成功した場合はtrue。それ以外はfalse。
	 */
	private boolean saveArtInformation() {
		// ベクタファイルのパスを取得
		if (this.artInfo != null && this.metaInfo != null) {
			// 入力内容を確定
			final String artName = this.artNameInput.getText().toString().trim();
			// All four inputs are trimmed before they are stored, matching the trimming done by
			// the validators and by isArtSaved.
			final String artistName = this.artistInput.getText().toString().trim();
			final String description = this.descriptionInput.getText().toString().trim();
			final String artTag = this.tagInput.getText().toString().trim();

			// 直前に保存した投稿者名として保存する
			final SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
			// The last-artist setting changes only when the artist differs from the one stored for
			// this art, so saving an untouched artwork keeps the previous last artist name.
			if (artistName.equals(this.artInfo.getArtistName()) == false) {
				sharedConfigurations.setLastArtistName(artistName);
			}

			// 作品情報を設定
			this.metaInfo.setArtName(artName);
			this.metaInfo.setArtistName(artistName);
			this.metaInfo.setDescription(description);
			// Tags are stored in normalized form, which isArtSaved reproduces when it compares the
			// field with metaInfo.
			this.metaInfo.setArtTag(this.normalizeTags(artTag));

			// The vector file is still located by artInfo's old name, because artInfo is renamed
			// only after the write. saveAndFinish compares the old and new names afterwards and
			// starts RenameArtTask.
			final String filePath = ApplicationUtil.getMyGalleryVectorFilePath(this.artInfo.getArtName());
			if (filePath == null) {
				// ストレージにアクセスできないためファイルは保存されない
				DebugLog.error("ArtProperty", "[writeArtMetaInformation] Can't access to the storage.");
				this.showSaveError(ApplicationUtil.getStorageUnreadableMessage());
			}
			else if (ApplicationUtil.isStorageWritable() == false) {
				// メモリカードに書き込みエラー
				DebugLog.error("ArtProperty", "[writeArtMetaInformation] Can't write to the storage.");
				this.showSaveError(ApplicationUtil.getStorageUnwritableMessage());
			}
			else {
				// ファイルを開く
				int handle = -1;
				NativeInvoker invoker = null;
				try {
					invoker = NativeInvoker.getInvoker();
					handle = invoker.openPaintVectorFile(filePath, this.artInfo, false);
					// The write happens only after the open succeeded. A NativeException from it
					// skips the artInfo and configuration updates below.
					if (handle == -1) {
						// ファイルのオープン失敗
						DebugLog.error("ArtProperty", "[writeArtMetaInformation] Can't open the vector file:" + filePath);
						this.showSaveError("Can't open the vector file.");
						return false;
					}

					// メタ情報を更新
					invoker.writeArtMetaInformationToPaintVectorFile(handle, this.metaInfo);

					// 作品情報を変更
					this.artInfo.setArtName(this.metaInfo.getArtName());
					this.artInfo.setArtistName(this.metaInfo.getArtistName());
					this.artInfo.setArtDirection(this.metaInfo.getArtDirection());
					this.artInfo.setLastEditDate(this.metaInfo.getLastEditDate());

					// 設定ファイルを変更
					sharedConfigurations.setArtInfoArray(sharedConfigurations.getArtInfoArray());
					sharedConfigurations.save();
					return true;
				}
				catch (final IOException e) {
					// ファイルのI/Oエラー
					DebugLog.error("ArtProperty", "An I/O error occurred.", e);
					// An I/O failure passes the exception's raw message as the detail, whereas the
					// native path builds its message from the exception.
					this.showSaveError(e.getMessage());
				}
				catch (final NativeException e) {
					// ネイティブのエラー
					DebugLog.error("ArtProperty", "A native exception occurred.", e);
					this.showSaveError(ApplicationUtil.getErrorMessageFromNativeException(e));
					if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
						// ログを出力
						VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
					}
				}
				finally {
					// 必ずファイルを閉じる
					if (invoker != null && handle != -1) {
						try {
							invoker.closePaintVectorFile(handle);
						}
						catch (final NativeException e) {
							DebugLog.warn("ArtProperty", "closePaintVectorFile() failed.", e);
						}
					}
				}
			}
		}
		// Reached after any failure, including a missing artInfo or metaInfo, in which case no
		// dialog is shown.
		return false;
	}

	/**
	 * タグを正規化する
	 * @param tagString タグ文字列
	 * @return 正規化したタグ文字列
	 */
	private String normalizeTags(final String tagString) {
		// Trims each comma-separated tag and joins them again with bare commas. Empty entries are
		// kept, but String.split drops trailing empty ones: "a , b,,c" becomes "a,b,,c", and
		// "a,b," becomes "a,b".
		final StringBuffer normalized = new StringBuffer();
		final String[] tags = tagString.split(",");
		for (int i = 0; i < tags.length; ++i) {
			final String tag = tags[i].trim();
			normalized.append(tag);
			if (i < tags.length - 1) {
				normalized.append(',');
			}
		}

		return normalized.toString();
	}

	/**
	 * 保存エラー時のダイアログを表示する
	 * @param error エラー
	 */
	private void showSaveError(final String error) {
		// エラーダイアログを表示
		final String errorFormat = this.getString(R.string.art_property_error_save_vector);
		// The ###DETAIL### marker receives the error text. Save error dialogs never finish the
		// activity, so the user can correct the problem and retry.
		final String errorMessage = errorFormat.replace("###DETAIL###", error);
		this.showErrorDialog(errorMessage, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Crashlytics.log("ArtPropertyActivity.onStart");
		// Each lifecycle step is forwarded to the account manager, then the purchase helper, then
		// the banner. onRestart and onResume follow the same order.
		this.accountManager.onStart();
		this.purchaseHelper.onStartPurchase();
		this.advertisement.startBanner();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Crashlytics.log("ArtPropertyActivity.onRestart");
		this.accountManager.onRestart();
		this.purchaseHelper.onResumePurchase();
		this.advertisement.restartBanner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Crashlytics.log("ArtPropertyActivity.onResume");
		this.accountManager.onResume();
		this.purchaseHelper.refreshPurchases();
		this.advertisement.resumeBanner();

		// アートのステータスをチェック
		if (this.publicStatusChecker == null) {
			// A checker is started only when none is active. onPause cancels and clears it, and
			// each completion callback clears it, so the next resume starts a fresh check.
			this.publicStatusChecker = new ArtPublicStatusChecker(this, this);
			this.publicStatusChecker.execute(this.artInfo);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Crashlytics.log("ArtPropertyActivity.onPause");
		this.accountManager.onPause();
		this.purchaseHelper.onPausePurchase();
		this.advertisement.pauseBanner();

		if (this.publicStatusChecker != null) {
			this.publicStatusChecker.cancel(true);
			this.publicStatusChecker = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Crashlytics.log("ArtPropertyActivity.onStop");
		this.accountManager.onStop();
		this.purchaseHelper.onStopPurchase();
		this.advertisement.stopBanner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Crashlytics.log("ArtPropertyActivity.onDestroy");
		this.accountManager.onDestroy();
		this.purchaseHelper.disposeBilling();
		this.purchaseHelper.removeListener(this);

		// アドバタイズメントを破棄
		if (this.advertisement != null) {
			this.advertisement.destroyBanner();
			this.advertisement.setActivity(null);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Crashlytics.log("ArtPropertyActivity.onRestoreInstanceState");
		ApplicationUtil.onActivityRestoreInstanceState(this, savedInstanceState);
		this.purchaseHelper.onCreateState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Crashlytics.log("ArtPropertyActivity.onSaveInstanceState");
		ApplicationUtil.onActivitySaveInstanceState(this, savedInstanceState);
		this.accountManager.saveSessionState(savedInstanceState);
		this.purchaseHelper.onSaveState(savedInstanceState);
	}

	@Override
	public void onTrimMemory(final int level) {
		super.onTrimMemory(level);
		// Only the levels below TRIM_MEMORY_UI_HIDDEN, which are sent while the UI is still in
		// use, are logged.
		if (level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			Crashlytics.log("ArtPropertyActivity.onTrimMemory: " + level);
		}
	}

	/**
	 * 作品画像ボタン【イベント】
	 */
	public void onClickArtImageButton(final View view) {
		// Adds one quarter turn, wrapping with & 0x03, so direction 3 becomes 4 & 3 = 0. The edit
		// date is bumped so checkAlreadyUploaded sees a change against an older movie file.
		// Nothing is written until a save.
		if (this.artInfo != null && this.metaInfo != null) {
			// 方向を変更して画面とメタ情報を更新
			this.metaInfo.setArtDirection((this.metaInfo.getArtDirection() + 1) & 0x03);
			this.metaInfo.setLastEditDate(new Date());
			this.updateArtRotation(true);
		}
	}

	/**
	 * 決定ボタン【イベント】
	 */
	public void onClickSaveButton(final View view) {
		final Intent intent = new Intent();
		// The current name is passed here; saveAndFinish replaces it with the new name when the
		// name changes.
		intent.putExtra("ART_NAME", this.artInfo.getArtName());
		this.saveAndFinish(intent);
	}

	/**
	 * 作品情報を保存してActivityを終了する
	 * @param resultIntent 結果のIntent
	 */
	private void saveAndFinish(final Intent resultIntent) {
		// アートのステータスチェックをキャンセル
		if (this.publicStatusChecker != null) {
			// The status check is cancelled first, so it does not report into metaInfo while the
			// save is running.
			this.publicStatusChecker.cancel(true);
		}

		// Invalid input shows a dialog and keeps the screen open; a failed save also leaves it
		// open.
		if (this.validateInputs() == true) {
			// 入力を確定する
			final String oldName = this.artInfo.getArtName();
			final boolean result = this.saveArtInformation();
			if (result == true) {
				// A rename hands the result intent to RenameArtTask. Otherwise the upload request
				// is checked, and a false result keeps the screen open while its dialog or the
				// configuration screen takes over.
				if (oldName.equals(this.artInfo.getArtName()) == false) {
					// 作品名を変更する
					resultIntent.putExtra("ART_NAME", this.artInfo.getArtName());
					final RenameArtTask task = new RenameArtTask(this, oldName, this.artInfo.getArtName(), this.artInfo, this.metaInfo, resultIntent);
					task.execute();
				}
				else if (this.handleUploadRequest(resultIntent) == true) {
					// 終了する
					this.setResult(Activity.RESULT_OK, resultIntent);
					this.finish();
				}
			}
		}
	}

	/**
	 * 作品情報が保存済みかを返す
	 */
	boolean isArtSaved() {
		// A save leaves the inputs as metaInfo holds them and copies the direction into artInfo.
		return this.metaInfo != null && this.metaInfo.getArtDirection() == this.artInfo.getArtDirection()
				&& this.artNameInput.getText().toString().trim().equals(this.metaInfo.getArtName())
				&& this.artistInput.getText().toString().trim().equals(this.metaInfo.getArtistName())
				&& this.descriptionInput.getText().toString().trim().equals(this.metaInfo.getDescription())
				&& this.normalizeTags(this.tagInput.getText().toString().trim()).equals(this.metaInfo.getArtTag());
	}

	/**
	 * 作品情報を保存して終了する。upload が true ならアップロードを要求する。
	 */
	void saveArt(final boolean upload) {
		// Builds the same result intent as startUpload, with the upload flag chosen by the caller
		// and without startUpload's API level check.
		final Intent intent = new Intent();
		intent.putExtra("ART_NAME", this.artInfo.getArtName());
		intent.putExtra("REQUEST_UPLOAD", upload);
		this.saveAndFinish(intent);
	}

	/**
	 * アップロード要求を処理する
	 * @param resultIntent 結果のIntent
	 * @return 成功時はtrue。失敗時はfalse。
	 */
	boolean handleUploadRequest(final Intent resultIntent) {
		// Without REQUEST_UPLOAD this returns true at once. With it, each failing check brings up
		// its own UI: the configuration screen with validation requested, an account mismatch
		// dialog, or the dialogs from checkAlreadyUploaded.
		if (resultIntent.getBooleanExtra("REQUEST_UPLOAD", false) == true) {
			// アップロード要求
			if (this.isConfigurationReady() == false) {
				// 投稿設定が完了していない。投稿設定画面を表示する。
				DebugLog.warn("ArtProperty", "Configuration is not ready. Open Configuration.");
				this.openConfiguration(true);
				return false;
			}

			// 作者アカウントが投稿設定に含まれるかチェック
			if (this.metaInfo == null) {
				// 作品情報がない
				return false;
			}
			// The artist account type, id and name stored in the meta information, together with
			// the art URL, must match the upload settings. The dialog names the stored account
			// through ###ACCOUNT###.
			if (AccountManager.isAccountMatching(this.metaInfo.getArtistAccountType(), this.metaInfo.getArtistAccountId(), this.metaInfo.getArtistAccount(), this.metaInfo.getArtUrl()) == false) {
				// 投稿設定では現在の作者アカウントで投稿できない
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringResource.getInstance().getText("Error"));
				final String errorFormat = this.getString(R.string.uploading_validation_error_other_account);
				final String error = errorFormat.replace("###ACCOUNT###", this.metaInfo.getArtistAccount());
				builder.setMessage(error);
				builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(this));
				builder.show();
				return false;
			}
			if (this.checkAlreadyUploaded() == false) {
				// 確認ダイアログを表示する
				return false;
			}
		}
		return true;
	}

	/**
	 * 入力欄の内容を検証する
	 * @return 入力欄の内容が全て有効な場合はtrue。失敗時はfalse。
	 */
	boolean validateInputs() {
		// All four validators run even after one fails, so the dialog lists every problem in field
		// order, while focus goes to the first field that failed.
		EditText firstError = null;
		final StringBuffer error = new StringBuffer();
		String invalid = this.validateName();
		if (invalid != null && invalid.length() > 0) {
			// 作品名エラー
			error.append(invalid);
			firstError = this.artNameInput;
		}

		invalid = this.validateArtist();
		if (invalid != null && invalid.length() > 0) {
			// 投稿者エラー
			error.append(invalid);
			if (firstError == null) {
				firstError = this.artistInput;
			}
		}

		invalid = this.validateDescription();
		if (invalid != null && invalid.length() > 0) {
			// 説明エラー
			error.append(invalid);
			if (firstError == null) {
				firstError = this.descriptionInput;
			}
		}

		invalid = this.validateTags();
		if (invalid != null && invalid.length() > 0) {
			// タグエラー
			error.append(invalid);
			if (firstError == null) {
				firstError = this.tagInput;
			}
		}

		boolean result = true;
		// An empty buffer means every validator returned null or an empty string.
		if (error.length() > 0) {
			// エラーがあるので入力を確定しない
			result = false;
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.art_property_validation_error_title);
			builder.setMessage(error.toString());
			builder.setCancelable(true);
			builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(this));
			builder.show();

			// 最初のエラーの入力にフォーカス
			if (firstError != null) {
				firstError.requestFocus();
			}
		}

		return result;
	}

	/**
	 * 作品名の入力内容を検証する
	 * @return 作品名の入力内容が有効な場合はnull、無効な場合はエラー内容。
	 */
	private String validateName() {
		// Returns null when artInfo is unset or the name is acceptable. The checks run in order
		// (empty, longer than 40, characters rejected by isInvalidStringAsArtName, then a file
		// collision), and only the first failing check reports.
		String error = null;
		if (this.artInfo != null) {
			final String artName = this.artNameInput.getText().toString().trim();
			final StringBuffer errorText = new StringBuffer();
			// A field of only spaces trims to empty and gets the whitespace message before the
			// required message. A truly empty field gets only the required message.
			if (artName.length() <= 0) {
				// 入力されていない
				if (this.artNameInput.getText().length() > 0) {
					errorText.append(this.getString(R.string.art_property_validation_error_whitespace));
					errorText.append(this.getString(R.string.art_property_validation_error_required));
				}
				else {
					errorText.append(this.getString(R.string.art_property_validation_error_required));
				}
				error = errorText.toString();
			}
			else if (artName.length() > 40) {
				// 長すぎる
				error = errorText.append(this.getString(R.string.art_property_validation_error_over_length)).toString();
				error = error.replace("###LENGTH###", String.valueOf(40));
			}
			else if (ApplicationUtil.isInvalidStringAsArtName(artName) == true) {
				// 作品名に使用できない文字
				error = errorText.append(this.getString(R.string.art_property_validation_error_art_name_character)).toString();
			}
			else if (this.artInfo.getArtName().equals(artName) == false) {
				// 作品名が現在と異なる場合のみ作品名衝突のチェックを行う
				final String vectorFilePath = ApplicationUtil.getMyGalleryVectorFilePath(artName);
				// Only a changed name is checked against existing vector files, so keeping the
				// current name never collides with its own file. An unavailable storage path
				// reports the storage message instead.
				if (vectorFilePath == null) {
					// ベクタファイルパスを生成できない場合
					error = errorText.append(ApplicationUtil.getStorageUnreadableMessage()).toString();
				}
				else {
					final File file = new File(vectorFilePath);
					if (file.exists() == true) {
						// すでに同名のファイルが存在する
						error = errorText.append(this.getString(R.string.art_property_validation_error_art_name_collision)).toString();
						error = error.replace("###TITLE###", artName);
					}
				}
			}

			// フィールド名のパラメータを付与
			if (error != null && error.length() > 0) {
				// Each message template may contain ###FIELD###, which is filled once at the end
				// with the field's display name.
				error = error.replace("###FIELD###", this.getString(R.string.art_property_art_name));
			}
		}
		return error;
	}

	/**
	 * 投稿者名の入力内容を検証する
	 * @return 投稿者名の入力内容が有効な場合はnull、無効な場合はエラー内容。
	 */
	private String validateArtist() {
		// Applies the same empty and 40-character rules as the name, without the character and
		// collision checks.
		String error = null;
		final String artist = this.artistInput.getText().toString().trim();
		final StringBuffer errorText = new StringBuffer();
		if (artist.length() <= 0) {
			// 入力されていない
			if (this.artistInput.getText().length() > 0) {
				errorText.append(this.getString(R.string.art_property_validation_error_whitespace));
				errorText.append(this.getString(R.string.art_property_validation_error_required));
			}
			else {
				errorText.append(this.getString(R.string.art_property_validation_error_required));
			}
			error = errorText.toString();
		}
		else if (artist.length() > 40) {
			// 長すぎる
			error = errorText.append(this.getString(R.string.art_property_validation_error_over_length)).toString();
			error = error.replace("###LENGTH###", String.valueOf(40));
		}

		// フィールド名のパラメータを付与
		if (error != null && error.length() > 0) {
			error = error.replace("###FIELD###", this.getString(R.string.art_property_artist));
		}

		return error;
	}

	/**
	 * 説明文の入力内容を検証する
	 * @return 説明文の入力内容が有効な場合はnull、無効な場合はエラー内容。
	 */
	private String validateDescription() {
		// An empty description is allowed. Only a length over 140 or text rejected by
		// isInvalidStringInYouTube counts as an error.
		String error = null;
		final String description = this.descriptionInput.getText().toString().trim();
		final StringBuffer errorText = new StringBuffer();
		if (description.length() > 140) {
			// 長すぎる
			error = errorText.append(this.getString(R.string.art_property_validation_error_over_length)).toString();
			error = error.replace("###LENGTH###", String.valueOf(140));
		}
		else if (ApplicationUtil.isInvalidStringInYouTube(description) == true) {
			// YouTubeで使用できない文字列
			error = errorText.append(this.getString(R.string.art_property_validation_error_invalid_in_youtube)).toString();
		}

		// フィールド名のパラメータを付与
		if (error != null && error.length() > 0) {
			error = error.replace("###FIELD###", this.getString(R.string.art_property_description));
		}

		return error;
	}

	/**
	 * タグの入力内容を検証する
	 * @return タグの入力内容が有効な場合はnull、無効な場合はエラー内容。
	 */
	private String validateTags() {
		String error = null;
		final String tagString = this.tagInput.getText().toString().trim();
		final StringBuffer errorText = new StringBuffer();
		// The overall tag limit reserves room for the YouTube developer category plus one more
		// character. With a 6-character category, 120 - 6 - 1 = 113 characters remain, and that
		// number fills ###LENGTH###.
		final int maxLength = 120 - ApplicationUtil.getYouTubeDeveloperCategory().length() - 1;
		if (tagString.length() > maxLength) {
			// 長すぎる
			error = errorText.append(this.getString(R.string.art_property_validation_error_over_length)).toString();
			error = error.replace("###LENGTH###", String.valueOf(maxLength));
		}
		else if (ApplicationUtil.isInvalidStringInYouTube(tagString) == true) {
			// YouTubeで使用できない文字列
			error = errorText.append(this.getString(R.string.art_property_validation_error_invalid_in_youtube)).toString();
		}
		else {
			// Each tag is trimmed and empty tags pass. A one-character tag fails the 2-character
			// minimum, a tag over 25 fails the maximum, and the loop stops at the first such tag.
			final String[] tags = tagString.split(",");
			for (int i = 0; i < tags.length; ++i) {
				final String tag = tags[i].trim();
				final int length = tag.length();
				if (length > 0 && length < 2) {
					// 文字数不足
					error = errorText.append(this.getString(R.string.art_property_validation_error_under_length_tag)).toString();
					error = error.replace("###LENGTH###", String.valueOf(2));
					break;
				}
				else if (length > 25) {
					// タグ一つの文字数オーバー
					error = errorText.append(this.getString(R.string.art_property_validation_error_over_length_tag)).toString();
					error = error.replace("###LENGTH###", String.valueOf(25));
					break;
				}
			}
		}

		// フィールド名のパラメータを付与
		if (error != null && error.length() > 0) {
			error = error.replace("###FIELD###", this.getString(R.string.art_property_tag));
		}

		return error;
	}

	/**
	 * 投稿設定が完了しているかどうかをチェックする
	 * @return 投稿設定が完了している場合はtrue。それ以外はfalse。
	 */
	final boolean isConfigurationReady() {
		// Readiness needs three things in turn. First, credentials for the configured service:
		// Twitter needs a token that does not need refreshing, Facebook an unexpired token, and
		// any other service fails. Second, YouTube credentials when the user's own YouTube account
		// is used. Third, agreement to the site terms.
		boolean result = false;
		final SharedConfigurations sharedConfigurations = SharedConfigurations.migrateConfigurations();
		if (sharedConfigurations.getUploadServiceId() == SnsService.Twitter) {
			// Twitterに投稿する場合、アクセストークンがあり、再設定が必要ないことが条件
			if (this.accountManager.hasTwitterCredentials() == true && this.accountManager.isAccountRefreshable() == false) {
				result = true;
			}
		}
		else if (sharedConfigurations.getUploadServiceId() == SnsService.Facebook) {
			// Facebookに投稿する場合、Facebookのアクセストークンが必要
			if (this.accountManager.hasFacebookCredentials() == true && this.accountManager.isFacebookTokenExpired() == false) {
				result = true;
			}
		}
		if (result == true) {
			// YouTubeに投稿する場合、アクセストークンが必要
			if (sharedConfigurations.getUploadMyYouTubeAccount() == false || (this.accountManager.hasYoutubeCredentials() == true && this.accountManager.isYoutubeTokenExpired() == false)) {
				result = true;
			}
			else {
				result = false;
			}
		}
		if (result == true) {
			// サイトの規約に同意していること
			if (sharedConfigurations.getWebSiteAgreement() == YesNo.Yes) {
				result = true;
			}
			else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 投稿済みなどの場合は確認ダイアログを表示する
	 * @return 進行可能な場合はtrue。それ以外はfalse。
	 */
	private boolean checkAlreadyUploaded() {
		// Returns true only when artInfo and metaInfo exist, MovieMaker reports reflection
		// available, and the state is not 1, 3 or 4. Every other path returns false, and the
		// re-upload dialog's OK is handled by ArtUploadDialogClickListener.
		boolean result = false;
		if (this.artInfo != null && this.metaInfo != null) {
			if (MovieMaker.isAvailableReflection() == false) {
				//リフレクションが使用できないデバイス
				final AlertDialog.Builder builder = new AlertDialog.Builder(ArtPropertyActivity.this);
				builder.setTitle(StringResource.getInstance().getText("Error"));
				builder.setMessage(R.string.art_property_upload_error_unknown);
				builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(ArtPropertyActivity.this));
				builder.show();
			}
			else {
				final int uploadState = this.metaInfo.getArtUploadState();
				final String title;
				final String message;
				// State 2 is not in this list, so it proceeds like an art that has not been
				// uploaded.
				if (uploadState == 3 || uploadState == 1 || uploadState == 4) {
					// 投稿済み、待機中、あるいは投稿エラー
					final String filePath = ApplicationUtil.getMovieFilePath(this.artInfo.getArtName());
					// A null movie path skips the dialog entirely and returns false.
					if (filePath != null) {
						final File file = new File(filePath);
						final boolean isChanged;
						// Without a movie file, the art counts as changed unless it is waiting
						// (state 1). With a file, it counts as changed when the last edit time is
						// later than the file's modification time: an edit stamp of 2000 ms
						// against a file time of 1000 ms allows a re-upload.
						if (file.exists() == false) {
							// 動画ファイルがない場合は待機中以外なら投稿可能
							isChanged = uploadState != 1;
						}
						else {
							// 編集日とファイルの最終更新日時を比較する
							isChanged = this.metaInfo.getLastEditDate().getTime() > file.lastModified();
						}

						// 投稿済みの場合は再投稿問い合わせ
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);
						if (isChanged == true) {
							// 変更されているため再投稿可能
							title = StringResource.getInstance().getText("Confirm");
							message = this.getString(R.string.art_property_already_uploaded);
							builder.setTitle(title);
							builder.setMessage(message);
							builder.setPositiveButton(R.string.ok, new ArtUploadDialogClickListener(this));
							builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener(this));
						}
						else {
							// 変更されていないので再投稿不可
							title = StringResource.getInstance().getText("Error");
							message = this.getString(R.string.art_property_already_uploaded2);
							builder.setTitle(title);
							builder.setMessage(message);
							builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(this));
						}
						builder.setCancelable(true);
						builder.show();
					}
				}
				else {
					// 未投稿
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 投稿状態をリセットする
	 */
	final boolean resetUploadState() {
		// Sets the state to 0 and empties the error, art URL and movie URL, then saves through
		// saveArtInformation, which also commits whatever the input fields hold at that moment.
		boolean result = false;
		if (this.artInfo != null && this.metaInfo != null) {
			// 投稿状態をリセット
			this.metaInfo.setArtUploadState(0);
			this.metaInfo.setArtUploadError("");
			this.metaInfo.setArtUrl("");
			this.metaInfo.setMovieUrl("");

			// 投稿状態のリセットを保存
			result = this.saveArtInformation();
		}
		return result;
	}

	/**
	 * 作品説明編集ボタンイベント
	 */
	public void onClickDescriptionDetailButton(final View view) {
		// 作品説明編集画面を表示
		final Intent intent = new Intent(this, TextLimitInputActivity.class);
		// Request code 100 is matched in onActivityResult, which copies the returned TEXT extra
		// back into the description field. The editor gets the 140-character limit and single-line
		// mode.
		intent.putExtra("TITLE", this.getString(R.string.art_property_description));
		intent.putExtra("TEXT", this.descriptionInput.getText().toString());
		intent.putExtra("MAX_LENGTH", 140);
		intent.putExtra("ACCEPT_MULTI_LINE", false);
		this.startActivityForResult(intent, 100);
		this.overridePendingTransition(R.anim.activity_slide_from_right, R.anim.activity_slide_to_left);
	}

	/**
	 * 動画タイプ変更ボタンイベント
	 */
	public void onClickMovieTypeButton(final View view) {
		// Offers three movie types plus cancel. MovieTypeClickListener receives the chosen
		// position, so it depends on this order. NoDesignated is displayed by updateMovieType but
		// cannot be chosen here.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResource.getInstance().getText("PleaseSelect"));
		final String[] items;
		final List<String> itemList = new ArrayList<>();
		itemList.add(this.getString(R.string.art_property_movie_type_normal));
		itemList.add(this.getString(R.string.art_property_movie_type_no_window));
		itemList.add(this.getString(R.string.art_property_movie_type_fix_view));
		itemList.add(this.getString(R.string.cancel));
		items = itemList.toArray(new String[itemList.size()]);
		builder.setItems(items, new MovieTypeClickListener(this));
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * 動画タイププレビューボタンイベント
	 * @param view
	 */
	public void onClickMovieTypePreviewButton(final View view) {
		if (this.artInfo != null && this.metaInfo != null) {
			// Previews with the stored movie type. fromValue may return null, and playMovie
			// ignores a null type.
			this.playMovie(this.artInfo, WindowMode.fromValue(this.metaInfo.getMovieType()));
		}
	}

	/**
	 * 作品を再生する
	 * @param info 作品情報
	 * @param movieType 動画タイプ
	 */
	private void playMovie(final ArtInformation info, final WindowMode movieType) {
		// Opens the vector file to check it before launching the player: it must be readable, not
		// damaged without repair, within the playable size, and not need a newer app version. Each
		// failure shows a dialog that leaves this screen open.
		if (info != null && movieType != null) {
			// ベクターファイルのパスを取得
			final String filePath = ApplicationUtil.getMyGalleryVectorFilePath(info.getArtName());
			if (filePath == null) {
				// ベクタファイルパスを作成できない場合
				this.showVectorError(ApplicationUtil.getStorageUnreadableMessage(), false);
			}
			else {
				// ベクターファイルを開く
				int handle = -1;
				NativeInvoker invoker = null;
				try {
					invoker = NativeInvoker.getInvoker();
					handle = invoker.openPaintVectorFile(filePath, info, false);
					if (handle == -1) {
						// ファイルのオープン失敗
						this.showVectorError("Can't open the vector file.", false);
					}
					else {
						final ArtVectorFileInformation vectorInfo = invoker.readPaintVectorFileInformation(handle);
						if (vectorInfo == null) {
							// ベクタファイル情報取得失敗
							this.showVectorError("Can't read the information of the vector file.", false);
						}
						else if (vectorInfo.isDamaged() == true && vectorInfo.isFixed() == false) {
							// ベクタファイルが壊れている
							this.showVectorError(StringResource.getInstance().getText("VectorPlayer_Error_File_Damaged"), false);
						}
						else {
							if (ApplicationUtil.canPlayArt(vectorInfo.getSize()) == false) {
								// プレイできないサイズ
								final String format = this.getString(R.string.art_list_error_over_max_size);
								final Point maxPlayable = ApplicationUtil.getMaxPlayableArtSize();
								final String errorFormat = format.replace("###WIDTH###", String.valueOf(maxPlayable.x));
								final String error = errorFormat.replace("###HEIGHT###", String.valueOf(maxPlayable.y));
								final String errorMessage = error.replace("###TASK###", this.getString(R.string.play_small));
								this.showErrorDialog(errorMessage, false);
							}
							else {
								// プレイできないバージョンかどうか
								if (ApplicationUtil.getApplicationVersionNumber() < vectorInfo.getNeedVersionForPlay()) {
									// 再生できないバージョンなので、エラーを表示
									final String format = this.getString(R.string.art_list_error_lower_version);
									final String errorFormat = format.replace("###TASK###", this.getString(R.string.play_small));
									final String errorMessage = errorFormat.replace("###VERSION###", ApplicationUtil.getVersionNumberString(this.metaInfo.getNeedVersionForPlay()));
									this.showErrorDialog(errorMessage, false);
								}
								else {
									// プレーヤーを起動する
									ArtInformationUpdater.update(vectorInfo, info);
									// When the file has a time and the direction edited here
									// differs from the stored one, only the direction is written
									// into the file and the configuration is saved. The player
									// then uses the new orientation without the other unsaved
									// edits.
									if (vectorInfo.getTime() != null) {
										// 方向性を変更する
										final int newDirection = this.metaInfo.getArtDirection();
										if (info.getArtDirection() != newDirection) {
											final ArtMetaInformation meta = invoker.readArtMetaInformationFromPaintVectorFile(handle);
											meta.setArtDirection(newDirection);
											invoker.writeArtMetaInformationToPaintVectorFile(handle, meta);

											// 作品情報の方向性を変更
											this.artInfo.setArtDirection(newDirection);
											SharedConfigurations.migrateConfigurations().save();

											// 引数の作品情報も変更
											info.setArtDirection(newDirection);
										}
									}
									final int cw, ch;
									// Because > binds tighter than ==, this compares
									// isHorizontalArt with whether width exceeds height. When they
									// agree the stored size is used; otherwise width and height
									// swap. A 1600x1200 art that is not horizontal is sent as 1200
									// wide and 1600 high.
									if (ApplicationUtil.isHorizontalArt(info) == info.getWidth() > info.getHeight()) {
										cw = info.getWidth();
										ch = info.getHeight();
									}
									else {
										cw = info.getHeight();
										ch = info.getWidth();
									}
									final Intent intent = new Intent(this, VectorPlayerActivity.class);
									// The player is told the art is in My Gallery, that this is
									// not a restore, and which movie type value to force.
									intent.putExtra("ART_LIST_TYPE", ArtListViewMode.MyGallery.ordinal());
									intent.putExtra("ART_NAME", info.getArtName());
									intent.putExtra("CANVAS_WIDTH", cw);
									intent.putExtra("CANVAS_HEIGHT", ch);
									intent.putExtra("RESTORE_MODE", false);
									intent.putExtra("FORCE_MOVIE_TYPE", movieType.getValue());
									this.startActivity(intent);
									this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_no_animation);
								}
							}
						}
					}
				}
				catch (final IOException e) {
					// ファイルのI/O
					DebugLog.error("ArtProperty", "I/O error occurred.", e);
					this.showVectorError(ApplicationUtil.createExceptionErrorMessage("I/O error: ", e), false);
				}
				catch (final NativeException e) {
					// ネイティブの例外
					DebugLog.error("ArtProperty", "A native exception occurred.", e);
					this.showVectorError(ApplicationUtil.getErrorMessageFromNativeException(e), false);
					if (e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
						// ログを出力
						VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
					}
				}
				finally {
					// ファイルを閉じる
					if (invoker != null && handle != -1) {
						try {
							invoker.closePaintVectorFile(handle);
						}
						catch (final NativeException e) {
							DebugLog.warn("ArtProperty", "closePaintVectorFile() failed.", e);
						}
					}
				}
			}
		}
	}

	/**
	 * 投稿ボタンイベント
	 */
	public void onClickUploadButton(final View view) {
		this.startUpload();
	}

	/**
	 * 作品の投稿を開始する
	 */
	private void startUpload() {
		// Below API level 16, uploads are refused with an information dialog. Otherwise the result
		// intent carries REQUEST_UPLOAD true and goes through the same save path as the back
		// button.
		if (Build.VERSION.SDK_INT < 16) {
			// API Level が 16未満の場合は投稿させない
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringResource.getInstance().getText("Information"));
			builder.setMessage(R.string.art_property_upload_error_api_level);
			builder.setNeutralButton(R.string.ok, new NoOpDialogClickListener(this));
			builder.show();
		}
		else {
			// 結果用Intentを準備
			final Intent intent = new Intent();
			intent.putExtra("ART_NAME", this.artInfo.getArtName());
			intent.putExtra("REQUEST_UPLOAD", true);

			// 作品情報の入力内容を保存して終了する
			this.saveAndFinish(intent);
		}
	}

	/**
	 * 投稿設定ボタンイベント
	 */
	public void onClickConfigurationButton(final View view) {
		// 投稿設定画面を表示
		this.openConfiguration(false);
	}

	/**
	 * 投稿設定画面を表示する
	 * @param requestValidation 投稿設定後に有効性確認が必要な場合はtrue
	 */
	private void openConfiguration(final boolean requestValidation) {
		// Request code 101 is handled in onActivityResult. The stored artist account, its id and
		// name, and the art URL are passed along with whether validation is requested.
		if (this.metaInfo != null) {
			final Intent intent = new Intent(this, ConfigurationActivity.class);
			intent.putExtra("SHOW_UPLOAD_BUTTON", true);
			intent.putExtra("ART_UPLOAD_ACCOUNT_TYPE", this.metaInfo.getArtistAccountType().ordinal());
			intent.putExtra("ART_UPLOAD_ACCOUNT_ID", this.metaInfo.getArtistAccountId());
			intent.putExtra("ART_UPLOAD_ACCOUNT_NAME", this.metaInfo.getArtistAccount());
			intent.putExtra("ART_URL", this.metaInfo.getArtUrl());
			intent.putExtra("REQUEST_VALIDATION", requestValidation);
			this.startActivityForResult(intent, 101);
			this.overridePendingTransition(R.anim.activity_slide_from_bottom, R.anim.activity_no_animation);
		}
	}

	/**
	 * 再生結果から復元ボタンイベント
	 * @param view
	 */
	public void onClickRestoreButton(final View view) {
		// 確認ダイアログを表示する
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringResource.getInstance().getText("Confirm"));
		builder.setMessage(R.string.art_property_restore_by_play_result_attention);
		builder.setPositiveButton(StringResource.getInstance().getText("Yes"), new PlayRestoreClickListener(this));
		builder.setNegativeButton(StringResource.getInstance().getText("No"), new NoOpDialogClickListener(this));
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * アドバタイズメントの表示を更新する
	 */
	protected void updateAdvertisement() {
		// Layout work happens only when the banner's visibility actually changes. The scroll view
		// either reaches the parent bottom or sits above the banner, and addRule with 0 clears a
		// rule, so each branch removes the other branch's anchor.
		if (this.wrapperLayout != null && this.scrollView != null && this.advertisement != null) {
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.scrollView.getLayoutParams();
			if (this.purchaseHelper.isPurchased(PaymentItem.REMOVE_ADVERTISEMENTS)) {
				// アドバタイズメントを消去済みの場合
				if (this.advertisement.getVisibility() != View.GONE) {
					this.advertisement.setVisibility(View.GONE);
					this.advertisement.setPublisher(AdPublisher.None);
					params.addRule(RelativeLayout.ABOVE, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					ApplicationUtil.setAdvertisementHeight(0);
					this.wrapperLayout.requestLayout();
					this.wrapperLayout.invalidate();
				}
			}
			else {
				// アドバタイズメントを表示している場合
				if (this.advertisement.getVisibility() != View.VISIBLE) {
					this.advertisement.setVisibility(View.VISIBLE);
					params.addRule(RelativeLayout.ABOVE, R.id.art_property_advertisement);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
					ApplicationUtil.setDefaultAdvertisementHeight();
					this.wrapperLayout.requestLayout();
					this.wrapperLayout.invalidate();
				}
				// The publisher and the banner resume are applied on every call while ads are
				// shown, even when visibility did not change.
				this.advertisement.setPublisher(AdBannerHolderView.getPrimaryPublisher());
				this.advertisement.resumeBanner();
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
		// Codes 100 and 101 are this screen's own requests. Any other result goes to the account
		// manager, then the purchase helper, and reaches the superclass only if neither handles
		// it.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK && resultData != null) {
			final String text = resultData.getStringExtra("TEXT");
			this.descriptionInput.setText(text);
		}
		else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			// アカウント設定を再読み込み
			this.accountManager.loadConfiguration();

			// 設定画面から投稿要求あり
			if (resultData != null && resultData.getBooleanExtra("REQUEST_UPLOAD", false) == true) {
				// An upload requested from the configuration screen runs startUpload again, so
				// validation and the readiness checks are repeated.
				this.startUpload();
			}
		}
		else if (this.accountManager.handleActivityResult(requestCode, resultCode, resultData) == true) {
			// アカウントの処理中
		}
		else if (this.purchaseHelper.handleActivityResult(requestCode, resultCode, resultData) == true) {
			// 購入処理
		}
		else {
			super.onActivityResult(requestCode, resultCode, resultData);
		}
	}

	@Override
	public void onBackPressed() {
		// Back saves instead of discarding, using the same validate-and-save path. Invalid input
		// therefore keeps the user on this screen with the error dialog.
		final Intent intent = new Intent();
		intent.putExtra("ART_NAME", this.artInfo.getArtName());
		this.saveAndFinish(intent);
	}

	/**
	 * タッチ操作を有効にし、処理中インディケータを隠す
	 */
	final void enableTouch() {
		// The flag is read by every dispatch override below. While it is false, the wait indicator
		// is visible and input is swallowed.
		this.touchEnabled = true;
		this.waitIndicatorContainer.setVisibility(View.GONE);
	}

	/**
	 * タッチ操作を無効にし、処理中インディケータを表示する
	 */
	final void disableTouch() {
		this.touchEnabled = false;
		this.waitIndicatorContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchGenericMotionEvent(final MotionEvent event) {
		// Returning true marks the event as handled, so nothing reaches the views while touch is
		// disabled.
		return this.touchEnabled == false ? true : super.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Key events, back included, are dropped while touch is disabled, so the screen cannot be
		// left mid-login or mid-post.
		return this.touchEnabled == false ? true : super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(final KeyEvent event) {
		return this.touchEnabled == false ? true : super.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Accessibility population is blocked along with input while the wait indicator is
		// showing.
		return this.touchEnabled == false ? true : super.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		return this.touchEnabled == false ? true : super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchTrackballEvent(final MotionEvent event) {
		return this.touchEnabled == false ? true : super.dispatchTrackballEvent(event);
	}

	@Override
	public void finish() {
		// The exit transition is set after super.finish, so the screen slides downward on every
		// close path, including the early cancels in onCreate.
		super.finish();
		this.overridePendingTransition(R.anim.activity_no_animation, R.anim.activity_slide_to_bottom);
	}

	/**
	 * 作品公開状態のチェックを開始した
	 */
	@Override
	public void onStartCheckArtPublicStatus(final ArtInformation artInfo) {
		DebugLog.debug("ArtProperty", "onStartCheckArtPublicStatus:" + artInfo.getArtName());
	}

	/**
	 * 作品公開状態のチェックに成功した
	 */
	@Override
	public void onSuccessCheckArtPublicStatus(final ArtInformation artInfo, final int uploadState, final String uploadError) {
		DebugLog.debug("ArtProperty", String.format("onSuccessCheckArtPublicStatus:%s state:%d error:%s", artInfo.getArtName(), uploadState, uploadError));
		// If metaInfo never loaded, the result is dropped, but the checker reference is still
		// cleared so a later resume can start another check.
		if (this.metaInfo == null) {
			this.publicStatusChecker = null;
			return;
		}
		// The checked upload state is what updateUploadState reads.
		this.metaInfo.setArtUploadState(uploadState);
		if (uploadError != null) {
			this.metaInfo.setArtUploadError(uploadError);
		}
		else {
			this.metaInfo.setArtUploadError("");
		}
		// runOnUiThread runs the runnable at once when already on the UI thread and posts it
		// otherwise, so the views are updated there.
		this.runOnUiThread(new UpdateUploadStateRunnable(this));
		this.publicStatusChecker = null;
	}

	/**
	 * 作品公開状態のチェックに失敗した
	 */
	@Override
	public void onFailCheckArtPublicStatus(final ArtInformation artInfo, final String errorMessage) {
		DebugLog.debug("ArtProperty", String.format("onFailCheckArtPublicStatus:%s error:%s", artInfo.getArtName(), errorMessage));
		// A failed check keeps the state read from the file and only clears the checker.
		this.publicStatusChecker = null;
	}

	/**
	 * 作品公開状態のチェックがキャンセルされた
	 */
	@Override
	public void onCancelCheckArtPublicStatus(final ArtInformation artInfo) {
		DebugLog.debug("ArtProperty", "onCancelArtPublicStatus:" + artInfo.getArtName());
		this.publicStatusChecker = null;
	}

	@Override
	public void onTwitterLoginStarted(final String screenName) {
		// Starting a login locks input and shows the indicator, and the failed and cancelled
		// callbacks unlock it. The isUIThread test runs the runnable directly on the UI thread and
		// posts it otherwise.
		final Runnable runnable = new DisableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTwitterLoginSucceeded(final String screenName) {
		// Success does not run EnableTouchRunnable; what happens next is left to
		// TweetPendingUrlRunnable.
		final Runnable runnable = new TweetPendingUrlRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTwitterLoginFailed(final String screenName) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTwitterLoginCancelled() {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTweetStarted(final String accountId, final String message, final Bitmap image) {
		// Posting a tweet keeps input locked until the succeeded, failed or cancelled callback
		// unlocks it.
		final Runnable runnable = new DisableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTweetSucceeded(final String accountId, final String message, final Bitmap image) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTweetFailed(final String accountId, final String message, final Bitmap image, final String errorMessage) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onTweetCancelled(final String accountId, final String message, final Bitmap image) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookLoginStarted() {
		// The Facebook login follows the same pattern: start locks input, failure and cancellation
		// unlock it, and success hands over to ShareFacebookPendingUrlRunnable.
		final Runnable runnable = new DisableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookLoginSucceeded() {
		final Runnable runnable = new ShareFacebookPendingUrlRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookLoginFailed() {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookLoginCancelled() {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookPostStarted(final String link, final String picture, final String name, final String description, final String caption) {
		// A Facebook post locks input until the succeeded, failed or cancelled post callback runs
		// EnableTouchRunnable.
		final Runnable runnable = new DisableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	/**
	 * The YouTube authorization callbacks leave the touch lock and the views unchanged.
	 */
	@Override
	public void onYoutubeAuthorizationStarted() {
	}

	@Override
	public void onYoutubeAuthorizationSucceeded() {
	}

	@Override
	public void onYoutubeAuthorizationFailed() {
	}

	@Override
	public void onFacebookPostSucceeded(final String link, final String picture, final String name, final String description, final String caption) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookPostFailed(final String link, final String picture, final String name, final String description, final String caption, final String errorMessage) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onFacebookPostCancelled(final String link, final String picture, final String name, final String description, final String caption) {
		final Runnable runnable = new EnableTouchRunnable(this);
		if (ApplicationUtil.isUIThread() == true) {
			runnable.run();
		}
		else {
			this.runOnUiThread(runnable);
		}
	}

	@Override
	public void onYoutubeAuthorizationCancelled() {
	}

	/**
	 * すでに購入済み
	 */
	@Override
	public void onPurchaseManagerNotifyAlreadyPurchasedPaymentItem(final PaymentItem item) {
		// Only the remove-ads item affects this screen; updateAdvertisement hides the banner once
		// isPurchased reports that item.
		if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			this.updateAdvertisement();
		}
	}

	/**
	 * 購入完了し、ペイメントアイテムを取得した
	 */
	@Override
	public void onPurchaseManagerSuccessPurchasePaymentItem(final PaymentItem item) {
		// A completed purchase of the remove-ads item takes the same update path as an item that
		// was already purchased.
		if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			this.updateAdvertisement();
		}
	}

	/**
	 * 購入失敗
	 */
	@Override
	public void onPurchaseManagerFailPurchasePaymentItem(final PaymentItem item, final String errorMessage) {
	}

	/**
	 * 購入キャンセル
	 */
	@Override
	public void onPurchaseManagerCancelPurchasePaymentItem(final PaymentItem item) {
	}

	/**
	 * 復元
	 */
	@Override
	public void onPurchaseManagerRestorePaymentItem(final PaymentItem item) {
		// A restored remove-ads purchase also hides the banner through updateAdvertisement.
		if (item == PaymentItem.REMOVE_ADVERTISEMENTS) {
			this.updateAdvertisement();
		}
	}

	/**
	 * Item details and the failure, cancel and finish events do not change anything on this
	 * screen, so these handlers are empty.
	 */
	@Override
	public void onPurchaseManagerSuccessGetPaymentItemInformation(final PaymentItem item, final String pattern, final String title, final String description, final String price) {
	}

	@Override
	public void onPurchaseManagerFailGetPaymentItemInformation(final PaymentItem item, final String errorMessage) {
	}

	/**
	 * 購入処理が完了した
	 */
	@Override
	public void onPurchaseManagerFinishPurchase() {
	}

	/**
	 * 復元処理を完了した
	 */
	@Override
	public void onPurchaseManagerFinishRestorePurchase() {
	}

	/**
	 * 復元処理がエラーで完了した
	 */
	@Override
	public void onPurchaseManagerFinishRestorePurchaseWithError(final String errorMessage) {
	}

	/**
	 * 復元処理をキャンセルした
	 */
	@Override
	public void onPurchaseManagerCancelRestorePurchase() {
	}
}
