/*
 * Embeds a native rendering engine in a SurfaceView. It turns surface lifecycle events, display
 * size, the visible window frame, device direction and multi-touch input into plain values and
 * hands them to native methods from a loaded shared library. Nearly every wrapper catches
 * NativeException and passes it to handleException, which sets a one-way failed flag, shows a
 * single error dialog on the UI thread and, in Restore mode, reports the exception detail; most
 * public setters return early once that flag is set. Timer, alert box, purchase, reward, web view
 * and text edit adapters are bound to this view in initialize and released by finishPause or
 * destroy.
 */
package jp.ne.cytemex.ibispaintx.app.canvas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.AlertBoxAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.EditTextAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.PurchaseManagerAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.RendererCallback;
import jp.ne.cytemex.ibispaintx.app.jni.RewardManagerAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.StringResource;
import jp.ne.cytemex.ibispaintx.app.jni.TimerAdapter;
import jp.ne.cytemex.ibispaintx.app.jni.WebViewAdapter;
import jp.ne.cytemex.ibispaintx.app.player.WindowMode;
import jp.ne.cytemex.ibispaintx.app.purchase.PurchaseManager;
import jp.ne.cytemex.ibispaintx.app.reward.RewardManager;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * Glviewクラス<br>
 */
public class CanvasGLView extends SurfaceView implements SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener, AlertBoxAdapter.Callback, EditTextAdapter.Callback, PurchaseManagerAdapter.Callback, RendererCallback, RewardManagerAdapter.Callback, TimerAdapter.Callback, WebViewAdapter.Callback {
    static {
        //Native library loading.
        System.loadLibrary("ibispaint");
    }

    /**
     * Window whose decor view sends global-layout callbacks to this view; while it is null,
     * updateViewRect returns without sending anything.
     */
    private Window window = null;
    /**
     * Last surface size reported by surfaceChanged, reused by onGlobalLayout; it stays 0 until
     * then, and updateViewRect rejects zero sizes.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    /**
     * Set only by handleException and never set back to false after construction, so after the
     * first failure most calls into the native side are skipped.
     */
    private boolean failed = false;            //例外発生フラグ

    /**
     * Stored only after setArtInformationNative returns normally; showErrorDialog reads its width
     * and height to fill in a layer-count limit.
     */
    private ArtInformation artInformation = null;

    /**
     * Stored only after the native side accepts the mode; it selects the error message wording and
     * the Restore-mode report, and it is the only mode (Edit) in which direction changes reach
     * native code.
     */
    private CanvasMode displayMode = null;
    /**
     * Created in initialize, enabled in resume and disabled in pause and finishPause.
     */
    private OrientationEventListener orientationListener = null;
    @SuppressWarnings("deprecation")
    int orientation = Configuration.ORIENTATION_UNDEFINED;        //最後に検出したOrientation
    /**
     * Refreshed from the default display on every updateDeviceDirection call, and read by
     * isInScreenEdge.
     */
    int displayRotation = Surface.ROTATION_0;
    /**
     * Direction code 0 to 3 from calculateDeviceDirection, or -1 while unknown; initializeCanvas
     * replaces -1 before it sends the direction to native code.
     */
    int deviceDirection = -1;

    private CanvasViewEventListener eventListener = null;
    /**
     * Active touches keyed by pointer id. Began adds an entry, Moved replaces it, and Ended or
     * Cancelled removes it, so each new event is built from the pointer's previous state.
     */
    private SparseArray<TouchEvent> touchPoints = new SparseArray<TouchEvent>();
    /**
     * Visible frame from the last updateViewRect that got past the equality check; a non-forced
     * update with an equal frame is skipped.
     */
    private Rect visibleRect;
    /**
     * While non-null, showErrorDialog shows no second dialog.
     */
    AlertDialog alertDialog = null;
    /**
     * Set by finishPause; after that, destroy, onDetachedFromWindow and surfaceDestroyed skip
     * their native calls.
     */
    private boolean finishedPause = false;

    private PurchaseManagerAdapter purchaseManagerAdapter = null;
    private WebViewAdapter webViewAdapter = null;
    private RewardManagerAdapter rewardManagerAdapter = null;
    private EditTextAdapter editTextAdapter = null;

    /**
     * コンストラクタ<br>
     * @param context    コンテキスト
     */
    public CanvasGLView(Context context) {
        super(context);
        // Every constructor runs the same initialization after its superclass constructor, so the
        // adapters and surface callback are registered whichever constructor inflation uses.
        initialize(context);
    }

