/*
 * Builds one ranking entry as a vertical stack: a row with an optional small image and a rank
 * label, a framed thumbnail button with a spinner over it, and an art-name label. setArtRanking
 * picks the thumbnail variant that fits the frame, sizes and centres the drawing, and fills the
 * texts. startImageLoad then queues a download; its DownloadListener callbacks are matched by
 * loadRequestId, and their results reach the views through runnables posted on the handler.
 * Measuring returns a size built from dimension resources and the current text heights, not from
 * the children's layout. A click on the thumbnail is passed to the select listener.
 */
package jp.ne.cytemex.ibispaintx.app.title.ranking;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URI;
import java.net.URISyntaxException;

import jp.ne.cytemex.ibispaintx.app.network.DownloadListener;
import jp.ne.cytemex.ibispaintx.app.network.Downloader;
import jp.ne.cytemex.ibispaintx.app.util.DebugLog;
import jp.ne.paintx.app.R;

/**
 * タイトル画面用ランキング作品サムネイル
 * 
 */
public class ArtRankingThumbnailView extends LinearLayout implements OnClickListener, DownloadListener {

    /**
     * Entry currently shown; setArtRanking compares it by reference, so passing the same object
     * again changes nothing.
     */
    private RankingArt artRanking;
    /**
     * URL of the thumbnail variant chosen in setArtRanking, or null when there is no entry or no
     * variant has a size; startImageLoad does nothing while it is null.
     */
    private String imageUrl;

    /**
     * Package-visible so the posted SetThumbnailBitmapRunnable can set its bitmap; only clicks on
     * this button reach the select listener.
     */
    ArtThumbnailButton thumbnailView;
    private FrameLayout thumbnailFrame;
    private LinearLayout nameRow;
    private ImageView artImage;
    private TextView artNameText;
    private TextView rankText;
    /**
     * Package-visible so the posted runnables can hide it once a download has ended.
     */
    ProgressBar progressBar;

    // 読み込み中でなければ-1
    private int loadRequestId;

    private ThumbnailClickListener selectListener;

    /**
     * Created in initViews with no looper argument, so it runs posted work on the thread that
     * built the view; the download callbacks change views only through it.
     */
    private Handler handler;

