/*
 * Every static method shares one static callback and a map from dialog id to open dialog.
 * initialize must come first, because showAlertBox and closeAlertBox return at once while the
 * callback is null. Dialog work is posted through the callback's runOnUIThread, and a dialog
 * leaves the map when a button is pressed, when it is cancelled or when it is closed.
 */
package jp.ne.cytemex.ibispaintx.app.jni;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Shows the engine's alert boxes as dialogs. The engine calls the static methods; the pressed
 * button, the texts typed and a cancel go back through the callback of the current canvas view.
 */
public class AlertBoxAdapter {
    public interface Callback extends RendererCallback {
        Context getContext();

        void onAlertBoxButtonClicked(int buttonId, int dialogId, String[] textData);

        void onAlertBoxCancelled(int dialogId);
    }

    /**
     * Set by initialize and cleared by terminate; each posted task checks it against the callback
     * that was captured when the task was posted.
     */
    private static Callback callback = null;
    /**
     * Open dialogs keyed by dialogId, added when shown and removed on a click, a cancel or
     * closeAlertBox.
     */
    private static final SparseArray<AlertDialog> dialogs = new SparseArray<AlertDialog>();

    public static void initialize(Callback callback) {
        AlertBoxAdapter.callback = callback;
    }

    /**
     * Closes the open dialogs without reporting them, if the callback is still the current one.
     */
    public static void terminate(Callback callback) {
        // A callback that a later initialize has replaced does nothing here, so it cannot close
        // the newer view's dialogs.
        if (AlertBoxAdapter.callback != callback) {
            return;
        }
        for (int i = 0; i < dialogs.size(); i++) {
            dialogs.valueAt(i).dismiss();
        }
        dialogs.clear();
        AlertBoxAdapter.callback = null;
    }

    /**
     * Called by the engine. Button 0 is the positive button, 1 the negative one and 2 the neutral
     * one; one text field is shown for each hint.
     */
    public static void showAlertBox(final int dialogId, final String title, final String message, final String[] buttonTitles, final String[] textFieldHints) {
        // Captured so that the posted task can tell whether the callback changed before the task
        // ran.
        final Callback current = callback;
        if (current == null) {
            return;
        }
        current.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The callback changed while the task waited, so no dialog is shown for the old
                // view.
                if (callback != current) {
                    return;
                }
                Context context = current.getContext();
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
                // One field per hint; null hints give zero fields and add no extra view.
                final EditText[] fields = new EditText[textFieldHints != null ? textFieldHints.length : 0];
                if (fields.length > 0) {
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    for (int i = 0; i < fields.length; i++) {
                        fields[i] = new EditText(context);
                        fields[i].setHint(textFieldHints[i]);
                        layout.addView(fields[i]);
                    }
                    builder.setView(layout);
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogs.remove(dialogId);
                        // Texts are read in hint order, so texts[i] belongs to textFieldHints[i];
                        // with no hints the array is empty.
                        String[] texts = new String[fields.length];
                        for (int i = 0; i < fields.length; i++) {
                            texts[i] = fields[i].getText().toString();
                        }
                        // BUTTON_POSITIVE -1 -> 0, BUTTON_NEGATIVE -2 -> 1, BUTTON_NEUTRAL -3 -> 2
                        current.onAlertBoxButtonClicked(-1 - which, dialogId, texts);
                    }
                };
                // Titles past the third are ignored; with no titles, the dialog shows no buttons.
                int count = buttonTitles != null ? buttonTitles.length : 0;
                if (count > 0) builder.setPositiveButton(buttonTitles[0], listener);
                if (count > 1) builder.setNegativeButton(buttonTitles[1], listener);
                if (count > 2) builder.setNeutralButton(buttonTitles[2], listener);
                // A cancel, for example by the back key, reports only the id and no texts.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogs.remove(dialogId);
                        current.onAlertBoxCancelled(dialogId);
                    }
                });
                dialogs.put(dialogId, builder.show());
            }
        });
    }

    /**
     * Called by the engine to close a dialog without a report.
     */
    public static void closeAlertBox(final int dialogId) {
        final Callback current = callback;
        if (current == null) {
            return;
        }
        current.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // An unknown or already closed id is ignored; unlike showAlertBox, the callback is
                // not compared again here.
                AlertDialog dialog = dialogs.get(dialogId);
                if (dialog != null) {
                    dialogs.remove(dialogId);
                    dialog.dismiss();
                }
            }
        });
    }
}
