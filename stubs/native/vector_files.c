/*
 * Engine stand-in (not the real painting engine): the natives of jni/NativeInvoker and
 * jni/ArtShareManagerAdapter. The vector file format is not read: a vector file "opens" when it
 * exists and is not empty; its information and meta objects are made with their no-arg
 * constructors; meta written to a handle is what a later read of the same file returns (for the
 * life of the process; the file is known by its device, inode and modification time, so it keeps
 * its meta when renamed, and a rewritten file starts anew); images are blank bitmaps of the art's
 * size. The art's size is the one a vector file of the stand-in records (a first line "stand-in
 * vector file WIDTH HEIGHT", written by jni/EngineStandIn when a new art's canvas ends), else that
 * of the ArtInformation given at open, else 1x1. Undo caches do not exist.
 */
#include <jni.h>
#include <pthread.h>
#include <sys/stat.h>
#include <unistd.h>
#include <stdio.h>
#include <string.h>

#define FN(name) Java_jp_ne_cytemex_ibispaintx_app_jni_NativeInvoker_##name
#define SHARE(name) Java_jp_ne_cytemex_ibispaintx_app_jni_ArtShareManagerAdapter_##name
#define MAX_FILES 64

typedef struct { dev_t dev; ino_t ino; struct timespec modified; } FileId;
/* An open file: its identity, the ArtInformation given to openPaintVectorFile (may be NULL), its file
 * name without ".ipv" and the size it records (0x0 if none). */
static struct { int open; FileId id; jobject artInfo; char name[256]; int width, height; } files[MAX_FILES];
/* Meta written so far, one entry per file. */
static struct { FileId id; jobject meta; } metas[1024];
static int metaCount;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static jobject newObject(JNIEnv *env, const char *className) {
	jclass c = (*env)->FindClass(env, className);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

static jobject cloneObject(JNIEnv *env, jobject o) {
	jclass c = (*env)->FindClass(env, "java/lang/Object");
	return (*env)->CallNonvirtualObjectMethod(env, o, c, (*env)->GetMethodID(env, c, "clone", "()Ljava/lang/Object;"));
}

static int getInt(JNIEnv *env, jobject o, const char *method) {
	return (*env)->CallIntMethod(env, o, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), method, "()I"));
}

static void setField(JNIEnv *env, jobject o, const char *name, const char *sig, jobject value) {
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig), value);
}

static void setIntField(JNIEnv *env, jobject o, const char *name, jint value) {
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), value);
}

/* Index of the meta entry of the file, or -1; called with lock held. */
static int findMeta(FileId id) {
	int i;
	for (i = 0; i < metaCount; i++) {
		FileId m = metas[i].id;
		if (m.dev == id.dev && m.ino == id.ino && m.modified.tv_sec == id.modified.tv_sec && m.modified.tv_nsec == id.modified.tv_nsec) return i;
	}
	return -1;
}

/* The art's size: the one the file records, else the ArtInformation's given at open, else 1x1. */
static void artSize(JNIEnv *env, jint handle, jint *width, jint *height) {
	jobject info = files[handle].artInfo;
	*width = files[handle].width > 0 ? files[handle].width : info != NULL ? getInt(env, info, "getWidth") : 0;
	*height = files[handle].height > 0 ? files[handle].height : info != NULL ? getInt(env, info, "getHeight") : 0;
	if (*width <= 0 || *height <= 0) *width = *height = 1;
}

