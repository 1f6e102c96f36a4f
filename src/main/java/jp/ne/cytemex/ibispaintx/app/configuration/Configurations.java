/*
 * Keeps the app's persistent settings in a private Android SharedPreferences file named
 * "configurations", and mirrors each setting in a field so getters return values without touching
 * storage. Construction runs initialize(), which loads every field, writes defaults and a fresh
 * device UUID on a first boot, and detects a change of major version so it can run a migration.
 * Each setter writes only when its value changes, and its save helper queues the change on one
 * shared, lazily created Editor; nothing reaches storage until save() commits that editor and
 * drops it. Lists are stored as JSON text, byte arrays as BinaryTextCodec text and enums as
 * ordinals, and binary getters and setters offer a count-prefixed DataOutputStream form for
 * callers that exchange raw bytes.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.cytemex.ibispaintx.app.configuration.a.*;
import jp.ne.cytemex.ibispaintx.app.purchase.util.BinaryTextCodec;
import jp.ne.cytemex.ibispaintx.app.purchase.util.BinaryTextFormatException;
import jp.ne.cytemex.ibispaintx.app.reward.RewardMode;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Configurations {

    /**
     * Pending editor shared by every save helper. getEditor() creates it on the first write, and
     * save() sets it back to null after committing, so null means no editor has been opened since
     * the last commit.
     */
    private SharedPreferences.Editor preferencesEditor;

    /**
     * Handle to the "configurations" preferences file. initialize() and isEmpty() assign it, and
     * it must be set before load() runs because every loader reads from it.
     */
    private SharedPreferences preferences;

    /**
     * Set by initialize() when no app version was stored. Nothing in this class clears it, so it
     * stays true for the life of the instance and also makes isEmpty() report true.
     */
    private boolean firstBoot;
    /**
     * True when a stored, non-empty version differs from the running major version;
     * previousAppVersion then holds the stored string.
     */
    private boolean updated;
    private String previousAppVersion;
    /**
     * Major version as a decimal string, stored under "AppVer". A null or empty value marks a
     * fresh or wiped store.
     */
    private String appVersion;
    private List<ArtInformation> artInfoArray;
    private List<ArtInformation> collectionArtInfoArray;
    private SnsService uploadServiceId;
    private String twitterId;
    private String twitterAccount;
    private String twitterProfileName;
    private String twitterToken;
    private String twitterTokenSecret;
    private long twitterTokenExpireDate;
    private String facebookId;
    private String facebookAccount;
    private String facebookToken;
    private String facebookTokenSecret;
    private long facebookTokenExpireDate;
    private String symerelId;
    private String symerelPassword;
    private String symerelToken;
    private long symerelTokenExpireDate;
    private String symerelRefreshToken;
    private long symerelRefreshTokenExpireDate;
    private List<BrushInformation> brushArray;
    private List<BrushInformation> eraserArray;
    private List<PaletteInformation> paletteArray;
    private String lastArtistName;
    private ColorOrTransparency floodFillEdgeColor;
    private float floodFillEdgeThresholdAlpha;
    private float floodFillEdgeThresholdColor;
    private LayerTarget floodFillEdgeReferenceLayerType;
    private boolean floodFillEasySettings;
    private float floodFillExpansion;
    private boolean floodFillUnderLine;
    private ViewMode artListViewMode;
    private YesNo webSiteAgreement;
    private ColorPickerStyle colorWindowMainPhase;
    private SliderType colorWindowSubPhase;
    private int maxArtNo;
    private String pushDeviceToken;
    private boolean noticePublishOnTwitter;
    private boolean noticePublish;
    private boolean noticeComment;
    private boolean successDownloadSample;
    /**
     * Bit set of ResetDataType codes, read and changed one bit at a time through
     * getMigrationFlag(type) and setMigrationFlag(type, value), or replaced whole through
     * setMigrationFlag(int).
     */
    private int migrationFlag;
    private boolean disableTemporarySpuit;
    private ChangeOperation selectionRangeMode;
    private boolean uploadMyYouTubeAccount;
    private boolean restoredPurchasing;
    /**
     * Stored as a JSON string array under "SessionKey2"; the UUID set uses "SessionKey3" in the
     * same format.
     */
    private Set<String> udidPurchaseDataSet;
    private Set<String> uuidPurchaseDataSet;
    private List<BrushInformation> smudgeArray;
    private List<BrushInformation> blurArray;
    private String deviceName;
    /**
     * Bit set of CalibrationRequirement codes, handled the same way as migrationFlag.
     */
    private int tipsFlag;
    private String deviceUUID;
    private String adShowRatio;
    private boolean noticeArtLike;
    private boolean noticeArtArtistComment;
    private boolean noticeSystemNews;
    private boolean useExternalStorage;
    private String adShowRatioNormal;
    private String adShowRatioCanvas;
    private boolean disableCanvasZoomLinearFilter;
    private boolean enableCanvasRotation;
    private String rewardItemData;
    private String rewardItemHash;
    private RewardMode rewardMode;
    private String rewardPriority;
    /**
     * Raw bytes persisted as BinaryTextCodec text under "Stabilization". getStabilization()
     * replaces a null here with an empty array, so callers never receive null from it.
     */
    private byte[] stabilization;
    /**
     * Persisted the same way as stabilization, under "LastShapeProperties".
     */
    private byte[] lastShapeProperties;
    private ColorSelectorType colorPickerPhase;
    private List<String> favoriteFontList;
    private List<String> fontHistoryList;

    /**
     * These defaults fill in when a key is missing or holds an index the enum rejects, and
     * initializeConfigurations() applies them on a first boot or reset.
     */
    private static final SnsService defaultUploadServiceId = SnsService.Twitter;
    private static final ColorOrTransparency defaultFloodFillEdgeColor = ColorOrTransparency.Color;
    private static final LayerTarget defaultFloodFillReferenceLayerType = LayerTarget.Canvas;
    private static final ViewMode defaultArtListViewMode = ViewMode.Table;
    private static final YesNo defaultWebSiteAgreement = YesNo.No;
    private static final ColorPickerStyle defaultColorWindowMainPhase = ColorPickerStyle.HueCircle;
    private static final SliderType defaultColorWindowSubPhase = SliderType.RGBSlider;
    /**
     * Both listed ResetDataType bits start out set, so on a fresh store getMigrationFlag(type)
     * returns true for each of them.
     */
    private static final int defaultMigrationFlag =
            ResetDataType.DuplicateCollection.getCode() |
                    ResetDataType.RemovedBlurArray.getCode();
    private static final ChangeOperation defaultSelectionRangeMode = ChangeOperation.Set;
    /**
     * A fresh store starts with the None code as its whole tips bit set.
     */
    private static final int defaultTipsFlag = CalibrationRequirement.None.getCode();
    private static final RewardMode defaultRewardMode = RewardMode.DEFAULT;
    private static final ColorSelectorType defaultColorPickerPhase = ColorSelectorType.DEFAULT;

    /**
     * Loading is eager: by the time the constructor returns, the stored values have been read,
     * first-boot defaults applied and everything committed.
     */
    protected Configurations() {
        initialize();
    }

    public boolean isEmpty() {
        // Rebinds the preferences handle and reloads every field, which overwrites in-memory
        // values set since the last load. Edits already queued on the editor are kept, and load()
        // itself may queue the flood fill defaults.
        preferences = IbisPaintApplication.getInstance().getApplicationContext().getSharedPreferences("configurations", Context.MODE_PRIVATE);
        load();
        // True when no version is stored, the stored one is empty, or this instance saw a first
        // boot. For an instance created on a fresh install the check therefore stays true for that
        // instance's whole life.
        return appVersion == null || appVersion.length() <= 0 || firstBoot;
    }

    public void clearConfigurations() {
        synchronized (this){
            // Only queues the clear on the shared editor; stored data stays until save() commits.
            // SharedPreferences applies a queued clear before any puts in the same commit, so
            // values set after this call and before save() survive. In-memory fields are not reset
            // here.
            getEditor().clear();
        }
    }

    public void initialize() {
        IbisPaintApplication application = IbisPaintApplication.getInstance();
        preferences = application.getApplicationContext().getSharedPreferences("configurations", Context.MODE_PRIVATE);
        // Loads before anything else so that the stored version decides which branch runs below.
        load();
        // Only the in-memory twitterAccount loses a leading "@" ("@name" becomes "name"). Nothing
        // is queued, so storage keeps the prefix until the account is set again.
        stripTwitterAccountPrefix();
        // A missing or empty version marks a first boot. Defaults are written and committed here,
        // before the version itself is recorded further down.
        if (appVersion == null || appVersion.length() <= 0) {
            firstBoot = true;
            // This queues a clear, so any leftover keys from a partly written store are wiped at
            // the commit below, while the defaults put afterwards remain.
            initializeConfigurations();
            save();
        }
        // Versions are compared as exact strings, so the stored value must use this same
        // String.valueOf form. A stored "30200" against a running "30300" sets updated.
        String currentVersion = String.valueOf(application.getVersionMajor());
        // First boot is excluded because there is no earlier version to migrate from. appVersion
        // still holds the stored value at this point because setAppVersion() has not run yet.
        if (!firstBoot && !currentVersion.equals(appVersion)) {
            updated = true;
            previousAppVersion = appVersion;
        }
        // Records the running version in memory and queues it. When it equals the stored value,
        // nothing is queued.
        setAppVersion(currentVersion);
        if (updated) {
            // Runs after previousAppVersion is captured, which the migration needs. Its edits go
            // onto the same editor that is committed just below.
            migrateFromOldVersion();
        }
        // One commit covers the version, any migration edits and anything load() queued for the
        // flood fill reset.
        save();
        // Pushed explicitly because setUseExternalStorage() notifies ApplicationUtil only when the
        // value changes, and loading the flag does not notify at all.
        ApplicationUtil.setIsUseExternalStorage(useExternalStorage);
    }

    /**
     * Clears all the saved settings, then set the default configurations.
     */
    public void initializeConfigurations() {
        synchronized (this){
            // When committed, the queued clear runs before the puts below, so the defaults set
            // here are what survive.
            getEditor().clear();
        }
        // List setters have no equality check, so these empty lists are always queued, as the JSON
        // text "[]".
        setArtInfoArray(new ArrayList<ArtInformation>());
        setCollectionArtInfoArray(new ArrayList<ArtInformation>());
        setUploadServiceId(defaultUploadServiceId);
        // String setters queue nothing when the field is already null, but the queued clear
        // removes the stored key anyway, so the result is the same.
        setTwitterId(null);
        setTwitterAccount(null);
        setTwitterProfileName(null);
        setTwitterToken(null);
        setTwitterTokenSecret(null);
        // Numeric, boolean and enum setters skip unchanged values. Each default here matches the
        // default its loader passes to the preferences getter, so a skipped write still reads back
        // as the same value after the clear.
        setTwitterTokenExpireDate(0);
        setFacebookId(null);
        setFacebookAccount(null);
        setFacebookToken(null);
        setFacebookTokenSecret(null);
        setFacebookTokenExpireDate(0);
        // These setters carry the hxbhzf names but write the symerel fields and keys.
        sethxbhzfId(null);
        sethxbhzfPassword(null);
        sethxbhzfToken(null);
        sethxbhzfTokenExpireDate(0);
        sethxbhzfRefreshToken(null);
        sethxbhzfRefreshTokenExpireDate(0);
        setBrushArray(new ArrayList<BrushInformation>());
        setEraserArray(new ArrayList<BrushInformation>());
        setPaletteArray(new ArrayList<PaletteInformation>());
        setLastArtistName(null);
        setFloodFillEdgeColor(defaultFloodFillEdgeColor);
        setFloodFillEdgeThresholdAlpha(0);
        setFloodFillEdgeThresholdColor(0.1f);
        setFloodFillEdgeReferenceLayerType(defaultFloodFillReferenceLayerType);
        setFloodFillEasySettings(true);
        setFloodFillExpansion(1.5f);
        setFloodFillUnderLine(true);
        setArtListViewMode(defaultArtListViewMode);
        setWebSiteAgreement(defaultWebSiteAgreement);
        setColorWindowMainPhase(defaultColorWindowMainPhase);
        setColorWindowSubPhase(defaultColorWindowSubPhase);
        setMaxArtNo(0);
        setPushDeviceToken(null);
        setNoticePublishOnTwitter(true);
        setNoticePublish(true);
        setNoticeComment(true);
        setSuccessDownloadSample(false);
        setMigrationFlag(defaultMigrationFlag);
        setDisableTemporarySpuit(false);
        setSelectionToolSelectionRangeMode(defaultSelectionRangeMode);
        setUploadMyYouTubeAccount(false);
        // setRestoredPurchasing(false) always queues a write, whatever value was loaded.
        setRestoredPurchasing(false);
        setUDIDPurchaseDataSet(new HashSet<String>());
        setUUIDPurchaseDataSet(new HashSet<String>());
        setSmudgeArray(new ArrayList<BrushInformation>());
        setBlurArray(new ArrayList<BrushInformation>());
        setTipsFlag(defaultTipsFlag);
        // A fresh random UUID replaces any loaded one and is queued, so every first boot or reset
        // gets a new device UUID.
        setDeviceUUID(UUID.randomUUID().toString());
        DebugLog.info("Configurations", "DeviceUUID:" + deviceUUID);
        setAdShowRatio(null);
        setNoticeArtLike(true);
        setNoticeArtArtistComment(true);
        setNoticeSystemNews(true);
        setUseExternalStorage(false);
        setAdShowRatioNormal(null);
        setAdShowRatioCanvas(null);
        setDisableCanvasZoomLinearFilter(false);
        setEnableCanvasRotation(true);
        setRewardMode(defaultRewardMode);
        setRewardItemData(null);
        setRewardItemHash(null);
        setRewardPriority(null);
        // Assigned directly instead of through setStabilization(), so no put is queued and the
        // cleared "Stabilization" key stays absent.
        stabilization = new byte[0];
        // setLastShapeProperties() compares by reference, so this new array always counts as a
        // change and is written as text.
        setLastShapeProperties(new byte[0]);
        setColorPickerPhase(defaultColorPickerPhase);
        setFavoriteFontList(new ArrayList<String>());
        setFontHistoryList(new ArrayList<String>());
    }

    /**
     * Creates the editor on first use and reuses it until save() discards it, so every queued
     * change lands in a single commit.
     */
    private SharedPreferences.Editor getEditor() {
        if (preferencesEditor == null) {
            preferencesEditor = preferences.edit();
        }
        return preferencesEditor;
    }

    private void stripTwitterAccountPrefix() {
        if (twitterAccount == null)
            return;

        if (twitterAccount.startsWith("@"))
            twitterAccount = twitterAccount.substring(1);
    }

    /**
     * Runs only when updated is true, which requires a non-empty stored version, so
     * previousAppVersion is set here. A non-numeric previous version is logged and nothing is
     * migrated. For versions at or below 30200, the symerel id, password and token expiry are
     * cleared; the token and refresh token are kept.
     */
    private void migrateFromOldVersion() {
        try {
            // A previous version of "30100" or "30200" clears the values, while "30201" keeps
            // them. Integer.valueOf unboxes for the comparison, and text such as "3.2" goes to the
            // catch.
            if (Integer.valueOf(previousAppVersion) <= 30200) {
                sethxbhzfId(null);
                sethxbhzfPassword(null);
                sethxbhzfTokenExpireDate(0);
            }
        } catch (NumberFormatException ex) {
            DebugLog.error("Configurations", "Failed to parse previousVersionNumber.", ex);
        }
    }

    /**
     * Reads every setting into its field, using each loader's default for a missing key. The
     * preferences handle must already be set. The flood fill branch below can queue writes, so a
     * call to load() may leave edits pending on the editor.
     */
    public void load() {
        loadAppVersion();
        // Each art list comes back null when its key is absent or its JSON fails to parse, and
        // empty when the stored text is empty.
        artInfoArray = loadArtInfoList("ArtInfoArray");
        collectionArtInfoArray = loadArtInfoList("LocalArtInfoArray");
        loadUploadServiceId();
        loadTwitterId();
        loadTwitterAccount();
        loadTwitterProfileName();
        loadTwitterToken();
        loadTwitterTokenSecret();
        loadTwitterTokenExpireDate();
        loadFacebookId();
        loadFacebookAccount();
        loadFacebookToken();
        loadFacebookTokenSecret();
        loadFacebookTokenExpireDate();
        loadSymerelId();
        loadSymerelPassword();
        loadSymerelToken();
        loadSymerelTokenExpireDate();
        loadSymerelRefreshToken();
        loadSymerelRefreshTokenExpireDate();
        brushArray = loadBrushList("BrushArray");
        eraserArray = loadBrushList("EraserArray");
        loadPaletteArray();
        loadLastArtistName();
        // The alpha threshold is read outside the branch below, so it keeps its stored value even
        // when the other flood fill settings are reset.
        loadFloodFillEdgeThresholdAlpha();
        // Without the easy settings key, the flood fill settings are reset to their defaults.
        if (!preferences.contains("FloodFillEasySettings")) {
            // The reset values go through the save helpers so that they are queued and reach
            // storage on the next save(), not just held in memory.
            floodFillEdgeColor = defaultFloodFillEdgeColor;
            saveFloodFillEdgeColor();
            floodFillEdgeThresholdColor = 0.1f;
            saveFloodFillEdgeThresholdColor();
            floodFillEdgeReferenceLayerType = defaultFloodFillReferenceLayerType;
            saveFloodFillEdgeReferenceLayerType();
            floodFillEasySettings = true;
            saveFloodFillEasySettings();
            floodFillExpansion = 1.5f;
            saveFloodFillExpansion();
            floodFillUnderLine = true;
            saveFloodFillUnderLine();
        } else {
            // The key is present here, so each flood fill value is read as stored, with the
            // loaders' defaults covering any key that is missing.
            loadFloodFillEdgeColor();
            loadFloodFillEdgeThresholdColor();
            loadFloodFillEdgeReferenceLayerType();
            loadFloodFillEasySettings();
            loadFloodFillExpansion();
            loadFloodFillUnderLine();
        }
        loadArtListViewMode();
        loadWebSiteAgreement();
        loadColorWindowMainPhase();
        loadColorWindowSubPhase();
        loadMaxArtNo();
        loadPushDeviceToken();
        loadNoticePublishOnTwitter();
        loadNoticePublish();
        loadNoticeComment();
        loadSuccessDownloadSample();
        loadMigrationFlag();
        loadDisableTemporarySpuit();
        loadSelectionRangeMode();
        loadUploadMyYouTubeAccount();
        loadRestoredPurchasing();
        // The purchase data sets follow the same rules as the lists: a missing key gives null,
        // empty text gives an empty set, and malformed JSON gives null.
        udidPurchaseDataSet = loadStringSet("SessionKey2");
        uuidPurchaseDataSet = loadStringSet("SessionKey3");
        smudgeArray = loadBrushList("SmudgeArray");
        blurArray = loadBrushList("BlurArray");
        loadDeviceName();
        loadTipsFlag();
        loadDeviceUUID();
        loadAdShowRatio();
        loadNoticeArtLike();
        loadNoticeArtArtistComment();
        loadNoticeSystemNews();
        loadUseExternalStorage();
        loadAdShowRatioNormal();
        loadAdShowRatioCanvas();
        loadDisableCanvasZoomLinearFilter();
        loadEnableCanvasRotation();
        loadRewardItemData();
        loadRewardItemHash();
        loadRewardMode();
        loadRewardPriority();
        // Decodes through BinaryTextCodec; a format error leaves an empty array in place of the
        // data.
        readStabilization();
        loadLastShapeProperties();
        loadColorPickerPhase();
        // Font lists use the same missing, empty and malformed handling as the other JSON lists.
        favoriteFontList = loadStringList("FavoriteFontList");
        fontHistoryList = loadStringList("FontHistoryList");
    }

    /**
     * Commits synchronously, then drops the editor so the next change starts a fresh one. With no
     * pending editor there is nothing to write and no commit happens. Holding the lock keeps the
     * synchronized save helpers from queuing on the editor while it is being committed and
     * released.
     */
    public synchronized void save() {
        if (preferencesEditor != null) {
            preferencesEditor.commit();
            preferencesEditor = null;
        }
    }

    public boolean isFirstBoot() {
        return firstBoot;
    }

    public boolean isUpdated() {
        return updated;
    }

    public String getPreviousAppVersion() {
        return previousAppVersion;
    }

    public void displayLastErrorDialog(Activity activity) {
    }

    public String getAppVersion() {
        return appVersion;
    }

    private void loadAppVersion() {
        appVersion = preferences.getString("AppVer", null);
    }

    public void setAppVersion(String version) {
        // Writes only on change. If both values are null nothing happens; a null field takes any
        // non-null value; otherwise equals() decides. Setting "30300" over null queues it, and
        // setting null over "30300" removes the key.
        if (appVersion != null || version != null) {
            if (appVersion == null || !appVersion.equals(version)) {
                appVersion = version;
                saveAppVersion();
            }
        }
    }

    /**
     * Null removes the key, so loadAppVersion() later reads null and initialize() treats the store
     * as a first boot.
     */
    private synchronized void saveAppVersion() {
        getEditor();
        if (appVersion != null)
            preferencesEditor.putString("AppVer", appVersion);
        else
            preferencesEditor.remove("AppVer");
    }

    /**
     * Returns the live list, so changes made by the caller alter the in-memory state but reach
     * storage only through a later setter call.
     */
    public List<ArtInformation> getArtInfoArray() {
        return artInfoArray;
    }

    public void setArtInfoArray(List<ArtInformation> value) {
        // No equality check: any call with a list, even the same instance, rewrites the JSON. Null
        // is a no-op only when the field is already null; otherwise null removes the key.
        if (artInfoArray != null || value != null) {
            artInfoArray = value;
            saveArtInfoList("ArtInfoArray", artInfoArray);
        }
    }

    public List<ArtInformation> getCollectionArtInfoArray() {
        return collectionArtInfoArray;
    }

    /**
     * A missing key gives null and empty text gives an empty list. Otherwise the text is read as a
     * JSON array of objects, and each object is filled through ArtInformation.readJson.
     */
    private List<ArtInformation> loadArtInfoList(String key) {
        List<ArtInformation> artInfoList = null;
        String json = preferences.getString(key, null);
        if (json != null) {
            if (json.length() <= 0) {
                artInfoList = new ArrayList<>();
            } else {
                try {
                    JSONArray jsonLists = new JSONArray(json);
                    int count = jsonLists.length();
                    List<ArtInformation> loadedList = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonList = jsonLists.getJSONObject(i);
                        ArtInformation artInfo = new ArtInformation();
                        artInfo.readJson(jsonList);
                        loadedList.add(artInfo);
                    }
                    // Assigned only after every entry parses, so one bad entry leaves the whole
                    // result null rather than returning a partial list.
                    artInfoList = loadedList;
                } catch (JSONException ex) {
                    DebugLog.error("Configurations", "An exception occurred.", ex);
                }
            }
        }
        return artInfoList;
    }

    /**
     * Serializes each entry with toJson() into one JSON array. If any entry throws, the error is
     * logged and nothing is queued for the key, so the stored text stays as it was while the field
     * already holds the new list.
     */
    private synchronized void saveArtInfoList(String key, List<ArtInformation> list) {
        getEditor();
        if (list != null) {
            try {
                JSONArray jsonLists = new JSONArray();
                for (ArtInformation value : list)
                    jsonLists.put(value.toJson());
                preferencesEditor.putString(key, jsonLists.toString());
            } catch (JSONException ex) {
                DebugLog.error("Configurations", "An exception occurred.", ex);
            }
        } else {
            preferencesEditor.remove(key);
        }
    }

    /**
     * Same write rules as setArtInfoArray(), under the "LocalArtInfoArray" key.
     */
    public void setCollectionArtInfoArray(List<ArtInformation> value) {
        if (collectionArtInfoArray != null || value != null) {
            collectionArtInfoArray = value;
            saveArtInfoList("LocalArtInfoArray", collectionArtInfoArray);
        }
    }

    public SnsService getUploadServiceId() {
        return uploadServiceId;
    }

    /**
     * Exposes the enum as its ordinal for callers that pass plain ints; setUploadServiceIdValue()
     * performs the reverse step.
     */
    public int getUploadServiceIdValue() {
        return getUploadServiceId().ordinal();
    }

    private void loadUploadServiceId() {
        try {
            // Stored as an ordinal and turned back into a constant by fromIndex. An
            // IllegalArgumentException from fromIndex is logged, and the default is used instead.
            uploadServiceId = SnsService.fromIndex(preferences.getInt("UploadServiceId", defaultUploadServiceId.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "UploadServiceID is invalid value.", ex);
            uploadServiceId = defaultUploadServiceId;
        }
    }

    public void setUploadServiceId(SnsService value) {
        // Null is rejected here, and a value equal to the current one queues nothing.
        if (value == null) {
            throw new NullPointerException("Parameter usid can't be a null.");
        }
        if (uploadServiceId != value) {
            uploadServiceId = value;
            saveUploadServiceId();
        }
    }

    /**
     * Nothing here catches an IllegalArgumentException from fromIndex, so an index it rejects
     * propagates to the caller and leaves the setting unchanged.
     */
    public void setUploadServiceIdValue(int value) {
        setUploadServiceId(SnsService.fromIndex(value));
    }

    /**
     * The default branch writes the default ordinal in place of a null field, so the key always
     * holds a valid index.
     */
    private synchronized void saveUploadServiceId() {
        getEditor();
        if (uploadServiceId != null)
            preferencesEditor.putInt("UploadServiceId", uploadServiceId.ordinal());
        else
            preferencesEditor.putInt("UploadServiceId", defaultUploadServiceId.ordinal());
    }

    public String getTwitterId() {
        return twitterId;
    }

    private void loadTwitterId() {
        twitterId = preferences.getString("TwitterID", null);
    }

    public void setTwitterId(String value) {
        // Same change check as setAppVersion(): setting "b" over "a" queues "b", setting null over
        // "a" removes the key, and setting "a" over "a" does nothing.
        if (twitterId != null || value != null) {
            if (twitterId == null || !twitterId.equals(value)) {
                twitterId = value;
                saveTwitterId();
            }
        }
    }

    private synchronized void saveTwitterId() {
        getEditor();
        if (twitterId != null)
            preferencesEditor.putString("TwitterID", twitterId);
        else
            preferencesEditor.remove("TwitterID");
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    private void loadTwitterAccount() {
        twitterAccount = preferences.getString("TwitterAccount", null);
    }

    public void setTwitterAccount(String value) {
        // Stores the value exactly as given; the "@" trimming in initialize() touches only the
        // loaded value, not values passed in here.
        if (twitterAccount != null || value != null) {
            if (twitterAccount == null || !twitterAccount.equals(value)) {
                twitterAccount = value;
                saveTwitterAccount();
            }
        }
    }

    private synchronized void saveTwitterAccount() {
        getEditor();
        if (twitterAccount != null)
            preferencesEditor.putString("TwitterAccount", twitterAccount);
        else
            preferencesEditor.remove("TwitterAccount");
    }

    public String getTwitterProfileName() {
        return twitterProfileName;
    }

    private void loadTwitterProfileName() {
        twitterProfileName = preferences.getString("TwitterProfileName", null);
    }

    public void setTwitterProfileName(String value) {
        if (twitterProfileName != null || value != null) {
            if (twitterProfileName == null || !twitterProfileName.equals(value)) {
                twitterProfileName = value;
                saveTwitterProfileName();
            }
        }
    }

    private synchronized void saveTwitterProfileName() {
        getEditor();
        if (twitterProfileName != null) {
            preferencesEditor.putString("TwitterProfileName", twitterProfileName);
        } else
            preferencesEditor.remove("TwitterProfileName");
    }

    public String getTwitterToken() {
        return twitterToken;
    }

    private void loadTwitterToken() {
        twitterToken = preferences.getString("TwitterToken", null);
    }

    public void setTwitterToken(String value) {
        if (twitterToken != null || value != null) {
            if (twitterToken == null || !twitterToken.equals(value)) {
                twitterToken = value;
                saveTwitterToken();
            }
        }
    }

    private synchronized void saveTwitterToken() {
        getEditor();
        if (twitterToken != null)
            preferencesEditor.putString("TwitterToken", twitterToken);
        else
            preferencesEditor.remove("TwitterToken");
    }

    public String getTwitterTokenSecret() {
        return twitterTokenSecret;
    }

    private void loadTwitterTokenSecret() {
        twitterTokenSecret = preferences.getString("TwitterTokenSecret", null);
    }

    public void setTwitterTokenSecret(String value) {
        if (twitterTokenSecret != null || value != null) {
            if (twitterTokenSecret == null || !twitterTokenSecret.equals(value)) {
                twitterTokenSecret = value;
                saveTwitterTokenSecret();
            }
        }
    }

    private synchronized void saveTwitterTokenSecret() {
        getEditor();
        if (twitterTokenSecret != null)
            preferencesEditor.putString("TwitterTokenSecret", twitterTokenSecret);
        else
            preferencesEditor.remove("TwitterTokenSecret");
    }

    public long getTwitterTokenExpireDate() {
        return twitterTokenExpireDate;
    }

    private void loadTwitterTokenExpireDate() {
        twitterTokenExpireDate = preferences.getLong("TwitterTokenExpireDate", 0);
    }

    public void setTwitterTokenExpireDate(long value) {
        // A plain value comparison. Zero is also the loader's default, so a date reset to 0 from a
        // non-zero value still writes an explicit 0.
        if (twitterTokenExpireDate != value) {
            twitterTokenExpireDate = value;
            saveTwitterTokenExpireDate();
        }
    }

    private synchronized void saveTwitterTokenExpireDate() {
        getEditor();
        preferencesEditor.putLong("TwitterTokenExpireDate", twitterTokenExpireDate);
    }

    public String getFacebookId() {
        return facebookId;
    }

    private void loadFacebookId() {
        facebookId = preferences.getString("FacebookID", null);
    }

    public void setFacebookId(String value) {
        if (facebookId != null || value != null) {
            if (facebookId == null || !facebookId.equals(value)) {
                facebookId = value;
                saveFacebookId();
            }
        }
    }

    private synchronized void saveFacebookId() {
        getEditor();
        if (facebookId != null)
            preferencesEditor.putString("FacebookID", facebookId);
        else
            preferencesEditor.remove("FacebookID");
    }

    public String getFacebookAccount() {
        return facebookAccount;
    }

    private void loadFacebookAccount() {
        facebookAccount = preferences.getString("FacebookAccount", null);
    }

    public void setFacebookAccount(String value) {
        if (facebookAccount != null || value != null) {
            if (facebookAccount == null || !facebookAccount.equals(value)) {
                facebookAccount = value;
                saveFacebookAccount();
            }
        }
    }

    private synchronized void saveFacebookAccount() {
        getEditor();
        if (facebookAccount != null)
            preferencesEditor.putString("FacebookAccount", facebookAccount);
        else
            preferencesEditor.remove("FacebookAccount");
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    private void loadFacebookToken() {
        facebookToken = preferences.getString("FacebookToken", null);
    }

    public void setFacebookToken(String value) {
        if (facebookToken != null || value != null) {
            if (facebookToken == null || !facebookToken.equals(value)) {
                facebookToken = value;
                saveFacebookToken();
            }
        }
    }

    private synchronized void saveFacebookToken() {
        getEditor();
        if (facebookToken != null)
            preferencesEditor.putString("FacebookToken", facebookToken);
        else
            preferencesEditor.remove("FacebookToken");
    }

    public String getFacebookTokenSecret() {
        return facebookTokenSecret;
    }

    private void loadFacebookTokenSecret() {
        facebookTokenSecret = preferences.getString("FacebookTokenSecret", null);
    }

    public void setFacebookTokenSecret(String value) {
        if (facebookTokenSecret != null || value != null) {
            if (facebookTokenSecret == null || !facebookTokenSecret.equals(value)) {
                facebookTokenSecret = value;
                saveFacebookTokenSecret();
            }
        }
    }

    private synchronized void saveFacebookTokenSecret() {
        getEditor();
        if (facebookTokenSecret != null)
            preferencesEditor.putString("FacebookTokenSecret", facebookTokenSecret);
        else
            preferencesEditor.remove("FacebookTokenSecret");
    }

    public long getFacebookTokenExpireDate() {
        return facebookTokenExpireDate;
    }

    private void loadFacebookTokenExpireDate() {
        facebookTokenExpireDate = preferences.getLong("FacebookTokenExpireDate", 0);
    }

    public void setFacebookTokenExpireDate(long value) {
        if (facebookTokenExpireDate != value) {
            facebookTokenExpireDate = value;
            saveFacebookTokenExpireDate();
        }
    }

    private synchronized void saveFacebookTokenExpireDate() {
        getEditor();
        preferencesEditor.putLong("FacebookTokenExpireDate", facebookTokenExpireDate);
    }

    public String gethxbhzfId() {
        return symerelId;
    }

    private void loadSymerelId() {
        symerelId = preferences.getString("symerelID", null);
    }

    public void sethxbhzfId(String value) {
        // Same change check as the other string setters, writing the symerel ID field and its
        // "symerelID" key.
        if (symerelId != null || value != null) {
            if (symerelId == null || !symerelId.equals(value)) {
                symerelId = value;
                saveSymerelId();
            }
        }
    }

    private synchronized void saveSymerelId() {
        getEditor();
        if (symerelId != null)
            preferencesEditor.putString("symerelID", symerelId);
        else
            preferencesEditor.remove("symerelID");
    }

    public String gethxbhzfPassword() {
        return symerelPassword;
    }

    private void loadSymerelPassword() {
        symerelPassword = preferences.getString("symerelPassword", null);
    }

    public void sethxbhzfPassword(String value) {
        if (symerelPassword != null || value != null) {
            if (symerelPassword == null || !symerelPassword.equals(value)) {
                symerelPassword = value;
                saveSymerelPassword();
            }
        }
    }

    private synchronized void saveSymerelPassword() {
        getEditor();
        if (symerelPassword != null)
            preferencesEditor.putString("symerelPassword", symerelPassword);
        else
            preferencesEditor.remove("symerelPassword");
    }

    public String gethxbhzfToken() {
        return symerelToken;
    }

    private void loadSymerelToken() {
        symerelToken = preferences.getString("symerelToken", null);
    }

    public void sethxbhzfToken(String value) {
        if (symerelToken != null || value != null) {
            if (symerelToken == null || !symerelToken.equals(value)) {
                symerelToken = value;
                saveSymerelToken();
            }
        }
    }

    private synchronized void saveSymerelToken() {
        getEditor();
        if (symerelToken != null)
            preferencesEditor.putString("symerelToken", symerelToken);
        else
            preferencesEditor.remove("symerelToken");
    }

    public long gethxbhzfTokenExpireDate() {
        return symerelTokenExpireDate;
    }

    private void loadSymerelTokenExpireDate() {
        symerelTokenExpireDate = preferences.getLong("symerelTokenExpireDate", 0);
    }

    public void sethxbhzfTokenExpireDate(long value) {
        // Used by migrateFromOldVersion() to reset the expiry to 0 alongside the ID and password.
        if (symerelTokenExpireDate != value) {
            symerelTokenExpireDate = value;
            saveSymerelTokenExpireDate();
        }
    }

    private synchronized void saveSymerelTokenExpireDate() {
        getEditor();
        preferencesEditor.putLong("symerelTokenExpireDate", symerelTokenExpireDate);
    }

    public String gethxbhzfRefreshToken() {
        return symerelRefreshToken;
    }

    private void loadSymerelRefreshToken() {
        symerelRefreshToken = preferences.getString("symerelRefreshToken", null);
    }

    public void sethxbhzfRefreshToken(String value) {
        if (symerelRefreshToken != null || value != null) {
            if (symerelRefreshToken == null || !symerelRefreshToken.equals(value)) {
                symerelRefreshToken = value;
                saveSymerelRefreshToken();
            }
        }
    }

    private synchronized void saveSymerelRefreshToken() {
        // Writes with putString even when the token is null; SharedPreferences treats a null value
        // there as remove(), so a null token still clears the key.
        getEditor().putString("symerelRefreshToken", symerelRefreshToken);
    }

    public long gethxbhzfRefreshTokenExpireDate() {
        return symerelRefreshTokenExpireDate;
    }

    private void loadSymerelRefreshTokenExpireDate() {
        symerelRefreshTokenExpireDate = preferences.getLong("symerelRefreshTokenExpireDate", 0);
    }

    public void sethxbhzfRefreshTokenExpireDate(long value) {
        if (symerelRefreshTokenExpireDate != value) {
            symerelRefreshTokenExpireDate = value;
            saveSymerelRefreshTokenExpireDate();
        }
    }

    private synchronized void saveSymerelRefreshTokenExpireDate() {
        getEditor().putLong("symerelRefreshTokenExpireDate", symerelRefreshTokenExpireDate);
    }

    public List<BrushInformation> getBrushArray() {
        return brushArray;
    }

    /**
     * Binary form of the brush list: a big-endian int count followed by each brush's own write()
     * output. Returns null when the list is null or writing fails.
     */
    public byte[] getBrushArrayAsBinary() {
        return serializeBrushList(brushArray);
    }

    private byte[] serializeBrushList(List<BrushInformation> list) {
        if (list == null)
            return null;
        byte[] data = null;
        DataOutputStream stream = null;
        try {
            ByteArrayOutputStream data2 = new ByteArrayOutputStream();
            stream = new DataOutputStream(data2);
            int count = list.size();
            // The count goes first so that deserializeBrushList() knows how many entries to read;
            // for three brushes the data starts with the bytes 00 00 00 03.
            stream.writeInt(count);
            for (int i = 0; i < count; i++) {
                BrushInformation brush = list.get(i);
                brush.write(stream);
            }

            // The bytes are taken before the stream is closed, and a failure in close() is only
            // logged, so it does not discard data that was already captured.
            data = data2.toByteArray();
        } catch (IOException ex) {
            DebugLog.error("Configurations", "An exception occurred.", ex);
            data = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    DebugLog.warn("Configurations", "close() failed", ex);
                }
            }
        }
        return data;
    }

    public void setBrushArray(List<BrushInformation> list) {
        if (brushArray != null || list != null) {
            brushArray = list;
            saveBrushList("BrushArray", brushArray);
        }
    }

    /**
     * Null clears the brush list. Otherwise the bytes are decoded, and a decode failure yields
     * null, which is handled the same way and also clears the list.
     */
    public void setBrushArrayFromBinary(byte[] data) {
        if (data == null) {
            setBrushArray(null);
        } else {
            setBrushArray(deserializeBrushList(data));
        }
    }

    private List<BrushInformation> deserializeBrushList(byte[] data) {
        List<BrushInformation> list = null;
        if (data != null) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new ByteArrayInputStream(data));
                // Read as a big-endian int, matching writeInt in serializeBrushList(), and used to
                // size the list before any entry is read.
                int count = stream.readInt();
                list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    BrushInformation brush = new BrushInformation();
                    // Entries sit back to back with no per-entry length, so each read() must
                    // consume exactly the bytes its write() produced or every later entry is
                    // misread.
                    brush.read(stream);
                    list.add(brush);
                }
            } catch (IOException ex) {
                DebugLog.error("Configurations", "An exception occurred.", ex);
                // Any read error, including running out of bytes with an EOFException, discards
                // the partly built list.
                list = null;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        DebugLog.warn("Configurations", "close() failed.", ex);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same null, empty and malformed handling as loadArtInfoList(), with each object read by
     * BrushInformation.loadJson.
     */
    private List<BrushInformation> loadBrushList(String key) {
        List<BrushInformation> brushList = null;
        String json = preferences.getString(key, null);
        if (json != null) {
            if (json.length() <= 0) {
                brushList = new ArrayList<>();
            } else {
                try {
                    JSONArray jsonLists = new JSONArray(json);
                    int count = jsonLists.length();
                    List<BrushInformation> loadedList = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject jsonList = jsonLists.getJSONObject(i);
                        BrushInformation brush = new BrushInformation();
                        brush.loadJson(jsonList);
                        loadedList.add(brush);
                    }
                    brushList = loadedList;
                } catch (JSONException ex) {
                    DebugLog.error("Configurations", "An exception occurred.", ex);
                }
            }
        }
        return brushList;
    }

    /**
     * Same JSON write and failure behaviour as saveArtInfoList(): an entry that throws leaves the
     * stored key untouched.
     */
    private synchronized void saveBrushList(String key, List<BrushInformation> list) {
        getEditor();
        if (list != null) {
            try {
                JSONArray jsonLists = new JSONArray();
                for (BrushInformation value : list)
                    jsonLists.put(value.toJson());
                preferencesEditor.putString(key, jsonLists.toString());
            } catch (JSONException ex) {
                DebugLog.error("Configurations", "An exception occurred.", ex);
            }
        } else {
            preferencesEditor.remove(key);
        }
    }

    public List<BrushInformation> getEraserArray() {
        return eraserArray;
    }

    public byte[] getEraserArrayAsBinary() {
        return serializeBrushList(eraserArray);
    }

    /**
     * Same write rules as setBrushArray(), under the "EraserArray" key.
     */
    public void setEraserArray(List<BrushInformation> list) {
        if (eraserArray != null || list != null) {
            eraserArray = list;
            saveBrushList("EraserArray", eraserArray);
        }
    }

    public void setEraserArrayFromBinary(byte[] data) {
        // deserializeBrushList() returns null for null or unreadable data, so such input clears
        // the eraser list, as it does in setBrushArrayFromBinary().
        setEraserArray(deserializeBrushList(data));
    }

    public List<PaletteInformation> getPaletteArray() {
        return paletteArray;
    }

    /**
     * Same layout as the brush binary form: an int count, then each palette's write() output.
     */
    public byte[] getPaletteArrayAsBinary() {
        if (paletteArray == null)
            return null;
        byte[] data = null;
        DataOutputStream stream = null;
        try {
            ByteArrayOutputStream data2 = new ByteArrayOutputStream();
            stream = new DataOutputStream(data2);
            int sizePALT = paletteArray.size();
            stream.writeInt(sizePALT);
            for (int i = 0; i < sizePALT; i++) {
                PaletteInformation pal = paletteArray.get(i);
                pal.write(stream);
            }
            data = data2.toByteArray();
        } catch (IOException ex) {
            DebugLog.error("Configurations", "An exception occurred.", ex);
            data = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    DebugLog.warn("Configurations", "close() failed", ex);
                }
            }
        }
        return data;
    }

    /**
     * Unlike the other list loaders, this assigns the field directly and fills it in place, so the
     * catch has to reset it to null rather than leave a half-read list.
     */
    private void loadPaletteArray() {
        String json = preferences.getString("PaletteArray", null);
        if (json == null) {
            paletteArray = null;
        } else if (json.length() <= 0) {
            paletteArray = new ArrayList<>();
        } else {
            try {
                JSONArray jsonPalettes = new JSONArray(json);
                int count = jsonPalettes.length();
                paletteArray = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    JSONObject jsonPalette = jsonPalettes.getJSONObject(i);
                    PaletteInformation palette = new PaletteInformation();
                    palette.fromJson(jsonPalette);
                    paletteArray.add(palette);
                }
            } catch (JSONException ex) {
                DebugLog.error("Configurations", "An exception occurred.", ex);
                paletteArray = null;
            }
        }
    }

    public void setPaletteArray(List<PaletteInformation> list) {
        if (paletteArray != null || list != null) {
            paletteArray = list;
            savePaletteArray();
        }
    }

    /**
     * Null data clears the palettes, but unreadable data does not: it is logged and the current
     * list is kept.
     */
    public void setPaletteArrayFromBinary(byte[] data) {
        if (data == null) {
            setPaletteArray(null);
            return;
        }
        DataInputStream stream = null;
        List<PaletteInformation> list;
        try {
            stream = new DataInputStream(new ByteArrayInputStream(data));

            int count = stream.readInt();
            list = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                PaletteInformation palette = new PaletteInformation();
                palette.read(stream);
                list.add(palette);
            }
        } catch (IOException ex) {
            DebugLog.error("Configurations", "An exception occurred.", ex);
            // Returns before setPaletteArray(), so a truncated or malformed buffer leaves the
            // current palettes unchanged, unlike the brush binary setters, which clear their
            // lists.
            return;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    DebugLog.warn("Configurations", "close() failed.", ex);
                }
            }
        }
        setPaletteArray(list);
    }

    /**
     * Writes the palettes as a JSON array of each entry's toJson(). A JSONException skips the put,
     * so the earlier stored text remains.
     */
    private synchronized void savePaletteArray() {
        getEditor();
        if (paletteArray != null) {
            try {
                JSONArray jsonPalettes = new JSONArray();
                for (PaletteInformation value : paletteArray)
                    jsonPalettes.put(value.toJson());
                preferencesEditor.putString("PaletteArray", jsonPalettes.toString());
            } catch (JSONException ex) {
                DebugLog.error("Configurations", "An exception occurred.", ex);
            }
        } else {
            preferencesEditor.remove("PaletteArray");
        }
    }

    public String getLastArtistName() {
        return lastArtistName;
    }

    private void loadLastArtistName() {
        lastArtistName = preferences.getString("LastArtistName", null);
    }

    /**
     * Same change check as the other string setters, using the "LastArtistName" key.
     */
    public void setLastArtistName(String name) {
        if (lastArtistName != null || name != null) {
            if (lastArtistName == null || !lastArtistName.equals(name)) {
                lastArtistName = name;
                saveLastArtistName();
            }
        }
    }

    private synchronized void saveLastArtistName() {
        getEditor();
        if (lastArtistName != null) {
            preferencesEditor.putString("LastArtistName", lastArtistName);
        } else
            preferencesEditor.remove("LastArtistName");
    }

    public ColorOrTransparency getFloodFillEdgeColor() {
        return floodFillEdgeColor;
    }

    public int getFloodFillEdgeColorValue() {
        return getFloodFillEdgeColor().ordinal();
    }

    private void loadFloodFillEdgeColor() {
        try {
            // The same ordinal-and-fromIndex scheme as the upload service, falling back to the
            // default when the index is rejected.
            floodFillEdgeColor = ColorOrTransparency.fromIndex(preferences.getInt("FloodFillEdgeColor", defaultFloodFillEdgeColor.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "FloodFillEdgeColor is invalid value.", ex);
            floodFillEdgeColor = defaultFloodFillEdgeColor;
        }
    }

    public void setFloodFillEdgeColor(ColorOrTransparency value) {
        if (floodFillEdgeColor == null) {
            throw new NullPointerException("Parameter color can't be a null.");
        }
        if (floodFillEdgeColor != value) {
            floodFillEdgeColor = value;
            saveFloodFillEdgeColor();
        }
    }

    /**
     * Converts through fromIndex; an index it rejects propagates to the caller.
     */
    public void setFloodFillEdgeColorValue(int value) {
        setFloodFillEdgeColor(ColorOrTransparency.fromIndex(value));
    }

    private synchronized void saveFloodFillEdgeColor() {
        getEditor();
        if (floodFillEdgeColor != null)
            preferencesEditor.putInt("FloodFillEdgeColor", floodFillEdgeColor.ordinal());
        else
            preferencesEditor.putInt("FloodFillEdgeColor", defaultFloodFillEdgeColor.ordinal());
    }

    public float getFloodFillEdgeThresholdAlpha() {
        return floodFillEdgeThresholdAlpha;
    }

    private void loadFloodFillEdgeThresholdAlpha() {
        floodFillEdgeThresholdAlpha = preferences.getFloat("FloodFillEdgeThresholdAlpha", 0f);
    }

    /**
     * An exact float comparison, so only a bit-for-bit equal value is skipped.
     */
    public void setFloodFillEdgeThresholdAlpha(float value) {
        if (floodFillEdgeThresholdAlpha != value) {
            floodFillEdgeThresholdAlpha = value;
            saveFloodFillEdgeThresholdAlpha();
        }
    }

    private synchronized void saveFloodFillEdgeThresholdAlpha() {
        getEditor().putFloat("FloodFillEdgeThresholdAlpha", floodFillEdgeThresholdAlpha);
    }

    public float getFloodFillEdgeThresholdColor() {
        return floodFillEdgeThresholdColor;
    }

    private void loadFloodFillEdgeThresholdColor() {
        // 0.1 is also what load() and initializeConfigurations() write, so a missing key and a
        // reset agree.
        floodFillEdgeThresholdColor = preferences.getFloat("FloodFillEdgeThresholdColor", 0.1f);
    }

    public void setFloodFillEdgeThresholdColor(float value) {
        if (floodFillEdgeThresholdColor != value) {
            floodFillEdgeThresholdColor = value;
            saveFloodFillEdgeThresholdColor();
        }
    }

    private synchronized void saveFloodFillEdgeThresholdColor() {
        getEditor().putFloat("FloodFillEdgeThresholdColor", floodFillEdgeThresholdColor);
    }

    public LayerTarget getFloodFillEdgeReferenceLayerType() {
        return floodFillEdgeReferenceLayerType;
    }

    public int getFloodFillEdgeReferenceLayerTypeValue() {
        return getFloodFillEdgeReferenceLayerType().ordinal();
    }

    private void loadFloodFillEdgeReferenceLayerType() {
        try {
            // The key is "FloodFillReferenceLayerType", which differs from the field name; the
            // load and save helpers must keep using exactly this string or stored values would no
            // longer be found.
            floodFillEdgeReferenceLayerType = LayerTarget.fromIndex(preferences.getInt("FloodFillReferenceLayerType", defaultFloodFillReferenceLayerType.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "FloodFillEdgeReferenceLayerType is invalid value.", ex);
            floodFillEdgeReferenceLayerType = defaultFloodFillReferenceLayerType;
        }
    }

    public void setFloodFillEdgeReferenceLayerType(LayerTarget value) {
        if (value == null) {
            throw new NullPointerException("Parameter type can't be a null.");
        }
        if (floodFillEdgeReferenceLayerType != value) {
            floodFillEdgeReferenceLayerType = value;
            saveFloodFillEdgeReferenceLayerType();
        }
    }

    public void setFloodFillEdgeReferenceLayerTypeValue(int value) {
        setFloodFillEdgeReferenceLayerType(LayerTarget.fromIndex(value));
    }

    private synchronized void saveFloodFillEdgeReferenceLayerType() {
        getEditor();
        if (floodFillEdgeReferenceLayerType != null)
            preferencesEditor.putInt("FloodFillReferenceLayerType", floodFillEdgeReferenceLayerType.ordinal());
        else
            preferencesEditor.putInt("FloodFillReferenceLayerType", defaultFloodFillReferenceLayerType.ordinal());
    }

    public boolean getFloodFillEasySettings() {
        return floodFillEasySettings;
    }

    private void loadFloodFillEasySettings() {
        // Defaults to true, but load() only reaches this call when the key exists; a missing key
        // takes the reset branch instead.
        floodFillEasySettings = preferences.getBoolean("FloodFillEasySettings", true);
    }

    public void setFloodFillEasySettings(boolean value) {
        if (floodFillEasySettings != value) {
            floodFillEasySettings = value;
            saveFloodFillEasySettings();
        }
    }

    private synchronized void saveFloodFillEasySettings() {
        getEditor().putBoolean("FloodFillEasySettings", floodFillEasySettings);
    }

    public float getFloodFillExpansion() {
        return floodFillExpansion;
    }

    private void loadFloodFillExpansion() {
        // 1.5 matches the value that load() and initializeConfigurations() set.
        floodFillExpansion = preferences.getFloat("FloodFillExpansion", 1.5f);
    }

    public void setFloodFillExpansion(float value) {
        if (floodFillExpansion != value) {
            floodFillExpansion = value;
            saveFloodFillExpansion();
        }
    }

    private synchronized void saveFloodFillExpansion() {
        getEditor().putFloat("FloodFillExpansion", floodFillExpansion);
    }

    public boolean getFloodFillUnderLine() {
        return floodFillUnderLine;
    }

    private void loadFloodFillUnderLine() {
        // The key must match the one in saveFloodFillUnderLine() character for character, or
        // stored values would no longer be found.
        floodFillUnderLine = preferences.getBoolean("FloodFIllUnderLine", true);
    }

    public void setFloodFillUnderLine(boolean value) {
        if (floodFillUnderLine != value) {
            floodFillUnderLine = value;
            saveFloodFillUnderLine();
        }
    }

    private synchronized void saveFloodFillUnderLine() {
        getEditor().putBoolean("FloodFIllUnderLine", floodFillUnderLine);
    }

    public ViewMode getArtListViewMode() {
        return artListViewMode;
    }

    private void loadArtListViewMode() {
        try {
            // Same ordinal scheme as the other enum settings; this one logs a rejected index as an
            // error rather than a warning.
            artListViewMode = ViewMode.fromIndex(preferences.getInt("ArtListViewMode", defaultArtListViewMode.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.error("Configurations", "ArtListViewMode is invalid value.", ex);
            artListViewMode = defaultArtListViewMode;
        }
    }

    public void setArtListViewMode(ViewMode mode) {
        if (mode == null) {
            throw new NullPointerException("Parameter mode can't be a null.");
        }
        if (artListViewMode != mode) {
            artListViewMode = mode;
            saveArtListViewMode();
        }
    }

    private synchronized void saveArtListViewMode() {
        getEditor();
        if (artListViewMode != null)
            preferencesEditor.putInt("ArtListViewMode", artListViewMode.ordinal());
        else
            preferencesEditor.putInt("ArtListViewMode", defaultArtListViewMode.ordinal());
    }

    public YesNo getWebSiteAgreement() {
        return webSiteAgreement;
    }

    private void loadWebSiteAgreement() {
        try {
            // A missing key gives the default, which is No.
            webSiteAgreement = YesNo.fromIndex(preferences.getInt("WebSiteAgreement", defaultWebSiteAgreement.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "WebSiteAgreement is invalid value.", ex);
            webSiteAgreement = defaultWebSiteAgreement;
        }
    }

    public void setWebSiteAgreement(YesNo value) {
        if (value == null) {
            throw new NullPointerException("Parameter agreement can't be a null.");
        }
        if (webSiteAgreement != value) {
            webSiteAgreement = value;
            saveWebSiteAgreement();
        }
    }

    private synchronized void saveWebSiteAgreement() {
        getEditor();
        if (webSiteAgreement != null)
            preferencesEditor.putInt("WebSiteAgreement", webSiteAgreement.ordinal());
        else
            preferencesEditor.putInt("WebSiteAgreement", defaultWebSiteAgreement.ordinal());
    }

    public ColorPickerStyle getColorWindowMainPhase() {
        return colorWindowMainPhase;
    }

    public int getColorWindowMainPhaseValue() {
        return getColorWindowMainPhase().ordinal();
    }

    private void loadColorWindowMainPhase() {
        try {
            // Same ordinal-and-fromIndex scheme; the default is HueCircle.
            colorWindowMainPhase = ColorPickerStyle.fromIndex(preferences.getInt("ColorWindowMainPhase", defaultColorWindowMainPhase.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "ColorWindowMainPhase is invalid value.", ex);
            colorWindowMainPhase = defaultColorWindowMainPhase;
        }
    }

    public void setColorWindowMainPhase(ColorPickerStyle phase) {
        if (phase == null) {
            throw new NullPointerException("Parameter phase can't be a null.");
        }
        if (colorWindowMainPhase != phase) {
            colorWindowMainPhase = phase;
            saveColorWindowMainPhase();
        }
    }

    public void setColorWindowMainPhaseValue(int value) {
        setColorWindowMainPhase(ColorPickerStyle.fromIndex(value));
    }

    private synchronized void saveColorWindowMainPhase() {
        getEditor();
        if (colorWindowMainPhase != null)
            preferencesEditor.putInt("ColorWindowMainPhase", colorWindowMainPhase.ordinal());
        else
            preferencesEditor.putInt("ColorWindowMainPhase", defaultColorWindowMainPhase.ordinal());
    }

    public SliderType getColorWindowSubPhase() {
        return colorWindowSubPhase;
    }

    public int getColorWindowSubPhaseValue() {
        return getColorWindowSubPhase().ordinal();
    }

    private void loadColorWindowSubPhase() {
        try {
            // Same ordinal-and-fromIndex scheme; the default is RGBSlider.
            colorWindowSubPhase = SliderType.fromIndex(preferences.getInt("ColorWindowSubPhase", defaultColorWindowSubPhase.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "ColorWindowSubPhase is invalid value.", ex);
            colorWindowSubPhase = defaultColorWindowSubPhase;
        }
    }

    public void setColorWindowSubPhase(SliderType phase) {
        if (phase == null) {
            throw new NullPointerException("Parameter phase can't be a null.");
        }
        if (colorWindowSubPhase != phase) {
            colorWindowSubPhase = phase;
            saveColorWindowSubPhase();
        }
    }

    public void setColorWindowSubPhaseValue(int value) {
        setColorWindowSubPhase(SliderType.fromIndex(value));
    }

    private synchronized void saveColorWindowSubPhase() {
        getEditor();
        if (colorWindowSubPhase != null)
            preferencesEditor.putInt("ColorWindowSubPhase", colorWindowSubPhase.ordinal());
        else
            preferencesEditor.putInt("ColorWindowSubPhase", defaultColorWindowSubPhase.ordinal());
    }

    public int getMaxArtNo() {
        return maxArtNo;
    }

    private void loadMaxArtNo() {
        maxArtNo = preferences.getInt("MaxArtNo", 0);
    }

    /**
     * Plain int setting, written only on change; 0 is both the reset value and the loader's
     * default.
     */
    public void setMaxArtNo(int value) {
        if (maxArtNo != value) {
            maxArtNo = value;
            saveMaxArtNo();
        }
    }

    private synchronized void saveMaxArtNo() {
        getEditor().putInt("MaxArtNo", maxArtNo);
    }

    public String getPushDeviceToken() {
        return pushDeviceToken;
    }

    private void loadPushDeviceToken() {
        pushDeviceToken = preferences.getString("PushDeviceToken", null);
    }

    /**
     * Same change check as the other string setters, using the "PushDeviceToken" key.
     */
    public void setPushDeviceToken(String value) {
        if (pushDeviceToken != null || value != null) {
            if (pushDeviceToken == null || !pushDeviceToken.equals(value)) {
                pushDeviceToken = value;
                savePushDeviceToken();
            }
        }
    }

    private synchronized void savePushDeviceToken() {
        getEditor();
        if (pushDeviceToken != null)
            preferencesEditor.putString("PushDeviceToken", pushDeviceToken);
        else
            preferencesEditor.remove("PushDeviceToken");
    }

    public boolean getNoticePublishOnTwitter() {
        return noticePublishOnTwitter;
    }

    private void loadNoticePublishOnTwitter() {
        noticePublishOnTwitter = preferences.getBoolean("NoticePublishOnTwitter", true);
    }

    public void setNoticePublishOnTwitter(boolean value) {
        if (noticePublishOnTwitter != value) {
            noticePublishOnTwitter = value;
            saveNoticePublishOnTwitter();
        }
    }

    private synchronized void saveNoticePublishOnTwitter() {
        getEditor().putBoolean("NoticePublishOnTwitter", noticePublishOnTwitter);
    }

    public boolean getNoticePublish() {
        return noticePublish;
    }

    private void loadNoticePublish() {
        noticePublish = preferences.getBoolean("NoticePublish", true);
    }

    public void setNoticePublish(boolean value) {
        if (noticePublish != value) {
            noticePublish = value;
            saveNoticePublish();
        }
    }

    private synchronized void saveNoticePublish() {
        getEditor().putBoolean("NoticePublish", noticePublish);
    }

    public boolean getNoticeComment() {
        return noticeComment;
    }

    private void loadNoticeComment() {
        noticeComment = preferences.getBoolean("NoticeComment", true);
    }

    public void setNoticeComment(boolean value) {
        if (noticeComment != value) {
            noticeComment = value;
            saveNoticeComment();
        }
    }

    private synchronized void saveNoticeComment() {
        getEditor().putBoolean("NoticeComment", noticeComment);
    }

    public boolean getSuccessDownloadSample() {
        return successDownloadSample;
    }

    private void loadSuccessDownloadSample() {
        successDownloadSample = preferences.getBoolean("SuccessDownloadSample", false);
    }

    public void setSuccessDownloadSample(boolean value) {
        if (successDownloadSample != value) {
            successDownloadSample = value;
            saveSuccessDownloadSample();
        }
    }

    private synchronized void saveSuccessDownloadSample() {
        getEditor().putBoolean("SuccessDownloadSample", successDownloadSample);
    }

    public int getMigrationFlag() {
        return migrationFlag;
    }

    /**
     * Tests the bits of one code: with migrationFlag 6, a code of 4 gives true and a code of 1
     * gives false. A code with several bits reports true if any one of them is set.
     */
    public boolean getMigrationFlag(ResetDataType type) {
        if (type == null) {
            throw new NullPointerException("Parameter position can't be a null.");
        }
        return (migrationFlag & type.getCode()) != 0;
    }

    private void loadMigrationFlag() {
        // A missing key gives the default, with both of its bits set, as on a fresh install.
        migrationFlag = preferences.getInt("MigrationFlag", defaultMigrationFlag);
    }

    /**
     * Replaces the whole bit set in one go, unlike the per-type overload, which touches only one
     * code's bits.
     */
    public void setMigrationFlag(int value) {
        if (migrationFlag != value) {
            migrationFlag = value;
            saveMigrationFlag();
        }
    }

    public void setMigrationFlag(ResetDataType type, boolean value) {
        if (type == null) {
            throw new NullPointerException("Parameter position can't be a null.");
        }
        // Writes only when the tested state differs. Setting a code of 4 on 2 gives 6, and
        // clearing it from 6 gives 2.
        if (getMigrationFlag(type) != value) {
            if (value) {
                migrationFlag |= type.getCode();
            } else {
                // The complement keeps every other bit, so clearing one flag never disturbs the
                // rest.
                migrationFlag &= ~(type.getCode());
            }
            saveMigrationFlag();
        }
    }

    private synchronized void saveMigrationFlag() {
        getEditor().putInt("MigrationFlag", migrationFlag);
    }

    public boolean getDisableTemporarySpuit() {
        return disableTemporarySpuit;
    }

    private void loadDisableTemporarySpuit() {
        disableTemporarySpuit = preferences.getBoolean("DisableTemporarySpuit", false);
    }

    public void setDisableTemporarySpuit(boolean value) {
        if (disableTemporarySpuit != value) {
            disableTemporarySpuit = value;
            saveDisableTemporarySpuit();
        }
    }

    private synchronized void saveDisableTemporarySpuit() {
        getEditor().putBoolean("DisableTemporarySpuit", disableTemporarySpuit);
    }

    public ChangeOperation getSelectionToolSelectionRangeMode() {
        return selectionRangeMode;
    }

    public int getSelectionToolSelectionRangeModeValue() {
        return getSelectionToolSelectionRangeMode().ordinal();
    }

    private void loadSelectionRangeMode() {
        try {
            // Same ordinal-and-fromIndex scheme, with Set as the default.
            selectionRangeMode = ChangeOperation.fromIndex(preferences.getInt("SelectionToolSelectionRangeMode", defaultSelectionRangeMode.ordinal()));
        } catch (IllegalArgumentException ex) {
            DebugLog.warn("Configurations", "SelectionToolSelectionRangeMode is invalid value.", ex);
            selectionRangeMode = defaultSelectionRangeMode;
        }
    }

    public void setSelectionToolSelectionRangeMode(ChangeOperation mode) {
        if (mode == null) {
            throw new NullPointerException("Parameter mode can't be a null.");
        }
        if (selectionRangeMode != mode) {
            selectionRangeMode = mode;
            saveSelectionRangeMode();
        }
    }

    public void setSelectionToolSelectionRangeModeValue(int value) {
        setSelectionToolSelectionRangeMode(ChangeOperation.fromIndex(value));
    }

    private synchronized void saveSelectionRangeMode() {
        getEditor();
        if (selectionRangeMode != null)
            preferencesEditor.putInt("SelectionToolSelectionRangeMode", selectionRangeMode.ordinal());
        else
            preferencesEditor.putInt("SelectionToolSelectionRangeMode", defaultSelectionRangeMode.ordinal());
    }

    public boolean getUploadMyYouTubeAccount() {
        return uploadMyYouTubeAccount;
    }

    private void loadUploadMyYouTubeAccount() {
        uploadMyYouTubeAccount = preferences.getBoolean("UploadMyYouTubeAccount", false);
    }

    public void setUploadMyYouTubeAccount(boolean value) {
        if (uploadMyYouTubeAccount != value) {
            uploadMyYouTubeAccount = value;
            saveUploadMyYouTubeAccount();
        }
    }

    private synchronized void saveUploadMyYouTubeAccount() {
        getEditor().putBoolean("UploadMyYouTubeAccount", uploadMyYouTubeAccount);
    }

    public boolean getRestoredPurchasing() {
        return restoredPurchasing;
    }

    private void loadRestoredPurchasing() {
        // Read from "SessionKey1" with false as the default.
        restoredPurchasing = preferences.getBoolean("SessionKey1", false);
    }

    // Only a false value is written to the preferences.
    public void setRestoredPurchasing(boolean value) {
        // The field takes any value, so true is visible to getters until the next load, which
        // rereads the stored value.
        restoredPurchasing = value;
        if (!restoredPurchasing) {
            restoredPurchasing = value;
            saveRestoredPurchasing();
        }
    }

    private synchronized void saveRestoredPurchasing() {
        getEditor().putBoolean("SessionKey1", restoredPurchasing);
    }

    public Set<String> getUDIDPurchaseDataSet() {
        return udidPurchaseDataSet;
    }

    /**
     * Sets are kept by reference and rewritten on every call unless both old and new are null;
     * null removes the key.
     */
    public void setUDIDPurchaseDataSet(Set<String> value) {
        if (udidPurchaseDataSet != null || value != null) {
            udidPurchaseDataSet = value;
            saveStringSet("SessionKey2", udidPurchaseDataSet);
        }
    }

    public Set<String> getUUIDPurchaseDataSet() {
        return uuidPurchaseDataSet;
    }

    public void setUUIDPurchaseDataSet(Set<String> value) {
        if (uuidPurchaseDataSet != null || value != null) {
            uuidPurchaseDataSet = value;
            saveStringSet("SessionKey3", uuidPurchaseDataSet);
        }
    }

    /**
     * Duplicates in the stored array collapse into one entry in the HashSet.
     */
    private Set<String> loadStringSet(String key) {
        Set<String> list = null;
        String json = preferences.getString(key, null);
        if (json != null) {
            if (json.length() <= 0) {
                list = new HashSet<>();
            } else {
                try {
                    JSONArray jsonLists = new JSONArray(json);
                    int count = jsonLists.length();
                    Set<String> loadedSet = new HashSet<>(count);
                    for (int i = 0; i < count; i++)
                        loadedSet.add(jsonLists.getString(i));
                    list = loadedSet;
                } catch (JSONException ex) {
                    DebugLog.error("Configurations", "An exception occurred.", ex);
                }
            }
        }
        return list;
    }

    /**
     * HashSet iteration order decides the JSON order, so two writes of equal sets can produce
     * different stored text.
     */
    private synchronized void saveStringSet(String key, Set<String> list) {
        getEditor();
        if (list != null) {
            JSONArray jsonLists = new JSONArray();
            for (String value : list)
                jsonLists.put(value);
            preferencesEditor.putString(key, jsonLists.toString());
        } else {
            preferencesEditor.remove(key);
        }
    }

    public List<BrushInformation> getSmudgeArray() {
        return smudgeArray;
    }

    public byte[] getSmudgeArrayAsBinary() {
        return serializeBrushList(smudgeArray);
    }

    public void setSmudgeArray(List<BrushInformation> value) {
        if (smudgeArray != null || value != null) {
            smudgeArray = value;
            saveBrushList("SmudgeArray", smudgeArray);
        }
    }

    public void setSmudgeArrayFromBinary(byte[] data) {
        setSmudgeArray(deserializeBrushList(data));
    }

    public List<BrushInformation> getBlurArray() {
        return blurArray;
    }

    public byte[] getBlurArrayAsBinary() {
        return serializeBrushList(blurArray);
    }

    public void setBlurArray(List<BrushInformation> value) {
        if (blurArray != null || value != null) {
            blurArray = value;
            saveBrushList("BlurArray", blurArray);
        }
    }

    public void setBlurArrayFromBinary(byte[] data) {
        setBlurArray(deserializeBrushList(data));
    }

    public String getDeviceName() {
        return deviceName;
    }

    private void loadDeviceName() {
        deviceName = preferences.getString("DeviceName", null);
    }

    public void setDeviceName(String value) {
        if (deviceName != null || value != null) {
            if (deviceName == null || !deviceName.equals(value)) {
                deviceName = value;
                saveDeviceName();
            }
        }
    }

    private synchronized void saveDeviceName() {
        getEditor();
        if (deviceName != null) {
            preferencesEditor.putString("DeviceName", deviceName);
        } else
            preferencesEditor.remove("DeviceName");
    }

    public int getTipsFlag() {
        return tipsFlag;
    }

    public boolean getTipsFlag(CalibrationRequirement type) {
        if (type == null) {
            throw new NullPointerException("Parameter flag can't be a null.");
        }
        return (tipsFlag & type.getCode()) != 0;
    }

    /**
     * Converts a raw code with CalibrationRequirement.fromCode before testing it, so this overload
     * accepts only codes that fromCode maps.
     */
    public boolean getTipsFlag(int type) {
        return getTipsFlag(CalibrationRequirement.fromCode(type));
    }

    private void loadTipsFlag() {
        tipsFlag = preferences.getInt("TipsFlag", defaultTipsFlag);
    }

    public void setTipsFlag(int value) {
        if (tipsFlag != value) {
            tipsFlag = value;
            saveTipsFlag();
        }
    }

    /**
     * Same bitwise set and clear as setMigrationFlag(type, value), written only when the bit's
     * state changes.
     */
    public void setTipsFlag(CalibrationRequirement type, boolean value) {
        if (type == null) {
            throw new NullPointerException("Parameter flag can't be a null.");
        }
        if (getTipsFlag(type) != value) {
            if (value) {
                tipsFlag |= type.getCode();
            } else {
                tipsFlag &= ~(type.getCode());
            }
            saveTipsFlag();
        }
    }

    /**
     * Converts with fromCode first, so a raw code is handled exactly like its
     * CalibrationRequirement constant.
     */
    public void setTipsFlag(int type, boolean value) {
        setTipsFlag(CalibrationRequirement.fromCode(type), value);
    }

    private synchronized void saveTipsFlag() {
        getEditor().putInt("TipsFlag", tipsFlag);
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    private void loadDeviceUUID() {
        deviceUUID = preferences.getString("DeviceUUID", null);
    }

    /**
     * initializeConfigurations() sets this to a new random UUID; otherwise it follows the usual
     * change check.
     */
    public void setDeviceUUID(String value) {
        if (deviceUUID != null || value != null) {
            if (deviceUUID == null || !deviceUUID.equals(value)) {
                deviceUUID = value;
                saveDeviceUUID();
            }
        }
    }

    private synchronized void saveDeviceUUID() {
        getEditor();
        if (deviceUUID != null) {
            preferencesEditor.putString("DeviceUUID", deviceUUID);
        } else
            preferencesEditor.remove("DeviceUUID");
    }

    public String getAdShowRatio() {
        return adShowRatio;
    }

    private void loadAdShowRatio() {
        adShowRatio = preferences.getString("AdShowRatio", null);
    }

    /**
     * Same change check as the other string setters, using the "AdShowRatio" key.
     */
    public void setAdShowRatio(String value) {
        if (adShowRatio != null || value != null) {
            if (adShowRatio == null || !adShowRatio.equals(value)) {
                adShowRatio = value;
                saveAdShowRatio();
            }
        }
    }

    private synchronized void saveAdShowRatio() {
        getEditor();
        if (adShowRatio != null) {
            preferencesEditor.putString("AdShowRatio", adShowRatio);
        } else
            preferencesEditor.remove("AdShowRatio");
    }

    public boolean getNoticeArtLike() {
        return noticeArtLike;
    }

    private void loadNoticeArtLike() {
        noticeArtLike = preferences.getBoolean("NoticeArtLike", true);
    }

    public void setNoticeArtLike(boolean value) {
        if (noticeArtLike != value) {
            noticeArtLike = value;
            saveNoticeArtLike();
        }
    }

    private synchronized void saveNoticeArtLike() {
        getEditor().putBoolean("NoticeArtLike", noticeArtLike);
    }

    public boolean getNoticeArtArtistComment() {
        return noticeArtArtistComment;
    }

    private void loadNoticeArtArtistComment() {
        noticeArtArtistComment = preferences.getBoolean("NoticeArtArtistComment", true);
    }

    public void setNoticeArtArtistComment(boolean value) {
        if (noticeArtArtistComment != value) {
            noticeArtArtistComment = value;
            saveNoticeArtArtistComment();
        }
    }

    private synchronized void saveNoticeArtArtistComment() {
        getEditor().putBoolean("NoticeArtArtistComment", noticeArtArtistComment);
    }

    public boolean getNoticeSystemNews() {
        return noticeSystemNews;
    }

    private void loadNoticeSystemNews() {
        noticeSystemNews = preferences.getBoolean("NoticeSystemNews", true);
    }

    public void setNoticeSystemNews(boolean value) {
        if (noticeSystemNews != value) {
            noticeSystemNews = value;
            saveNoticeSystemNews();
        }
    }

    private synchronized void saveNoticeSystemNews() {
        getEditor().putBoolean("NoticeSystemNews", noticeSystemNews);
    }

    public boolean getUseExternalStorage() {
        return useExternalStorage;
    }

    private void loadUseExternalStorage() {
        useExternalStorage = preferences.getBoolean("UseExternalStorage", false);
    }

    /**
     * The value is written only when it changes.
     */
    public void setUseExternalStorage(boolean value) {
        if (useExternalStorage != value) {
            useExternalStorage = value;
            // ApplicationUtil is told before the write is queued, so the app-wide flag changes at
            // once even though storage changes only on save().
            ApplicationUtil.setIsUseExternalStorage(useExternalStorage);
            saveUseExternalStorage();
        }
    }

    private synchronized void saveUseExternalStorage() {
        getEditor().putBoolean("UseExternalStorage", useExternalStorage);
    }

    public String getAdShowRatioNormal() {
        return adShowRatioNormal;
    }

    private void loadAdShowRatioNormal() {
        adShowRatioNormal = preferences.getString("AdShowRatioNormal", null);
    }

    /**
     * Same change check as the other string setters, using the "AdShowRatioNormal" key.
     */
    public void setAdShowRatioNormal(String value) {
        if (adShowRatioNormal != null || value != null) {
            if (adShowRatioNormal == null || !adShowRatioNormal.equals(value)) {
                adShowRatioNormal = value;
                saveAdShowRatioNormal();
            }
        }
    }

    private synchronized void saveAdShowRatioNormal() {
        getEditor();
        if (adShowRatioNormal != null) {
            preferencesEditor.putString("AdShowRatioNormal", adShowRatioNormal);
        } else
            preferencesEditor.remove("AdShowRatioNormal");
    }

    public String getAdShowRatioCanvas() {
        return adShowRatioCanvas;
    }

    private void loadAdShowRatioCanvas() {
        adShowRatioCanvas = preferences.getString("AdShowRatioCanvas", null);
    }

    /**
     * Same change check, using the "AdShowRatioCanvas" key.
     */
    public void setAdShowRatioCanvas(String value) {
        if (adShowRatioCanvas != null || value != null) {
            if (adShowRatioCanvas == null || !adShowRatioCanvas.equals(value)) {
                adShowRatioCanvas = value;
                saveAdShowRatioCanvas();
            }
        }
    }

    private synchronized void saveAdShowRatioCanvas() {
        getEditor();
        if (adShowRatioCanvas != null) {
            preferencesEditor.putString("AdShowRatioCanvas", adShowRatioCanvas);
        } else
            preferencesEditor.remove("AdShowRatioCanvas");
    }

    public boolean getDisableCanvasZoomLinearFilter() {
        return disableCanvasZoomLinearFilter;
    }

    private void loadDisableCanvasZoomLinearFilter() {
        disableCanvasZoomLinearFilter = preferences.getBoolean("DisableCanvasZoomLinearFilter", false);
    }

    public void setDisableCanvasZoomLinearFilter(boolean value) {
        if (disableCanvasZoomLinearFilter != value) {
            disableCanvasZoomLinearFilter = value;
            saveDisableCanvasZoomLinearFilter();
        }
    }

    private synchronized void saveDisableCanvasZoomLinearFilter() {
        getEditor().putBoolean("DisableCanvasZoomLinearFilter", disableCanvasZoomLinearFilter);
    }

    public boolean getEnableCanvasRotation() {
        return enableCanvasRotation;
    }

    private void loadEnableCanvasRotation() {
        enableCanvasRotation = preferences.getBoolean("EnableCanvasRotation", true);
    }

    public void setEnableCanvasRotation(boolean value) {
        if (enableCanvasRotation != value) {
            enableCanvasRotation = value;
            saveEnableCanvasRotation();
        }
    }

    private synchronized void saveEnableCanvasRotation() {
        getEditor().putBoolean("EnableCanvasRotation", enableCanvasRotation);
    }

    public String getRewardItemData() {
        return rewardItemData;
    }

    private void loadRewardItemData() {
        // Stored under "SessionKey4"; the item hash uses "SessionKey5" and the priority uses
        // "SessionKey7", with the same string handling.
        rewardItemData = preferences.getString("SessionKey4", null);
    }

    public void setRewardItemData(String value) {
        if (rewardItemData != null || value != null) {
            if (rewardItemData == null || !rewardItemData.equals(value)) {
                rewardItemData = value;
                saveRewardItemData();
            }
        }
    }

    private synchronized void saveRewardItemData() {
        getEditor();
        if (rewardItemData != null) {
            preferencesEditor.putString("SessionKey4", rewardItemData);
        } else
            preferencesEditor.remove("SessionKey4");
    }

    public String getRewardItemHash() {
        return rewardItemHash;
    }

    private void loadRewardItemHash() {
        rewardItemHash = preferences.getString("SessionKey5", null);
    }

    public void setRewardItemHash(String value) {
        if (rewardItemHash != null || value != null) {
            if (rewardItemHash == null || !rewardItemHash.equals(value)) {
                rewardItemHash = value;
                saveRewardItemHash();
            }
        }
    }

    private synchronized void saveRewardItemHash() {
        getEditor();
        if (rewardItemHash != null) {
            preferencesEditor.putString("SessionKey5", rewardItemHash);
        } else
            preferencesEditor.remove("SessionKey5");
    }

    public RewardMode getRewardMode() {
        return rewardMode;
    }

    private void loadRewardMode() {
        // Reads the ordinal directly and checks its range against values(), so an out-of-range
        // index, such as 5 for an enum with three constants, falls back to the default without an
        // exception.
        int index = preferences.getInt("SessionKey6", defaultRewardMode.ordinal());
        if (index < 0 || index >= RewardMode.values().length) {
            rewardMode = defaultRewardMode;
        } else {
            rewardMode = RewardMode.values()[index];
        }
    }

    public void setRewardMode(RewardMode mode) {
        if (mode == null) {
            throw new NullPointerException("Parameter mode can't be a null.");
        }
        if (rewardMode != mode) {
            rewardMode = mode;
            saveRewardMode();
        }
    }

    /**
     * Stored as an ordinal under "SessionKey6", the same key loadRewardMode() reads.
     */
    private synchronized void saveRewardMode() {
        getEditor();
        if (rewardMode != null)
            preferencesEditor.putInt("SessionKey6", rewardMode.ordinal());
        else
            preferencesEditor.putInt("SessionKey6", defaultRewardMode.ordinal());
    }

    public String getRewardPriority() {
        return rewardPriority;
    }

    private void loadRewardPriority() {
        rewardPriority = preferences.getString("SessionKey7", null);
    }

    public void setRewardPriority(String value) {
        if (rewardPriority != null || value != null) {
            if (rewardPriority == null || !rewardPriority.equals(value)) {
                rewardPriority = value;
                saveRewardPriority();
            }
        }
    }

    private synchronized void saveRewardPriority() {
        getEditor();
        if (rewardPriority != null) {
            preferencesEditor.putString("SessionKey7", rewardPriority);
        } else
            preferencesEditor.remove("SessionKey7");
    }

    public byte[] getStabilization() {
        if (stabilization == null) {
            stabilization = new byte[0];
        }
        return stabilization;
    }

    public void readStabilization() {
        try {
            String textData;
            // A missing key reads as an empty string, which goes through decode like any stored
            // text.
            textData = preferences.getString("Stabilization", "");
            stabilization = BinaryTextCodec.decode(textData);
        } catch (BinaryTextFormatException ex) {
            DebugLog.error("Configurations", "readStabilization: An exception occurred.", ex);
            stabilization = new byte[0];
        }
    }

    public void setStabilization(byte[] data) {
        // Null is ignored rather than clearing the key. The check compares references, so passing
        // the same array after editing it in place queues nothing, while an equal copy is written
        // again.
        if (data != null) {
            if (stabilization != data) {
                stabilization = data;
                writeStabilization();
            }
        }
    }

    /**
     * Re-encodes whatever array the field holds, including changes made in place to the array
     * getStabilization() returned, and queues it without committing.
     */
    public void writeStabilization() {
        getEditor();
        if (stabilization != null) {
            String textData = BinaryTextCodec.encode(stabilization);
            preferencesEditor.putString("Stabilization", textData);
        } else {
            preferencesEditor.remove("Stabilization");
        }
    }

    public byte[] getLastShapeProperties() {
        if (lastShapeProperties == null) {
            lastShapeProperties = new byte[0];
        }
        return lastShapeProperties;
    }

    private void loadLastShapeProperties() {
        try {
            String textData;
            textData = preferences.getString("LastShapeProperties", "");
            // On a format error, the catch leaves an empty array, as readStabilization() does.
            lastShapeProperties = BinaryTextCodec.decode(textData);
        } catch (BinaryTextFormatException ex) {
            DebugLog.error("Configurations", "readLastShapeProperties: An exception occurred.", ex);
            lastShapeProperties = new byte[0];
        }
    }

    /**
     * Same rules as setStabilization(): null is ignored and arrays are compared by reference.
     */
    public void setLastShapeProperties(byte[] data) {
        if (data != null) {
            if (lastShapeProperties != data) {
                lastShapeProperties = data;
                saveLastShapeProperties();
            }
        }
    }

    private void saveLastShapeProperties() {
        getEditor();
        if (lastShapeProperties != null) {
            String textData = BinaryTextCodec.encode(lastShapeProperties);
            preferencesEditor.putString("LastShapeProperties", textData);
        } else {
            preferencesEditor.remove("LastShapeProperties");
        }
    }

    public ColorSelectorType getColorPickerPhase() {
        return colorPickerPhase;
    }

    public int getColorPickerPhaseValue() {
        return colorPickerPhase.ordinal();
    }

    private void loadColorPickerPhase() {
        // Range-checked against values() like loadRewardMode(), so a bad index falls back to the
        // default silently.
        int index = preferences.getInt("ColorPickerPhase", defaultColorPickerPhase.ordinal());
        if (index < 0 || index >= ColorSelectorType.values().length) {
            colorPickerPhase = defaultColorPickerPhase;
        } else {
            colorPickerPhase = ColorSelectorType.values()[index];
        }
    }

    public void setColorPickerPhase(ColorSelectorType phase) {
        if (phase == null) {
            throw new NullPointerException("Parameter phase can't be a null.");
        }
        if (this.colorPickerPhase != phase) {
            this.colorPickerPhase = phase;
            saveColorPickerPhase();
        }
    }

    /**
     * Converts through fromIndex, while loadColorPickerPhase() indexes values() directly, so the
     * two must map an index to the same constant.
     */
    public void setColorPickerPhaseValue(int phase) {
        setColorPickerPhase(ColorSelectorType.fromIndex(phase));
    }

    private synchronized void saveColorPickerPhase() {
        getEditor();
        if (colorPickerPhase != null)
            preferencesEditor.putInt("ColorPickerPhase", colorPickerPhase.ordinal());
        else
            preferencesEditor.putInt("ColorPickerPhase", defaultColorPickerPhase.ordinal());
    }

    public List<String> getFavoriteFontList() {
        return favoriteFontList;
    }

    public void setFavoriteFontList(List<String> value) {
        if (favoriteFontList != null || value != null) {
            // Compares with List.equals, so a list holding the same strings in the same order is
            // not rewritten. The same instance changed in place also compares equal to itself and
            // is not written.
            if (favoriteFontList == null || !favoriteFontList.equals(value)) {
                favoriteFontList = value;
                saveStringList("FavoriteFontList", favoriteFontList);
            }
        }
    }

    public List<String> getFontHistoryList() {
        return fontHistoryList;
    }

    /**
     * Same rules as setFavoriteFontList(), under the "FontHistoryList" key.
     */
    public void setFontHistoryList(List<String> value) {
        if (fontHistoryList != null || value != null) {
            if (fontHistoryList == null || !fontHistoryList.equals(value)) {
                fontHistoryList = value;
                saveStringList("FontHistoryList", fontHistoryList);
            }
        }
    }

    /**
     * Only the two font list keys are known; any other key is logged and returns null before any
     * bytes are built.
     */
    public byte[] getStringListAsBinary(String key) {
        List<String> list = null;
        if ("FavoriteFontList".equals(key)) {
            list = getFavoriteFontList();
        } else if ("FontHistoryList".equals(key)) {
            list = getFontHistoryList();
        } else {
            DebugLog.error("Configurations", "getStringListAsBinary: Unknown key: " + key);
            return null;
        }

        byte[] data = null;
        DataOutputStream stream = null;
        try {
            ByteArrayOutputStream data2 = new ByteArrayOutputStream();
            stream = new DataOutputStream(data2);
            if (list != null) {
                int c = list.size();
                stream.writeInt(c);
                for (int i = 0; i < c; ++i) {
                    // writeUTF stores a two-byte length, then modified UTF-8, so ["a", "bc"]
                    // becomes 00 00 00 02, 00 01 61, 00 02 62 63, eleven bytes in all. A string
                    // whose encoding exceeds 65535 bytes throws, and the result is null.
                    stream.writeUTF(list.get(i));
                }
            } else {
                // A null list is written as a count of 0, giving the same bytes as an empty list.
                stream.writeInt(0);
            }
            data = data2.toByteArray();
        } catch (IOException ex) {
            DebugLog.error("Configurations", "getStringListAsBinary: An I/O error occurred.", ex);
            data = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    DebugLog.warn("Configurations", "getStringListAsBinary: close() failed.", ex);
                }
            }
        }
        return data;
    }

    public void setStringListByBinary(String key, byte[] data) {
        List<String> list = null;
        // Null or zero-length data leaves the list null, which clears the chosen font list through
        // its setter.
        if (data != null && data.length > 0) {
            DataInputStream stream = null;
            try {
                stream = new DataInputStream(new ByteArrayInputStream(data));
                // The count is read first, matching getStringListAsBinary(), and then that many
                // readUTF strings follow.
                int count = stream.readInt();
                list = new ArrayList<>(count);
                for (int i = 0; i < count; ++i) {
                    list.add(stream.readUTF());
                }
            } catch (IOException ex) {
                DebugLog.error("Configurations", "setStringListByBinary: An I/O error occurred.", ex);
                // A truncated or malformed buffer returns before either setter runs, leaving the
                // current list unchanged.
                return;
            }
        }

        // The key is checked only after decoding, so data for an unknown key is still decoded
        // before being logged and dropped.
        if ("FavoriteFontList".equals(key)) {
            setFavoriteFontList(list);
        } else if ("FontHistoryList".equals(key)) {
            setFontHistoryList(list);
        } else {
            DebugLog.error("Configurations", "setStringListByBinary: Unknown key: " + key);
        }
    }

    /**
     * A missing key gives null, empty text gives an empty list, and malformed JSON is logged and
     * gives null; the list is assigned only after every string is read.
     */
    private List<String> loadStringList(String key) {
        List<String> list = null;
        String json = preferences.getString(key, null);
        if (json != null) {
            if (json.length() <= 0) {
                list = new ArrayList<>();
            } else {
                try {
                    JSONArray jsonFontList = new JSONArray(json);
                    int count = jsonFontList.length();
                    List<String> loadedList = new ArrayList<>(count);
                    for (int i = 0; i < count; ++i) {
                        loadedList.add(jsonFontList.getString(i));
                    }
                    list = loadedList;
                } catch (JSONException ex) {
                    DebugLog.error("Configurations", "readStringList: An exception occurred.", ex);
                }
            }
        }
        return list;
    }

    /**
     * Writes the strings as a JSON array, in list order. A null list removes the key, so
     * loadStringList() then reads null.
     */
    private void saveStringList(String key, List<String> list) {
        getEditor();
        if (list != null) {
            JSONArray jsonFontList = new JSONArray();
            for (String value : list) {
                jsonFontList.put(value);
            }
            preferencesEditor.putString(key, jsonFontList.toString());
        } else {
            preferencesEditor.remove(key);
        }
    }

    /**
     * Only "Stabilization" is served; any other name is logged and gives null. The array returned
     * is the live field, not a copy.
     */
    public byte[] getSubChunkArrayAsBinary(String name) {
        byte[] data = null;
        if (name.equals("Stabilization")) {
            data = getStabilization();
        } else {
            DebugLog.error("Configurations", "getSubChunkArrayAsBinary: Unknown name: " + name);
        }
        return data;
    }

    /**
     * Routes to the two byte-array setters, which ignore null data. The name must be non-null
     * because equals() is called on it.
     */
    public void setSubChunkArrayByBinary(String name, byte[] data) {
        if (name.equals("Stabilization")) {
            setStabilization(data);
        } else if (name.equals("LastShapeProperties")) {
            setLastShapeProperties(data);
        } else {
            DebugLog.error("Configurations", "setSubChunkArrayByBinary: Unknown name: " + name);
        }
    }
}
