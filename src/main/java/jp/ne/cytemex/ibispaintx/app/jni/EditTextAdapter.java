/*
 * Places the engine's text fields as EditText views over the canvas. showEditText and
 * closeEditText capture the callback and post their work to the UI thread. There, views are kept
 * in a map by field id and attached to the current frame. Each text change and each editor action
 * is sent back as a queued native call carrying the field id. initialize must run before the
 * engine shows anything, because without a callback show and close do nothing. terminate removes
 * every view and clears the callback.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Places the engine's text fields as EditText views over the canvas, inside the canvas frame, and
 * shows the soft keyboard for them. Typed text and the end of editing go back to the engine.
 */
public class EditTextAdapter {
    public interface Callback extends RendererCallback {
    }

    private final Context context;
    private Callback callback = null;
    private Window window = null;
    private FrameLayout viewFrameLayout = null;
    /**
     * Maps each field id to its view; show and close change it only inside runnables posted to the
     * UI thread.
     */
    private final SparseArray<EditText> editTexts = new SparseArray<EditText>();

    public EditTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * The callback is stored before initializeNative so that a failure of that call can be
     * reported through it.
     */
    public void initialize(Callback callback) {
        this.callback = callback;
        try {
            this.initializeNative();
        } catch (NativeException e) {
            callback.catchNativeException(e);
        }
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public void setViewFrameLayout(FrameLayout viewFrameLayout) {
        // A different frame, including null, removes every existing field and hides the keyboard
        // first. Passing the frame already set keeps the fields.
        if (this.viewFrameLayout != viewFrameLayout) {
            this.removeAll();
        }
        this.viewFrameLayout = viewFrameLayout;
    }

    /**
     * The fields are placed in view coordinates, so a new view size lays them out again.
     */
    public void onViewSizeChanged() {
        // Nothing is laid out again when there is no frame or no field.
        if (this.viewFrameLayout != null && this.editTexts.size() > 0) {
            this.viewFrameLayout.requestLayout();
        }
    }

    public void terminate() {
        // Views are removed before the native side is terminated. The callback is cleared last, so
        // a terminateNative failure can still be reported.
        this.removeAll();
        try {
            this.terminateNative();
        } catch (NativeException e) {
            this.callback.catchNativeException(e);
        }
        this.callback = null;
    }

    /**
     * Called by the engine: shows (or moves) the field with the given id at the rectangle and
     * gives it the focus and the keyboard.
     */
    public void showEditText(final int editTextId, final String text, final float x, final float y, final float width, final float height) {
        // The callback is read once so the posted runnable and the listeners built inside it keep
        // a usable reference even if terminate clears the field later.
        final Callback current = this.callback;
        if (current == null) {
            return;
        }
        current.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The frame is checked when the runnable runs, not when it is posted, because
                // setViewFrameLayout may have cleared it in between.
                if (EditTextAdapter.this.viewFrameLayout == null) {
                    return;
                }
                EditText editText = EditTextAdapter.this.editTexts.get(editTextId);
                // A view is built only for an id not seen before. For an existing id only the
                // position, focus and keyboard change, so the text argument is applied only at
                // creation.
                if (editText == null) {
                    editText = new EditText(EditTextAdapter.this.context);
                    editText.setSingleLine(true);
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    // The initial text is set before the watcher is added, so it is not reported
                    // back to the engine as an edit.
                    editText.setText(text);
                    final EditText field = editText;
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(final Editable s) {
                            // Every edit queues the whole text. s.toString() runs only when the
                            // queued call executes, so the engine gets the text as it is at that
                            // moment, not as it was at this keystroke.
                            current.queueNativeCall(new RendererCallback.NativeCall() {
                                @Override
                                public void call() throws NativeException {
                                    onEditTextChangedNative(editTextId, s.toString());
                                }
                            });
                        }
                    });
                    // This listener fires for every editor action on the field, not only Done, and
                    // each one queues a finish call.
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                            current.queueNativeCall(new RendererCallback.NativeCall() {
                                @Override
                                public void call() throws NativeException {
                                    // The text is read when the queued call runs, not when the
                                    // action happened.
                                    onEditTextFinishedNative(editTextId, field.getText().toString());
                                }
                            });
                            // Returning false leaves the action to TextView's default handling.
                            return false;
                        }
                    });
                    EditTextAdapter.this.editTexts.put(editTextId, editText);
                    EditTextAdapter.this.viewFrameLayout.addView(editText);
                }
                // The float rectangle is truncated toward zero. For example, x 10.7 and width 99.9
                // become a left margin of 10 and a width of 99. Top-left gravity with margins puts
                // the corner at (x, y) inside the frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) width, (int) height, Gravity.LEFT | Gravity.TOP);
                params.leftMargin = (int) x;
                params.topMargin = (int) y;
                editText.setLayoutParams(params);
                // Focus is requested before the keyboard is asked for, so the keyboard goes to
                // this field.
                editText.requestFocus();
                ((InputMethodManager) EditTextAdapter.this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Called by the engine: removes the field and hides the keyboard.
     */
    public void closeEditText(final int editTextId) {
        final Callback current = this.callback;
        if (current == null) {
            return;
        }
        // Runs on the UI thread. An id with no view does nothing.
        current.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                EditText editText = EditTextAdapter.this.editTexts.get(editTextId);
                if (editText != null) {
                    // The entry is dropped from the map before the view is detached, so a later
                    // show with the same id builds a fresh view.
                    EditTextAdapter.this.editTexts.remove(editTextId);
                    EditTextAdapter.this.removeView(editText);
                }
            }
        });
    }

    private void removeAll() {
        // removeView does not touch the map, so indexes stay valid during the loop. The map is
        // cleared once at the end.
        for (int i = 0; i < this.editTexts.size(); i++) {
            this.removeView(this.editTexts.valueAt(i));
        }
        this.editTexts.clear();
    }

    private void removeView(EditText editText) {
        // The keyboard is hidden through the window's decor view token, only when setWindow has
        // supplied a window. Without one, the views are still removed.
        if (this.window != null) {
            ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.window.getDecorView().getWindowToken(), 0);
        }
        // The view is detached only when its parent is a FrameLayout.
        if (editText.getParent() instanceof FrameLayout) {
            ((FrameLayout) editText.getParent()).removeView(editText);
        }
    }

    private native void initializeNative() throws NativeException;
    private native void terminateNative() throws NativeException;
    private native void onEditTextChangedNative(int editTextId, String text) throws NativeException;
    private native void onEditTextFinishedNative(int editTextId, String text) throws NativeException;
}
