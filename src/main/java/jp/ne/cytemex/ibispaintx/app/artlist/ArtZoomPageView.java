/*
 * Shows one art item enlarged in the art list: a framed image view on top and an information plate
 * below with the title, an optional artist icon and account, and a time line. setArtItem resets
 * the loading flags and texts. loadArt, or its parts, then shows the decoded thumbnail first and
 * later the last image read from the native vector file, along with the file's time and account.
 * The flags thumbnailLoaded, fullLoaded and loading and the text fields are package-private so
 * that the package's Runnable classes can update them, either directly or by posting to a Handler
 * created on the constructing thread. layoutImage fits the image into the room left after the
 * frame and plate, both on refresh and during measuring.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;
import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;
import jp.ne.cytemex.ibispaintx.app.dump.VectorFileFixLogReporter;
import jp.ne.cytemex.ibispaintx.app.jni.ArtVectorFileInformation;
import jp.ne.cytemex.ibispaintx.app.jni.NativeException;
import jp.ne.cytemex.ibispaintx.app.jni.NativeInvoker;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.cytemex.ibispaintx.app.util.FontUtil;
import jp.ne.paintx.app.R;

/**
 * アート一覧画面の拡大呈示ビューです。
 */
public class ArtZoomPageView extends LinearLayout implements View.OnLayoutChangeListener {
    /**
     * デバッグ用の識別文字列を指定します。
     */
    private static final String TAG = "ArtZoomView";
    /**
     * ファイルのパスを提供するオブジェクトを取得または設定します。
     */
    private ArtListStringSource filePathProvider;
    /**
     * ビューに関するコールバックの受取オブジェクトを取得または設定します。
     */
    ArtZoomPageListener listener;
    /**
     * 画像の表示用ビューを取得します。
     */
    ArtThumbnailImageView zoomImageView;
    /**
     * アートの情報を取得または設定します。
     */
    private ArtInformation artItem;
    /**
     * コンテンツを含むフレームを取得します。
     */
    private FrameLayout contentFrame;
    /**
     * アート情報を含むRelativeLayoutを取得または設定します。
     */
    private RelativeLayout plate;
    /**
     * アートのタイトルを表示するテキストビューを取得または設定します。
     */
    private TextView titleView;
    /**
     * アーティストのタイトルを表示するテキストビューを取得または設定します。
     */
    private TextView artistView;
    /**
     * アーティストのアカウント種別のアイコンを表示するイメージビューを取得または設定します。
     */
    private ImageView artistIcon;
    /**
     * アカウント名を表示するテキストビューを取得または設定します。
     */
    private TextView accountView;
    /**
     * アーティストのアカウントを取得または設定します。
     */
    String artistAccount;
    /**
     * アーティストのアカウントのサービス種別を取得または設定します。
     */
    SnsService artistAccountType;
    /**
     * アートの作成・保存時間を表示するテキストビューを取得または設定します。
     */
    private TextView timeView;
    /**
     * アートの作成・保存時間を取得または設定します。
     */
    String artTime;
    /**
     * 現在のImageViewに設定されているbitmapがサムネイルかどうかを指定します。
     */
    boolean thumbnailLoaded;
    /**
     * 拡大表示に合わせた画像がロードされているかどうかを指定します。
     */
    boolean fullLoaded;
    /**
     * 画像をロード中かどうかを指定します。
     */
    boolean loading;
    /**
     * 設定された画像を表示する際に縮小が行われていないかどうかを指定します。
     */
    private boolean notDownscaled;
    /**
     * ジェスチャーを検出するためのフィールドです。
     */
    private GestureDetector gestureDetector;
    /**
     * スケール・ジェスチャーを検出するためのフィールドです。
     */
    private ScaleGestureDetector scaleDetector;
    /**
     * タッチイベントをリッスンするオブジェクトを取得します。
     */
    private ZoomGestureListener touchListener;
    /**
     * ベクターファイルのロードに利用しているスレッドを取得または設定します。
     */
    Thread loadThread;
    /**
     * ハンドラーを取得または設定します。
     */
    private Handler handler;