static jobject blankBitmap(JNIEnv *env, jint handle) {
	jint width, height;
	artSize(env, handle, &width, &height);
	jclass config = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
	jobject argb = (*env)->GetStaticObjectField(env, config, (*env)->GetStaticFieldID(env, config, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
	jclass bitmap = (*env)->FindClass(env, "android/graphics/Bitmap");
	jmethodID create = (*env)->GetStaticMethodID(env, bitmap, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
	return (*env)->CallStaticObjectMethod(env, bitmap, create, width, height, argb);
}

static int isOpen(jint handle) {
	return handle >= 0 && handle < MAX_FILES && files[handle].open;
}

JNIEXPORT jint JNICALL FN(openPaintVectorFile)(JNIEnv *env, jobject self, jstring path, jobject artInfo, jboolean restore) {
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	struct stat st;
	int handle = -1, i;
	pthread_mutex_lock(&lock);
	if (stat(p, &st) == 0 && st.st_size > 0) {
		for (i = 0; i < MAX_FILES && handle < 0; i++) if (!files[i].open) handle = i;
	}
	if (handle >= 0) {
		files[handle].open = 1;
		files[handle].id = (FileId){ st.st_dev, st.st_ino, st.st_mtim };
		files[handle].artInfo = artInfo != NULL ? (*env)->NewGlobalRef(env, artInfo) : NULL;
		const char *base = strrchr(p, '/');
		snprintf(files[handle].name, sizeof files[handle].name, "%s", base != NULL ? base + 1 : p);
		char *extension = strrchr(files[handle].name, '.');
		if (extension != NULL && strcmp(extension, ".ipv") == 0) *extension = '\0';
		FILE *file = fopen(p, "r");
		if (file == NULL || fscanf(file, "stand-in vector file %d %d", &files[handle].width, &files[handle].height) != 2) files[handle].width = files[handle].height = 0;
		if (file != NULL) fclose(file);
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return handle;
}

JNIEXPORT void JNICALL FN(closePaintVectorFile)(JNIEnv *env, jobject self, jint handle) {
	pthread_mutex_lock(&lock);
	if (isOpen(handle)) {
		files[handle].open = 0;
		if (files[handle].artInfo != NULL) (*env)->DeleteGlobalRef(env, files[handle].artInfo);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL FN(readPaintVectorFileInformation)(JNIEnv *env, jobject self, jint handle) {
	if (!isOpen(handle)) return NULL;
	jobject information = newObject(env, "jp/ne/cytemex/ibispaintx/app/jni/ArtVectorFileInformation");
	jint width, height;
	artSize(env, handle, &width, &height);
	jclass point = (*env)->FindClass(env, "android/graphics/Point");
	setField(env, information, "size", "Landroid/graphics/Point;", (*env)->NewObject(env, point, (*env)->GetMethodID(env, point, "<init>", "(II)V"), width, height));
	return information;
}

/* The meta last written to this file; else a new one holding the name and size of the art (without an
 * ArtInformation, the name is the file's). */
JNIEXPORT jobject JNICALL FN(readArtMetaInformationFromPaintVectorFile)(JNIEnv *env, jobject self, jint handle) {
	if (!isOpen(handle)) return NULL;
	pthread_mutex_lock(&lock);
	int i = findMeta(files[handle].id);
	jobject stored = i >= 0 ? (*env)->NewLocalRef(env, metas[i].meta) : NULL;
	pthread_mutex_unlock(&lock);
	if (stored != NULL) return cloneObject(env, stored);
	jobject meta = newObject(env, "jp/ne/cytemex/ibispaintx/app/jni/ArtMetaInformation");
	jobject info = files[handle].artInfo;
	if (info != NULL) {
		jmethodID getArtName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), "getArtName", "()Ljava/lang/String;");
		setField(env, meta, "artName", "Ljava/lang/String;", (*env)->CallObjectMethod(env, info, getArtName));
		setIntField(env, meta, "width", getInt(env, info, "getWidth"));
		setIntField(env, meta, "height", getInt(env, info, "getHeight"));
		setIntField(env, meta, "artDirection", getInt(env, info, "getArtDirection"));
	} else {
		setField(env, meta, "artName", "Ljava/lang/String;", (*env)->NewStringUTF(env, files[handle].name));
		setIntField(env, meta, "width", files[handle].width);
		setIntField(env, meta, "height", files[handle].height);
	}
	return meta;
}

JNIEXPORT void JNICALL FN(writeArtMetaInformationToPaintVectorFile)(JNIEnv *env, jobject self, jint handle, jobject meta) {
	if (!isOpen(handle) || meta == NULL) return;
	jobject copy = (*env)->NewGlobalRef(env, cloneObject(env, meta));
	pthread_mutex_lock(&lock);
	int i = findMeta(files[handle].id);
	if (i < 0 && metaCount < (int)(sizeof(metas) / sizeof(metas[0]))) {
		i = metaCount++;
		metas[i].id = files[handle].id;
	} else if (i >= 0) {
		(*env)->DeleteGlobalRef(env, metas[i].meta);
	}
	if (i >= 0) metas[i].meta = copy;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL FN(readDeviceNameFromPaintVectorFile)(JNIEnv *env, jobject self, jint handle) {
	return isOpen(handle) ? (*env)->NewStringUTF(env, "") : NULL;
}

JNIEXPORT jobject JNICALL FN(readLastImageFromPaintVectorFile)(JNIEnv *env, jobject self, jint handle) {
	return isOpen(handle) ? blankBitmap(env, handle) : NULL;
}

/* No fix log: the stand-in never fixes a file. */
JNIEXPORT jstring JNICALL FN(readFixLogFromPaintVectorFile)(JNIEnv *env, jobject self, jint handle) {
	return NULL;
}

/* Writes the blank image of the art as a PNG file to thumbnailPath. */
JNIEXPORT jboolean JNICALL FN(createThumbnailImageFromPaintVectorFile)(JNIEnv *env, jobject self, jint handle, jstring thumbnailPath) {
	if (!isOpen(handle)) return JNI_FALSE;
	jobject image = blankBitmap(env, handle);
	jclass format = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
	jobject png = (*env)->GetStaticObjectField(env, format, (*env)->GetStaticFieldID(env, format, "PNG", "Landroid/graphics/Bitmap$CompressFormat;"));
	jclass streamClass = (*env)->FindClass(env, "java/io/FileOutputStream");
	jobject stream = (*env)->NewObject(env, streamClass, (*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V"), thumbnailPath);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	jboolean result = (*env)->CallBooleanMethod(env, image, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, image), "compress", "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), png, 100, stream);
	(*env)->CallVoidMethod(env, stream, (*env)->GetMethodID(env, streamClass, "close", "()V"));
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return JNI_FALSE;
	}
	return result;
}

JNIEXPORT jboolean JNICALL FN(isArtUndoCacheFileExist)(JNIEnv *env, jobject self, jstring artName) { return JNI_FALSE; }
JNIEXPORT void JNICALL FN(deleteArtUndoCacheFile)(JNIEnv *env, jobject self, jstring artName) { }
JNIEXPORT void JNICALL FN(renameArtUndoCacheFile)(JNIEnv *env, jobject self, jstring oldName, jstring newName) { }

/* The machine's memory, as the engine would report the device's. */
JNIEXPORT jlong JNICALL FN(getTotalRamSize)(JNIEnv *env, jobject self) { return (jlong)sysconf(_SC_PHYS_PAGES) * sysconf(_SC_PAGESIZE); }
JNIEXPORT jlong JNICALL FN(getFreeRamSize)(JNIEnv *env, jobject self) { return (jlong)sysconf(_SC_AVPHYS_PAGES) * sysconf(_SC_PAGESIZE); }

/* The stand-in makes no files for sharing, so there is nothing to remove or to mark. */
JNIEXPORT void JNICALL SHARE(removeCreatedFile)(JNIEnv *env, jobject self) { }
JNIEXPORT void JNICALL SHARE(setIsReadyToShare)(JNIEnv *env, jobject self, jboolean ready) { }
JNIEXPORT void JNICALL SHARE(setMovieDuration)(JNIEnv *env, jobject self, jint duration) { }