    /**
     * コンストラクタ<br>
     * @param context    コンテキスト
     * @param attrs       属性
     */
    public CanvasGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * コンストラクタ<br>
     * @param context    コンテキスト
     * @param attrs       属性
     * @param defStyle    スタイル定義
     */
    public CanvasGLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * 初期化<br>
     * @param context コンテキスト
     */
    @SuppressWarnings("deprecation")
    private void initialize(Context context) {
        // Fields are reset here to the same values their declarations give, so every constructor
        // starts from one known state.
        this.window = null;
        this.surfaceWidth = 0;
        this.surfaceHeight = 0;
        this.failed = false;

        this.artInformation = null;

        this.displayMode = null;
        this.orientationListener = null;
        this.orientation = Configuration.ORIENTATION_UNDEFINED;
        this.displayRotation = Surface.ROTATION_0;
        this.deviceDirection = -1;

        this.eventListener = null;
        this.touchPoints = new SparseArray<TouchEvent>();
        this.alertDialog = null;
        this.finishedPause = false;

        // All four adapter instances are created before any of them is bound to this view.
        // TimerAdapter and AlertBoxAdapter are bound through static initialize calls, which
        // finishPause and destroy later undo with static terminate calls.
        this.purchaseManagerAdapter = new PurchaseManagerAdapter();
        this.webViewAdapter = new WebViewAdapter();
        this.rewardManagerAdapter = new RewardManagerAdapter();
        this.editTextAdapter = new EditTextAdapter(context);
        TimerAdapter.initialize(this);
        AlertBoxAdapter.initialize(this);
        this.purchaseManagerAdapter.initialize(this);
        this.webViewAdapter.initialize(this);
        this.rewardManagerAdapter.initialize(this);
        this.editTextAdapter.initialize(this);

        SurfaceHolder holder = this.getHolder();
        // RGBA_8888 is requested for the surface, and registering this view as holder callback
        // routes surfaceCreated, surfaceChanged and surfaceDestroyed to the native side.
        holder.setFormat(PixelFormat.RGBA_8888);
        holder.addCallback(this);

        // The real configuration orientation is read before the first direction is computed, so
        // deviceDirection starts from actual values rather than from ORIENTATION_UNDEFINED.
        this.orientation = getResources().getConfiguration().orientation;
        this.orientationListener = new OrientationMonitor(this, context, 2);
        // displayMode is still null here, so this call only records displayRotation and
        // deviceDirection and makes no native call.
        updateDeviceDirection(false);
    }

