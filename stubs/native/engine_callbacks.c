/*
 * Engine stand-in (not the real painting engine): the natives by which Java reports to the engine
 * (upload progress and results, main-thread tasks, photos picked for the engine's photo manager).
 * The stand-in keeps no engine state, so each of them does nothing.
 */
#include <jni.h>

/* util/ApplicationUtil.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_util_ApplicationUtil_executeTaskOnMainThreadNative(JNIEnv *env, jclass type, jlong taskId) { }

/* artlist/MyGalleryActivity.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_artlist_MyGalleryActivity_clearPhotoManagerNative(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_artlist_MyGalleryActivity_importGalleryImageToManagerNative(JNIEnv *env, jobject self, jintArray array) { }

/* uploader/api/PublishArtUrlRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onStartPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onFinishPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId, jstring artUrl) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onCancelPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_PublishArtUrlRequest_onFailPublishArtURLNative(JNIEnv *env, jobject self, jlong instanceAddress, jint serviceId, jstring userId, jstring errorMessage) { }

/* uploader/api/UploadArtVectorRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadArtVectorRequest_onProgressUploadNative(JNIEnv *env, jobject self, jlong nativeHandle, jlong sentByteCount, jlong totalLength) { }

/* uploader/api/UploadMovieRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onStartUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onStopUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onProgressUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName, jlong progress, jlong total) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onFinishUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName, jstring finishMessage) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_api_UploadMovieRequest_onFailUploadMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring artUrl, jstring fileName, jstring failMessage) { }

/* uploader/youtube/UploadYouTubeMovieRequest.java */
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onStartUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onCancelUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onProgressUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath, jlong completedContentLength, jlong totalContentLength) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onFinishUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath, jstring videoId) { }
JNIEXPORT void JNICALL Java_jp_ne_cytemex_ibispaintx_app_uploader_youtube_UploadYouTubeMovieRequest_onFailUploadYouTubeMovieNative(JNIEnv *env, jobject self, jlong instanceAddress, jstring filePath, jstring errorMessage) { }
