package jp.ne.cytemex.ibispaintx.app.jni;

/**
 * Calls the engine's adapters make on the view that hosts the renderer: thread hops and the
 * report of a native failure.
 */
public interface RendererCallback {
    void pauseRendering();

    void resumeRendering();

    /**
     * Runs the runnable on the UI thread; views and dialogs are touched only there.
     */
    void runOnUIThread(Runnable runnable);

    /**
     * Runs the runnable where calls into the engine belong.
     */
    void queueRunnable(Runnable runnable);

    void catchNativeException(NativeException e);

    /**
     * A call into the engine.
     */
    interface NativeCall {
        void call() throws NativeException;
    }

    /**
     * Hands a call into the engine to queueRunnable; its failure goes to catchNativeException.
     */
    default void queueNativeCall(final NativeCall call) {
        final RendererCallback callback = this;
        this.queueRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    call.call();
                } catch (NativeException e) {
                    callback.catchNativeException(e);
                }
            }
        });
    }
}
