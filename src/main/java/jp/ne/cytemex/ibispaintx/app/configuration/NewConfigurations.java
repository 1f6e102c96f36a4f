/*
 * Stores the app's settings in a native store and gives Java code one public getter or setter per
 * value, each forwarding to a private native method. The wrappers catch NativeException, so
 * callers do not receive it. Most of them log the exception, report it to Crashlytics, keep it in
 * lastError and return a fixed fallback; showLastError later turns the most recent kept error into
 * a dialog. The constructor runs initialize once, which loads the store, copies values from the
 * older Configurations class when no app version is stored, detects a first launch or a
 * major-version change, and saves. Enums are passed as ordinals, dates as doubles, and lists or
 * string sets as byte arrays built with DataOutputStream; the two art-information lists are also
 * cached on the Java side.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.app.Activity;
import android.app.AlertDialog;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.a.CalibrationRequirement;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ChangeOperation;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ColorOrTransparency;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ColorPickerStyle;
import jp.ne.cytemex.ibispaintx.app.configuration.a.LayerTarget;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SliderType;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.configuration.a.ViewMode;
import jp.ne.cytemex.ibispaintx.app.configuration.a.YesNo;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.reward.RewardMode;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * New configurations wrapper.
 */
class NewConfigurations {
	static {
		// The library is loaded in the static initializer so it is in place before the constructor
		// makes the first native call; without it every native method would fail with
		// UnsatisfiedLinkError.
		System.loadLibrary("ibispaint");
	}
	
	/**
	 * Set only by initialize, when no app version can be read even after migration, and never
	 * reset afterwards.
	 */
	private boolean firstLaunch;
	/**
	 * True when a stored version existed and differed from the current major version string.
	 */
	private boolean versionChanged;
	/**
	 * The stored version that initialize saw before overwriting it; stays null on a first launch
	 * or when the version matched.
	 */
	private String previousAppVersion;
	/**
	 * Java-side copy of the art list. When it is non-empty, getArtInfoArray returns this same list
	 * object, so a caller that changes the returned list changes what later callers get, without
	 * touching the native store. It is package-private, so other classes in this package can reach
	 * it directly.
	 */
	List<ArtInformation> artInfoCache = null;
	/**
	 * Plays the same role as artInfoCache for the local art list and is read and written by
	 * getLocalArtInfoArray and setLocalArtInfoArray.
	 */
	List<ArtInformation> localArtInfoCache = null;
	/**
	 * Holds only the most recent failure: each new error replaces the one before it, and
	 * showLastError sets it back to null once it has shown a dialog.
	 */
	private Throwable lastError = null;


	/**
	 * Catches every Throwable from initialize, not only NativeException, so a failure in migration
	 * or in ApplicationUtil still leaves a usable object whose error can be shown later through
	 * showLastError.
	 */
	protected NewConfigurations() {
		try {
			initialize();
		} catch (Throwable t) {
			DebugLog.error("NewConfigurations", "Failed to initialize the configuration.", t);
			Crashlytics.logException(t);
			lastError = t;
		}
	}

	public void initialize() {
		try {
			// Must run first because every later getter and setter works on the store this call
			// prepares. A failure is recorded and initialization continues, so the reads below may
			// return their fallbacks.
			initializeNative();
		} catch (NativeException e) {
			handleNativeException(e);
		}

		// A null or empty version means the native store holds no version yet, which is the cue to
		// look for settings in the older Configurations store.
		String appVersion = getAppVersion();
		if (appVersion == null || appVersion.length() <= 0) {
			try {
				// Migration errors are caught here so that a broken old store cannot stop
				// first-launch detection, the version check or the final save.
				migrateConfigurations();
			} catch (Throwable t) {
				DebugLog.error("NewConfigurations", "initialize: Failed to migrate the configuration.", t);
				Crashlytics.logException(t);
				lastError = t;
			}
			// Read again because migration copies the old store's version into the native store,
			// so a migrated install counts as an existing install rather than a first launch.
			appVersion = getAppVersion();
		}
		// The version is still empty after migration, so this run is treated as a first launch and
		// onFirstLaunch stores a fresh device UUID.
		if (appVersion == null || appVersion.length() <= 0) {
			this.firstLaunch = true;
			onFirstLaunch();
		}

		// Only the major version is compared, as a decimal string. A stored "5" against a current
		// major of 6 gives "6", which differs and sets versionChanged; a minor update within major
		// 5 leaves both flags false.
		String currentAppVersion = String.valueOf(IbisPaintApplication.getInstance().getVersionMajor());
		// firstLaunch is excluded so that a new install never reports a change from an empty
		// previous version.
		if (!this.firstLaunch && !currentAppVersion.equals(appVersion)) {
			this.versionChanged = true;
			this.previousAppVersion = appVersion;
		}
		// Written after the comparison; writing it earlier would make every run compare the
		// current version with itself.
		setAppVersion(currentAppVersion);

		if (this.versionChanged) {
			onVersionChanged();
		}

		// Persists the version, any migrated values and a new device UUID together at the end of
		// startup.
		save();

		// Copies the stored storage choice into ApplicationUtil at startup, not only when
		// setUseExternalStorage is called later.
		ApplicationUtil.setIsUseExternalStorage(getUseExternalStorage());
	}

	private native void initializeNative() throws NativeException;

	/**
	 * Replaces any stored device UUID with a new random one; initialize calls it only when no app
	 * version exists.
	 */
	public void onFirstLaunch() {
		setDeviceUUID(UUID.randomUUID().toString());
	}

