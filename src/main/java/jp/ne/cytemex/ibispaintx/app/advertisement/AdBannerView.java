package jp.ne.cytemex.ibispaintx.app.advertisement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 広告バナーの基底クラス. It follows the lifecycle of the screen that holds it: a banner runs
 * between onResume and onPause. The ad services behind the banners can't be had here, so a
 * banner shows as a plain bar with its publisher's name and loads nothing.
 */
public class AdBannerView extends TextView {
    boolean running = false;

    public AdBannerView(Context context, int color) {
        super(context);
        setBackgroundColor(color);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
    }

    public void setPublisher(AdPublisher publisher) {
        setText(publisher.name());
    }

    public void setIsTop(boolean isTop) {
    }

    public void setActivity(Activity activity) {
    }

    public void initialize() {
    }

    public void release() {
        this.running = false;
    }

    public void loadBanner() {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
        this.running = true;
    }

    public void onPause() {
        this.running = false;
    }

    public void onStop() {
        this.running = false;
    }

    public void onDestroy() {
        release();
    }
}