    /**
     * コンストラクタ
     * 
     * @param context Android Context
     */
    public ArtRankingThumbnailView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * サムネイル以外の領域にpaddingを入れる
     */
    public void applyTextPadding() {
        // Sets top padding only; left, right and bottom are set to zero, which replaces any other
        // padding these two views had.
        Resources rs = getResources();
        int space = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_text_space);
        thumbnailFrame.setPadding(0, space, 0, 0);
        artNameText.setPadding(0, space, 0, 0);
    }

    /**
     * レイアウトを生成します。
     * 
     * @param context Android コンテキスト
     */
    public void initViews(Context context) {

        // All state is reset first, so a view built here starts with no entry, no URL, no pending
        // request (-1) and no listener.
        artRanking = null;
        imageUrl = null;
        loadRequestId = -1;
        selectListener = null;

        handler = new Handler();

        this.setOrientation(VERTICAL);

        Resources rs = context.getResources();

        nameRow = new LinearLayout(context);
        nameRow.setOrientation(LinearLayout.HORIZONTAL);
        nameRow.setGravity(Gravity.CENTER_VERTICAL);
        int textSpaceSize = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_text_space);
        // The top padding equals the rounded descent of the art-name font, the same amount
        // computeMeasuredSize adds to the height.
        nameRow.setPadding(0, getArtNameTextViewDescent(), 0, 0);
        LinearLayout.LayoutParams nameRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameRowParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.addView(nameRow, nameRowParams);

        artImage = new ImageView(context);
        // INVISIBLE rather than GONE, so the image keeps its slot in the row; only
        // setThumbnailBitmap with a non-null bitmap shows it.
        artImage.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams artImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameRow.addView(artImage, artImageParams);
        rankText = new TextView(context);
        int artNameTextSize = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_name_text_size);
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, artNameTextSize);
        // While hidden, the placeholder text gives the label a full line height in layout until
        // setArtRanking fills in the rank.
        rankText.setText("Ay"); // 仮テキスト
        rankText.setPadding(10, 0, 0, 0);
        rankText.setSingleLine();
        rankText.setEllipsize(TruncateAt.END);
        rankText.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams rankTextParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameRow.addView(rankText, rankTextParams);

        thumbnailFrame = new FrameLayout(context);
        // Top padding separates the thumbnail frame from the rank row; applyTextPadding sets the
        // same value again.
        thumbnailFrame.setPadding(0, textSpaceSize, 0, 0);
        LinearLayout.LayoutParams thumbnailFrameParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbnailFrameParams.gravity = Gravity.CENTER;
        this.addView(thumbnailFrame, thumbnailFrameParams);

        thumbnailView = new ArtThumbnailButton(context);
        thumbnailView.setOnClickListener(this);
        // The button carries the frame background, and setArtRanking later moves it with margins
        // to centre the scaled drawing inside that frame.
        thumbnailView.setBackgroundDrawable(rs.getDrawable(R.drawable.thumbnail_background));
        FrameLayout.LayoutParams thumbnailViewParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbnailFrame.addView(thumbnailView, thumbnailViewParams);

        progressBar = new ProgressBar(context, null, R.attr.appProgressBarStyle);
        progressBar.setIndeterminate(true);
        // Shown by startImageLoad; each download outcome hides it again through a posted
        // runnable.
        progressBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams progressBarParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        thumbnailFrame.addView(progressBar, progressBarParams);

        artNameText = new TextView(context);
        artNameText.setPadding(0, textSpaceSize, 0, 0);
        artNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, artNameTextSize);
        artNameText.setTextColor(rs.getColor(R.color.art_thumbnail_art_name_text_color));
        // The same placeholder as the rank label, so the name line is measured at full height
        // before any entry is set.
        artNameText.setText("Ay");
        artNameText.setSingleLine();
        artNameText.setEllipsize(TruncateAt.END);
        artNameText.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams artNameTextParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        artNameTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.addView(artNameText, artNameTextParams);
    }

    /**
     * 作品ランキング情報を取得します。
     * 
     * @return 作品ランキング情報
     */
    public RankingArt getArtRanking() {
        return artRanking;
    }

    /**
     * 作品ランキング情報を設定します。
     * 
     * @param artRanking 作品ランキング情報
     */
    public void setArtRanking(RankingArt artRanking) {
        // The comparison is by reference: the reset and refill below run only when a different
        // object, or null, is passed.
        if (this.artRanking != artRanking) {
            this.artRanking = artRanking;
            // The URL is cleared before a variant is picked, so a pick that fails leaves
            // startImageLoad no URL from the previous entry.
            imageUrl = null;
            Resources rs = getResources();
            int thumbnailSize = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_max_size);
            // Reset to an empty, full-size, uncentred state first; the branches below change it
            // only when a variant with a size is found.
            thumbnailView.setImageBitmap(null);
            thumbnailView.setImageDrawSize(thumbnailSize, thumbnailSize);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            artNameText.setText("Ay");
            artNameText.setVisibility(View.INVISIBLE);
            rankText.setText("Ay");
            rankText.setVisibility(View.INVISIBLE);
            if (this.artRanking != null) {
                // サイズがフィットするサムネイルを選択する
                ThumbnailSize sizeSmall = this.artRanking.getSmallThumbnailSize();
                ThumbnailSize sizeMedium = this.artRanking.getMediumThumbnailSize();
                ThumbnailSize sizeLarge = this.artRanking.getLargeThumbnailSize();
                int w;
                int h;
                // The first variant whose shorter side is at least the frame size wins, checked
                // small, then medium, then large; large is taken whenever it has a size, even if
                // it is smaller. Example with frame 100: small 80x60 fails (60 < 100), medium
                // 200x150 passes (150 >= 100), so the medium URL is used.
                if (sizeSmall != null && thumbnailSize <= Math.min(sizeSmall.getWidth(), sizeSmall.getHeight())) {
                    w = sizeSmall.getWidth();
                    h = sizeSmall.getHeight();
                    imageUrl = this.artRanking.getSmallThumbnailUrl();
                } else if (sizeMedium != null && thumbnailSize <= Math.min(sizeMedium.getWidth(), sizeMedium.getHeight())) {
                    w = sizeMedium.getWidth();
                    h = sizeMedium.getHeight();
                    imageUrl = this.artRanking.getMediumThumbnailUrl();
                } else if (sizeLarge != null) {
                    w = sizeLarge.getWidth();
                    h = sizeLarge.getHeight();
                    imageUrl = this.artRanking.getLargeThumbnailUrl();
                } else {
                    // With no known size the texts stay hidden and imageUrl stays null.
                    return;
                }
                // The smaller ratio scales the image so the whole of it fits inside the square.
                // Example: frame 100 and a 200x150 variant give wr = 0.5 and hr ≈ 0.667, so rate =
                // 0.5 and the drawing becomes 100x75.
                float wr = (thumbnailSize / (float)w);
                float hr = (thumbnailSize / (float)h);
                float rate;
                if (wr > hr) {
                    rate = hr;
                } else {
                    rate = wr;
                }
                // The cast truncates toward zero, so the scaled size never exceeds the frame.
                w = (int)(rate * w);
                h = (int)(rate * h);
                // The margins centre the scaled drawing in the square, and integer division drops
                // the odd pixel. For 100x75 the margins are 0 on the left and right and 12 on the
                // top and bottom.
                layoutParams.setMargins((thumbnailSize - w) / 2, (thumbnailSize - h) / 2, (thumbnailSize - w) / 2, (thumbnailSize - h) / 2);
                thumbnailView.setImageDrawSize(w, h);

                // String.replace substitutes every ###RANK### marker in the localized template
                // with the rank number.
                String rankTextStr = rs.getString(R.string.art_ranking_rank).replace("###RANK###", String.valueOf(this.artRanking.getRank()));
                rankText.setText(rankTextStr);
                rankText.setVisibility(View.VISIBLE);

                // Fills the name template the same way; the label becomes visible only on this
                // path, where a variant size was found.
                String artNameTextStr = rs.getString(R.string.art_ranking_art_name).replace("###ART_NAME###", this.artRanking.getArtName());
                artNameText.setText(artNameTextStr);
                artNameText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * サムネイルの選択イベントを処理するクラスを設定します。
     * 
     * @param listener サムネイルの選択イベントを処理するクラス
     */
    public void setSelectListener(ThumbnailClickListener listener) {
        selectListener = listener;
    }

    /**
     * 順位表示の横に表示するビットマップを設定します。
     * 
     * @param thumbnailBitmap 表示するビットマップ
     */
    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        // The bitmap is always set, but only a non-null one makes the image visible; passing null
        // clears the picture without hiding the view again.
        artImage.setImageBitmap(thumbnailBitmap);
        if (thumbnailBitmap != null) {
            artImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 作品画像読み込みを開始します。
     */
    public void startImageLoad() {
        // With no chosen URL nothing is queued, and the spinner keeps its current state.
        if (imageUrl != null) {
            // 既に読み込み中であれば停止する
            if (loadRequestId != -1) {
                // Cancelling first keeps one request per view; later callbacks for the old id no
                // longer match loadRequestId and are ignored.
                cancelImageLoad();
            }

            URI imageUri;
            try {
                imageUri = new URI(imageUrl);
            } catch (URISyntaxException e) {
                DebugLog.error("ArtRankingThumbnailView", "imageUri is invalid: " + imageUrl);
                return;
            }

            Downloader downloader = Downloader.getInstance();
            // The id is stored before startTask, so callbacks that arrive for this request pass
            // the id checks.
            loadRequestId = downloader.enqueueBufferDownload(imageUri, this);
            downloader.startTask(loadRequestId);

            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 画像読み込み中かを取得します。
     * @return trueであれば画像読み込み中
     */
    public boolean isLoading() {
        // True from startImageLoad until a callback for the current id, or cancelImageLoad, resets
        // the id to -1.
        return (loadRequestId != -1);
    }

    /**
     * 作品画像読み込みを停止します。
     */
    public void cancelImageLoad() {
        // Does nothing when idle; unlike the callbacks, it hides the spinner directly instead of
        // posting through the handler.
        if (loadRequestId != -1) {
            Downloader downloader = Downloader.getInstance();
            downloader.cancelTask(loadRequestId);
            loadRequestId = -1;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * サムネイル画像をクリアします。
     */
    public void clearThumbnail() {
        // Clears only the bitmap; a running download is not cancelled and can still set a new
        // bitmap when it finishes.
        thumbnailView.setImageBitmap(null);
    }

    /**
     * ArtNameTextViewのパディングを入れないdescent(下側の余白)を調べる
     * 
     * @return descentの値(ピクセル)
     */
    private int getArtNameTextViewDescent() {
        Resources rs = this.getResources();
        // A fresh Paint at the art-name text size measures the font's descent apart from any
        // TextView padding, and the result is rounded to whole pixels.
        Paint paint = new Paint();
        paint.setTextSize(rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_name_text_size));
        return Math.round(paint.descent());
    }

    private int[] computeMeasuredSize() {
        // A null result makes onMeasure and both minimum-size overrides fall back to the
        // superclass values.
        if (artImage == null || artNameText == null) {
            return null; // ビュー生成前はnull
        } else {
            Resources rs = getResources();
            int frameSize = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_max_size);
            int frameBorder = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_thumbnail_frame_border_width);
            int artImageHeight = artImage.getHeight();
            if (artImageHeight == 0) {
                // まだレイアウトされていない場合は画像自体の高さを使う
                if (artImage.getDrawable() != null) {
                    artImageHeight = artImage.getDrawable().getIntrinsicHeight();
                }
            }
            int rankTextHeight = rankText.getHeight();
            int artNameTextHeight = artNameText.getHeight();
            int textSpace = rs.getDimensionPixelSize(R.dimen.title_art_ranking_art_text_space);
            // The width is the square frame plus one border on each side, and the same value is
            // used below as the height of the framed thumbnail block.
            int measuredWidth = frameSize + frameBorder * 2;
            // The height adds two text spaces, the framed square, and the taller of image plus
            // name or rank plus name, then adds the descent. Example: text space 4, frame 100,
            // border 2, image 0, rank 20 and name 20 give 8 + 104 + 40 = 152, plus the descent.
            int heightWithoutDescent = textSpace * 2 + measuredWidth + Math.max(artImageHeight + artNameTextHeight, rankTextHeight + artNameTextHeight);
            int measuredHeight = heightWithoutDescent + getArtNameTextViewDescent();
            return new int[] { measuredWidth, measuredHeight };
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the children get measured; the computed size then replaces
        // this view's own dimensions without regard to the parent's measure specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] size = computeMeasuredSize();
        if (size != null) {
            setMeasuredDimension(size[0], size[1]);
        }
    }

    /**
     * Reports the same computed width as onMeasure, so the minimum and the measured size agree.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        int[] size = computeMeasuredSize();
        return (size != null) ? size[0] : super.getSuggestedMinimumWidth();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        int[] size = computeMeasuredSize();
        return (size != null) ? size[1] : super.getSuggestedMinimumHeight();
    }

    @Override
    public void onStart(int requestId) {
        // The start, file-name and progress callbacks only check the id and otherwise do nothing.
        if (loadRequestId != requestId) {
            return;
        }
    }

    @Override
    public void onFileNameDecided(int requestId, String fileName) {

        if (loadRequestId != requestId) {
            return;
        }
    }

    @Override
    public void onProgress(int requestId, long progress, long total) {
        if (loadRequestId != requestId) {
            return;
        }
    }

    @Override
    public void onDataComplete(int requestId, byte[] data) {
        // Callbacks for any request other than the current one are dropped, including a request
        // this view has already replaced.
        if (loadRequestId != requestId) {
            return;
        }
        // The id is cleared at once, before any posted work runs, so isLoading turns false
        // immediately.
        loadRequestId = -1;

        if (data != null && data.length > 0) {
            final Bitmap thumbnailBitmap;
            // Decoding runs on whichever thread delivered this callback; only the view updates are
            // posted to the handler.
            try {
                thumbnailBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (final OutOfMemoryError e) {
                DebugLog.error("ArtRankingThumbnailView", "A memory error occurred.", e);
                handler.post(new HideProgressOnOutOfMemory(this));
                return;
            }
            // decodeByteArray returns null when the bytes cannot be decoded, and then only the
            // spinner is hidden.
            if (thumbnailBitmap == null) {
                handler.post(new HideProgressOnNullBitmap(this));
            } else {
                handler.post(new SetThumbnailBitmapRunnable(this, thumbnailBitmap));
            }
        } else {
            // Null or zero-length data counts as no image.
            handler.post(new HideProgressOnEmpty(this));
        }
    }

    @Override
    public void onFileComplete(int requestId, String filePath) {
        if (loadRequestId != requestId) {
            return;
        }
        // The id is cleared and the spinner is hidden through a posted runnable.
        loadRequestId = -1;
        handler.post(new HideProgressOnFailure(this));
    }

    @Override
    public void onFailure(int requestId, String error) {
        if (loadRequestId != requestId) {
            return;
        }
        loadRequestId = -1;

        // imageUrl is read when the failure arrives, so the log shows the URL chosen for the
        // current entry.
        DebugLog.error("ArtRankingThumbnailView", "Downloading image failed: " + imageUrl + " id:" + requestId + " error:" + error);
        handler.post(new HideProgressOnFailure(this));
    }

    @Override
    public void onCancel(int requestId) {
        if (loadRequestId != requestId) {
            return;
        }
        // Posting rather than hiding the spinner directly keeps this view change on the handler's
        // thread.
        loadRequestId = -1;

        handler.post(new HideProgressOnCancel(this));
    }

    @Override
    public void onClick(View v) {
        // The identity check ignores clicks from other views, and nothing happens when no listener
        // is set.
        if (selectListener != null && thumbnailView == v) {
            selectListener.onThumbnailClick(this);
        }
    }

}
