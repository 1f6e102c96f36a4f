/*
 * Engine stand-in (not the real painting engine): the natives of the canvas' jni adapters
 * (EditTextAdapter, WebViewAdapter, PurchaseManagerAdapter, RewardManagerAdapter). The engine
 * that would react to text input, page loads, purchases and rewards is not rebuilt: each call is
 * accepted and does nothing.
 */
#include <jni.h>

#define FN(cls, name) JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_jni_##cls##_##name

FN(EditTextAdapter, initializeNative)(JNIEnv *env, jobject self) {}
FN(EditTextAdapter, terminateNative)(JNIEnv *env, jobject self) {}
FN(EditTextAdapter, onEditTextChangedNative)(JNIEnv *env, jobject self, jint id, jstring text) {}
FN(EditTextAdapter, onEditTextFinishedNative)(JNIEnv *env, jobject self, jint id, jstring text) {}

FN(WebViewAdapter, initializeNative)(JNIEnv *env, jobject self) {}
FN(WebViewAdapter, terminateNative)(JNIEnv *env, jobject self) {}
FN(WebViewAdapter, onWebViewPageFinishedNative)(JNIEnv *env, jobject self, jint id, jstring url) {}
FN(WebViewAdapter, onWebViewPageFailedNative)(JNIEnv *env, jobject self, jint id, jstring url, jstring description) {}

FN(PurchaseManagerAdapter, initializeNative)(JNIEnv *env, jobject self) {}
FN(PurchaseManagerAdapter, terminateNative)(JNIEnv *env, jobject self) {}
FN(PurchaseManagerAdapter, onNotifyAlreadyPurchasedPaymentItemNative)(JNIEnv *env, jobject self, jint item) {}
FN(PurchaseManagerAdapter, onSuccessPurchasePaymentItemNative)(JNIEnv *env, jobject self, jint item) {}
FN(PurchaseManagerAdapter, onFailPurchasePaymentItemNative)(JNIEnv *env, jobject self, jint item, jstring message) {}
FN(PurchaseManagerAdapter, onCancelPurchasePaymentItemNative)(JNIEnv *env, jobject self, jint item) {}
FN(PurchaseManagerAdapter, onRestorePaymentItemNative)(JNIEnv *env, jobject self, jint item) {}
FN(PurchaseManagerAdapter, onSuccessGetPaymentItemInformationNative)(JNIEnv *env, jobject self, jint item, jstring title, jstring description, jstring price, jstring currency) {}
FN(PurchaseManagerAdapter, onFailGetPaymentItemInformationNative)(JNIEnv *env, jobject self, jint item, jstring message) {}
FN(PurchaseManagerAdapter, onFinishPurchaseNative)(JNIEnv *env, jobject self) {}
FN(PurchaseManagerAdapter, onFinishRestorePurchaseNative)(JNIEnv *env, jobject self) {}
FN(PurchaseManagerAdapter, onFinishRestorePurchaseWithErrorNative)(JNIEnv *env, jobject self, jstring message) {}
FN(PurchaseManagerAdapter, onCancelRestorePurchaseNative)(JNIEnv *env, jobject self) {}

FN(RewardManagerAdapter, initializeNative)(JNIEnv *env, jobject self) {}
FN(RewardManagerAdapter, terminateNative)(JNIEnv *env, jobject self) {}
FN(RewardManagerAdapter, onRewardModeChangedNative)(JNIEnv *env, jobject self, jint oldMode, jint newMode) {}
FN(RewardManagerAdapter, onRewardItemCompletedNative)(JNIEnv *env, jobject self, jint item) {}
FN(RewardManagerAdapter, onRewardItemVisitCountUpdatedNative)(JNIEnv *env, jobject self, jint item, jint count) {}
FN(RewardManagerAdapter, onFailedWatchVideoNative)(JNIEnv *env, jobject self, jint item) {}
FN(RewardManagerAdapter, onVideoNotAvailableNative)(JNIEnv *env, jobject self, jint item) {}
