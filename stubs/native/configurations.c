/*
 * Engine stand-in (not the real painting engine): the settings store behind the natives of
 * configuration/NewConfigurations. Each getter returns what its setter stored, for the life of
 * the process (a value never set reads as null, 0 or false); initializeNative and saveNative keep
 * the store as it is. Nothing is written to disk.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>

#define FN(name) Java_jp_ne_cytemex_ibispaintx_app_configuration_NewConfigurations_##name

static struct { const char *key; jobject obj; jdouble num; } store[128];
static int storeCount;
static pthread_mutex_t storeLock = PTHREAD_MUTEX_INITIALIZER;

/* Index of the key's entry, added when new; called with storeLock held. */
static int slot(const char *key) {
	int i;
	for (i = 0; i < storeCount; i++) if (strcmp(store[i].key, key) == 0) return i;
	store[storeCount].key = key;
	return storeCount++;
}

static void putObj(JNIEnv *env, const char *key, jobject value) {
	pthread_mutex_lock(&storeLock);
	int i = slot(key);
	if (store[i].obj != NULL) (*env)->DeleteGlobalRef(env, store[i].obj);
	store[i].obj = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
	pthread_mutex_unlock(&storeLock);
}

static jobject getObj(JNIEnv *env, const char *key) {
	pthread_mutex_lock(&storeLock);
	jobject o = store[slot(key)].obj;
	jobject result = o != NULL ? (*env)->NewLocalRef(env, o) : NULL;
	pthread_mutex_unlock(&storeLock);
	return result;
}

/* A copy of the stored array, so that the caller cannot change the stored value. */
static jbyteArray getBytes(JNIEnv *env, const char *key) {
	jbyteArray stored = (jbyteArray)getObj(env, key);
	if (stored == NULL) return NULL;
	jsize length = (*env)->GetArrayLength(env, stored);
	jbyteArray copy = (*env)->NewByteArray(env, length);
	jbyte *bytes = (*env)->GetByteArrayElements(env, stored, NULL);
	(*env)->SetByteArrayRegion(env, copy, 0, length, bytes);
	(*env)->ReleaseByteArrayElements(env, stored, bytes, JNI_ABORT);
	return copy;
}

static void putNum(const char *key, jdouble value) {
	pthread_mutex_lock(&storeLock);
	store[slot(key)].num = value;
	pthread_mutex_unlock(&storeLock);
}

static jdouble getNum(const char *key) {
	pthread_mutex_lock(&storeLock);
	jdouble value = store[slot(key)].num;
	pthread_mutex_unlock(&storeLock);
	return value;
}