	/**
	 * Copies every setting from the older Configurations store through the public setters, so each
	 * copied value gets the same ordinal, double or byte-array encoding as a normal write. Each
	 * setter catches its own NativeException, so one failed write is recorded and the remaining
	 * values are still copied. The new store is not saved here; initialize saves it afterwards.
	 */
	private void migrateConfigurations() {
		Configurations oldConfigurations = new Configurations();
		if(oldConfigurations.isEmpty()) {
			DebugLog.info("NewConfigurations", "migrate skip.");
		} else {
			DebugLog.info("NewConfigurations", "migrate start.");

			// The old store's previous version becomes the stored version, and initialize uses it
			// to decide between a first launch and a version change.
			setAppVersion(oldConfigurations.getPreviousAppVersion());
			setArtInfoArray(oldConfigurations.getArtInfoArray());
			setLocalArtInfoArray(oldConfigurations.getCollectionArtInfoArray());
			setUploadServiceId(oldConfigurations.getUploadServiceId());
			setTwitterId(oldConfigurations.getTwitterId());
			setTwitterAccount(oldConfigurations.getTwitterAccount());
			setTwitterProfileName(oldConfigurations.getTwitterProfileName());
			setTwitterToken(oldConfigurations.getTwitterToken());
			setTwitterTokenSecret(oldConfigurations.getTwitterTokenSecret());
			setTwitterTokenExpireDate(oldConfigurations.getTwitterTokenExpireDate());
			setFacebookId(oldConfigurations.getFacebookId());
			setFacebookAccount(oldConfigurations.getFacebookAccount());
			setFacebookToken(oldConfigurations.getFacebookToken());
			setFacebookTokenSecret(oldConfigurations.getFacebookTokenSecret());
			setFacebookTokenExpireDate(oldConfigurations.getFacebookTokenExpireDate());
			setSymerelId(oldConfigurations.gethxbhzfId());
			setSymerelPassword(oldConfigurations.gethxbhzfPassword());
			setSymerelToken(oldConfigurations.gethxbhzfToken());
			setSymerelTokenExpireDate(oldConfigurations.gethxbhzfTokenExpireDate());
			setSymerelRefreshToken(oldConfigurations.gethxbhzfRefreshToken());
			setSymerelRefreshTokenExpireDate(oldConfigurations.gethxbhzfRefreshTokenExpireDate());
			// Tool and palette settings are passed across as byte arrays without being parsed on
			// the Java side.
			setBrushArray(oldConfigurations.getBrushArrayAsBinary());
			setEraserArray(oldConfigurations.getEraserArrayAsBinary());
			setPaletteArray(oldConfigurations.getPaletteArrayAsBinary());
			setLastArtistName(oldConfigurations.getLastArtistName());
			setFloodFillEdgeThresholdAlpha(oldConfigurations.getFloodFillEdgeThresholdAlpha());
			setFloodFillEdgeColor(oldConfigurations.getFloodFillEdgeColor());
			setFloodFillEdgeThresholdColor(oldConfigurations.getFloodFillEdgeThresholdColor());
			setFloodFillReferenceLayerType(oldConfigurations.getFloodFillEdgeReferenceLayerType());
			setFloodFillEasySettings(oldConfigurations.getFloodFillEasySettings());
			setFloodFillExpansion(oldConfigurations.getFloodFillExpansion());
			setFloodFillUnderLine(oldConfigurations.getFloodFillUnderLine());
			setArtListViewMode(oldConfigurations.getArtListViewMode());
			setWebSiteAgreement(oldConfigurations.getWebSiteAgreement());
			setColorWindowMainPhase(oldConfigurations.getColorWindowMainPhase());
			setColorWindowSubPhase(oldConfigurations.getColorWindowSubPhase());
			setMaxArtNo(oldConfigurations.getMaxArtNo());
			setPushDeviceToken(oldConfigurations.getPushDeviceToken());
			setNoticePublishOnTwitter(oldConfigurations.getNoticePublishOnTwitter());
			setNoticePublish(oldConfigurations.getNoticePublish());
			setNoticeComment(oldConfigurations.getNoticeComment());
			setSuccessDownloadSample(oldConfigurations.getSuccessDownloadSample());
			setMigrationFlag(oldConfigurations.getMigrationFlag());

			setDisableTemporarySpuit(oldConfigurations.getDisableTemporarySpuit());
			setSelectionToolSelectionRangeMode(oldConfigurations.getSelectionToolSelectionRangeMode());
			setUploadMyYouTubeAccount(oldConfigurations.getUploadMyYouTubeAccount());
			setRestoredPurchasing(oldConfigurations.getRestoredPurchasing());
			setUdidPurchaseDataSet(oldConfigurations.getUDIDPurchaseDataSet());
			setUuidPurchaseDataSet(oldConfigurations.getUUIDPurchaseDataSet());
			setSmudgeArray(oldConfigurations.getSmudgeArrayAsBinary());
			setBlurArray(oldConfigurations.getBlurArrayAsBinary());
			setDeviceName(oldConfigurations.getDeviceName());
			setTipsFlag(oldConfigurations.getTipsFlag());
			// Copies the old device UUID so a migrated install keeps its identifier instead of
			// getting the random one from onFirstLaunch.
			setDeviceUUID(oldConfigurations.getDeviceUUID());

			setAdShowRatio(oldConfigurations.getAdShowRatio());
			setNoticeArtLike(oldConfigurations.getNoticeArtLike());
			setNoticeArtArtistComment(oldConfigurations.getNoticeArtArtistComment());
			setNoticeSystemNews(oldConfigurations.getNoticeSystemNews());
			setUseExternalStorage(oldConfigurations.getUseExternalStorage());
			setAdShowRatioNormal(oldConfigurations.getAdShowRatioNormal());
			setAdShowRatioCanvas(oldConfigurations.getAdShowRatioCanvas());
			setDisableCanvasZoomLinearFilter(oldConfigurations.getDisableCanvasZoomLinearFilter());
			setEnableCanvasRotation(oldConfigurations.getEnableCanvasRotation());
			setRewardItemData(oldConfigurations.getRewardItemData());
			setRewardItemHash(oldConfigurations.getRewardItemHash());
			setRewardMode(oldConfigurations.getRewardMode());
			setRewardPriority(oldConfigurations.getRewardPriority());
			setStabilization(oldConfigurations.getStabilization());
			// The old store is cleared and saved only after all values have been copied; an
			// exception thrown by an earlier line skips both calls and leaves the old store
			// unchanged.
			oldConfigurations.clearConfigurations();
			oldConfigurations.save();
		}
	}

