/*
 * Free-size row. It holds an editable width and height with min/max bounds and wires each bound
 * row's sliders, plus and minus buttons, and text fields to change them. The listener classes
 * write width or height directly and then call the update methods, which clamp the values only for
 * display. updateLayerState sets the layer limit, preview and OK button, updateSliders moves the
 * sliders, and updateTexts rewrites the fields and colors out-of-range values red. The raw values,
 * which may be out of range, are what select() saves and reports.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import android.content.Context;
import android.graphics.Point;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import jp.ne.cytemex.ibispaintx.app.configuration.SharedConfigurations;
import jp.ne.cytemex.ibispaintx.app.util.ApplicationUtil;

/**
 * 自由に変更できるキャンバスサイズの項目
 */
class DynamicItem extends CanvasSizeItem
{
    /** 幅 の最小値 */
    int minWidth;
    /** 幅 の最大値 */
    int maxWidth;
    /** 高さ の最小値 */
    int minHeight;
    /** 高さ の最大値 */
    int maxHeight;
    /** 幅 */
    int width;
    /** 高さ */
    int height;
    /** 最大レイヤー数 */
    int maxLayers;
    /**
     * Holders this item has already wired, held weakly. WeakReference does not compare by
     * referent, so bind() checks each entry by identity itself.
     */
    HashSet<WeakReference<CanvasSizeViewHolder>> boundHolders;

    /**
     * Bounds are not checked here: the starting width and height may lie outside min..max, and
     * they show in red until changed.
     */
    DynamicItem(CanvasSizePopup popup, int minWidth, int maxWidth, int minHeight, int maxHeight,
                int width, int height, int maxLayers) {
        super(popup);
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.width = width;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.height = height;
        this.maxLayers = maxLayers;
        this.boundHolders = new HashSet<>();
    }

    @Override
    void bind(final CanvasSizeViewHolder holder) {
        // 既にバインドされたHolder？
        for (WeakReference<CanvasSizeViewHolder> itr: boundHolders) {
            if (itr.get() != holder) {
                continue;
            }
            updateLayerState(holder);
            updateSliders(holder);
            updateTexts(holder, true);
            return;
        }
        boundHolders.add(new WeakReference<>(holder));

        // The slider range is an offset from the minimum. For example, widths 16..4096 give a
        // maximum progress of 4080, and progress 0 means width 16.
        holder.widthSeekBar.setMax(maxWidth - minWidth);
        holder.heightSeekBar.setMax(maxHeight - minHeight);

        updateLayerState(holder);
        updateSliders(holder);
        updateTexts(holder, true);

        // The listeners are attached only on the first bind of a holder, because of the identity
        // check above.
        holder.heightSeekBar.setOnSeekBarChangeListener(new HeightSeekListener(this, holder));
        holder.widthSeekBar.setOnSeekBarChangeListener(new WidthSeekListener(this, holder));
        holder.widthMinusButton.setOnClickListener(new WidthMinusListener(this, holder));
        holder.widthPlusButton.setOnClickListener(new WidthPlusListener(this, holder));
        holder.heightMinusButton.setOnClickListener(new HeightMinusListener(this, holder));
        holder.heightPlusButton.setOnClickListener(new HeightPlusListener(this, holder));
        // The number input type limits typed text to digits, which SizeTextWatcher then parses.
        holder.widthEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        holder.widthEditText.addTextChangedListener(new WidthTextWatcher(this, holder));
        holder.widthEditText.setCompleteListener(new WidthDoneListener(this, holder));
        // The focus listeners clear popup.inputHidden whenever a field gains focus.
        holder.widthEditText.setOnFocusChangeListener(new WidthFocusListener(this));
        holder.heightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        holder.heightEditText.addTextChangedListener(new HeightTextWatcher(this, holder));
        holder.heightEditText.setCompleteListener(new HeightDoneListener(this, holder));
        holder.heightEditText.setOnFocusChangeListener(new HeightFocusListener(this));
        holder.okButton.setOnClickListener(new ApplyClickListener(this));
    }

    @Override
    void select()
    {
        // The chosen free size is saved to the configuration before the listener is notified. A
        // DPI of 0 is passed.
        SharedConfigurations.migrateConfigurations().setFreeCanvasSize(width, height);
        SharedConfigurations.migrateConfigurations().save();
        popup.onSizeSelected(width, height, 0);
    }

    /**
     * Hides the soft keyboard and gives focus to the row's dummy view. With focus off the text
     * fields, SizeTextWatcher ignores the text rewrites that follow, because it reacts only while
     * its field is focused. Needs the dialog created by show().
     */
    final void hideKeyboardAndFocus(final CanvasSizeViewHolder holder) {
        View view = holder.dummyFocusView;
        InputMethodManager inputMethodManager = (InputMethodManager) popup.dialog.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        if (!view.isFocused()) {
            view.requestFocus();
        }
    }

    /**
     * The sliders show the clamped value as an offset from the minimum. For example, min 16, width
     * 5000 and max 4096 set the progress to 4080. setProgress is skipped when the progress already
     * matches.
     */
    final void updateSliders(final CanvasSizeViewHolder holder) {
        int w = Math.min(Math.max(minWidth, width), maxWidth);
        int h = Math.min(Math.max(minHeight, height), maxHeight);
        if (holder.widthSeekBar.getProgress() != w - minWidth) {
            holder.widthSeekBar.setProgress(w - minWidth);
        }
        if (holder.heightSeekBar.getProgress() != h - minHeight) {
            holder.heightSeekBar.setProgress(h - minHeight);
        }
    }

    /**
     * With updateText true, both fields get the raw values, including out-of-range ones. The text
     * watchers pass false while the user is typing, so the field keeps its text. The colors are
     * always refreshed: red outside the range, black inside it.
     */
    final void updateTexts(final CanvasSizeViewHolder holder, boolean updateText) {
        int w = Math.min(Math.max(minWidth, width), maxWidth);
        int h = Math.min(Math.max(minHeight, height), maxHeight);

        if (updateText) {
            holder.widthEditText.setText(Integer.toString(width));
            holder.heightEditText.setText(Integer.toString(height));
        }

        if (width != w) {
            holder.widthEditText.setTextColor(0xffff0000);
        } else {
            holder.widthEditText.setTextColor(0xff000000);
        }
        if (height != h) {
            holder.heightEditText.setTextColor(0xffff0000);
        } else {
            holder.heightEditText.setTextColor(0xff000000);
        }
    }

    /**
     * The layer limit is the smaller of maxLayers and what ApplicationUtil allows for the clamped
     * size. For example, maxLayers 10 with an allowance of 4 shows 4. A limit of 0 or less shows
     * red and disables OK, as does a width or height outside its range.
     */
    final void updateLayerState(final CanvasSizeViewHolder holder) {
        int w = Math.min(Math.max(minWidth, width), maxWidth);
        int h = Math.min(Math.max(minHeight, height), maxHeight);

        int info = ApplicationUtil.getMaxEditableArtLayerNum(new Point(w, h));
        int layerMax = Math.min(maxLayers, info);

        boolean enabled = true;
        holder.layerLimitCount.setText(Integer.toString(layerMax));
        if (layerMax <= 0) {
            holder.layerLimitCount.setTextColor(0xffff0000);
            enabled = false;
        } else {
            holder.layerLimitCount.setTextColor(0xffffffff);
        }

        // The preview draws the clamped size with the fixed-ratio flag off.
        holder.previewBorderView.setPreviewSize(w, h, false);

        enabled &= (width == w);
        enabled &= (height == h);
        holder.okButton.setEnabled(enabled);
    }
}
