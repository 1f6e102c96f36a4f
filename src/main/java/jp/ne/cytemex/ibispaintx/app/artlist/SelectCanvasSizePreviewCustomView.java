package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

/**
 * キャンバスサイズ選択の四角いイメージ
 */
public class SelectCanvasSizePreviewCustomView extends FrameLayout
{
	/**
	 * Start at 1 so the aspect ratio in computeFittedRect is defined before setPreviewSize is
	 * called.
	 */
	private int canvasWidth = 1;
	private int canvasHeight = 1;
	private boolean solid;
	private float density;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * Context ID
	 */
	public SelectCanvasSizePreviewCustomView(final Context context)
	{
		super(context);
		density = readDensity(context);
		setWillNotDraw(false);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * Context ID
	 * @param attrs
	 * 属性
	 */
	public SelectCanvasSizePreviewCustomView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		density = readDensity(context);
		setWillNotDraw(false);
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * Context ID
	 * @param attrs
	 * 属性
	 * @param defStyle
	 * スタイル
	 */
	public SelectCanvasSizePreviewCustomView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		density = readDensity(context);
		setWillNotDraw(false);
	}
	
	/**
	 * 密度を読み込みます。
	 * @param context Context ID
	 * @return 画面の密度
	 */
	private float readDensity(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density;
	}
	
	/**
	 * プレビューサイズを設定します。
	 * @param width 幅
	 * @param height 高さ
	 * @param solid 実線で描く場合、true
	 */
	public void setPreviewSize(final int width, final int height, final boolean solid)
	{
		canvasHeight = height;
		canvasWidth = width;
		this.solid = solid;
		// Forces onDraw to run again with the new size and line style.
		invalidate();
	}
	
	/**
	 * 四角形のサイズを計ります。
	 * @param maxWidth 基準となるwidth
	 * @param maxHeight 基準となるheight
	 * @param desiredWidth 目標width
	 * @param desiredHeight 目標height
	 * @return 目標の比率で基準サイズに収まる中央寄せの四角形
	 */
	private static RectF computeFittedRect(final int maxWidth, final int maxHeight, final int desiredWidth, final int desiredHeight)
	{
		float left, top, width, height;
		// Narrower target than the box: height fills and width is centred. Example: box 200x100,
		// target 100x100 gives width 100, left 50.
		if((double)desiredWidth / desiredHeight < (double)maxWidth / maxHeight)
		{
			// height は最大とする。width は比率重視で計算する
			height = maxHeight;
			width = desiredWidth * (float)maxHeight / desiredHeight;
			left = (maxWidth - width) / 2f;
			top = 0;
		}
		else
		{
			// width は最大とする。height は比率重視で計算する
			width = maxWidth;
			height = desiredHeight * (float)maxWidth / desiredWidth;
			left = 0;
			top = (maxHeight - height) / 2f;
		}
		return new RectF(left, top, width + left, height + top);
	}
	
	/**
	 * プレビューの枠を描画します。
	 * @param canvas 描画領域
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Line width is 2dp in whole pixels; density 1.5 gives (int)3.0 = 3.
		int strokeWidth = (int)(2 * density);
		// The box is shrunk by the full stroke width so the line stays inside the view.
		RectF fittedRect = computeFittedRect(getWidth() - strokeWidth, getHeight() - strokeWidth, canvasWidth, canvasHeight);
		Paint paint = new Paint();
		paint.setARGB(255, 0, 0, 0);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		if(!solid)
		{
			// Dash and gap are each one stroke width long.
			paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth, strokeWidth}, 0));
		}
		// The stroke is centred on the edge, so left and top move in by half a stroke; right and
		// bottom already fit inside the shrunk box.
		canvas.drawRect(fittedRect.left + strokeWidth / 2f, fittedRect.top + strokeWidth / 2f, fittedRect.right, fittedRect.bottom, paint);
	}
}