	/**
	 * Has an empty body, so a version change is visible only through getVersionChanged and
	 * getPreviousAppVersion.
	 */
	private void onVersionChanged() {

	}

	/**
	 * Failures are recorded the same way handleNativeException records them and are not thrown, so
	 * a caller cannot tell from this call alone whether saving worked; lastError is the only
	 * trace.
	 */
	public void save() {
		try {
			saveNative();
		} catch (NativeException e) {
			DebugLog.error("NewConfigurations", "Failed to save.", e);
			Crashlytics.logException(e);
			lastError = e;
		}
	}
	private native void saveNative() throws NativeException;

	public boolean getFirstLaunch() { return this.firstLaunch; }

	public boolean getVersionChanged() { return this.versionChanged; }

	public String getPreviousAppVersion() { return this.previousAppVersion; }


	/**
	 * Shared failure path for the wrappers: log, report to Crashlytics and remember the exception
	 * for showLastError. It does not rethrow, so each wrapper must return its own fallback value.
	 */
	private void handleNativeException(NativeException e) {
		DebugLog.error("NewConfigurations", "A native exception occurred.", e);
		Crashlytics.logException(e);
		lastError = e;
	}

	/**
	 * Shows at most one dialog per stored error. With a null activity the error is kept, so a
	 * later call with a real activity can still show it.
	 */
	public void showLastError(Activity activity) {
		if (this.lastError != null) {
			if (activity == null) {
				DebugLog.warn("NewConfigurations", "displayLastErrorDialog: Parameter activity is null.");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				StringResource str = StringResource.getInstance();
				builder.setTitle(str.getText("Error"));
				// The localized message contains a "%@" placeholder that is replaced with text
				// built from the error: native errors go through
				// getErrorMessageFromNativeException and every other Throwable through
				// createExceptionErrorMessage.
				String message = str.getText("Configuration_Error_Message")
						.replace("%@", lastError instanceof NativeException ? ApplicationUtil.getErrorMessageFromNativeException((NativeException)lastError) : ApplicationUtil.createExceptionErrorMessage(null, this.lastError));
				builder.setMessage(message);
				// Dismissal is handled by NewConfigurationsHolderListener, which receives this
				// instance.
				builder.setNeutralButton(str.getText("OK"), new NewConfigurationsHolderListener(this));
				builder.show();
				// Cleared right after the dialog is requested so the same error is not shown
				// twice.
				lastError = null;
			}
		}
	}

	/**
	 * On failure it returns a new random UUID without storing it, so two failed reads give two
	 * different values.
	 */
	public String getDeviceUUID() {
		try {
			return getDeviceUUIDNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return UUID.randomUUID().toString();
		}
	}
	private native String getDeviceUUIDNative() throws NativeException;

