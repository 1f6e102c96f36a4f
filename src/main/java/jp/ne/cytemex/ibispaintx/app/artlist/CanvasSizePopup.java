/*
 * Builds a size-choice dialog. Callers add rows in display order, set a title and listeners, then
 * call show(), which creates the Dialog and attaches CanvasSizeAdapter and ItemClickHandler over
 * the shared items list. The rows call back into this object: NormalItem and DynamicItem call
 * onSizeSelected, which closes the dialog and reports the size, while PhotoItem calls
 * photoListener directly and leaves the dialog open. dismiss() closes with cancel(), so the cancel
 * listener also runs after a size is chosen. inputHidden is shared with ItemClickHandler and the
 * text fields' focus listeners.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.ne.paintx.app.R;

/**
 * キャンバスサイズ選択に表示するポップアップウィンドウ
 */
public class CanvasSizePopup
{
    /** 項目一覧 */
    List<CanvasSizeItem> items;
    /** タイトル */
    private String title;
    /** ダイアログ */
    Dialog dialog;

    /** サイズ決定時のリスナー */
    private SizeListener sizeListener;

    /** キャンセル時のリスナー */
    CancelListener cancelListener;

    /**
     * 画像選択時のリスナー
     */
    PhotoListener photoListener;

    /**
     * キーボードが隠れたかのフラグ<br>
     * ポップアップウィンドウ表示時、キーボードが表示されていた場合はそのキーボードを消し、次クリック時に項目選択として機能させる
     */
    boolean inputHidden;

    /**
     * コンストラクタ
     */
    public CanvasSizePopup()
    {
        // Every listener starts as a no-op, so the rows and handlers can call them without null
        // checks even if no setter is used.
        items = new ArrayList<>();
        sizeListener = new NoOpSizeListener();
        cancelListener = new NoOpCancelListener();
        photoListener = new NoOpPhotoListener();
        inputHidden = false;
    }

    /**
     * Treats the keyboard as shown when the bottom of the window's visible frame lies more than
     * 100 dp from the display height. For example, density 2.0 gives a 200 px threshold, so a 1920
     * px screen whose visible frame ends at 1100 px returns true. Returns false when the view has
     * no context or no root view.
     */
    public static boolean isKeyboardShown(View rootView)
    {
        Context context = rootView.getContext();
        if (context == null) {
            return false;
        }

        View root = rootView.getRootView();
        if (root == null) {
            return false;
        }

        final Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);

        final float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (Math.abs(r.bottom - screenHeight) > context.getResources().getDisplayMetrics().density * 100.0f) {
            return true;
        }
        return false;
    }

    /**
     * タイトルを設定する
     * @param title タイトル
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * 固定サイズのキャンパス項目を追加する
     * @param title タイトル
     * @param width 幅
     * @param height 高さ
     * @param dpi キャンバスのDPI
     * @param maxLayers 最大レイヤー数
     * @param fixedSize 等比率に固定されたサイズの場合 true
     */
    public void addNormalItem(String title, int width, int height, int dpi, int maxLayers, boolean fixedSize)
    {
        // Rows are listed in the order they are added, so separators and items must be added in
        // the order they should appear.
        NormalItem item = new NormalItem(this, title, width, height, dpi, maxLayers, fixedSize);
        items.add(item);
    }

    /**
     * 動的サイズのキャンパス項目を追加する
     * @param minWidth 幅の最小値
     * @param maxWidth 幅の最大値
     * @param minHeight 高さの最小値
     * @param maxHeight 高さの最大値
     * @param width 幅の初期値
     * @param height 高さの初期値
     * @param maxLayers 最大レイヤー数
     */
    public void addDynamicItem(int minWidth, int maxWidth, int minHeight, int maxHeight, int width, int height, int maxLayers)
    {
        DynamicItem item = new DynamicItem(this, minWidth, maxWidth, minHeight, maxHeight, width, height, maxLayers);
        items.add(item);
    }

    /**
     * 画像選択項目を追加する
     */
    public void addImageItem()
    {
        PhotoItem item = new PhotoItem(this);
        items.add(item);
    }

    /**
     * 区切りを追加する
     */
    public void addSeparator()
    {
        items.add(new SeparatorItem(this));
    }

    /**
     * サイズ選択リスナーを設定する
     * @param listener リスナー
     */
    public void setSizeListener(SizeListener listener)
    {
        sizeListener = listener;
    }

    /**
     * キャンセルリスナーを設定する
     * @param listener リスナー
     */
    public void setCancelListener(CancelListener listener)
    {
        cancelListener = listener;
    }

    /**
     * 画像選択リスナーを設定する
     * @param listener リスナー
     */
    public void setPhotoListener(PhotoListener listener)
    {
        photoListener = listener;
    }

    /**
     * ポップアップウィンドウを表示する
     * @param context コンテキスト
     */
    public void show(Context context)
    {
        // Each call builds a new Dialog and replaces the reference that dismiss() and the keyboard
        // code use.
        dialog = new Dialog(context);
        dialog.setTitle(title);

        Window dialogWindow = dialog.getWindow();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing a new RelativeLayout as the root attaches the inflated layout to it and returns
        // that wrapper, which becomes the dialog content.
        View view = inflater.inflate(R.layout.listview_canvas_size_popup_menu, new RelativeLayout(context));
        // Making the content focusable lets ItemClickHandler move focus onto it when it hides the
        // keyboard.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        dialog.setContentView(view);

        Resources res = context.getResources();

        // 画面幅が最大幅より狭い場合は画面幅いっぱいに表示する
        int maxW = res.getDimensionPixelSize(R.dimen.canvas_size_popup_list_view_max_width);
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // For example, with a maximum width of 800 px, a 720 px wide screen gets MATCH_PARENT and
        // a 1080 px wide screen gets 800 px.
        int popupWidth = (displayMetrics.widthPixels < maxW ? ViewGroup.LayoutParams.MATCH_PARENT : maxW);
        dialogWindow.setLayout(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();

        ListView listView = (ListView) view.findViewById(R.id.item_list_view);
        // The adapter reads the items list from this popup, so the rows added before show() appear
        // in the order they were added.
        listView.setAdapter(new CanvasSizeAdapter(this, context));
        listView.setOnItemClickListener(new ItemClickHandler(this, view));

        // キャンセル時のリスナーを登録
        dialog.setOnCancelListener(new CancelHandler(this));
    }

    /**
     * ポップアップウィンドウを終了する
     */
    public void dismiss()
    {
        // Does nothing before show(). cancel() also triggers CancelHandler, so the cancel listener
        // runs for every close made through this method.
        if (dialog != null) {
            // ダイアログを閉じる
            dialog.cancel();
        }
    }

    /**
     * 項目選択時の処理
     * @param w 幅
     * @param h 高さ
     * @param dpi キャンバスのDPI
     */
    final void onSizeSelected(int w, int h, int dpi)
    {
        // The close goes through dismiss(), so choosing a size also triggers the cancel listener
        // before or after the size listener is notified.
        dismiss();
        sizeListener.onSizeSelected(w, h, dpi);
    }
}
