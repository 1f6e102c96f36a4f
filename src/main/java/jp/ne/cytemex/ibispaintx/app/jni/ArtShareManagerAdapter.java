package jp.ne.cytemex.ibispaintx.app.jni;

/**
 * Adapter to the native art share manager, which keeps the files made for sharing.
 */
public class ArtShareManagerAdapter {
    static {
        System.loadLibrary("ibispaint");
    }

    public native void removeCreatedFile();

    public native void setIsReadyToShare(boolean ready);

    public native void setMovieDuration(int duration);
}
