/*
 * Engine stand-in (not the real painting engine): the natives of canvas/CanvasGLView. Nothing is
 * drawn, played or restored. The stand-in makes only the listener calls that the Java side waits
 * for: once the canvas starts (setEventListenerNative) the wait indicator is hidden, and
 * terminateCanvasNative tells the listener that back was tapped, so the screen can close. The
 * stand-in's Java half (stubs/java, jni/EngineStandIn.java) is told of both: it saves a new My Gallery
 * art when its canvas ends, and runs the upload of a Convert canvas (cancelled when that canvas
 * ends first), which the upload natives below ask about and cancel.
 */
#include <jni.h>

#define FN(name) Java_jp_ne_cytemex_ibispaintx_app_canvas_CanvasGLView_##name
#define STAND_IN "jp/ne/cytemex/ibispaintx/app/jni/EngineStandIn"
#define LISTENER "Ljp/ne/cytemex/ibispaintx/app/canvas/CanvasViewEventListener;"

static jmethodID listenerMethod(JNIEnv *env, jobject listener, const char *name, const char *sig) {
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, listener), name, sig);
}

static jobject viewField(JNIEnv *env, jobject self, const char *name, const char *sig) {
	return (*env)->GetObjectField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, sig));
}

/* Tells the Java half of the stand-in (canvasStarted, canvasTerminated) of the view's mode, art and listener. */
static void tellStandIn(JNIEnv *env, jobject self, const char *method, jobject listener) {
	jclass standIn = (*env)->FindClass(env, STAND_IN);
	jmethodID m = (*env)->GetStaticMethodID(env, standIn, method, "(Ljp/ne/cytemex/ibispaintx/app/canvas/CanvasMode;Ljp/ne/cytemex/ibispaintx/app/configuration/ArtInformation;" LISTENER ")V");
	(*env)->CallStaticVoidMethod(env, standIn, m, viewField(env, self, "displayMode", "Ljp/ne/cytemex/ibispaintx/app/canvas/CanvasMode;"),
			viewField(env, self, "artInformation", "Ljp/ne/cytemex/ibispaintx/app/configuration/ArtInformation;"), listener);
}

JNIEXPORT void JNICALL FN(setEventListenerNative)(JNIEnv *env, jobject self, jobject listener) {
	if (listener != NULL) (*env)->CallVoidMethod(env, listener, listenerMethod(env, listener, "onCanvasViewChangedWaitIndicatorVisible", "(ZD)V"), JNI_FALSE, (jdouble)0);
	tellStandIn(env, self, "canvasStarted", listener);
}

/* Back is reported to the view's listener; false (Java reports it itself) when there is none. */
JNIEXPORT jboolean JNICALL FN(terminateCanvasNative)(JNIEnv *env, jobject self, jboolean dispose) {
	jobject listener = viewField(env, self, "eventListener", LISTENER);
	tellStandIn(env, self, "canvasTerminated", listener);
	if (listener != NULL) (*env)->CallVoidMethod(env, listener, listenerMethod(env, listener, "onCanvasViewBackButtonTapped", "(Z)V"), JNI_TRUE);
	return listener != NULL;
}

/* The step of the stand-in's upload run, and its cancel. */
JNIEXPORT jint JNICALL FN(getArtUploadStateNative)(JNIEnv *env, jobject self) {
	jclass standIn = (*env)->FindClass(env, STAND_IN);
	return (*env)->CallStaticIntMethod(env, standIn, (*env)->GetStaticMethodID(env, standIn, "getUploadState", "()I"));
}

JNIEXPORT void JNICALL FN(cancelUploadArtNative)(JNIEnv *env, jobject self) {
	jclass standIn = (*env)->FindClass(env, STAND_IN);
	(*env)->CallStaticVoidMethod(env, standIn, (*env)->GetStaticMethodID(env, standIn, "cancelUpload", "()V"));
}

JNIEXPORT void JNICALL FN(setArtInformationNative)(JNIEnv *env, jobject self, jbyteArray artData, jboolean continueCurrentScene, jshort playActionCount, jboolean isRedoPlayProcess) { }
JNIEXPORT void JNICALL FN(setViewRectNative)(JNIEnv *env, jobject self, jfloat viewX, jfloat viewY, jfloat viewWidth, jfloat viewHeight) { }
JNIEXPORT void JNICALL FN(onCreateNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(onCreateSurfaceNative)(JNIEnv *env, jobject self, jobject surface) { }
JNIEXPORT void JNICALL FN(onTimerElapsedNative)(JNIEnv *env, jobject self, jint timerId) { }
JNIEXPORT void JNICALL FN(onAlertBoxButtonClickedNative)(JNIEnv *env, jobject self, jint buttonId, jint dialogId, jobjectArray textData) { }
JNIEXPORT void JNICALL FN(onAlertBoxCancelledNative)(JNIEnv *env, jobject self, jint dialogId) { }
JNIEXPORT void JNICALL FN(onDestroyNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(onDestroySurfaceNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(onFinishPauseNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(onPauseNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(onResumeNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(initializeCanvasNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(finalizeCanvasNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(pauseVectorPlayerNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(importGalleryImageNative)(JNIEnv *env, jobject self, jintArray pixels) { }
JNIEXPORT void JNICALL FN(setDisplaySizeNative)(JNIEnv *env, jobject self, jint width, jint height, jfloat scale) { }
JNIEXPORT void JNICALL FN(setDrawScaleNative)(JNIEnv *env, jobject self, jfloat drawScale) { }
JNIEXPORT void JNICALL FN(setCanvasDisplayModeNative)(JNIEnv *env, jobject self, jint displayMode) { }
JNIEXPORT void JNICALL FN(setCanvasSizeNative)(JNIEnv *env, jobject self, jint width, jint height) { }
JNIEXPORT void JNICALL FN(setForceMovieTypeNative)(JNIEnv *env, jobject self, jint windowMode) { }
JNIEXPORT void JNICALL FN(setDeviceDirectionNative)(JNIEnv *env, jobject self, jint direction, jboolean forceFlip) { }
JNIEXPORT void JNICALL FN(onTouchEventNative)(JNIEnv *env, jobject self, jintArray eventTypes, jfloatArray points, jlongArray times) { }
JNIEXPORT void JNICALL FN(onMemoryWarningNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(startLoopThreadNative)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL FN(stopLoopThreadNative)(JNIEnv *env, jobject self) { }