JNIEXPORT void JNICALL FN(initializeNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(saveNative)(JNIEnv *env, jobject self) { }
JNIEXPORT jstring JNICALL FN(getDeviceUUIDNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "DeviceUUID"); }
JNIEXPORT void JNICALL FN(setDeviceUUIDNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "DeviceUUID", value); }
JNIEXPORT void JNICALL FN(setDeviceNameNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "DeviceName", value); }
JNIEXPORT jint JNICALL FN(getTipsFlagNative)(JNIEnv *env, jobject self) { return (jint)getNum("TipsFlag"); }
JNIEXPORT void JNICALL FN(setTipsFlagNative)(JNIEnv *env, jobject self, jint value) { putNum("TipsFlag", value); }
JNIEXPORT void JNICALL FN(setAppVersionNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "AppVersion", value); }
JNIEXPORT jint JNICALL FN(getUploadServiceIdNative)(JNIEnv *env, jobject self) { return (jint)getNum("UploadServiceId"); }
JNIEXPORT void JNICALL FN(setUploadServiceIdNative)(JNIEnv *env, jobject self, jint value) { putNum("UploadServiceId", value); }
JNIEXPORT jstring JNICALL FN(getTwitterIdNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "TwitterId"); }
JNIEXPORT void JNICALL FN(setTwitterIdNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "TwitterId", value); }
JNIEXPORT jstring JNICALL FN(getTwitterAccountNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "TwitterAccount"); }
JNIEXPORT void JNICALL FN(setTwitterAccountNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "TwitterAccount", value); }
JNIEXPORT jstring JNICALL FN(getTwitterProfileNameNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "TwitterProfileName"); }
JNIEXPORT void JNICALL FN(setTwitterProfileNameNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "TwitterProfileName", value); }
JNIEXPORT jstring JNICALL FN(getTwitterTokenNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "TwitterToken"); }
JNIEXPORT void JNICALL FN(setTwitterTokenNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "TwitterToken", value); }
JNIEXPORT jstring JNICALL FN(getTwitterTokenSecretNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "TwitterTokenSecret"); }
JNIEXPORT void JNICALL FN(setTwitterTokenSecretNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "TwitterTokenSecret", value); }
JNIEXPORT jdouble JNICALL FN(getTwitterTokenExpireDateNative)(JNIEnv *env, jobject self) { return (jdouble)getNum("TwitterTokenExpireDate"); }
JNIEXPORT void JNICALL FN(setTwitterTokenExpireDateNative)(JNIEnv *env, jobject self, jdouble value) { putNum("TwitterTokenExpireDate", value); }
JNIEXPORT jstring JNICALL FN(getFacebookIdNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "FacebookId"); }
JNIEXPORT void JNICALL FN(setFacebookIdNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "FacebookId", value); }
JNIEXPORT jstring JNICALL FN(getFacebookAccountNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "FacebookAccount"); }
JNIEXPORT void JNICALL FN(setFacebookAccountNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "FacebookAccount", value); }
JNIEXPORT jstring JNICALL FN(getFacebookTokenNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "FacebookToken"); }
JNIEXPORT void JNICALL FN(setFacebookTokenNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "FacebookToken", value); }
JNIEXPORT jstring JNICALL FN(getFacebookTokenSecretNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "FacebookTokenSecret"); }
JNIEXPORT void JNICALL FN(setFacebookTokenSecretNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "FacebookTokenSecret", value); }
JNIEXPORT jdouble JNICALL FN(getFacebookTokenExpireDateNative)(JNIEnv *env, jobject self) { return (jdouble)getNum("FacebookTokenExpireDate"); }
JNIEXPORT void JNICALL FN(setFacebookTokenExpireDateNative)(JNIEnv *env, jobject self, jdouble value) { putNum("FacebookTokenExpireDate", value); }
JNIEXPORT jboolean JNICALL FN(getUploadMyYouTubeAccountNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("UploadMyYouTubeAccount"); }
JNIEXPORT void JNICALL FN(setUploadMyYouTubeAccountNative)(JNIEnv *env, jobject self, jboolean value) { putNum("UploadMyYouTubeAccount", value); }
JNIEXPORT jstring JNICALL FN(gethxbhzfIdNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "hxbhzfId"); }
JNIEXPORT void JNICALL FN(sethxbhzfIdNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "hxbhzfId", value); }
JNIEXPORT jstring JNICALL FN(gethxbhzfPasswordNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "hxbhzfPassword"); }
JNIEXPORT void JNICALL FN(sethxbhzfPasswordNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "hxbhzfPassword", value); }
JNIEXPORT jstring JNICALL FN(gethxbhzfTokenNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "hxbhzfToken"); }
JNIEXPORT void JNICALL FN(sethxbhzfTokenNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "hxbhzfToken", value); }
JNIEXPORT jdouble JNICALL FN(gethxbhzfTokenExpireDateNative)(JNIEnv *env, jobject self) { return (jdouble)getNum("hxbhzfTokenExpireDate"); }
JNIEXPORT void JNICALL FN(sethxbhzfTokenExpireDateNative)(JNIEnv *env, jobject self, jdouble value) { putNum("hxbhzfTokenExpireDate", value); }
JNIEXPORT jstring JNICALL FN(gethxbhzfRefreshTokenNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "hxbhzfRefreshToken"); }
JNIEXPORT void JNICALL FN(sethxbhzfRefreshTokenNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "hxbhzfRefreshToken", value); }
JNIEXPORT jstring JNICALL FN(getAdShowRatioNormalNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "AdShowRatioNormal"); }
JNIEXPORT jstring JNICALL FN(getAdShowRatioCanvasNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "AdShowRatioCanvas"); }
JNIEXPORT void JNICALL FN(setAdShowRatioNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "AdShowRatio", value); }
JNIEXPORT void JNICALL FN(setAdShowRatioNormalNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "AdShowRatioNormal", value); }
JNIEXPORT void JNICALL FN(setAdShowRatioCanvasNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "AdShowRatioCanvas", value); }
JNIEXPORT jbyteArray JNICALL FN(getArtInfoArrayNative)(JNIEnv *env, jobject self) { return getBytes(env, "ArtInfoArray"); }
JNIEXPORT void JNICALL FN(setArtInfoArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "ArtInfoArray", value); }
JNIEXPORT jbyteArray JNICALL FN(getLocalArtInfoArrayNative)(JNIEnv *env, jobject self) { return getBytes(env, "LocalArtInfoArray"); }
JNIEXPORT void JNICALL FN(setLocalArtInfoArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "LocalArtInfoArray", value); }
JNIEXPORT void JNICALL FN(setUseExternalStorageNative)(JNIEnv *env, jobject self, jboolean value) { putNum("UseExternalStorage", value); }
JNIEXPORT jboolean JNICALL FN(getUseExternalStorageNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("UseExternalStorage"); }
JNIEXPORT jbyteArray JNICALL FN(getUuidPurchaseDataSetNative)(JNIEnv *env, jobject self) { return getBytes(env, "UuidPurchaseDataSet"); }
JNIEXPORT jboolean JNICALL FN(getRestoredPurchasingNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("RestoredPurchasing"); }
JNIEXPORT void JNICALL FN(setRestoredPurchasingNative)(JNIEnv *env, jobject self, jboolean value) { putNum("RestoredPurchasing", value); }
JNIEXPORT void JNICALL FN(setUuidPurchaseDataSetNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "UuidPurchaseDataSet", value); }
JNIEXPORT void JNICALL FN(setUdidPurchaseDataSetNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "UdidPurchaseDataSet", value); }
JNIEXPORT jint JNICALL FN(getArtListViewModeNative)(JNIEnv *env, jobject self) { return (jint)getNum("ArtListViewMode"); }
JNIEXPORT void JNICALL FN(setArtListViewModeNative)(JNIEnv *env, jobject self, jint value) { putNum("ArtListViewMode", value); }
JNIEXPORT jint JNICALL FN(getMaxArtNoNative)(JNIEnv *env, jobject self) { return (jint)getNum("MaxArtNo"); }
JNIEXPORT void JNICALL FN(setMaxArtNoNative)(JNIEnv *env, jobject self, jint value) { putNum("MaxArtNo", value); }
JNIEXPORT jstring JNICALL FN(getLastArtistNameNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "LastArtistName"); }
JNIEXPORT void JNICALL FN(setFloodFillEdgeThresholdAlphaNative)(JNIEnv *env, jobject self, jfloat value) { putNum("FloodFillEdgeThresholdAlpha", value); }
JNIEXPORT void JNICALL FN(setFloodFillEdgeColorNative)(JNIEnv *env, jobject self, jint value) { putNum("FloodFillEdgeColor", value); }
JNIEXPORT void JNICALL FN(setFloodFillEdgeThresholdColorNative)(JNIEnv *env, jobject self, jfloat value) { putNum("FloodFillEdgeThresholdColor", value); }
JNIEXPORT void JNICALL FN(setFloodFillReferenceLayerTypeNative)(JNIEnv *env, jobject self, jint value) { putNum("FloodFillReferenceLayerType", value); }
JNIEXPORT void JNICALL FN(setFloodFillEasySettingsNative)(JNIEnv *env, jobject self, jboolean value) { putNum("FloodFillEasySettings", value); }
JNIEXPORT void JNICALL FN(setFloodFillExpansionNative)(JNIEnv *env, jobject self, jfloat value) { putNum("FloodFillExpansion", value); }
JNIEXPORT void JNICALL FN(setFloodFillUnderLineNative)(JNIEnv *env, jobject self, jboolean value) { putNum("FloodFillUnderLine", value); }
JNIEXPORT jbyteArray JNICALL FN(getRewardItemDataNative)(JNIEnv *env, jobject self) { return getBytes(env, "RewardItemData"); }
JNIEXPORT jbyteArray JNICALL FN(getRewardItemHashNative)(JNIEnv *env, jobject self) { return getBytes(env, "RewardItemHash"); }
JNIEXPORT jint JNICALL FN(getRewardModeNative)(JNIEnv *env, jobject self) { return (jint)getNum("RewardMode"); }
JNIEXPORT void JNICALL FN(setRewardModeNative)(JNIEnv *env, jobject self, jint mode) { putNum("RewardMode", mode); }
JNIEXPORT jstring JNICALL FN(getRewardPriorityNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "RewardPriority"); }
JNIEXPORT void JNICALL FN(setRewardItemDataNative)(JNIEnv *env, jobject self, jbyteArray jsonBuffer) { putObj(env, "RewardItemData", jsonBuffer); }
JNIEXPORT void JNICALL FN(setRewardItemHashNative)(JNIEnv *env, jobject self, jbyteArray hashBuffer) { putObj(env, "RewardItemHash", hashBuffer); }
JNIEXPORT void JNICALL FN(setRewardPriorityNative)(JNIEnv *env, jobject self, jstring json) { putObj(env, "RewardPriority", json); }
JNIEXPORT jboolean JNICALL FN(getNoticePublishOnTwitterNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("NoticePublishOnTwitter"); }
JNIEXPORT jboolean JNICALL FN(getNoticePublishNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("NoticePublish"); }
JNIEXPORT jboolean JNICALL FN(getNoticeArtLikeNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("NoticeArtLike"); }
JNIEXPORT jboolean JNICALL FN(getNoticeCommentNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("NoticeComment"); }
JNIEXPORT jboolean JNICALL FN(getNoticeArtArtistCommentNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("NoticeArtArtistComment"); }
JNIEXPORT jboolean JNICALL FN(getNoticeSystemNewsNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("NoticeSystemNews"); }
JNIEXPORT jint JNICALL FN(getWebSiteAgreementNative)(JNIEnv *env, jobject self) { return (jint)getNum("WebSiteAgreement"); }
JNIEXPORT void JNICALL FN(setColorWindowMainPhaseNative)(JNIEnv *env, jobject self, jint value) { putNum("ColorWindowMainPhase", value); }
JNIEXPORT void JNICALL FN(setColorWindowSubPhaseNative)(JNIEnv *env, jobject self, jint value) { putNum("ColorWindowSubPhase", value); }
JNIEXPORT void JNICALL FN(setNoticePublishOnTwitterNative)(JNIEnv *env, jobject self, jboolean value) { putNum("NoticePublishOnTwitter", value); }
JNIEXPORT void JNICALL FN(setNoticePublishNative)(JNIEnv *env, jobject self, jboolean value) { putNum("NoticePublish", value); }
JNIEXPORT void JNICALL FN(setNoticeArtLikeNative)(JNIEnv *env, jobject self, jboolean value) { putNum("NoticeArtLike", value); }
JNIEXPORT void JNICALL FN(setNoticeCommentNative)(JNIEnv *env, jobject self, jboolean value) { putNum("NoticeComment", value); }
JNIEXPORT void JNICALL FN(setNoticeArtArtistCommentNative)(JNIEnv *env, jobject self, jboolean value) { putNum("NoticeArtArtistComment", value); }
JNIEXPORT void JNICALL FN(setNoticeSystemNewsNative)(JNIEnv *env, jobject self, jboolean value) { putNum("NoticeSystemNews", value); }
JNIEXPORT void JNICALL FN(setWebSiteAgreementNative)(JNIEnv *env, jobject self, jint value) { putNum("WebSiteAgreement", value); }
JNIEXPORT void JNICALL FN(setPushDeviceTokenNative)(JNIEnv *env, jobject self, jbyteArray bytes) { putObj(env, "PushDeviceToken", bytes); }
JNIEXPORT jbyteArray JNICALL FN(getPushDeviceTokenNative)(JNIEnv *env, jobject self) { return getBytes(env, "PushDeviceToken"); }
JNIEXPORT void JNICALL FN(setLastArtistNameNative)(JNIEnv *env, jobject self, jstring value) { putObj(env, "LastArtistName", value); }
JNIEXPORT jboolean JNICALL FN(getSuccessDownloadSampleNative)(JNIEnv *env, jobject self) { return (jboolean)getNum("SuccessDownloadSample"); }
JNIEXPORT void JNICALL FN(setMigrationFlagNative)(JNIEnv *env, jobject self, jint value) { putNum("MigrationFlag", value); }
JNIEXPORT void JNICALL FN(setDisableTemporarySpuitNative)(JNIEnv *env, jobject self, jboolean value) { putNum("DisableTemporarySpuit", value); }
JNIEXPORT void JNICALL FN(setSelectionToolSelectionRangeModeNative)(JNIEnv *env, jobject self, jint value) { putNum("SelectionToolSelectionRangeMode", value); }
JNIEXPORT jstring JNICALL FN(getAppVersionNative)(JNIEnv *env, jobject self) { return (jstring)getObj(env, "AppVersion"); }
JNIEXPORT void JNICALL FN(setSuccessDownloadSampleNative)(JNIEnv *env, jobject self, jboolean value) { putNum("SuccessDownloadSample", value); }
JNIEXPORT void JNICALL FN(setStabilizationNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "Stabilization", value); }
JNIEXPORT void JNICALL FN(setBrushArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "BrushArray", value); }
JNIEXPORT void JNICALL FN(setEraserArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "EraserArray", value); }
JNIEXPORT void JNICALL FN(setSmudgeArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "SmudgeArray", value); }
JNIEXPORT void JNICALL FN(setBlurArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "BlurArray", value); }
JNIEXPORT void JNICALL FN(setPaletteArrayNative)(JNIEnv *env, jobject self, jbyteArray value) { putObj(env, "PaletteArray", value); }
JNIEXPORT void JNICALL FN(setDisableCanvasZoomLinearFilterNative)(JNIEnv *env, jobject self, jboolean value) { putNum("DisableCanvasZoomLinearFilter", value); }
JNIEXPORT void JNICALL FN(setEnableCanvasRotationNative)(JNIEnv *env, jobject self, jboolean value) { putNum("EnableCanvasRotation", value); }
JNIEXPORT void JNICALL FN(setFreeCanvasSizeNative)(JNIEnv *env, jobject self, jint width, jint height) { putNum("FreeCanvasWidth", width); putNum("FreeCanvasHeight", height); }
JNIEXPORT jint JNICALL FN(getFreeCanvasWidthNative)(JNIEnv *env, jobject self) { return (jint)getNum("FreeCanvasWidth"); }
JNIEXPORT jint JNICALL FN(getFreeCanvasHeightNative)(JNIEnv *env, jobject self) { return (jint)getNum("FreeCanvasHeight"); }