    /**
     * ArtZoomPageViewの新しいインスタンスを作成します。
     * @param context 操作対象のコンテキストです。
     */
    public ArtZoomPageView(Context context) {
        super(context);
        initializeView(context);
    }

    /**
     * ビューを初期化します。
     * @param context 操作対象のコンテキストです。
     */
    private void initializeView(Context context) {
        if(context == null) {
            throw new NullPointerException("Parameter context can't be a null.");
        }
        Resources resources = context.getResources();
        LayoutParams contentParams;
        FrameLayout.LayoutParams frameParams;
        RelativeLayout.LayoutParams relativeParams;

        filePathProvider = null;
        listener = null;
        artItem = null;
        artistAccount = null;
        artistAccountType = null;
        artTime = null;
        thumbnailLoaded = false;
        fullLoaded = false;
        loading = false;
        notDownscaled = false;
        // One ZoomGestureListener is the callback for both the gesture detector and the scale
        // detector, so both report to the same object.
        touchListener = new ZoomGestureListener(this);
        gestureDetector = new GestureDetector(context, touchListener);
        scaleDetector = new ScaleGestureDetector(context, touchListener);
        loadThread = null;
        // new Handler() binds to the Looper of the thread running the constructor, so runnables
        // posted by loadThumbnail and loadVectorFile run there; since Android views must be
        // changed on the UI thread, construct this view there.
        handler = new Handler();

        setFocusable(true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        contentFrame = new FrameLayout(context);
        contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentFrame, contentParams);

        zoomImageView = new ArtThumbnailImageView(context);
        // Below API level 16 the image view draws into a software layer instead of a
        // hardware-accelerated one.
        if(Build.VERSION.SDK_INT < 16) {
            DebugLog.warn(TAG, "initializeView: This device is Android 4.0. The hardware acceleration is disabled.");
            zoomImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Layout changes of the image view come back to onLayoutChange, which tells the listener
        // once the view has taken the requested draw size.
        zoomImageView.addOnLayoutChangeListener(this);
        frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;
        contentFrame.addView(zoomImageView, frameParams);
        // At construction the width and height are still 0, so the draw size starts at 0 by 0;
        // real sizes arrive through onMeasure.
        updateSize();

        plate = new RelativeLayout(context);
        int padding = resources.getDimensionPixelSize(R.dimen.art_list_art_zoom_plate_padding);
        plate.setPadding(padding, padding, padding, padding);
        plate.setBackgroundResource(R.drawable.plate);
        int plateWidth = resources.getDimensionPixelSize(R.dimen.art_list_art_zoom_plate_width);
        int plateHeight = resources.getDimensionPixelSize(R.dimen.art_list_art_zoom_plate_height);
        // The plate has a fixed size from dimension resources; layoutImage subtracts the same
        // height and bottom margin when it computes the room for the image.
        contentParams = new LayoutParams(plateWidth, plateHeight);
        int marginBottom = resources.getDimensionPixelSize(R.dimen.art_list_art_zoom_plate_bottom_margin);
        contentParams.bottomMargin = marginBottom;
        addView(plate, contentParams);

        titleView = new TextView(context);
        // The ids 8208 to 8212 only let the RelativeLayout rules refer to sibling views; 8212 is
        // the time view, which is added last but is still found because RelativeLayout resolves
        // ids when it lays out its children.
        titleView.setId(8208);
        int textSize = resources.getDimensionPixelSize(R.dimen.art_list_art_zoom_text_size);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        updateTitle();
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // On tablets the title spans the whole top row and the artist information goes on the
        // bottom row; otherwise the title stops at the time view on the same top row.
        if (ApplicationUtil.isTabletUserInterface()) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            relativeParams.addRule(RelativeLayout.LEFT_OF, 8212);
        }

        plate.addView(titleView, relativeParams);

        // The artist label, icon and account views are created only in the tablet layout, so
        // artistIcon and accountView stay null on phones and updateArtistIcon and
        // updateAccountText then do nothing.
        if (ApplicationUtil.isTabletUserInterface()) {
            // artistのテキスト表示
            artistView = new TextView(context);
            artistView.setId(8209);
            artistView.setText(R.string.art_list_artist_title);
            artistView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            artistView.setSingleLine(true);
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            plate.addView(artistView, relativeParams);

            // アイコン画像
            artistIcon = new ImageView(context);
            artistIcon.setId(8210);
            updateArtistIcon();
            // The icon is a square whose side is the second value FontUtil.getTextDrawSize returns
            // for a sample string at the plate's text size, so it follows the text size.
            int[] strSize = FontUtil.getTextDrawSize(context.getString(R.string.dummy_string), FontUtil.getSystemFontName(), textSize);
            int drawSize = strSize[1];
            relativeParams = new RelativeLayout.LayoutParams(drawSize, drawSize);
            relativeParams.addRule(RelativeLayout.RIGHT_OF, 8209);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            plate.addView(artistIcon, relativeParams);

            // アカウント名のテキスト表示
            accountView = new TextView(context);
            accountView.setId(8211);
            accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            accountView.setSingleLine(true);
            accountView.setEllipsize(TextUtils.TruncateAt.END);
            updateAccountText();
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The account view sits between the icon and the time view and is cut with an ellipsis
            // when it does not fit.
            relativeParams.addRule(RelativeLayout.RIGHT_OF, 8210);
            relativeParams.addRule(RelativeLayout.LEFT_OF, 8212);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            plate.addView(accountView, relativeParams);
        }

        timeView = new TextView(context);
        timeView.setId(8212);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        timeView.setSingleLine(true);
        updateTime();
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The time goes bottom-right on tablets and top-right otherwise.
        if (ApplicationUtil.isTabletUserInterface()) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        plate.addView(timeView, relativeParams);
    }

