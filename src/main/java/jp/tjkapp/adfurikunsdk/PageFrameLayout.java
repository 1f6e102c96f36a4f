/*
 * Builds a full-screen white frame with a gradient title bar on top, which holds a close control,
 * and fills the rest below it with the given pager. Version 1 gives a dark theme and 2 a light
 * one; 0 picks one of the two at random. The theme sets the gradient colours, the text colour and
 * which close image asset is loaded. If that image cannot be loaded, a text label reading close is
 * shown instead. Clicks on either control go to listener objects built with this layout.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

class PageFrameLayout extends RelativeLayout {
        /**
         * Created lazily the first time a version of 0 needs a random theme.
         */
        private Random random;

        public PageFrameLayout(Context context, WebViewPager pager, int version) {
                super(context);
                init(context, pager, version);
        }

        CloseActionListener mActionListener = null;
        public void setListener(CloseActionListener actionListener){
                mActionListener = actionListener;
        }

        private void init(Context context, WebViewPager pager, int version) {
                RelativeLayout.LayoutParams paramsMatch = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The same params object is reused below for the pager inside the content frame.
                setLayoutParams(paramsMatch);

                setBackgroundColor(0xffffffff);

                // 0の場合はダーク(1)かライト(2)をランダムに選ぶ
                if (version == 0) {
                        if (random == null) {
                                random = new Random();
                        }
                        // nextInt(2) returns 0 or 1 with equal chance, mapped to 1 (dark) or 2
                        // (light). Any version other than 2 keeps the dark colours below.
                        version = random.nextInt(2) == 0 ? 1 : 2;
                }

                // Dark defaults are a gradient from back1 to back2 with light text; version 2
                // swaps these for light greys and dark text.
                int back1 = 0xff3e423f;
                int back2 = 0xff2c2f2d;
                int text = 0xffeeeeee;
                if (version == 2) {
                        back1 = 0xffeeeeee;
                        back2 = 0xffd8d5d5;
                        text = 0xff3e423f;
                }

                RelativeLayout titleFrame = new RelativeLayout(context);
                RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                titleFrame.setLayoutParams(paramsRelative);
                titleFrame.setBackgroundDrawable(createGradient(back1, back2));

                final float density = getResources().getDisplayMetrics().density;
                // Converts 28 by 27 dp to pixels with rounding; at density 2.0 this gives
                // (int)(56.5) = 56 by (int)(54.5) = 54.
                int imageWidth = (int)(28 * density + 0.5f);
                int imageHeight = (int)(27 * density + 0.5f);
                String closeImg;
                if (version == 2) {
                        closeImg = "adfurikun/images/close_light.png";
                } else {
                        closeImg = "adfurikun/images/close_dark.png";
                }

                // A null result means the asset was missing or could not be decoded, and it
                // selects the text fallback.
                Bitmap closeBitmap = loadAsset(closeImg);
                if (closeBitmap != null) {
                        ImageView closeIv = new ImageView(context);
                        applyBitmap(closeIv, closeBitmap, true);
                        paramsRelative = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                        paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        titleFrame.addView(closeIv, paramsRelative);
                        closeIv.setOnClickListener(new CloseImageClickListener(this));
                } else {
                        // The text fallback is a 14 sp label with 8 dp of horizontal padding. It
                        // keeps the image's height, so the wrap-content title bar comes out the
                        // same height either way.
                        int padding = (int)(8 * density + 0.5f);
                        TextView title = new TextView(context);
                        title.setGravity(Gravity.CENTER_VERTICAL);
                        title.setText("close");
                        title.setTextColor(text);
                        title.setTextSize(14);
                        title.setPadding(padding, 0, padding, 0);
                        paramsRelative = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, imageHeight);
                        paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        paramsRelative.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        titleFrame.addView(title, paramsRelative);
                        title.setOnClickListener(new CloseTextClickListener(this));
                }

                // Id 1 is the anchor for the BELOW rule on the content frame; changing one
                // requires changing the other.
                titleFrame.setId(1);
                addView(titleFrame);

                RelativeLayout contentFrame = new RelativeLayout(context);
                // A height of 0 combined with BELOW the title bar and ALIGN_PARENT_BOTTOM
                // stretches the content frame over exactly the space left under the title bar.
                paramsRelative = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        0);
                paramsRelative.addRule(RelativeLayout.BELOW, 1);
                paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                addView(contentFrame, paramsRelative);
                contentFrame.addView(pager, paramsMatch);
        }

        private GradientDrawable createGradient(int top, int bottom) {
                return new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] {top, bottom});
        }

        /**
         * With isImage true the bitmap becomes the view's image content. Otherwise it becomes the
         * background, and the view's minimum size is set to the bitmap's pixel size. A null bitmap
         * clears whichever slot would have been used, and a null view does nothing.
         */
        private void applyBitmap(ImageView view, Bitmap bitmap, boolean isImage) {
                if (view != null) {
                        if (bitmap != null) {
                                // Marking the bitmap as xhigh density (320 dpi) makes
                                // BitmapDrawable scale it to the screen, so a 56 px image shows as
                                // 28 px on a 160 dpi screen.
                                bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                                if (isImage) {
                                        view.setAdjustViewBounds(true);
                                        view.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                } else {
                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        view.setMinimumWidth(width);
                                        view.setMinimumHeight(height);
                                        view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                                }
                        } else {
                                if (isImage) {
                                        view.setImageDrawable(null);
                                } else {
                                        view.setBackgroundDrawable(null);
                                }
                        }
                }
        }

        /**
         * Decodes an image from the app's assets. Any exception during open or decoding yields
         * null, and an opened stream is closed in finally, with close errors ignored.
         */
        private Bitmap loadAsset(String fileName) {
                Bitmap bitmap = null;

                AssetManager assetManager = getResources().getAssets();
                InputStream is = null;
                try {
                        is = assetManager.open(fileName);
                        bitmap = BitmapFactory.decodeStream(is);
                        bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                } catch (FileNotFoundException e) {
                        bitmap = null;
                } catch (UnsupportedEncodingException e) {
                        bitmap = null;
                } catch (Exception e) {
                        bitmap = null;
                } finally {
                        if (is != null) {
                                try {
                                        is.close();
                                } catch (IOException e) {
                                }
                        }
                }

                return bitmap;
        }

}
