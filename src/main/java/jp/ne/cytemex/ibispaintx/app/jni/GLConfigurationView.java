/*
 * Creates an OpenGL ES 2.0 surface only to read device limits, and reports them to
 * ApplicationUtil. Construction configures the surface, attaches the nested Renderer, and tries to
 * read RAM sizes through the native invoker. The ramSizeReported flag keeps a successful RAM
 * report from repeating, while a failed one is retried from onDrawFrame. When the surface is
 * created, the renderer stores the maximum texture size; in debug builds it also logs a list of GL
 * properties. The static initializer loads the native library when the class is initialized,
 * before any constructor can reach getRamSize.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;

/**
 * Empty OpenGL view for getting configuration of EGL/OpenGL.
 */
public class GLConfigurationView extends GLSurfaceView {
    /**
     * Constructor.
     *
     * @param context the specific context
     */
    public GLConfigurationView(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * Constructor.
     *
     * @param context the specific context
     * @param attrs   the attributes of the XML tag that is used to inflate the view.
     */
    public GLConfigurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    /**
     * Initializes this view.
     *
     * @param context the specific context
     */
    private void initView(final Context context) {
        // Fails fast on a null context, before any surface setup happens.
        if (context == null) {
            throw new NullPointerException("Parameter context can't be a null.");
        }
        // isInEditMode is true inside layout design tools, so z-ordering and the native RAM query
        // run only in a real app.
        if (!this.isInEditMode()) {
            this.setZOrderOnTop(true);
        }
        this.getHolder().setFormat(PixelFormat.RGBA_8888);
        // The client version and the config chooser must be set before setRenderer, and the render
        // mode after it; GLSurfaceView rejects any other order.
        this.setEGLContextClientVersion(2);
        // Asks for 8 bits each of red, green, blue and alpha with no depth or stencil buffer,
        // which matches the RGBA_8888 holder format set just above.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        this.setRenderer(new Renderer(this));
        // Frames are drawn only on request or on surface changes, so the retry in onDrawFrame runs
        // just on those frames.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        if (!this.isInEditMode()) {
            this.getRamSize();
        }
    }

    /**
     * Calls native function for getting information of RAM size.
     */
    final void getRamSize() {
        // A success sets the flag, which turns later calls into no-ops. A NativeException leaves
        // it false, so the next call tries again.
        if (this.ramSizeReported) {
            // Already reported.
        } else {
            try {
                NativeInvoker invoker;
                invoker = NativeInvoker.getInvoker();
                long totalRamSize;
                totalRamSize = invoker.getTotalRamSize();
                long freeRamSize;
                freeRamSize = invoker.getFreeRamSize();
                // The free size is only logged; only the total is stored.
                DebugLog.debug("GLConfigurationView", String.format("TotalRamSize=%d, FreeRamSize=%d", totalRamSize, freeRamSize));
                ApplicationUtil.setTotalRamSize(totalRamSize);
                // The flag is set only after both native reads and the store have succeeded.
                this.ramSizeReported = true;
            } catch (NativeException e) {
                DebugLog.error("GLConfigurationView", "A native exception occurred.", e);
            }
        }
    }

    /**
     * Caches whether the information of RAM size is reported.
     */
    private boolean ramSizeReported;

    static {
        System.loadLibrary("ibispaint");
    }

    /**
     * Renderer for drawing this view.
     */
    private static class Renderer implements GLSurfaceView.Renderer {
        /**
         * Constructor.
         *
         * @param glView the view
         */
        public Renderer(final GLConfigurationView glView) {
            this.glView = glView;
        }

        @Override
        public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
            // Detailed GL logging happens only in debug builds; the texture size query below
            // always runs.
            if (ApplicationUtil.isDebug()) {
                this.logGlInfo(gl);
            }

            // The one-element array receives the queried value. This runs on every surface
            // creation, so the stored size is rewritten each time.
            final int[] maxTextureSize = new int[1];
            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            this.checkGlError(gl);
            ApplicationUtil.setMaxTextureSize(maxTextureSize[0]);
        }

