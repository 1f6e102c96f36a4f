package jp.ne.cytemex.ibispaintx.app.account;

import android.graphics.Bitmap;

/**
 * Events from the login dialog. The share callbacks name their arguments only by position, so
 * callers and implementers must agree on what each one means by its order.
 */
public interface LoginDialogListener {
    void onStarted();
    void onReset();
    void onMessage(String text);
    void onCompleted();
    void onFailed(String text);
    void onClose();
    void onFinish();
    void onUrlLoaded(String text);
    void onRefresh();
    void onShareTextLink(String first, String second, String third, String fourth, String fifth);
    void onShareLink(String first, String second, String third, String fourth, String fifth);
    void onShareLinkSaved(String first, String second, String third, String fourth, String fifth);
    void onShareWithDetails(String first, String second, String third, String fourth, String fifth, String sixth);
    void onShareImagePreview(String first, String second, Bitmap bitmap);
    void onShareImage(String first, String second, Bitmap bitmap);
    void onShareImageSaved(String first, String second, Bitmap bitmap);
    void onShareImageWithText(String first, String second, Bitmap bitmap, String third);
    void onDismissed();
    void onRetry();
    void onBack();
}