    /**
     * タイトルを更新します。
     */
    private void updateTitle() {
        // The resource string is a template: ###ART_NAME### is replaced by the art name, or by the
        // unknown string when no art is set.
        String title = getResources().getString(R.string.art_list_art_title);
        if (artItem != null) {
            title = title.replace("###ART_NAME###", artItem.getArtName());
        } else {
            title = title.replace("###ART_NAME###", getResources().getString(R.string.unknown));
        }
        titleView.setText(title);
    }

    /**
     * アーティストのアイコン画像を更新します。
     */
    final void updateArtistIcon() {
        if (artistIcon != null) {
            // The icon shows only when the provider is enabled and an account type is known;
            // Twitter and Facebook pick their drawables, and any other type keeps whatever
            // drawable was set before while the view stays visible.
            if (filePathProvider != null && filePathProvider.isEnabled() && artistAccountType != null) {
                artistIcon.setVisibility(View.VISIBLE);
                switch (artistAccountType) {
                    case Twitter:
                        artistIcon.setImageResource(R.drawable.twitter_icon);
                        break;
                    case Facebook:
                        artistIcon.setImageResource(R.drawable.facebook_icon);
                        break;
                    default :
                        break;
                }
            } else {
                artistIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * アカウント名の表示を更新します。
     */
    final void updateAccountText() {
        if (accountView != null) {
            // Without an enabled provider the name comes from the ArtInformation; with one, only
            // the account read from the vector file is shown, so it stays empty until
            // VectorInfoShowRunnable fills artistAccount.
            if (filePathProvider == null || !filePathProvider.isEnabled()) {
                // アート情報のアーティスト名
                if (artItem != null) {
                    accountView.setText(artItem.getArtistName());
                } else {
                    accountView.setText("");
                }
            } else {
                if (artistAccount != null && artistAccount.length() > 0) {
                    accountView.setText(artistAccount);
                } else {
                    accountView.setText("");
                }
            }
        }
    }

    /**
     * 時間表示を更新します。
     */
    final void updateTime() {
        String time = getResources().getString(R.string.art_list_art_time);
        if (artTime != null) {
            time = time.replace("###TIME###", artTime);
        } else {
            // Until the vector file supplies artTime, the placeholder is replaced by blank spaces
            // instead of a time.
            String loadingString = "      ";
            time = time.replace("###TIME###", loadingString);
        }
        timeView.setText(time);
    }

    /**
     * アートの表示に利用するフレームのBitmapを設定します。
     */
    public void setBitmaps(Bitmap topLeft, Bitmap top, Bitmap topRight, Bitmap left, Bitmap right, Bitmap bottomLeft, Bitmap bottom, Bitmap bottomRight) {
        zoomImageView.setFrameBitmaps(topLeft, top, topRight, left, right, bottomLeft, bottom, bottomRight);
    }

    /**
     * ファイルのパスを提供するオブジェクトを設定します。
     * @param filePathProvider ファイルのパスを提供するオブジェクトです。
     */
    public void setFilePathProvider(ArtListStringSource filePathProvider) {
        // Only stored; the icon and account texts pick it up the next time their update methods
        // run, for example in refresh.
        this.filePathProvider = filePathProvider;
    }

    /**
     * ビューに関するコールバックの受取オブジェクトを設定します。
     * @param listener ビューに関するコールバックの受取オブジェクトです。
     */
    public void setListener(ArtZoomPageListener listener) {
        this.listener = listener;
    }

    /**
     * アートの情報を取得します。
     * @return アートの情報です。
     */
    public ArtInformation getArtItem() {
        return artItem;
    }

    /**
     * アートの情報を設定します。
     * @param artItem アートの情報です。
     */
    public void setArtItem(ArtInformation artItem) {
        this.artItem = artItem;
        // Every change of art refreshes the layout and texts, which also resets the loading flags
        // when the new item is not null.
        refresh();
    }

    /**
     * ビューを最新の情報に更新します。
     */
    public void refresh() {
        // With no art the drawable is cleared but the flags are left as they were; with an art the
        // current bitmap stays on screen while the flags and vector-derived texts are cleared, so
        // the next loadArt loads again.
        if(artItem == null) {
            zoomImageView.setImageDrawable(null);
        } else {
            thumbnailLoaded = false;
            fullLoaded = false;
            loading = false;
            notDownscaled = false;
            artistAccount = null;
            artistAccountType = null;
            artTime = null;
        }
        updateSize();
        updateTitle();
        updateArtistIcon();
        updateAccountText();
        updateTime();
    }

    /**
     * イメージを表示するサイズを更新します。
     */
    private void updateSize() {
        // Uses the current size, which is 0 before the first layout; onMeasure calls layoutImage
        // again with the measured size.
        layoutImage(getWidth(), getHeight());
    }

    /**
     * イメージを配置します。
     * @param width 設置先としてのwidthです。
     * @param height 設置先としてのheightです。
     */
    private void layoutImage(int width, int height) {
        Resources resource = getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();
        float density = metrics.density;
        int frameWidth = resource.getDimensionPixelSize(R.dimen.art_large_frame_size);
        int plateHeight = resource.getDimensionPixelSize(R.dimen.art_list_art_zoom_plate_height);
        int plateMargin = resource.getDimensionPixelSize(R.dimen.art_list_art_zoom_plate_bottom_margin);
        // The room for the image is this view's size minus one frame width on each side and,
        // vertically, minus the plate and its bottom margin, clamped at 0.
        int imageWidth = Math.max(0, width - frameWidth * 2);
        int imageHeight = Math.max(0, height - plateHeight - plateMargin - frameWidth * 2);

        if(artItem != null) {
            int direction = artItem.getArtDirection();
            int expectDrawWidth;
            int expectDrawHeight;
            // 奇数の向きでは幅と高さを入れ替えます
            if((direction & 1) == 0) {
                expectDrawWidth = artItem.getWidth();
                expectDrawHeight = artItem.getHeight();
            } else {
                expectDrawWidth = artItem.getHeight();
                expectDrawHeight = artItem.getWidth();
            }
            // Example: with 960 by 1050 of room, an 800 by 600 art at direction 1 is swapped to
            // 600 by 800; scale is min(1.6, 1.3125) = 1.3125, which gives a draw size of 787 by
            // 1050 after truncation.
            float scale = Math.min((float)imageWidth / expectDrawWidth, (float)imageHeight / expectDrawHeight);
            expectDrawWidth = (int)(expectDrawWidth * scale);
            expectDrawHeight = (int)(expectDrawHeight * scale);
            zoomImageView.setImageDrawSize(expectDrawWidth, expectDrawHeight);
            zoomImageView.setImageDirection(direction);
            // The scale is divided by the display density; at density 2 the example above gives
            // 0.656, so the image counts as downscaled and bitmap filtering stays on.
            notDownscaled = (scale / density) >= 1.0f;
            updateImageFilter();
        } else {
            // Without art the image view gets the largest square that fits the room.
            int size = Math.min(imageWidth, imageHeight);
            zoomImageView.setImageDrawSize(size, size);
            zoomImageView.setImageDirection(0);
        }
    }

    /**
     * イメージの拡大・縮小に利用されるフィルターを更新します。
     */
    final void updateImageFilter() {
        if (zoomImageView != null) {
            Drawable drawable = zoomImageView.getDrawable();
            if (drawable != null) {
                // Filtering is off only when notDownscaled holds, meaning each art pixel covers at
                // least one density-independent pixel; when nothing is loaded the drawable is
                // null, so callers reapply this after each setImageBitmap.
                drawable.setFilterBitmap(!notDownscaled);
            }
        }
    }

    /**
     * アートの詳細内容をロードします。
     * @param async UIの更新をハンドラー経由で行うかどうかを指定します。
     */
    public void loadArt(boolean async) {
        // Does nothing while a vector load runs or after the full image is shown; the thumbnail is
        // loaded first unless it is already shown.
        if(!loading && ! fullLoaded) {
            if(! thumbnailLoaded) {
                loadThumbnail(async);
            }
            // With async true the vector file is read on the calling thread and only the UI
            // changes are posted to the handler; with async false loadVectorAsync starts a new
            // thread, which reads with posted UI changes.
            if(async) {
                loadVectorFile(true);
            } else {
                loadVectorAsync();
            }
        }
    }

    /**
     * サムネイル画像をロードします。
     * @param async UIの更新をハンドラー経由で行うかどうかを指定します。
     */
    public void loadThumbnail(boolean async) {
        if(thumbnailLoaded) {
            return;
        }
        // Without art or provider nothing happens and the listener is not called.
        if(artItem != null && filePathProvider != null) {
            // The canvas background color is applied before decoding, so it is set even when the
            // decode fails.
            zoomImageView.setCanvasBackgroundColor(artItem.getCanvasBackgroundColor());
            String filePath = filePathProvider.resolveThumbnailPath(artItem.getArtName());
            if(filePath != null && filePath.length() > 0) {
                Bitmap bitmap = null;
                try {
                    // BitmapFactory.decodeFile returns null rather than throwing when the file
                    // cannot be decoded, which the null check below handles.
                    bitmap = BitmapFactory.decodeFile(filePath);
                } catch (OutOfMemoryError e) {
                    DebugLog.error(TAG, "A memory error occurred.", e);
                    // An OutOfMemoryError while decoding is reported through
                    // listener.onThumbnailLoadFailed, the same call used when the decoder returns
                    // null.
                    if(listener != null) {
                        listener.onThumbnailLoadFailed(this);
                    }
                    return;
                }
                if(bitmap == null) {
                    DebugLog.warn(TAG, "Couldn't load the thumbnail image file: " + filePath);
                    if(listener != null) {
                        listener.onThumbnailLoadFailed(this);
                    }
                } else {
                    // With async the bitmap goes to the handler through ThumbnailShowRunnable,
                    // which sets the same flags and view state as the direct branch below.
                    if(async) {
                        Runnable runnable = new ThumbnailShowRunnable(this, bitmap);
                        handler.post(runnable);
                    } else {
                        // Clearing fullLoaded and loading here marks the view as showing only the
                        // thumbnail.
                        thumbnailLoaded = true;
                        fullLoaded = false;
                        loading = false;
                        zoomImageView.setImageBitmap(bitmap);
                        updateImageFilter();
                        zoomImageView.invalidate();
                    }
                }
            } else {
                // A missing thumbnail path is only logged; the listener is not told.
                DebugLog.warn(TAG, "Couldn't get the path of the thumbnail image file: " + artItem.getArtName());
            }
        }
    }

    /**
     * ベクターファイルを非同期的にロードします。
     */
    public void loadVectorAsync() {
        if(fullLoaded || loading) {
            return;
        }
        // Joins any earlier load thread first, blocking the caller until it ends, so the new
        // thread does not overlap the one started before it.
        cancelLoading();
        loadThread = new Thread(new LoadVectorRunnable(this));
        loadThread.start();
    }

    /**
     * ロード中の処理の終了を待機します。
     */
    public void cancelLoading() {
        // Nothing is interrupted; this only waits for the running load to finish.
        waitForLoadThread();
    }

    /**
     * スレッドの終了を待機します。
     */
    private void waitForLoadThread() {
        if(loadThread != null) {
            try {
                // join has no timeout; an InterruptedException is logged and the reference is
                // cleared anyway.
                loadThread.join();
            } catch (InterruptedException e) {
                DebugLog.info(TAG, "Thread is interrupted.", e);
            }
            loadThread = null;
        }
    }

    /**
     * ベクターファイルからアートの詳細内容をロードします。
     * @param async UIの更新をハンドラー経由で行うかどうかを指定します。
     */
    public void loadVectorFile(boolean async) {
        // Returns quietly, with no listener call, when already loaded, already loading, or when
        // art or provider is missing.
        if(fullLoaded || loading || artItem == null || filePathProvider == null) {
            return;
        }
        zoomImageView.setCanvasBackgroundColor(artItem.getCanvasBackgroundColor());
        // loading is set before any file work so that calls to loadArt, loadVectorAsync or
        // loadVectorFile made in the meantime return early.
        loading = true;
        String vectorFilePath = filePathProvider.resolveVectorFilePath(artItem.getArtName());
        if (vectorFilePath != null && vectorFilePath.length() > 0) {
            if(listener != null) {
                // The listener receives onVectorLoadStarted before the vector file is opened, and
                // only when a path exists.
                listener.onVectorLoadStarted(this);
            }

            NativeInvoker invoker = null;
            // -1 means no file is open; the finally block closes the file only when handle holds
            // another value.
            int handle = -1;
            // ファイルが壊れていると判断したかどうか
            boolean damaged = false;
            // Every return inside this try, including the missing-path and handle == -1 cases,
            // still runs the finally block. The listener is therefore always told
            // onVectorLoadFailed or onVectorLoadFinished, and loading is reset.
            try {
                invoker = NativeInvoker.getInvoker();
                vectorFilePath = filePathProvider.resolveVectorFilePath(artItem.getArtName());
                // The path is fetched again and checked again. If it is empty, the finally block
                // still reports onVectorLoadFinished.
                if (vectorFilePath != null && vectorFilePath.length() > 0) {
                    handle = invoker.openPaintVectorFile(vectorFilePath, artItem, false);
                } else {
                    DebugLog.warn(TAG, "Couldn't get the path of the vector file: " + artItem.getArtName());
                    loading = false;
                    return;
                }
                // If the native open returns -1, the method returns without setting damaged, so
                // the listener gets onVectorLoadFinished rather than onVectorLoadFailed.
                if (handle == -1) {
                    return;
                }
                ArtVectorFileInformation fileInformation = invoker.readPaintVectorFileInformation(handle);
                // A null file information, or one flagged as damaged, counts as a broken file and
                // leads to onVectorLoadFailed.
                if(fileInformation == null) {
                    damaged = true;
                    return;
                }
                if(fileInformation.isDamaged()) {
                    damaged = true;
                    return;
                }
                Bitmap loadedBitmap = invoker.readLastImageFromPaintVectorFile(handle);

                // The enabled provider decides which runnable shows the bitmap:
                // VectorInfoShowRunnable also fills in the time, artist icon and account, while
                // VectorImageShowRunnable gets the same bitmap and file information. When posted,
                // the finally block below reports to the listener and clears loading before the
                // runnable has set any state.
                if(filePathProvider.isEnabled()){
                    Runnable vectorRunnable = new VectorInfoShowRunnable(this, loadedBitmap, fileInformation);
                    // When async is true, the UI update is posted to the handler. This is the
                    // path used from the load thread, so view changes run on the handler's thread.
                    if(async) {
                        handler.post(vectorRunnable);
                    } else {
                        vectorRunnable.run();
                    }
                }else{
                    VectorImageShowRunnable thumbnailUpdater = new VectorImageShowRunnable(this, loadedBitmap, fileInformation);
                    if(async) {
                        handler.post(thumbnailUpdater);
                    } else {
                        thumbnailUpdater.run();
                    }
                }
            } catch (IOException e) {
                damaged = true;
                DebugLog.error(TAG, "An I/O error occurred.", e);
            } catch (OutOfMemoryError e) {
                DebugLog.error(TAG, "Out of memory error occurred.", e);
            } catch (NativeException e) {
                damaged = true;
                DebugLog.error(TAG, "A native exception occurred.", e);
                // Only a non-empty native detail message is passed on to VectorFileFixLogReporter.
                if(e.getDetailMessage() != null && e.getDetailMessage().length() > 0) {
                    VectorFileFixLogReporter.getInstance().report(10, e.getDetailMessage());
                }
            } finally {
                // The file is closed before the listener is called; a failure to close is only
                // logged and does not change the reported outcome.
                if(invoker != null && handle != -1) {
                    try {
                        invoker.closePaintVectorFile(handle);
                    } catch (NativeException e) {
                        DebugLog.info(TAG, "closePaintVectorFile() failed.", e);
                    }
                }
                if(listener != null) {
                    if(damaged) {
                        listener.onVectorLoadFailed(this);
                    } else {
                        listener.onVectorLoadFinished(this);
                    }
                }
                // loading is cleared after the listener call, so a listener that starts a new load
                // from its callback still sees loading as true and is ignored.
                loading = false;
            }

        } else {
            // An empty path on the first lookup resets loading without any listener call, unlike
            // the checks inside the try.
            DebugLog.warn(TAG, "Couldn't get the path of the vector file: " + artItem.getArtName());
            loading = false;
        }
    }

    /**
     * ベクターファイルからのロードが完了しているかどうかを取得します。
     * @return ベクターファイルからのロードが完了済みの場合はtrue、そうでない場合はfalseです。
     */
    public boolean isFullLoaded() {
        return fullLoaded;
    }

    /**
     * 読込中かどうかを取得します。
     * @return 読込中の場合はtrue、そうでない場合はfalseです。
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * アート情報をクリアします。
     */
    public void reset() {
        // Clears only the image and the loading flags; artItem and the plate texts stay as they
        // are.
        zoomImageView.setImageDrawable(null);
        thumbnailLoaded = false;
        fullLoaded = false;
        loading = false;
    }

    /**
     * 画像のビューにおける位置を取得します。
     * @return 画像のビューにおける位置です。
     */
    public RectF getImageRect() {
        // Both locations are window coordinates, so their difference is the image view's offset
        // inside this view; width and height are multiplied by the view's scale factors, e.g. a
        // 400 px wide view at scaleX 1.5 gives a 600 px wide rect.
        int[] loc = new int[]{0, 0};
        zoomImageView.getLocationInWindow(loc);
        int[] parentLoc = new int[]{0, 0};
        getLocationInWindow(parentLoc);
        RectF rect = new RectF();
        rect.top = loc[1] - parentLoc[1];
        rect.left = loc[0] - parentLoc[0];
        rect.right = rect.left + zoomImageView.getWidth() * zoomImageView.getScaleX();
        rect.bottom = rect.top + zoomImageView.getHeight() * zoomImageView.getScaleY();
        return rect;
    }

    /**
     * 下部のアート情報の表示・非表示を設定します。
     * @param isShow 表示するならばtrue、そうでないならばfalse
     */
    public void setIsShowArtInformation(boolean isShow){
        // INVISIBLE rather than GONE keeps the plate's space in the layout, so hiding it does not
        // move the image.
        if(isShow){
            plate.setVisibility(VISIBLE);
        }else{
            plate.setVisibility(INVISIBLE);
        }
    }

    /**
     * widthとheightのモードがともにUNSPECIFIEDでない場合のみ改めてイメージのサイズを更新します。
     * @param widthMeasureSpec 新しいwidthの仕様です(MeasureSpec参照)。
     * @param heightMeasureSpec 新しいheightの仕様です(MeasureSpec参照)。
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Only EXACTLY and AT_MOST specs carry a usable size, so with UNSPECIFIED the image keeps
        // its previous draw size; layoutImage runs before super.onMeasure so the new draw size is
        // in place before the children are measured.
        if(widthMode != MeasureSpec.UNSPECIFIED && heightMode != MeasureSpec.UNSPECIFIED) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            layoutImage(widthSize, heightSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * タッチされたとき呼び出されます。
     * @param event タッチされたときのタッチイベントです。
     * @return 処理された場合はtrue、そうでない場合はfalseです。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The || short-circuits: the scale detector sees an event only when the gesture detector
        // did not consume it, and LinearLayout's own handling only when neither did.
        return gestureDetector.onTouchEvent(event) || scaleDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * イメージのサイズまたは位置が変わったとき呼び出されます。
     * @param view 操作の対象としてのビューです。
     * @param left 新しい左位置です。
     * @param top 新しい上位置です。
     * @param right 新しい右位置です。
     * @param bottom 新しい下位置です。
     * @param oldLeft 変更前の左位置です。
     * @param oldTop 変更前の上位置です。
     * @param oldRight 変更前の右位置です。
     * @param oldBottom 変更前の下位置です。
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only layout changes of the image view count; changes from other sources are ignored.
        if(listener != null && view == zoomImageView) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            int viewTop = view.getPaddingTop();
            int viewLeft = view.getPaddingLeft();
            int viewRight = view.getPaddingRight();
            int viewBottom = view.getPaddingBottom();
            viewWidth = viewWidth - viewLeft - viewRight;
            viewHeight = viewHeight - viewTop - viewBottom;

            int width = zoomImageView.getImageDrawWidth();
            int height = zoomImageView.getImageDrawHeight();
            // The listener is told only once the content area without padding equals the draw size
            // set by layoutImage; e.g. a draw size of 787 by 1050 in a view of 807 by 1070 with 10
            // px padding on each side matches, while intermediate layouts of another size are
            // skipped.
            if(viewWidth != width || viewHeight != height) {
                return;
            }

            listener.onImageSizeChanged(this, width, height);
        }
    }
}