        /**
         * Nothing here depends on the surface size, so this callback is left empty.
         */
        @Override
        public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        }

        @Override
        public void onDrawFrame(final GL10 gl) {
            // The RAM report is retried on each drawn frame until it succeeds. The frame is then
            // cleared to fully transparent black and flushed.
            this.glView.getRamSize();
            gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glFlush();
        }

        /**
         * Logs information of OpenGL.
         *
         * @param gl the OpenGL instance
         */
        private void logGlInfo(final GL10 gl) {
            DebugLog.debug("GLConfigurationView", "OpenGL Specifications:");
            // One array is reused, and each integer query overwrites value[0] before it is logged.
            int[] value = new int[1];
            String glVersion = gl.glGetString(GL10.GL_VERSION);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_VERSION:" + glVersion);
            String glRenderer = gl.glGetString(GL10.GL_RENDERER);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_RENDERER:" + glRenderer);
            String glVendor = gl.glGetString(GL10.GL_VENDOR);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_VENDOR:" + glVendor);
            // The glVendor variable is reused to hold this next string. Queries given as raw
            // integer ids are labelled only by their log text.
            glVendor = gl.glGetString(35724);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_SHADING_LANGUAGE_VERSION:" + glVendor);
            final int GL_MAX_RENDERBUFFER_SIZE = 34024;
            gl.glGetIntegerv(GL_MAX_RENDERBUFFER_SIZE, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_RENDERBUFFER_SIZE:" + value[0]);
            gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_TEXTURE_SIZE:" + value[0]);
            gl.glGetIntegerv(34930, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_TEXTURE_IMAGE_UNITS:" + value[0]);
            gl.glGetIntegerv(GL10.GL_RED_BITS, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_RED_BITS:" + value[0]);
            gl.glGetIntegerv(GL10.GL_GREEN_BITS, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_GREEN_BITS:" + value[0]);
            gl.glGetIntegerv(GL10.GL_BLUE_BITS, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_BLUE_BITS:" + value[0]);
            gl.glGetIntegerv(GL10.GL_ALPHA_BITS, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_ALPHA_BITS:" + value[0]);
            gl.glGetIntegerv(GL10.GL_DEPTH_BITS, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_DEPTH_BITS:" + value[0]);
            gl.glGetIntegerv(34921, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_VERTEX_ATTRIBS:" + value[0]);
            gl.glGetIntegerv(36347, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_VERTEX_UNIFORM_VECTORS:" + value[0]);
            gl.glGetIntegerv(36349, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_FRAGMENT_UNIFORM_VECTORS:" + value[0]);
            gl.glGetIntegerv(36348, value, 0);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_MAX_VARYING_VECTORS:" + value[0]);
            // Both slots are zeroed first, so the log shows 0.0 for any slot the query leaves
            // untouched. The query returns a minimum and a maximum, each printed with one decimal.
            float[] floatValue = new float[2];
            floatValue[0] = 0;
            floatValue[1] = 0;
            GLES20.glGetFloatv(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, floatValue, 0);
            DebugLog.debug("GLConfigurationView", String.format(" GL_ALIASED_LINE_WIDTH_RANGE:%.1f - %.1f", floatValue[0], floatValue[1]));
            // The extensions string can be long, and it is logged as one line.
            String glExtensions = gl.glGetString(GL10.GL_EXTENSIONS);
            this.checkGlError(gl);
            DebugLog.debug("GLConfigurationView", " GL_EXTENSIONS:" + glExtensions);
        }

        /**
         * Checks whether any OpenGL error occurs.
         * If this application is debug mode and OpenGL error occurs, writes as an log.
         *
         * @param gl the OpenGL instance
         */
        private void checkGlError(final GL10 gl) {
            // In release builds no error is read, so this method does nothing there.
            if (ApplicationUtil.isDebug()) {
                int error = gl.glGetError();
                if (error != GL10.GL_NO_ERROR) {
                    // The code is logged in hex, so 1280 is shown as "0x500". Wrapping it in a new
                    // Exception adds a stack trace that points to the failing query.
                    DebugLog.error("GLConfigurationView", "OpenGL Error occurred.", new Exception(String.format("0x%x", error)));
                }
            }
        }

        /**
         * The view.
         */
        private final GLConfigurationView glView;
    }
}
