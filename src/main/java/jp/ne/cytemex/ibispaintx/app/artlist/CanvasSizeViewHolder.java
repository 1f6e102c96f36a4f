/*
 * Looks up the child views of the canvas size layout once and keeps them in fields, so later code
 * reaches the preview, size labels, width and height controls, layer limit text and OK button
 * without searching again. The constructor does all the work and must receive a view whose
 * hierarchy already holds these ids. Each lookup is cast to its widget type, and the holder adds
 * no behaviour beyond storing the results.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.ne.paintx.app.R;

class CanvasSizeViewHolder
{
    private final ImageView previewImage;
    final SelectCanvasSizePreviewCustomView previewBorderView;
    final TextView sizeLabel;
    final TextView sizeValue;
    /**
     * Width and height each get an edit box and a seek bar here, and below a separate minus and
     * plus button, each looked up by its own id.
     */
    final CloseKeyboardDetectableEditText heightEditText;
    final SeekBar heightSeekBar;
    final CloseKeyboardDetectableEditText widthEditText;
    final SeekBar widthSeekBar;
    final TextView layerLimitCount;
    final Button okButton;
    final View dummyFocusView;

    private final TextView textOnlyLabel;

    /**
     * Layout containers kept private, so only this class can reach them once they are found.
     */
    private final FrameLayout centerNormalSizeFrame;
    private final FrameLayout centerSeekBarFrame;
    private final FrameLayout rightFrame;
    private final LinearLayout textOnlyLayout;

    // シークバーの横の増減ボタン
    final ImageButton widthMinusButton;
    final ImageButton widthPlusButton;
    final ImageButton heightMinusButton;
    final ImageButton heightPlusButton;

    /**
     * Every field is final and set only here from parentView; findViewById returns null for an id
     * that is absent, and a view of another type under an id makes its cast throw
     * ClassCastException.
     */
    CanvasSizeViewHolder(final View parentView)
    {
        previewImage = (ImageView) parentView.findViewById(R.id.preview_image_resource);
        previewBorderView = (SelectCanvasSizePreviewCustomView) parentView.findViewById(R.id.preview_image_border);
        sizeLabel = (TextView) parentView.findViewById(R.id.size_label);
        sizeValue = (TextView) parentView.findViewById(R.id.size_value);
        heightEditText = (CloseKeyboardDetectableEditText) parentView.findViewById(R.id.height_edit_text);
        heightSeekBar = (SeekBar) parentView.findViewById(R.id.height_seekbar);
        widthEditText = (CloseKeyboardDetectableEditText) parentView.findViewById(R.id.width_edit_text);
        widthSeekBar = (SeekBar) parentView.findViewById(R.id.width_seekbar);
        layerLimitCount = (TextView) parentView.findViewById(R.id.layer_limit_count);
        okButton = (Button) parentView.findViewById(R.id.ok_button);
        dummyFocusView = parentView.findViewById(R.id.dummy_focus_view);
        
        textOnlyLabel = (TextView) parentView.findViewById(R.id.text_only_label);

        centerNormalSizeFrame = (FrameLayout) parentView.findViewById(R.id.center_normal_size_framelayout);
        centerSeekBarFrame = (FrameLayout) parentView.findViewById(R.id.center_seekbar_framelayout);
        rightFrame = (FrameLayout) parentView.findViewById(R.id.right_framelayout);
        textOnlyLayout = (LinearLayout) parentView.findViewById(R.id.text_only_linearlayout);

        widthMinusButton = (ImageButton) parentView.findViewById(R.id.width_seekbar_minus);
        widthPlusButton = (ImageButton) parentView.findViewById(R.id.width_seekbar_plus);
        heightMinusButton = (ImageButton) parentView.findViewById(R.id.height_seekbar_minus);
        heightPlusButton = (ImageButton) parentView.findViewById(R.id.height_seekbar_plus);

    }
}