	/**
	 * Called by onFirstLaunch with a random value and by migrateConfigurations with the old
	 * store's value.
	 */
	public void setDeviceUUID(String value) {
		try {
			setDeviceUUIDNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setDeviceUUIDNative(String value) throws NativeException;

	public void setDeviceName(String value) {
		try {
			setDeviceNameNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setDeviceNameNative(String value) throws NativeException;

	/**
	 * Returns a bit set in which hasTipsFlag and setTipsFlagEnabled treat each
	 * CalibrationRequirement code as a mask. The fallback 0 means no bits are set.
	 */
	public int getTipsFlag() {
		try {
			return getTipsFlagNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return 0;
		}
	}
	private native int getTipsFlagNative() throws NativeException;

	public void setTipsFlag(int value) {
		try {
			setTipsFlagNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTipsFlagNative(int value) throws NativeException;

	/**
	 * True when any bit of the requirement's code is set: for flags 0b0101 and a code of 0b0100
	 * the AND is 0b0100, so the result is true.
	 */
	public boolean hasTipsFlag(CalibrationRequirement value) {
		return ((getTipsFlag() & value.getCode()) != 0);
	}

	/**
	 * Writes only when the bit has to change, which saves a native round trip. Continuing the
	 * example, disabling code 0b0100 on 0b0101 stores 0b0101 & ~0b0100 = 0b0001, and enabling it
	 * again ORs it back to 0b0101. Each branch reads the current flags before writing, so the
	 * other bits are kept.
	 */
	public void setTipsFlagEnabled(CalibrationRequirement value, boolean enabled) {
		if (this.hasTipsFlag(value) != enabled) {
			if (enabled) {
				this.setTipsFlag(getTipsFlag() | value.getCode());
			} else {
				this.setTipsFlag(getTipsFlag() & (~value.getCode()));
			}
		}
	}

	/**
	 * initialize calls this on every launch with the current major version, and
	 * migrateConfigurations calls it with the old store's value.
	 */
	public void setAppVersion(String value) {
		try {
			setAppVersionNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setAppVersionNative(String value) throws NativeException;

	/**
	 * Stored as the enum ordinal and decoded with SnsService.fromIndex, so the order of the
	 * SnsService constants must stay fixed or stored choices will map to other services. A failed
	 * read falls back to a fixed constant.
	 */
	public SnsService getUploadServiceId() {
		try {
			return SnsService.fromIndex(getUploadServiceIdNative());
		} catch (NativeException e) {
			handleNativeException(e);
			return SnsService.Twitter;
		}
	}
	public void setUploadServiceId(SnsService value) {
		try {
			// A null value throws NullPointerException from ordinal(), and it is not caught
			// because only NativeException is handled; the other ordinal-based setters behave the
			// same way.
			setUploadServiceIdNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native int getUploadServiceIdNative() throws NativeException;
	private native void setUploadServiceIdNative(int value) throws NativeException;

	/**
	 * Like the other string getters here, this returns null when the native read fails, so callers
	 * must handle null.
	 */
	public String getTwitterId() {
		try {
			return getTwitterIdNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getTwitterIdNative() throws NativeException;

	public void setTwitterId(String value) {
		try {
			setTwitterIdNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTwitterIdNative(String value) throws NativeException;

	public String getTwitterAccount() {
		try {
			return getTwitterAccountNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getTwitterAccountNative() throws NativeException;

	public void setTwitterAccount(String value) {
		try {
			setTwitterAccountNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTwitterAccountNative(String value) throws NativeException;

	public String getTwitterProfileName() {
		try {
			return getTwitterProfileNameNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getTwitterProfileNameNative() throws NativeException;

	public void setTwitterProfileName(String value) {
		try {
			setTwitterProfileNameNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTwitterProfileNameNative(String value) throws NativeException;

	public String getTwitterToken() {
		try {
			return getTwitterTokenNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getTwitterTokenNative() throws NativeException;

	public void setTwitterToken(String value) {
		try {
			setTwitterTokenNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTwitterTokenNative(String value) throws NativeException;

	public String getTwitterTokenSecret() {
		try {
			return getTwitterTokenSecretNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getTwitterTokenSecretNative() throws NativeException;

	public void setTwitterTokenSecret(String value) {
		try {
			setTwitterTokenSecretNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTwitterTokenSecretNative(String value) throws NativeException;

	/**
	 * The store keeps the expiry as a double, and the cast back to long drops any fraction; a
	 * failed read gives 0.
	 */
	public long getTwitterTokenExpireDate() {
		try {
			return (long)getTwitterTokenExpireDateNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return 0;
		}
	}
	private native double getTwitterTokenExpireDateNative() throws NativeException;

	public void setTwitterTokenExpireDate(long value) {
		// Converted to double for the native call. Values above 2^53 in magnitude lose their
		// lowest bits here, while timestamps of ordinary size convert exactly.
		double doubleValue = (double)value;
		try {
			setTwitterTokenExpireDateNative(doubleValue);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setTwitterTokenExpireDateNative(double value) throws NativeException;

	public String getFacebookId() {
		try {
			return getFacebookIdNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getFacebookIdNative() throws NativeException;

	public void setFacebookId(String value) {
		try {
			setFacebookIdNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFacebookIdNative(String value) throws NativeException;

	public String getFacebookAccount() {
		try {
			return getFacebookAccountNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getFacebookAccountNative() throws NativeException;

	public void setFacebookAccount(String value) {
		try {
			setFacebookAccountNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFacebookAccountNative(String value) throws NativeException;

	public String getFacebookToken() {
		try {
			return getFacebookTokenNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getFacebookTokenNative() throws NativeException;

	public void setFacebookToken(String value) {
		try {
			setFacebookTokenNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFacebookTokenNative(String value) throws NativeException;

	public String getFacebookTokenSecret() {
		try {
			return getFacebookTokenSecretNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getFacebookTokenSecretNative() throws NativeException;

	public void setFacebookTokenSecret(String value) {
		try {
			setFacebookTokenSecretNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFacebookTokenSecretNative(String value) throws NativeException;

	/**
	 * Same double-to-long round trip as the other expiry dates, with 0 as the fallback.
	 */
	public long getFacebookTokenExpireDate() {
		try {
			return (long)getFacebookTokenExpireDateNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return 0;
		}
	}
	private native double getFacebookTokenExpireDateNative() throws NativeException;

	public void setFacebookTokenExpireDate(long value) {
		double doubleValue = (double)value;
		try {
			setFacebookTokenExpireDateNative(doubleValue);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFacebookTokenExpireDateNative(double value) throws NativeException;

	/**
	 * Boolean getters in this class fall back to false, except the notice settings further down,
	 * which fall back to true.
	 */
	public boolean getUploadMyYouTubeAccount() {
		try {
			return getUploadMyYouTubeAccountNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return false;
		}
	}
	private native boolean getUploadMyYouTubeAccountNative() throws NativeException;

	public void setUploadMyYouTubeAccount(boolean value) {
		try {
			setUploadMyYouTubeAccountNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setUploadMyYouTubeAccountNative(boolean value) throws NativeException;

	/**
	 * The public Symerel accessors forward to native methods named with hxbhzf. The native names
	 * must stay as declared because JNI binds each native method by its declared name.
	 */
	public String getSymerelId() {
		try {
			return gethxbhzfIdNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String gethxbhzfIdNative() throws NativeException;

	public void setSymerelId(String value) {
		try {
			sethxbhzfIdNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void sethxbhzfIdNative(String value) throws NativeException;

	public String getSymerelPassword() {
		try {
			return gethxbhzfPasswordNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String gethxbhzfPasswordNative() throws NativeException;

	public void setSymerelPassword(String value) {
		try {
			sethxbhzfPasswordNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void sethxbhzfPasswordNative(String value) throws NativeException;

	public String getSymerelToken() {
		try {
			return gethxbhzfTokenNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String gethxbhzfTokenNative() throws NativeException;

	public void setSymerelToken(String value) {
		try {
			sethxbhzfTokenNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void sethxbhzfTokenNative(String value) throws NativeException;

	/**
	 * Uses the same truncating double-to-long conversion as the other expiry dates.
	 */
	public long getSymerelTokenExpireDate() {
		try {
			return (long)gethxbhzfTokenExpireDateNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return 0;
		}
	}
	private native double gethxbhzfTokenExpireDateNative() throws NativeException;

	public void setSymerelTokenExpireDate(long value) {
		double doubleValue = (double)value;
		try {
			sethxbhzfTokenExpireDateNative(doubleValue);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void sethxbhzfTokenExpireDateNative(double value) throws NativeException;

	public String getSymerelRefreshToken() {
		try {
			return gethxbhzfRefreshTokenNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String gethxbhzfRefreshTokenNative() throws NativeException;

	public void setSymerelRefreshToken(String value) {
		try {
			sethxbhzfRefreshTokenNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void sethxbhzfRefreshTokenNative(String value) throws NativeException;

	/**
	 * Returns 0 without reading the native store.
	 */
	public long getSymerelRefreshTokenExpireDate() {
		return 0;
	}
	/**
	 * The value is discarded, so what migrateConfigurations passes in is not kept.
	 */
	public void setSymerelRefreshTokenExpireDate(long value) {
		
	}

	/**
	 * Like the canvas ratio below, this returns the stored string as it is, or null if the native
	 * read fails.
	 */
	public String getAdShowRatioNormal() {
		try {
			return getAdShowRatioNormalNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getAdShowRatioNormalNative() throws NativeException;

	public String getAdShowRatioCanvas() {
		try {
			return getAdShowRatioCanvasNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getAdShowRatioCanvasNative() throws NativeException;

	/**
	 * Has no matching getter in this class; the normal and canvas ratios have their own setters
	 * below it.
	 */
	public void setAdShowRatio(String value) {
		try {
			setAdShowRatioNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setAdShowRatioNative(String value) throws NativeException;

	public void setAdShowRatioNormal(String value) {
		try {
			setAdShowRatioNormalNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setAdShowRatioNormalNative(String value) throws NativeException;

	public void setAdShowRatioCanvas(String value) {
		try {
			setAdShowRatioCanvasNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setAdShowRatioCanvasNative(String value) throws NativeException;

	/**
	 * Synchronized on this instance, so two threads cannot parse and replace artInfoCache at the
	 * same time. The native bytes are fetched on every call but are used only when the cache is
	 * null or empty.
	 */
	public synchronized List<ArtInformation> getArtInfoArray() {
		List<ArtInformation> result = new ArrayList<>();

		byte[] value;
		try {
			value = getArtInfoArrayNative();
		} catch (NativeException e) {
			handleNativeException(e);
			value = null;
		}

		// A non-empty cache takes priority over the stored bytes, so after setArtInfoArray the
		// list passed in is returned as it is. An empty cached list counts as no cache, and the
		// bytes are parsed again.
		if (this.artInfoCache != null && this.artInfoCache.size() > 0) {
			result = this.artInfoCache;
		} else if (value != null && value.length != 0) {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(value);
				DataInputStream dis = new DataInputStream(bis);
				// The layout is a big-endian int count followed by that many ArtInformation
				// records, matching setArtInfoArray; bytes starting with 00 00 00 02 are read as
				// two records.
				int artCount = dis.readInt();
				for (int i = 0; i < artCount; i++) {
					ArtInformation info = new ArtInformation();
					info.read(dis);
					result.add(info);
				}
			} catch (Exception e) {
				// Parsing stops at the first exception. Records read before it stay in the result
				// and are cached, so a truncated buffer gives a shorter list instead of an error,
				// and lastError is not set.
				DebugLog.error("NewConfigurations", "Failed to getArtInfoArray.", e);
			}
		}
		// Even an empty result is cached, but the size check above means an empty cache is parsed
		// again on the next call.
		this.artInfoCache = result;
		DebugLog.info("NewConfigurations", "[getArtInfoArray]get done");
		return result;
	}
	private native byte[] getArtInfoArrayNative() throws NativeException;

	/**
	 * Writes the same count-then-records layout that getArtInfoArray reads. A null list is written
	 * as a count of 0, so it reads back as an empty list.
	 */
	public void setArtInfoArray(List<ArtInformation> value) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		DebugLog.info("NewConfigurations", "setArtInfoArray");

		try {
			if (value == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(value.size());
				for (int i = 0; i < value.size(); i++) {
					value.get(i).write(dos);
				}
			}
		} catch (Exception e) {
			DebugLog.error("NewConfigurations", "Failed to setArtInfoArray.", e);
			try {
				dos.flush();
				dos.writeInt(0);
			} catch (Exception e2) {
			}
		}

		try {
			setArtInfoArrayNative(bos.toByteArray());
		} catch (NativeException e) {
			handleNativeException(e);
		}
		// The cache is replaced only after the native write has been attempted, even if that write
		// failed, and it holds the caller's own list object. A null value leaves the cache null,
		// so the next get parses the stored bytes.
		this.artInfoCache = value;
	}
	private native void setArtInfoArrayNative(byte[] value) throws NativeException;

	/**
	 * Uses the same cache-first logic and record layout as getArtInfoArray, applied to the local
	 * list and localArtInfoCache; this method is not synchronized.
	 */
	public List<ArtInformation> getLocalArtInfoArray() {
		List<ArtInformation> result = new ArrayList<>();

		byte[] value;
		try {
			value = getLocalArtInfoArrayNative();
		} catch (NativeException e) {
			handleNativeException(e);
			value = null;
		}

		if (this.localArtInfoCache != null && this.localArtInfoCache.size() > 0) {
			result = this.localArtInfoCache;
		} else if (value != null && value.length != 0) {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(value);
				DataInputStream dis = new DataInputStream(bis);
				int artCount = dis.readInt();
				for (int i = 0; i < artCount; i++) {
					ArtInformation info = new ArtInformation();
					info.read(dis);
					result.add(info);
				}
			} catch (Exception e) {
				DebugLog.error("NewConfigurations", "Failed to getArtInfoArray.", e);
			}
		}
		this.localArtInfoCache = result;
		return result;
	}
	private native byte[] getLocalArtInfoArrayNative() throws NativeException;

	public void setLocalArtInfoArray(List<ArtInformation> value) {
		// The cache is replaced before serializing, unlike in setArtInfoArray, so
		// getLocalArtInfoArray returns the new list even if encoding or the native write fails.
		this.localArtInfoCache = value;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			if (value == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(value.size());
				for (int i = 0; i < value.size(); i++) {
					value.get(i).write(dos);
				}
			}
		} catch (Exception e) {
			try {
				dos.flush();
				dos.writeInt(0);
			} catch (Exception e2) {
			}
		}

		try {
			setLocalArtInfoArrayNative(bos.toByteArray());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setLocalArtInfoArrayNative(byte[] value) throws NativeException;

	/**
	 * whether use a external storage or internal storage.
	 */
	public void setUseExternalStorage(boolean value) {
		try {
			setUseExternalStorageNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}

		// ApplicationUtil is updated even when the native write failed, so the running app follows
		// the new choice for this session.
		ApplicationUtil.setIsUseExternalStorage(value);
	}
	private native void setUseExternalStorageNative(boolean value) throws NativeException;

	public boolean getUseExternalStorage() {
		try {
			return getUseExternalStorageNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return false;
		}
	}
	private native boolean getUseExternalStorageNative() throws NativeException;

	/**
	 * Reads an int count, then for each entry an int byte length and that many bytes, decoded with
	 * the platform default charset. Because the result is a HashSet, identical strings collapse
	 * into one entry. An error partway through keeps the entries already read and does not set
	 * lastError.
	 */
	public Set<String> getUuidPurchaseDataSet() {
		Set<String> treeSet = new HashSet<>();
		byte[] value;
		try {
			value = getUuidPurchaseDataSetNative();
		} catch (NativeException e) {
			handleNativeException(e);
			value = null;
		}

		if (value != null && value.length != 0) {
			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(value);
				DataInputStream dis = new DataInputStream(bis);
				int eleCount = dis.readInt();
				for (int i = 0; i < eleCount; i++) {
					int len = dis.readInt();
					byte[] bytes = new byte[len];
					dis.read(bytes, 0, len);
					treeSet.add(new String(bytes));
				}
			} catch (Exception e) {
				DebugLog.error("NewConfigurations", "Failed to getUUIDPurchaseDataSet.", e);
			}
		}
		return treeSet;
	}
	private native byte[] getUuidPurchaseDataSetNative() throws NativeException;

	public boolean getRestoredPurchasing() {
		try {
			return getRestoredPurchasingNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return false;
		}
	}
	private native boolean getRestoredPurchasingNative() throws NativeException;

	public void setRestoredPurchasing(boolean value) {
		try {
			setRestoredPurchasingNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setRestoredPurchasingNative(boolean value) throws NativeException;

	/**
	 * Encodes each string with getBytes() in the platform default charset, preceded by its byte
	 * length. For example {"ab"} becomes 00 00 00 01, 00 00 00 02, 'a', 'b', which is ten bytes. A
	 * null set is written as a count of 0.
	 */
	public void setUuidPurchaseDataSet(Set<String> value) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			if (value == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(value.size());
				for (String element : value) {
					byte[] bytes = element.getBytes();
					dos.writeInt(bytes.length);
					dos.write(bytes, 0, bytes.length);
				}
			}
		} catch (Exception e) {
			try {
				dos.flush();
				dos.writeInt(0);
			} catch (Exception e2) {
			}
		}

		try {
			setUuidPurchaseDataSetNative(bos.toByteArray());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setUuidPurchaseDataSetNative(byte[] value) throws NativeException;

	/**
	 * Uses the same layout as setUuidPurchaseDataSet and also logs encoding failures; no getter
	 * for this set is declared in this class.
	 */
	public void setUdidPurchaseDataSet(Set<String> value) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		try {
			if (value == null) {
				dos.writeInt(0);
			} else {
				dos.writeInt(value.size());
				for (String element : value) {
					byte[] bytes = element.getBytes();
					dos.writeInt(bytes.length);
					dos.write(bytes, 0, bytes.length);
				}
			}
		} catch (Exception e) {
			DebugLog.error("NewConfigurations", "Failed to setUdidPurchaseDataSet.", e);
			try {
				dos.flush();
				dos.writeInt(0);
			} catch (Exception e2) {
			}
		}

		try {
			setUdidPurchaseDataSetNative(bos.toByteArray());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setUdidPurchaseDataSetNative(byte[] value) throws NativeException;

	/**
	 * Like the other enum settings, it is stored as an ordinal and decoded with fromIndex; a
	 * failed native read gives ViewMode.Table.
	 */
	public ViewMode getArtListViewMode() {
		try {
			return ViewMode.fromIndex(getArtListViewModeNative());
		} catch (NativeException e) {
			handleNativeException(e);
			return ViewMode.Table;
		}
	}
	public void setArtListViewMode(ViewMode value) {
		try {
			setArtListViewModeNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native int getArtListViewModeNative() throws NativeException;
	private native void setArtListViewModeNative(int value) throws NativeException;

	/**
	 * Falls back to 0 when the read fails.
	 */
	public int getMaxArtNo() {
		try {
			return getMaxArtNoNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return 0;
		}
	}
	private native int getMaxArtNoNative() throws NativeException;

	public void setMaxArtNo(int value) {
		try {
			setMaxArtNoNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setMaxArtNoNative(int value) throws NativeException;

	public String getLastArtistName() {
		try {
			return getLastArtistNameNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getLastArtistNameNative() throws NativeException;

	/**
	 * The flood-fill setters have no getters in this class. Floats and booleans are passed through
	 * directly, and enum choices are passed as ordinals.
	 */
	public void setFloodFillEdgeThresholdAlpha(float value) {
		try {
			setFloodFillEdgeThresholdAlphaNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillEdgeThresholdAlphaNative(float value) throws NativeException;

	/**
	 * ColorOrTransparency is stored by ordinal, so reordering its constants changes what stored
	 * values mean.
	 */
	public void setFloodFillEdgeColor(ColorOrTransparency value) {
		try {
			setFloodFillEdgeColorNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillEdgeColorNative(int value) throws NativeException;

	public void setFloodFillEdgeThresholdColor(float value) {
		try {
			setFloodFillEdgeThresholdColorNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillEdgeThresholdColorNative(float value) throws NativeException;

	/**
	 * Like the edge color, the LayerTarget choice depends on the enum's constant order.
	 */
	public void setFloodFillReferenceLayerType(LayerTarget value) {
		try {
			setFloodFillReferenceLayerTypeNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillReferenceLayerTypeNative(int value) throws NativeException;

	public void setFloodFillEasySettings(boolean value) {
		try {
			setFloodFillEasySettingsNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillEasySettingsNative(boolean value) throws NativeException;

	public void setFloodFillExpansion(float value) {
		try {
			setFloodFillExpansionNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillExpansionNative(float value) throws NativeException;

	public void setFloodFillUnderLine(boolean value) {
		try {
			setFloodFillUnderLineNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFloodFillUnderLineNative(boolean value) throws NativeException;

	/**
	 * アプリ内アイテムのデータ.
	 */
	public String getRewardItemData() {
		// The raw bytes are decoded with the platform default charset. A null or zero-length
		// buffer gives an empty string, so this getter never returns null.
		byte[] jsonBuffer;
		try {
			jsonBuffer = getRewardItemDataNative();
		} catch (NativeException e) {
			handleNativeException(e);
			jsonBuffer = null;
		}
		return jsonBuffer != null && jsonBuffer.length != 0 ? new String(jsonBuffer) : new String();
	}
	private native byte[] getRewardItemDataNative() throws NativeException;

	/**
	 * アプリ内アイテムのデータのハッシュ値.
	 */
	public String getRewardItemHash() {
		// Follows the same rules as getRewardItemData: default-charset decoding, and an empty
		// string when nothing is read.
		byte[] hashBuffer;
		try {
			hashBuffer = getRewardItemHashNative();
		} catch (NativeException e) {
			handleNativeException(e);
			hashBuffer = null;
		}
		return hashBuffer != null && hashBuffer.length != 0 ? new String(hashBuffer) : new String();
	}
	private native byte[] getRewardItemHashNative() throws NativeException;

	/**
	 * リワードモード.
	 */
	public RewardMode getRewardMode() {
		// The mode is stored by ordinal; a failed read gives RewardMode.DEFAULT.
		try {
			return RewardMode.fromIndex(getRewardModeNative());
		} catch (NativeException e) {
			handleNativeException(e);
			return RewardMode.DEFAULT;
		}
	}
	public void setRewardMode(RewardMode mode) {
		try {
			setRewardModeNative(mode.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native int getRewardModeNative() throws NativeException;
	private native void setRewardModeNative(int mode) throws NativeException;

	/**
	 * Unlike item data and hash, the priority string crosses JNI as a String, and null is returned
	 * on failure.
	 */
	public String getRewardPriority() {
		try {
			return getRewardPriorityNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getRewardPriorityNative() throws NativeException;

	public void setRewardItemData(String json)
	{
		// null is sent as a one-byte buffer holding zero rather than an empty array; a non-null
		// string is encoded with the platform default charset.
		byte[] jsonBuffer = json != null ? json.getBytes() : new byte[] { 0 };
		try {
			setRewardItemDataNative(jsonBuffer);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setRewardItemDataNative(byte[] jsonBuffer) throws NativeException;

	public void setRewardItemHash(String hash)
	{
		// Handles null the same way as setRewardItemData.
		byte[] hashBuffer = hash != null ? hash.getBytes() : new byte[] { 0 };
		try {
			setRewardItemHashNative(hashBuffer);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setRewardItemHashNative(byte[] hashBuffer) throws NativeException;

	public void setRewardPriority(String json)
	{
		try {
			setRewardPriorityNative(json);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setRewardPriorityNative(String json) throws NativeException;

	/**
	 * The notice settings fall back to true when the native read fails.
	 */
	public boolean getNoticePublishOnTwitter() {
		try {
			return getNoticePublishOnTwitterNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return true;
		}
	}
	private native boolean getNoticePublishOnTwitterNative() throws NativeException;

	public boolean getNoticePublish() {
		try {
			return getNoticePublishNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return true;
		}
	}
	private native boolean getNoticePublishNative() throws NativeException;

	public boolean getNoticeArtLike() {
		try {
			return getNoticeArtLikeNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return true;
		}
	}
	private native boolean getNoticeArtLikeNative() throws NativeException;

	public boolean getNoticeComment() {
		try {
			return getNoticeCommentNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return true;
		}
	}
	private native boolean getNoticeCommentNative() throws NativeException;

	public boolean getNoticeArtArtistComment() {
		try {
			return getNoticeArtArtistCommentNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return true;
		}
	}
	private native boolean getNoticeArtArtistCommentNative() throws NativeException;

	public boolean getNoticeSystemNews() {
		try {
			return getNoticeSystemNewsNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return true;
		}
	}
	private native boolean getNoticeSystemNewsNative() throws NativeException;

	/**
	 * Falls back to YesNo.No, and setWebSiteAgreement stores the ordinal.
	 */
	public YesNo getWebSiteAgreement() {
		try {
			return YesNo.fromIndex(getWebSiteAgreementNative());
		} catch (NativeException e) {
			handleNativeException(e);
			return YesNo.No;
		}
	}
	private native int getWebSiteAgreementNative() throws NativeException;

	/**
	 * The color window phases are stored as ordinals of ColorPickerStyle and SliderType.
	 */
	public void setColorWindowMainPhase(ColorPickerStyle value) {
		try {
			setColorWindowMainPhaseNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setColorWindowMainPhaseNative(int value) throws NativeException;

	public void setColorWindowSubPhase(SliderType value) {
		try {
			setColorWindowSubPhaseNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setColorWindowSubPhaseNative(int value) throws NativeException;

	public void setNoticePublishOnTwitter(boolean value) {
		try {
			setNoticePublishOnTwitterNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setNoticePublishOnTwitterNative(boolean value) throws NativeException;

	public void setNoticePublish(boolean value) {
		try {
			setNoticePublishNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setNoticePublishNative(boolean value) throws NativeException;

	public void setNoticeArtLike(boolean value) {
		try {
			setNoticeArtLikeNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setNoticeArtLikeNative(boolean value) throws NativeException;

	public void setNoticeComment(boolean value) {
		try {
			setNoticeCommentNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setNoticeCommentNative(boolean value) throws NativeException;

	public void setNoticeArtArtistComment(boolean value) {
		try {
			setNoticeArtArtistCommentNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setNoticeArtArtistCommentNative(boolean value) throws NativeException;

	public void setNoticeSystemNews(boolean value) {
		try {
			setNoticeSystemNewsNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setNoticeSystemNewsNative(boolean value) throws NativeException;

	public void setWebSiteAgreement(YesNo value) {
		try {
			setWebSiteAgreementNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setWebSiteAgreementNative(int value) throws NativeException;

	/**
	 * null becomes an empty byte array, so the native side always receives a non-null buffer.
	 */
	public void setPushDeviceToken(String value) {
		byte[] bytes;
		if(value != null)
		{
			bytes = value.getBytes();
		}
		else
		{
			bytes = new byte[] {};
		}
		try {
			setPushDeviceTokenNative(bytes);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}

	private native void setPushDeviceTokenNative(byte[] bytes) throws NativeException;

	/**
	 * Returns null only when the native read fails or returns null; an empty stored buffer gives
	 * an empty string. Bytes are decoded with the platform default charset.
	 */
	public String getPushDeviceToken() {
		String result = null;
		byte[] bytes;
		try {
			bytes = getPushDeviceTokenNative();
		} catch (NativeException e) {
			handleNativeException(e);
			bytes = null;
		}
		if(bytes != null)
		{
			result = new String(bytes);
		}
		return result;
	}
	private native byte[] getPushDeviceTokenNative() throws NativeException;

	/**
	 * migrateConfigurations fills this from the old store.
	 */
	public void setLastArtistName(String value) {
		try {
			setLastArtistNameNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setLastArtistNameNative(String value) throws NativeException;

	public boolean getSuccessDownloadSample() {
		try {
			return getSuccessDownloadSampleNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return false;
		}
	}
	private native boolean getSuccessDownloadSampleNative() throws NativeException;

	/**
	 * The flag is passed through as an int.
	 */
	public void setMigrationFlag(int value) {
		try {
			setMigrationFlagNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setMigrationFlagNative(int value) throws NativeException;

	public void setDisableTemporarySpuit(boolean value) {
		try {
			setDisableTemporarySpuitNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setDisableTemporarySpuitNative(boolean value) throws NativeException;

	/**
	 * ChangeOperation is stored by ordinal, like the other enum-backed settings.
	 */
	public void setSelectionToolSelectionRangeMode(ChangeOperation value) {
		try {
			setSelectionToolSelectionRangeModeNative(value.ordinal());
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setSelectionToolSelectionRangeModeNative(int value) throws NativeException;

	/**
	 * initialize treats a null and an empty result the same way, as a store that holds no version
	 * yet.
	 */
	public String getAppVersion() {
		try {
			return getAppVersionNative();
		} catch (NativeException e) {
			handleNativeException(e);
			return null;
		}
	}
	private native String getAppVersionNative() throws NativeException;

	public void setSuccessDownloadSample(boolean value) {
		try {
			setSuccessDownloadSampleNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setSuccessDownloadSampleNative(boolean value) throws NativeException;

	/**
	 * Stabilization and the brush, eraser, smudge, blur and palette arrays are passed as byte
	 * arrays; migrateConfigurations fills them from the old store's binary getters, and no getters
	 * for them are declared in this class.
	 */
	public void setStabilization(byte[] value) {
		try {
			setStabilizationNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setStabilizationNative(byte[] value) throws NativeException;

	public void setBrushArray(byte[] value) {
		try {
			setBrushArrayNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setBrushArrayNative(byte[] value) throws NativeException;

	public void setEraserArray(byte[] value) {
		try {
			setEraserArrayNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setEraserArrayNative(byte[] value) throws NativeException;

	public void setSmudgeArray(byte[] value) {
		try {
			setSmudgeArrayNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setSmudgeArrayNative(byte[] value) throws NativeException;

	public void setBlurArray(byte[] value) {
		try {
			setBlurArrayNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setBlurArrayNative(byte[] value) throws NativeException;

	public void setPaletteArray(byte[] value) {
		try {
			setPaletteArrayNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setPaletteArrayNative(byte[] value) throws NativeException;

	public void setDisableCanvasZoomLinearFilter(boolean value) {
		try {
			setDisableCanvasZoomLinearFilterNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setDisableCanvasZoomLinearFilterNative(boolean value) throws NativeException;

	public void setEnableCanvasRotation(boolean value) {
		try {
			setEnableCanvasRotationNative(value);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setEnableCanvasRotationNative(boolean value) throws NativeException;

	/**
	 * Width and height are sent to native code in one call.
	 */
	public void setFreeCanvasSize(int width, int height) {
		try {
			setFreeCanvasSizeNative(width, height);
		} catch (NativeException e) {
			handleNativeException(e);
		}
	}
	private native void setFreeCanvasSizeNative(int width, int height) throws NativeException;

	/**
	 * Unlike the other getters, a NativeException here is ignored: it is not logged or stored in
	 * lastError, and 0 is returned.
	 */
	public int getFreeCanvasWidth() {
		try {
			return getFreeCanvasWidthNative();
		} catch (NativeException e) {

		}
		return 0;
	}
	private native int getFreeCanvasWidthNative() throws NativeException;

	/**
	 * Behaves like getFreeCanvasWidth: a failure is ignored and 0 is returned.
	 */
	public int getFreeCanvasHeight() {
		try {
			return getFreeCanvasHeightNative();
		} catch (NativeException e) {

		}
		return 0;
	}
	private native  int getFreeCanvasHeightNative() throws NativeException;
}
