/*
 * Engine stand-in (not the real painting engine): the natives by which Java reports to the engine
 * (upload progress and results, main-thread tasks, photos picked for the engine's photo manager).
 * The ends and the progress of the upload requests go to the stand-in's upload run (the Java half,
 * stubs/java, jni/EngineStandIn.java: answer, progress), so that it can go on; the others do nothing.
 */
#include <jni.h>

static jclass standIn(JNIEnv *env) {
	return (*env)->FindClass(env, "jp/ne/cytemex/ibispaintx/app/jni/EngineStandIn");
}

/* A request's result (value) or error (errorMessage); both NULL when it was cancelled. */
static void answer(JNIEnv *env, jlong address, jstring value, jstring errorMessage) {
	(*env)->CallStaticVoidMethod(env, standIn(env), (*env)->GetStaticMethodID(env, standIn(env), "answer", "(JLjava/lang/String;Ljava/lang/String;)V"), address, value, errorMessage);
}

static void reportProgress(JNIEnv *env, jlong address, jlong done, jlong total) {
	(*env)->CallStaticVoidMethod(env, standIn(env), (*env)->GetStaticMethodID(env, standIn(env), "progress", "(JJJ)V"), address, done, total);
}

/* util/ApplicationUtil.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_util_ApplicationUtil_executeTaskOnMainThreadNative(JNIEnv *env, jclass type, jlong taskId) { }

/* artlist/MyGalleryActivity.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_artlist_MyGalleryActivity_clearPhotoManagerNative(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_artlist_MyGalleryActivity_importGalleryImageToManagerNative(JNIEnv *env, jobject self, jintArray array) { }

/* uploader/api/PublishArtUrlRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onStartPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onFinishPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId, jstring artUrl) { answer(env, instanceAddress, artUrl, NULL); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onCancelPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId) { answer(env, instanceAddress, NULL, NULL); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onFailPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId, jstring errorMessage) { answer(env, instanceAddress, NULL, errorMessage); }

/* uploader/api/UploadArtVectorRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadArtVectorRequest_onProgressUploadNative(JNIEnv *env, jobject self, jlong nativeHandle, jlong sentByteCount, jlong totalLength) { reportProgress(env, nativeHandle, sentByteCount, totalLength); }

/* uploader/api/UploadMovieRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onStartUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onStopUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName) { answer(env, instanceAddress, NULL, NULL); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onProgressUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName, jlong progress, jlong total) { reportProgress(env, instanceAddress, progress, total); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onFinishUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName, jstring finishMessage) { answer(env, instanceAddress, finishMessage, NULL); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onFailUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName, jstring failMessage) { answer(env, instanceAddress, NULL, failMessage); }

/* uploader/youtube/UploadYouTubeMovieRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onStartUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onCancelUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath) { answer(env, instanceAddress, NULL, NULL); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onProgressUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath, jlong completedContentLength, jlong totalContentLength) { reportProgress(env, instanceAddress, completedContentLength, totalContentLength); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onFinishUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath, jstring videoId) { answer(env, instanceAddress, videoId, NULL); }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onFailUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath, jstring errorMessage) { answer(env, instanceAddress, NULL, errorMessage); }