    /**
     * ウィンドウを設定します。
     * @param window ウィンドウ
     */
    public void setWindow(Window window) {
        // Passing the same window does nothing. Otherwise the layout listener moves from the old
        // decor view to the new one, so only the current window triggers onGlobalLayout, and null
        // just detaches it.
        if(this.window != window) {
            if(this.window != null) {
                this.window.getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            this.window = window;
            if(this.window != null) {
                this.window.getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
            // The text edit adapter receives every new window, null included.
            this.editTextAdapter.setWindow(this.window);
        }
    }

    /**
     * 指定した角度が画面の端付近かどうかを判定します。
     * @param orientation 角度(phoneの向きを参照)
     * @return 画面の端付近ならtrue
     */
    boolean isInScreenEdge(int orientation) {
        // Tests the orientation in degrees against an inclusive window of plus or minus 20 degrees
        // whose centre depends on rotation: 180 for ROTATION_0, 90 for ROTATION_90, 0 for
        // ROTATION_180 (wrapping through 340 to 20) and 270 for ROTATION_270. Example: ROTATION_90
        // with 105 gives true, with 60 false.
        return (this.displayRotation == Surface.ROTATION_0 && 160 <= orientation && orientation <= 200) ||
                (this.displayRotation == Surface.ROTATION_90 && 70 <= orientation && orientation <= 110) ||
                (this.displayRotation == Surface.ROTATION_180 && (340 <= orientation || orientation <= 20)) ||
                (this.displayRotation == Surface.ROTATION_270 && 250 <= orientation && orientation <= 290);
    }

    /**
     * スクリーン回転状態を設定する
     * @param screenOrientation スクリーン回転状態
     */
    public void setCurrentScreenOrientation(int screenOrientation) {
        // Only an actual change recomputes the direction, and it does so without forcing a flip.
        if(this.orientation != screenOrientation) {
            this.orientation = screenOrientation;
            updateDeviceDirection(false);
        }
    }

    /**
     * ArtInformationを設定します。
     * @param artInformation ArtInformation
     * @param continueCurrentScene 現在のSceneを継続する場合はtrue、そうでなければfalse
     */
    public void setArtInformation(final ArtInformation artInformation, boolean continueCurrentScene, final short playActionCount, boolean isRedoPlayProcess) {
        if(this.failed) return;
        // Non-null art is serialized by its own write method into an in-memory byte array for the
        // native call; null art is passed to native code as a null array.
        if(artInformation != null) {
            //編集する場合
            DataOutputStream dataOutputStream = null;
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                artInformation.write(dataOutputStream);
                dataOutputStream.flush();

                // The field is updated only after the native call returns normally, so after an
                // exception artInformation keeps its previous value.
                this.setArtInformationNative(byteArrayOutputStream.toByteArray(), continueCurrentScene, playActionCount, isRedoPlayProcess);
                this.artInformation = artInformation;
            }
            catch (IOException e) {
                DebugLog.error("CanvasGLView", "I/O error occurred.", e);
                this.handleException(e);
            }
            catch(NativeException e) {
                DebugLog.error("CanvasGLView", "A native exception occurred.", e);
                this.handleException(e);
            } finally {
                // The stream is closed in finally whether serialization or the native call failed;
                // a failed close is only logged.
                if(dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch(IOException ignored) {
                        DebugLog.warn("CanvasGLView", "close() failed.", ignored);
                    }
                }
            }
        }
        else try {
            // In the null branch the artInformation field is left unchanged.
            this.setArtInformationNative(null, continueCurrentScene, playActionCount, isRedoPlayProcess);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    private native void setArtInformationNative(byte[] artData, boolean continueCurrentScene, short playActionCount, boolean isRedoPlayProcess) throws NativeException;

    /**
     * ディスプレイサイズを設定します。
     * @param width ディスプレイの幅
     * @param height ディスプレイの高さ
     * @param scale ディスプレイ密度
     */
    public void setDisplaySize(int width, int height, float scale) {
        // Ignored after a failure. If the native call throws here, failed becomes true and the
        // following updateViewRect returns at once.
        if(this.failed) return;
        try {
            this.setDisplaySizeNative(width, height, scale);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }

        // Forced, so the view rect is sent again even when the visible frame has not changed,
        // because the display size itself may have changed.
        this.updateViewRect(width, height, true);
    }

    /**
     * Computes the view position and size from the full display size, the window's visible frame
     * and the given surface size, then sends them to native code. Called forced from
     * setDisplaySize and unforced from onGlobalLayout.
     */
    private void updateViewRect(float displayWidth, float displayHeight, boolean forceUpdate) {
        if(this.failed || window == null) {
            return;
        }
        // Zero sizes occur before the first surfaceChanged; they skip the update without touching
        // visibleRect.
        if(displayWidth <= 0 || displayHeight <= 0) {
            return;
        }

        View rootView = window.getDecorView();
        Display display = window.getWindowManager().getDefaultDisplay();

        int displayWidthInt, displayHeightInt;
        Point size = new Point();
        // Full display size in pixels, compared below with the visible frame to find how much of
        // the display is hidden.
        display.getSize(size);
        displayWidthInt = size.x;
        displayHeightInt = size.y;

        Rect visibleRect = new Rect();
        // Area of the window not covered by system decorations such as the soft keyboard; the
        // native side is sent its offset and size through the values below.
        rootView.getWindowVisibleDisplayFrame(visibleRect);

        // Unless forced, an unchanged visible frame ends here, so repeated layout callbacks do not
        // reach native code.
        if(!forceUpdate && this.visibleRect != null && this.visibleRect.equals(visibleRect)) {
            return;
        }

        // The origin is the negated frame offset. Example: a frame starting at top 80 gives viewY
        // = -80.
        float viewX = -visibleRect.left;
        float viewY = -visibleRect.top;
        float viewW = displayWidth;
        float viewH = displayHeight;
        // When the visible frame is narrower than the display, the hidden width is added to the
        // surface width. Example: display 1080, visible 1000, surface 1000 gives 1080 - 1000 +
        // 1000 = 1080; with surface 1080 the sum 1160 exceeds the display, so the surface width
        // 1080 is kept.
        if(visibleRect.width() < displayWidthInt) {
            viewW = displayWidthInt - visibleRect.width() + displayWidth;
            if(viewW > displayWidthInt) {
                viewW = displayWidth;
            }
        }
        // Height follows the same rule. Example: display 1920 with a soft keyboard leaving 1200
        // visible and surface 1200 gives 1920 - 1200 + 1200 = 1920; with surface 1920 the sum 2640
        // exceeds 1920, so 1920 is kept.
        if(visibleRect.height() < displayHeightInt) {
            viewH = displayHeightInt - visibleRect.height() + displayHeight;
            if(viewH > displayHeightInt) {
                viewH = displayHeight;
            }
        }

        DebugLog.debug("CanvasGLView", String.format("displayWidth:%f displayHeight:%f displaySize(%d, %d) " +
            "calculateViewRect: visibleRect(%d, %d, %d, %d) viewX:%f viewY:%f viewW:%f viewH:%f",
            displayWidth, displayHeight, displayWidthInt, displayHeightInt,
            visibleRect.left, visibleRect.top, visibleRect.width(), visibleRect.height(),
            viewX, viewY, viewW, viewH));
        // Stored before the native call, so a later non-forced update with the same frame is
        // skipped even if this native call throws.
        this.visibleRect = visibleRect;

        try {
            this.setViewRectNative(viewX, viewY, viewW, viewH);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    private native void setViewRectNative(float viewX, float viewY, float viewWidth, float viewHeight) throws NativeException;

    /**
     * 描画スケールを設定します。
     * @param drawScale 描画スケール
     */
    public void setDrawScale(float drawScale) {
        // Ignored after a failure; a native exception marks the view as failed.
        if(this.failed) return;
        try {
            this.setDrawScaleNative(drawScale);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * ディスプレイモードを設定します。
     * @param mode ディスプレイモード
     */
    public void setDisplayMode(CanvasMode mode) {
        if(this.failed) return;
        try {
            // The enum ordinal is what native code receives, so reordering CanvasMode changes the
            // values sent.
            this.setCanvasDisplayModeNative(mode.ordinal());
            this.displayMode = mode;
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * キャンバスサイズを設定します。
     * @param width キャンバス幅
     * @param height キャンバス高さ
     */
    public void setCanvasSize(int width, int height) {
        if(this.failed) return;
        try {
            this.setCanvasSizeNative(width, height);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * 強制的にMovieのタイプを設定します。
     * @param value WindowMode
     */
    public void setForceMovieType(WindowMode value) {
        if(this.failed) return;
        try {
            // Sends the WindowMode's own value rather than its ordinal.
            this.setForceMovieTypeNative(value.getValue());
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * PurchaseManagerを設定します。
     * @param purchaseManager PurchaseManager
     */
    public void setPurchaseManager(PurchaseManager purchaseManager) {
        // Only forwarded to the adapter; this view keeps no reference to the manager.
        this.purchaseManagerAdapter.setPurchaseManager(purchaseManager);
    }

    /**
     * RewardManagerを設定します。
     * @param rewardManager RewardManager
     */
    public void setRewardManager(RewardManager rewardManager) {
        this.rewardManagerAdapter.setRewardManager(rewardManager);
    }

    // WebView/EditText表示用FrameLayoutを設定します。
    public void setViewFrameLayout(FrameLayout viewLayout) {
        this.webViewAdapter.setViewFrameLayout(viewLayout);
        this.editTextAdapter.setViewFrameLayout(viewLayout);
    }

    /**
     * 例外が発生済みかどうかを返します。
     * @return 例外が発生済みならtrue
     */
    public boolean isFailed() {
        return this.failed;
    }

    /**
     * ネイティブ側の生成処理を呼び出します。
     */
    public void create() {
        // Runs even after a failure, unlike most setters.
        try {
            this.onCreateNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    public void start() {
    }

    public void stop() {
    }

    public void resume() {
        // The orientation monitor is enabled before the failed check, so orientation tracking
        // resumes even when the native resume is skipped.
        this.orientationListener.enable();

        if(this.failed) return;
        try {
            this.onResumeNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    public void pause() {
        // After a failure only the monitor is disabled; otherwise the native pause runs first and
        // the monitor is disabled afterwards whether or not that call threw.
        if(this.failed) {
            this.orientationListener.disable();
            return;
        }
        try {
            this.onPauseNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
        this.orientationListener.disable();
    }

    public void finishPause() {
        // The flag is set before the native call, so later detach, surface destroyed and destroy
        // callbacks skip their native work even if this call throws.
        this.finishedPause = true;
        try {
            this.onFinishPauseNative();
        } catch (NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }

        // Runs whether or not the native finish-pause call threw, and also after an earlier
        // failure, since this method does not check failed.
        this.orientationListener.disable();
        TimerAdapter.terminate(this);
        AlertBoxAdapter.terminate(this);
        this.purchaseManagerAdapter.terminate();
        this.webViewAdapter.terminate();
        this.rewardManagerAdapter.terminate();
    }

    public void release() {
    }

    public void destroy() {
        // Adapters are terminated only if finishPause has not already done so. The editTextAdapter,
        // which finishPause skips, is terminated here in either case.
        if(this.finishedPause) {
            this.editTextAdapter.terminate();
            return;
        }

        try {
            // Native destroy is reached only when finishPause was never called on this view.
            this.onDestroyNative();
        } catch (NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }

        TimerAdapter.terminate(this);
        AlertBoxAdapter.terminate(this);
        this.purchaseManagerAdapter.terminate();
        this.webViewAdapter.terminate();
        this.rewardManagerAdapter.terminate();
        this.editTextAdapter.terminate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Starts the native loop thread on every attach; an exception here is only logged and
            // does not set failed.
            this.startLoopThreadNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After finishPause, neither the loop thread stop nor the superclass detach handling runs.
        if(this.finishedPause) {
            return;
        }

        try {
            // Stops the loop thread before the superclass handles the detach; an exception is only
            // logged.
            this.stopLoopThreadNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
        }
        super.onDetachedFromWindow();
    }

    /**
     * 例外発生時の処理を行います。
     */
    private void handleException(Exception e) {
        // Only the first exception is handled, so at most one dialog and one report come from this
        // view.
        if(this.failed) return;
        this.failed = true;

        this.showErrorDialog(e);

        // エラー送信イベントを送信
        if (this.displayMode == CanvasMode.Restore && e instanceof NativeException) {
            String detail = ((NativeException)e).getDetailMessage();
            if (null != detail && detail.length() > 0) {
                VectorFileFixLogReporter.getInstance().report(111, detail);
            }
        }
    }
    
    /**
     * Show Error Dialog
     * @param cause The exception.
     */
    void showErrorDialog(Throwable cause) {
        if(cause == null) return;
        // Off the UI thread, a ReportExceptionTask carrying the cause is posted to this view and
        // the method returns; native calls and the dialog below run only on the UI thread.
        if(!ApplicationUtil.isUIThread()) {
            this.post(new ReportExceptionTask(this, cause));
            return;
        }

        // The player is paused and the upload state read before the upload is cancelled, so the
        // state reflects the step at failure. When reached through handleException, failed is
        // already true, so exceptions in these calls return at once instead of recursing.
        this.pauseVectorPlayer();
        int state = this.getArtUploadState();
        this.cancelUploadArt();

        Resources resources = this.getResources();
        String title;
        String message;
        if(cause instanceof NativeException) {
            NativeException nativeException = (NativeException)cause;
            // The native error code is logged in hexadecimal before the message is looked up.
            DebugLog.error("CanvasGLView", String.format("ErrorCode=0x%x", nativeException.getErrorCode()));
            message = ApplicationUtil.getErrorMessageFromNativeException(nativeException);
            // For one specific error code, the message's %d placeholder becomes a layer-count
            // limit for the art size: the editable limit in Edit mode, the playable limit
            // otherwise. Without art information the size passed stays 0 by 0.
            if(nativeException.getErrorCode() == -5763763093809135616L) {
                Point size = new Point();
                if(artInformation != null) {
                    size.x = artInformation.getWidth();
                    size.y = artInformation.getHeight();
                }
                message = message.replace("%d", String.valueOf(displayMode == CanvasMode.Edit?ApplicationUtil.getMaxEditableArtLayerNum(size):ApplicationUtil.getMaxPlayableArtLayerNum(size)));
            }
        } else {
            // Non-native throwables get a message built from the cause alone.
            message = ApplicationUtil.createExceptionErrorMessage(null, cause);
        }

        // Convert mode inserts the message at %ls of an upload error text chosen by upload state
        // 1, 2 or 3. Any other state uses the generic text, including the 0 returned when the
        // state query itself threw.
        if(displayMode == CanvasMode.Convert) {
            title = StringResource.getInstance().getText("Uploading_ErrorTitle");
            message = ((state == 1)?StringResource.getInstance().getText("Uploading_ErrorMessage_Step1"):(state == 2)?StringResource.getInstance().getText("Uploading_ErrorMessage_Step2"):(state == 3)?StringResource.getInstance().getText("Uploading_ErrorMessage_Step3"):StringResource.getInstance().getText("Uploading_ErrorMessage")).replace("%ls", message);
        } else {
            // Edit, Play and Restore each insert the message at %ls of their own template; any
            // other mode, null included, shows the bare message under the generic title.
            title = StringResource.getInstance().getText("Error");
            if(displayMode == CanvasMode.Edit) {
                message = StringResource.getInstance().getText("Canvas_Error").replace("%ls", message);
            } else if(displayMode == CanvasMode.Play) {
                message = StringResource.getInstance().getText("Player_Error").replace("%ls", message);
            } else if(displayMode == CanvasMode.Restore) {
                message = StringResource.getInstance().getText("Restorer_Error").replace("%ls", message);
            }
        }

        // The message is built before this check, but no second dialog is ever stacked on an
        // existing one.
        if(alertDialog != null) return;	//既にダイアログが表示されている

        Context context = getContext();
        // The dialog needs a non-finishing Activity context; otherwise the error is only logged at
        // debug level and no dialog is shown.
        if(context == null || !(context instanceof Activity)) {
            DebugLog.debug("CanvasGLView", "Context is invalid or not Activity.");
            return;
        }
        Activity activity = (Activity)context;
        if(activity.isFinishing()) {
            DebugLog.debug("CanvasGLView", "Activity finished.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The OK button and cancel listeners receive this view; the stored dialog blocks further
        // dialogs.
        builder.setNeutralButton(R.string.ok, new CanvasGLViewDialogClickListener(this));
        builder.setOnCancelListener(new CanvasGLViewDialogCancelListener(this));
        alertDialog = builder.show();
    }

    /**
     * キャンバスを初期化します。
     */
    public void initializeCanvas() {
        if(this.failed) return;
        // If the direction is still unknown, landscape maps to 1 and anything else to 0, the same
        // codes calculateDeviceDirection gives for ROTATION_0.
        if(this.deviceDirection == -1) {
            this.deviceDirection = this.orientation == Configuration.ORIENTATION_LANDSCAPE?1:0;
        }

        try {
            // The direction is sent, without forcing a flip, before native canvas initialization,
            // so the canvas starts in the current direction.
            this.setDeviceDirectionNative(this.deviceDirection, false);
            this.initializeCanvasNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * キャンバスのリソースを解放します。
     */
    public void finalizeCanvas() {
        if(this.failed) return;
        try {
            this.finalizeCanvasNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * ギャラリーからインポートする画像を渡します。
     * @param bitmap インポートする画像
     */
    public void importGalleryImage(Bitmap bitmap) {
        // A null bitmap or an earlier failure makes this a no-op.
        if(this.failed || bitmap == null) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width and height occupy the first two slots and packed ARGB pixels follow row by row
        // from index 2. Example: a 3 by 2 bitmap gives 8 ints: 3, 2, then the three pixels of row
        // 0 and the three of row 1.
        int[] colors = new int[width * height + 2];
        colors[0] = width;
        colors[1] = height;
        bitmap.getPixels(colors, 2, width, 0, 0, width, height);

        try {
            this.importGalleryImageNative(colors);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * デバイスの向きを設定します。
     *
     * @param direction デバイスの向き
     * @param forceFlip trueの場合反転処理を強制、falseの場合は直前のデバイスの向きと違う場合のみ反転処理を行います。
     */
    private void setDeviceDirection(int direction, boolean forceFlip) {
        // Ignored after a failure; only updateDeviceDirection calls this, and only in Edit mode.
        if(this.failed) return;
        try {
            this.setDeviceDirectionNative(direction, forceFlip);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * デバイスの向きを更新します。
     * @param force 更新を強制するならtrue、しないならfalse
     */
    final void updateDeviceDirection(boolean force) {
        // Rotation is re-read from the default display on every call, so it also reflects rotation
        // changes without a configuration change.
        this.displayRotation = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int direction = this.calculateDeviceDirection();
        // Native code is told only when the direction is known, has changed and the mode is Edit;
        // in other modes the new direction is only recorded. force becomes forceFlip and does not
        // bypass the change check.
        if(direction != -1 && this.deviceDirection != direction) {
            this.deviceDirection = direction;
            if(displayMode == CanvasMode.Edit) {
                this.setDeviceDirection(direction, force);
            }
        }
    }

    /**
     * Portrait gives 0 for ROTATION_0 or ROTATION_270, else 2; landscape gives 1 for ROTATION_0 or
     * ROTATION_90, else 3; any other orientation gives -1. Example: landscape with ROTATION_270
     * gives 3.
     */
    private int calculateDeviceDirection() {
        if(this.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return (this.displayRotation == Surface.ROTATION_0 || this.displayRotation == Surface.ROTATION_270)?0:2;
        } else if(this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return (this.displayRotation == Surface.ROTATION_0 || this.displayRotation == Surface.ROTATION_90)?1:3;
        } else {
            return -1;
        }
    }

    /**
     * イベントリスナーを設定します。
     * @param listener イベントリスナー
     */
    public void setEventListener(CanvasViewEventListener listener) {
        // The listener is stored even after a failure, so terminateCanvas can still notify it;
        // only the native registration is skipped.
        this.eventListener = listener;
        if(this.failed) {
            return;
        }

        try {
            this.setEventListenerNative(this.eventListener);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a failure, touches are consumed and dropped.
        if(this.failed) {
            return true;
        }

        int touchCount = event.getPointerCount();
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();

        List<TouchEvent> eventList = new ArrayList<TouchEvent>(touchCount);
        int cancelledTouchEventCount = this.touchPoints.size();
        // A first-finger DOWN while touches are still tracked means their end was never seen, so
        // they are sent as Cancelled and the map cleared before the new gesture begins.
        if(action == MotionEvent.ACTION_DOWN && cancelledTouchEventCount > 0) {
            List<TouchEvent> cancelledTouchEventList = new ArrayList<TouchEvent>(cancelledTouchEventCount);
            for(int i = 0; i < cancelledTouchEventCount; i++) {
                TouchEvent event2 = this.touchPoints.valueAt(i);
                event2.setPhase(TouchPhase.Cancelled);
                cancelledTouchEventList.add(event2);
            }
            this.dispatchTouches(cancelledTouchEventList);
            this.touchPoints.clear();
        }

        for(int i = 0; i < touchCount; i++) {
            int pointerId = event.getPointerId(i);

            // The pointer going down (every pointer on ACTION_DOWN, the action index on
            // ACTION_POINTER_DOWN) starts a Began touch; all other pointers are updated from their
            // tracked state.
            if(!(action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_POINTER_DOWN && i == actionIndex))) {
                TouchEvent oldEvent = this.touchPoints.get(pointerId);
                // A pointer with no tracked state, for example one whose DOWN was never seen, is
                // logged and skipped.
                if(oldEvent == null) {
                    DebugLog.info("CanvasGLView", String.format("touch[%d] is unknown.", i));
                    continue;
                }

                // The new event copies the tracked one, so its current values become the previous
                // values after savePrevious below.
                TouchEvent event2 = new TouchEvent(this, oldEvent);

                // The lifting pointer (ACTION_UP, or the action index on ACTION_POINTER_UP) ends
                // and is removed; ACTION_CANCEL cancels and removes every pointer; move-type
                // actions produce Moved only when a coordinate changed.
                if(!(action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_POINTER_UP && i == actionIndex))) {
                    if(action == MotionEvent.ACTION_CANCEL) {
                        event2.setPhase(TouchPhase.Cancelled);
                        this.touchPoints.remove(pointerId);
                    } else if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_UP) {
                        if(event2.getNowX() != event.getX(i) || event2.getNowY() != event.getY(i)) {
                            event2.setPhase(TouchPhase.Moved);
                            // The stored object is the one updated below, so the map holds the new
                            // coordinates too.
                            this.touchPoints.put(pointerId, event2);
                        } else {
                            // Stationary fingers during another pointer's down, up or move event
                            // produce no event.
                            continue;	// 座標が変わっていなかったのでスキップする。
                        }
                    }
                } else {
                    event2.setPhase(TouchPhase.Ended);
                    this.touchPoints.remove(pointerId);
                }

                // Previous values are saved from the copied state before the new coordinates are
                // written; pressure is always reported as 1.0.
                event2.savePrevious();
                event2.setNowX(event.getX(i));
                event2.setNowY(event.getY(i));
                event2.setNowPressure(1.0f);
                event2.setTime(event.getEventTime());
                eventList.add(event2);
            } else {
                TouchEvent event2 = new TouchEvent(this);
                event2.setPhase(TouchPhase.Began);
                event2.setNowX(event.getX(i));
                event2.setNowY(event.getY(i));
                event2.setNowPressure(1.0f);
                event2.setTime(event.getEventTime());
                // For a Began touch savePrevious runs after the current values are set, so
                // previous equals current.
                event2.savePrevious();
                eventList.add(event2);
                touchPoints.put(pointerId, event2);
            }
        }

        // Dispatched even when every pointer was skipped, in which case native code receives empty
        // arrays.
        this.dispatchTouches(eventList);
        return true;
    }

    private void dispatchTouches(List<TouchEvent> events) {
        int touchCount = events.size();
        int[] eventTypes = new int[touchCount];
        // Flattened into parallel arrays: one phase ordinal per touch, six floats per touch
        // (current x, y, pressure, then previous x, y, pressure) and one time per touch. Example:
        // two touches give 12 floats, and the second touch's previous y is at index 10.
        float[] en = new float[touchCount * 6];
        long[] time = new long[touchCount];
        for(int i = 0; i < touchCount; i++) {
            TouchEvent event = events.get(i);
            eventTypes[i] = event.getPhase().ordinal();
            en[i * 6 + 0] = event.getNowX();
            en[i * 6 + 1] = event.getNowY();
            en[i * 6 + 2] = event.getNowPressure();
            en[i * 6 + 3] = event.getPrevX();
            en[i * 6 + 4] = event.getPrevY();
            en[i * 6 + 5] = event.getPrevPressure();
            time[i] = event.getTime();
        }

        try {
            this.onTouchEventNative(eventTypes, en, time);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    /**
     * キャンバスを終了します。
     * @param dispose キャンバスを破棄するならtrue
     */
    public void terminateCanvas(boolean dispose) {
        // After a failure the native side is still asked to terminate; if it returns false, a set
        // listener receives a back-button tap with true. A further exception here is ignored by
        // handleException, since failed is already set.
        if(this.failed) {
            try {
                if(!terminateCanvasNative(dispose)) {
                    if(this.eventListener != null) {
                        this.eventListener.onCanvasViewBackButtonTapped(true);
                    }
                }
            }
            catch(NativeException e) {
                DebugLog.error("CanvasGLView", "A native exception occurred.", e);
                this.handleException(e);
            }
            return;
        }

        try {
            // In the normal path the returned boolean is ignored.
            this.terminateCanvasNative(dispose);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    public void pauseVectorPlayer() {
        // Not guarded by failed, because showErrorDialog calls it after a failure.
        try {
            this.pauseVectorPlayerNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    public void cancelUploadArt() {
        try {
            this.cancelUploadArtNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    public int getArtUploadState() {
        // Stays 0 when the native call throws, which showErrorDialog treats as the generic upload
        // error.
        int result = 0;
        try {
            result = this.getArtUploadStateNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
        return result;
    }

    /**
     * メモリ不足警告を通知します。
     */
    public void onMemoryWarning() {
        // Ignored after a failure.
        if(this.failed) return;

        try {
            this.onMemoryWarningNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The sizes are only logged; the measured dimensions come from the superclass.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        DebugLog.debug("CanvasGLView", String.format("onMeasure(%d, %d)", viewWidth, viewHeight));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        DebugLog.debug("CanvasGLView", String.format("onLayout(%b, %d, %d, %d, %d)", changed, left, top, right, bottom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        DebugLog.debug("CanvasGLView", String.format("onSizeChanged(%d, %d, %d, %d)", w, h, oldw, oldh));

        // EditTextにビューサイズの変更を通知する
        this.editTextAdapter.onViewSizeChanged();
    }

    /**
     * コンフィグレーションを更新します。
     *
     */
    public void updateConfiguration(Configuration config) {
        // Unlike setCurrentScreenOrientation, this always recomputes and passes force true, which
        // only matters when the direction has changed in Edit mode.
        this.orientation = config.orientation;
        updateDeviceDirection(true);
    }

    @Override
    public void onGlobalLayout() {
        // Non-forced, so native code only sees a new view rect when the visible frame changed, for
        // example when the soft keyboard opens; before the first surfaceChanged the zero sizes
        // make it return.
        this.updateViewRect(this.surfaceWidth, this.surfaceHeight, false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        DebugLog.debug("CanvasGLView", String.format("surfaceChanged: format:%d width:%d height:%d", format, width, height));
        // The size is stored before setDisplaySize, so later layout callbacks use it; the scale
        // passed is the display density.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.setDisplaySize(width, height, getResources().getDisplayMetrics().density);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DebugLog.debug("CanvasGLView", "surfaceCreated");
        try {
            // Not guarded by failed; the surface is passed to native code on every creation.
            this.onCreateSurfaceNative(holder.getSurface());
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // After finishPause the native surface is not released here.
        if(this.finishedPause) {
            return;
        }

        DebugLog.debug("CanvasGLView", "surfaceDestroyed");
        try {
            this.onDestroySurfaceNative();
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
            this.handleException(e);
        }
    }

    @Override
    public void pauseRendering() {
        DebugLog.debug("CanvasGLView", "pauseRendering");
    }

    @Override
    public void resumeRendering() {
        DebugLog.debug("CanvasGLView", "resumeRendering");
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // Runs inline on the UI thread, otherwise posts to this view's message queue.
        if(ApplicationUtil.isUIThread()) {
            runnable.run();
        } else {
            this.post(runnable);
        }
    }

    @Override
    public void queueRunnable(Runnable runnable) {
        // Runs at once on the calling thread; nothing is queued.
        runnable.run();
    }

    @Override
    public void catchNativeException(NativeException e) {
        // Native callbacks report exceptions here, taking the same path as the wrapper methods.
        DebugLog.error("CanvasGLView", "A native exception occurred.", e);
        this.handleException(e);
    }

    @Override
    public void onAlertBoxButtonClicked(int buttonId, int dialogId, String[] textData) {
        try {
            // Exceptions are only logged and do not set failed; the same holds for alert box
            // cancellation and timer callbacks.
            this.onAlertBoxButtonClickedNative(buttonId, dialogId, textData);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
        }
    }

    @Override
    public void onAlertBoxCancelled(int dialogId) {
        try {
            this.onAlertBoxCancelledNative(dialogId);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
        }
    }

    @Override
    public void onTimerElapsed(int timerId) {
        try {
            this.onTimerElapsedNative(timerId);
        } catch(NativeException e) {
            DebugLog.error("CanvasGLView", "A native exception occurred.", e);
        }
    }

    /* native methods */
    private native void onCreateNative() throws NativeException;
    private native void onCreateSurfaceNative(Surface surface) throws NativeException;
    private native void onTimerElapsedNative(int timerId) throws NativeException;
    private native void onAlertBoxButtonClickedNative(int buttonId, int dialogId, String[] textData) throws NativeException;
    private native void onAlertBoxCancelledNative(int dialogId) throws NativeException;
    private native void onDestroyNative() throws NativeException;
    private native void onDestroySurfaceNative() throws NativeException;
    private native void onFinishPauseNative() throws NativeException;
    private native void onPauseNative() throws NativeException;
    private native void onResumeNative() throws NativeException;
    private native void initializeCanvasNative() throws NativeException;
    private native void finalizeCanvasNative() throws NativeException;
    private native void pauseVectorPlayerNative() throws NativeException;
    private native void cancelUploadArtNative() throws NativeException;
    private native int getArtUploadStateNative() throws NativeException;
    /**
     * pixels starts with width and height, followed by the packed ARGB values built in
     * importGalleryImage.
     */
    private native void importGalleryImageNative(int[] pixels) throws NativeException;
    private native void setDisplaySizeNative(int width, int height, float scale) throws NativeException;
    private native void setDrawScaleNative(float drawScale) throws NativeException;
    private native void setCanvasDisplayModeNative(int displayMode) throws NativeException;
    private native void setCanvasSizeNative(int width, int height) throws NativeException;
    private native void setForceMovieTypeNative(int windowMode) throws NativeException;
    private native void setDeviceDirectionNative(int direction, boolean forceFlip) throws NativeException;
    private native void setEventListenerNative(CanvasViewEventListener eventListener) throws NativeException;
    /**
     * points holds six floats per touch in the order dispatchTouches writes them; eventTypes and
     * times hold one entry per touch.
     */
    private native void onTouchEventNative(int[] eventTypes, float[] points, long[] times) throws NativeException;
    /**
     * The result is only examined after a failure, in terminateCanvas.
     */
    private native boolean terminateCanvasNative(boolean dispose) throws NativeException;
    private native void onMemoryWarningNative() throws NativeException;
    private native void startLoopThreadNative() throws NativeException;
    private native void stopLoopThreadNative() throws NativeException;
}
