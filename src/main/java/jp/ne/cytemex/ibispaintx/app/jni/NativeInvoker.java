/*
 * Declares the native functions for vector files, undo cache files and RAM sizes on a single
 * shared instance. The library is loaded when the class initializes, before the instance exists. A
 * handle returned by openPaintVectorFile is the input to the read, write, thumbnail and close
 * calls, so the file must be opened first and closed after use.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import android.graphics.Bitmap;

import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * Entry to the native functions for vector files, undo caches and memory information.
 * A vector file handle is an int; -1 means that the file is not opened.
 */
public class NativeInvoker {
    static {
        // Runs once, at class initialization, so every native method below has its library loaded
        // before getInvoker can return.
        System.loadLibrary("ibispaint");
    }

    /**
     * Created eagerly. The private constructor means this is the only instance.
     */
    private static final NativeInvoker invoker = new NativeInvoker();

    private NativeInvoker() {
    }

    /**
     * Always returns the same instance. The shown body never throws the declared NativeException.
     */
    public static NativeInvoker getInvoker() throws NativeException {
        return invoker;
    }

    public native int openPaintVectorFile(String path, ArtInformation artInfo, boolean restore) throws IOException, NativeException;

    public native void closePaintVectorFile(int handle) throws NativeException;

    public native ArtVectorFileInformation readPaintVectorFileInformation(int handle) throws NativeException;

    public native ArtMetaInformation readArtMetaInformationFromPaintVectorFile(int handle) throws NativeException;

    public native void writeArtMetaInformationToPaintVectorFile(int handle, ArtMetaInformation metaInfo) throws NativeException;

    public native String readDeviceNameFromPaintVectorFile(int handle) throws NativeException;

    public native Bitmap readLastImageFromPaintVectorFile(int handle) throws NativeException;

    public native String readFixLogFromPaintVectorFile(int handle) throws NativeException;

    /**
     * Declares no checked exception and reports the outcome only through its boolean result.
     */
    public native boolean createThumbnailImageFromPaintVectorFile(int handle, String thumbnailPath);

    public native boolean isArtUndoCacheFileExist(String artName) throws NativeException;

    public native void deleteArtUndoCacheFile(String artName) throws NativeException;

    public native void renameArtUndoCacheFile(String oldName, String newName) throws NativeException;

    public native long getTotalRamSize() throws NativeException;

    public native long getFreeRamSize() throws NativeException;
}
