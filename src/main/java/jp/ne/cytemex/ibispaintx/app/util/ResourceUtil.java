/*
 * Maps fixed image file names to Android drawable resource IDs and offers static helpers that load
 * images through those IDs. Two helpers decode a bitmap, either from a named resource or from a
 * byte array, into an int array that holds width, height and then the pixel colors row by row. A
 * third helper returns a named resource's raw file bytes, and a fourth returns a string resource.
 * All name lookups read the one static map filled by the class initializer. Unknown names, failed
 * decodes, out-of-memory and I/O errors are logged and returned as null rather than thrown.
 * Resources come from the application context of the application singleton, so that singleton must
 * exist before any call.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;
import jp.ne.paintx.app.R;

/**
 * Only static members are used, and the private constructor at the end keeps the class from being
 * instantiated.
 */
public class ResourceUtil
{
   /**
    * 画像リソースIDのマップ
    */
   private static Map<String, Integer> imageResourceIds = new HashMap<String, Integer>();
   /**
    * Runs once, when the class is first used, so the map is full before any getter reads it. Keys
    * are exact file names with the extension, and lookups are exact string matches. A name not
    * listed here gets null from the map and an "Unknown resource name" log, so adding an image
    * needs both the drawable and an entry here. A repeated key would replace the earlier ID,
    * because put overwrites.
    */
   static
   {
      // The interface images below come as _normal, _high and _super variants, but not every image
      // has all three. For example, parts_tablet has only _normal and _high, so asking for
      // parts_tablet_super.png fails the lookup.
      imageResourceIds.put("alpha_color_slider_background_center_normal.png", R.drawable.alpha_color_slider_background_center_normal);
      imageResourceIds.put("alpha_color_slider_background_center_high.png", R.drawable.alpha_color_slider_background_center_high);
      imageResourceIds.put("alpha_color_slider_background_center_super.png", R.drawable.alpha_color_slider_background_center_super);
      imageResourceIds.put("character_normal.png", R.drawable.character_normal);
      imageResourceIds.put("character_high.png", R.drawable.character_high);
      imageResourceIds.put("character_super.png", R.drawable.character_super);
      imageResourceIds.put("parts_tablet_normal.png", R.drawable.parts_tablet_normal);
      imageResourceIds.put("parts_tablet_high.png", R.drawable.parts_tablet_high);
      imageResourceIds.put("parts_phone_normal.png", R.drawable.parts_phone_normal);
      imageResourceIds.put("parts_phone_high.png", R.drawable.parts_phone_high);
      imageResourceIds.put("parts_phone_super.png", R.drawable.parts_phone_super);
      imageResourceIds.put("bg_gray_normal.png", R.drawable.bg_gray_normal);
      imageResourceIds.put("bg_gray_high.png", R.drawable.bg_gray_high);
      imageResourceIds.put("bg_gray_super.png", R.drawable.bg_gray_super);
      imageResourceIds.put("bg_gray_dark_normal.png", R.drawable.bg_gray_dark_normal);
      imageResourceIds.put("bg_gray_dark_high.png", R.drawable.bg_gray_dark_high);
      imageResourceIds.put("bg_gray_dark_super.png", R.drawable.bg_gray_dark_super);
      imageResourceIds.put("bg_pink_normal.png", R.drawable.bg_pink_normal);
      imageResourceIds.put("bg_pink_high.png", R.drawable.bg_pink_high);
      imageResourceIds.put("bg_pink_super.png", R.drawable.bg_pink_super);
      imageResourceIds.put("facebook_white_icon_normal.png", R.drawable.facebook_white_icon_normal);
      imageResourceIds.put("facebook_white_icon_high.png", R.drawable.facebook_white_icon_high);
      imageResourceIds.put("facebook_white_icon_super.png", R.drawable.facebook_white_icon_super);
      imageResourceIds.put("twitter_white_icon_normal.png", R.drawable.twitter_white_icon_normal);
      imageResourceIds.put("twitter_white_icon_high.png", R.drawable.twitter_white_icon_high);
      imageResourceIds.put("twitter_white_icon_super.png", R.drawable.twitter_white_icon_super);
      // From here the brush images are keyed by their bare names, with no _normal/_high/_super
      // suffix, so each brush name maps to a single drawable.
      imageResourceIds.put("brush_pen01.png", R.drawable.brush_pen01);
      imageResourceIds.put("brush_pen02.png", R.drawable.brush_pen02);
      imageResourceIds.put("brush_pen02_old.png", R.drawable.brush_pen02_old);
      imageResourceIds.put("brush_air01.png", R.drawable.brush_air01);
      imageResourceIds.put("brush_air02.png", R.drawable.brush_air02);
      imageResourceIds.put("brush_air03.png", R.drawable.brush_air03);
      imageResourceIds.put("brush_air04.png", R.drawable.brush_air04);
      imageResourceIds.put("brush_air05.png", R.drawable.brush_air05);
      imageResourceIds.put("brush_air06.png", R.drawable.brush_air06);
      imageResourceIds.put("brush_circle01.png", R.drawable.brush_circle01);
      imageResourceIds.put("brush_circle02.png", R.drawable.brush_circle02);
      imageResourceIds.put("brush_circle03.png", R.drawable.brush_circle03);
      imageResourceIds.put("brush_circle04.png", R.drawable.brush_circle04);
      imageResourceIds.put("brush_circle05.png", R.drawable.brush_circle05);
      imageResourceIds.put("brush_flat01.png", R.drawable.brush_flat01);
      imageResourceIds.put("brush_flat02.png", R.drawable.brush_flat02);
      imageResourceIds.put("brush_flat03.png", R.drawable.brush_flat03);
      imageResourceIds.put("brush_flat04.png", R.drawable.brush_flat04);
      imageResourceIds.put("brush_flat05.png", R.drawable.brush_flat05);
      imageResourceIds.put("brush_air_particle.png", R.drawable.brush_air_particle);
      imageResourceIds.put("brush_circle_particle.png", R.drawable.brush_circle_particle);
      imageResourceIds.put("brush_circle_real.png", R.drawable.brush_circle_real);
      imageResourceIds.put("brush_circle_rough.png", R.drawable.brush_circle_rough);
      imageResourceIds.put("brush_flat_line.png", R.drawable.brush_flat_line);
      imageResourceIds.put("brush_flat_real.png", R.drawable.brush_flat_real);
      imageResourceIds.put("brush_net1.png", R.drawable.brush_net1);
      imageResourceIds.put("brush_net2.png", R.drawable.brush_net2);
      imageResourceIds.put("brush_pen_bleed.png", R.drawable.brush_pen_bleed);
      imageResourceIds.put("brush_water_bleed.png", R.drawable.brush_water_bleed);
      imageResourceIds.put("brush_water_point.png", R.drawable.brush_water_point);
      imageResourceIds.put("brush_water_real.png", R.drawable.brush_water_real);
      imageResourceIds.put("brush_air_particle2.png", R.drawable.brush_air_particle2);
      imageResourceIds.put("brush_flat_rect.png", R.drawable.brush_flat_rect);
      imageResourceIds.put("brush_stamp_splash.png", R.drawable.brush_stamp_splash);
      imageResourceIds.put("brush_stamp_circle.png", R.drawable.brush_stamp_circle);
      imageResourceIds.put("brush_stamp_flare.png", R.drawable.brush_stamp_flare);
      imageResourceIds.put("brush_stamp_kira4.png", R.drawable.brush_stamp_kira4);
      imageResourceIds.put("brush_stamp_kira6.png", R.drawable.brush_stamp_kira6);
      imageResourceIds.put("brush_stamp_kira8.png", R.drawable.brush_stamp_kira8);
      imageResourceIds.put("brush_stamp_heart.png", R.drawable.brush_stamp_heart);
      imageResourceIds.put("brush_stamp_star.png", R.drawable.brush_stamp_star);
      imageResourceIds.put("brush_stamp_star_r.png", R.drawable.brush_stamp_star_r);
      imageResourceIds.put("brush_stamp_poly3.png", R.drawable.brush_stamp_poly3);
      imageResourceIds.put("brush_stamp_poly3b.png", R.drawable.brush_stamp_poly3b);
      imageResourceIds.put("brush_stamp_poly5.png", R.drawable.brush_stamp_poly5);
      imageResourceIds.put("brush_stamp_poly6.png", R.drawable.brush_stamp_poly6);
      imageResourceIds.put("brush_stamp_pcir_i.png", R.drawable.brush_stamp_pcir_i);
      imageResourceIds.put("brush_stamp_pcir_o.png", R.drawable.brush_stamp_pcir_o);
      imageResourceIds.put("brush_stamp_ppoly5_i.png", R.drawable.brush_stamp_ppoly5_i);
      imageResourceIds.put("brush_stamp_ppoly5_o.png", R.drawable.brush_stamp_ppoly5_o);
      // Pattern entries follow pattern_<kind>_<n>, with n being 4, 6, 8, 12 or 16 for each kind.
      // Any other size, for example pattern_dot_10.png, is not in the map and returns null.
      imageResourceIds.put("pattern_dot_4.png", R.drawable.pattern_dot_4);
      imageResourceIds.put("pattern_dot_6.png", R.drawable.pattern_dot_6);
      imageResourceIds.put("pattern_dot_8.png", R.drawable.pattern_dot_8);
      imageResourceIds.put("pattern_dot_12.png", R.drawable.pattern_dot_12);
      imageResourceIds.put("pattern_dot_16.png", R.drawable.pattern_dot_16);
      imageResourceIds.put("pattern_hori_4.png", R.drawable.pattern_hori_4);
      imageResourceIds.put("pattern_hori_6.png", R.drawable.pattern_hori_6);
      imageResourceIds.put("pattern_hori_8.png", R.drawable.pattern_hori_8);
      imageResourceIds.put("pattern_hori_12.png", R.drawable.pattern_hori_12);
      imageResourceIds.put("pattern_hori_16.png", R.drawable.pattern_hori_16);
      imageResourceIds.put("pattern_vert_4.png", R.drawable.pattern_vert_4);
      imageResourceIds.put("pattern_vert_6.png", R.drawable.pattern_vert_6);
      imageResourceIds.put("pattern_vert_8.png", R.drawable.pattern_vert_8);
      imageResourceIds.put("pattern_vert_12.png", R.drawable.pattern_vert_12);
      imageResourceIds.put("pattern_vert_16.png", R.drawable.pattern_vert_16);
      imageResourceIds.put("pattern_slashr_4.png", R.drawable.pattern_slashr_4);
      imageResourceIds.put("pattern_slashr_6.png", R.drawable.pattern_slashr_6);
      imageResourceIds.put("pattern_slashr_8.png", R.drawable.pattern_slashr_8);
      imageResourceIds.put("pattern_slashr_12.png", R.drawable.pattern_slashr_12);
      imageResourceIds.put("pattern_slashr_16.png", R.drawable.pattern_slashr_16);
      imageResourceIds.put("pattern_slashl_4.png", R.drawable.pattern_slashl_4);
      imageResourceIds.put("pattern_slashl_6.png", R.drawable.pattern_slashl_6);
      imageResourceIds.put("pattern_slashl_8.png", R.drawable.pattern_slashl_8);
      imageResourceIds.put("pattern_slashl_12.png", R.drawable.pattern_slashl_12);
      imageResourceIds.put("pattern_slashl_16.png", R.drawable.pattern_slashl_16);
      imageResourceIds.put("pattern_cross_4.png", R.drawable.pattern_cross_4);
      imageResourceIds.put("pattern_cross_6.png", R.drawable.pattern_cross_6);
      imageResourceIds.put("pattern_cross_8.png", R.drawable.pattern_cross_8);
      imageResourceIds.put("pattern_cross_12.png", R.drawable.pattern_cross_12);
      imageResourceIds.put("pattern_cross_16.png", R.drawable.pattern_cross_16);
      imageResourceIds.put("pattern_crossx_4.png", R.drawable.pattern_crossx_4);
      imageResourceIds.put("pattern_crossx_6.png", R.drawable.pattern_crossx_6);
      imageResourceIds.put("pattern_crossx_8.png", R.drawable.pattern_crossx_8);
      imageResourceIds.put("pattern_crossx_12.png", R.drawable.pattern_crossx_12);
      imageResourceIds.put("pattern_crossx_16.png", R.drawable.pattern_crossx_16);
      imageResourceIds.put("pattern_square_4.png", R.drawable.pattern_square_4);
      imageResourceIds.put("pattern_square_6.png", R.drawable.pattern_square_6);
      imageResourceIds.put("pattern_square_8.png", R.drawable.pattern_square_8);
      imageResourceIds.put("pattern_square_12.png", R.drawable.pattern_square_12);
      imageResourceIds.put("pattern_square_16.png", R.drawable.pattern_square_16);
      imageResourceIds.put("pattern_squarex_4.png", R.drawable.pattern_squarex_4);
      imageResourceIds.put("pattern_squarex_6.png", R.drawable.pattern_squarex_6);
      imageResourceIds.put("pattern_squarex_8.png", R.drawable.pattern_squarex_8);
      imageResourceIds.put("pattern_squarex_12.png", R.drawable.pattern_squarex_12);
      imageResourceIds.put("pattern_squarex_16.png", R.drawable.pattern_squarex_16);
      // Noise is the one pattern kind registered only at size 16.
      imageResourceIds.put("pattern_noise_16.png", R.drawable.pattern_noise_16);
      imageResourceIds.put("brush_pencil_graphite.png", R.drawable.brush_pencil_graphite);
      imageResourceIds.put("brush_pencil_charcoal.png", R.drawable.brush_pencil_charcoal);
      imageResourceIds.put("brush_oil_rough.png", R.drawable.brush_oil_rough);
      imageResourceIds.put("brush_oil_hair.png", R.drawable.brush_oil_hair);
      imageResourceIds.put("brush_oriental_shan_shui.png", R.drawable.brush_oriental_shan_shui);
      imageResourceIds.put("brush_flat_five_lines.png", R.drawable.brush_flat_five_lines);
      imageResourceIds.put("brush_chalk_charcoal.png", R.drawable.brush_chalk_charcoal);
      imageResourceIds.put("brush_chalk_pastel_hard.png", R.drawable.brush_chalk_pastel_hard);
      imageResourceIds.put("brush_chalk_pastel_soft.png", R.drawable.brush_chalk_pastel_soft);
      imageResourceIds.put("brush_chalk_crayon.png", R.drawable.brush_chalk_crayon);
      imageResourceIds.put("brush_chalk_hard.png", R.drawable.brush_chalk_hard);
      imageResourceIds.put("brush_net3.png", R.drawable.brush_net3);
      imageResourceIds.put("brush_net4.png", R.drawable.brush_net4);
      imageResourceIds.put("brush_net_rope.png", R.drawable.brush_net_rope);
      imageResourceIds.put("brush_net_flash.png", R.drawable.brush_net_flash);
      imageResourceIds.put("brush_net_wedge.png", R.drawable.brush_net_wedge);
      imageResourceIds.put("brush_net_pile.png", R.drawable.brush_net_pile);
      imageResourceIds.put("brush_net_speed.png", R.drawable.brush_net_speed);
      imageResourceIds.put("brush_stamp_eighth_note.png", R.drawable.brush_stamp_eighth_note);
      imageResourceIds.put("brush_stamp_doublet_note.png", R.drawable.brush_stamp_doublet_note);
      imageResourceIds.put("brush_stamp_snow1.png", R.drawable.brush_stamp_snow1);
      imageResourceIds.put("brush_stamp_snow2.png", R.drawable.brush_stamp_snow2);
      imageResourceIds.put("brush_stamp_flower1.png", R.drawable.brush_stamp_flower1);
      imageResourceIds.put("brush_stamp_flower1o.png", R.drawable.brush_stamp_flower1o);
      imageResourceIds.put("brush_stamp_flower2.png", R.drawable.brush_stamp_flower2);
      imageResourceIds.put("brush_stamp_flower2o.png", R.drawable.brush_stamp_flower2o);
      imageResourceIds.put("brush_stamp_flower3.png", R.drawable.brush_stamp_flower3);
      imageResourceIds.put("brush_stamp_flower3o.png", R.drawable.brush_stamp_flower3o);
      imageResourceIds.put("brush_stamp_flower4.png", R.drawable.brush_stamp_flower4);
      imageResourceIds.put("brush_stamp_flower4o.png", R.drawable.brush_stamp_flower4o);
      imageResourceIds.put("brush_stamp_flower5.png", R.drawable.brush_stamp_flower5);
      imageResourceIds.put("brush_stamp_flower5o.png", R.drawable.brush_stamp_flower5o);
      imageResourceIds.put("brush_stamp_flower6.png", R.drawable.brush_stamp_flower6);
      imageResourceIds.put("brush_stamp_flower6o.png", R.drawable.brush_stamp_flower6o);
      imageResourceIds.put("brush_stamp_flower7.png", R.drawable.brush_stamp_flower7);
      imageResourceIds.put("brush_stamp_flower7o.png", R.drawable.brush_stamp_flower7o);
      imageResourceIds.put("brush_stamp_flower8.png", R.drawable.brush_stamp_flower8);
      imageResourceIds.put("brush_stamp_flower8o.png", R.drawable.brush_stamp_flower8o);
      imageResourceIds.put("brush_stamp_leaf1.png", R.drawable.brush_stamp_leaf1);
      imageResourceIds.put("brush_stamp_leaf1o.png", R.drawable.brush_stamp_leaf1o);
      imageResourceIds.put("brush_stamp_leaf2.png", R.drawable.brush_stamp_leaf2);
      imageResourceIds.put("brush_stamp_leaf2o.png", R.drawable.brush_stamp_leaf2o);
      imageResourceIds.put("brush_stamp_leaf3.png", R.drawable.brush_stamp_leaf3);
      imageResourceIds.put("brush_stamp_leaf3o.png", R.drawable.brush_stamp_leaf3o);
      imageResourceIds.put("brush_stamp_leaf4.png", R.drawable.brush_stamp_leaf4);
      imageResourceIds.put("brush_stamp_leaf4o.png", R.drawable.brush_stamp_leaf4o);
      imageResourceIds.put("brush_stamp_leaf5.png", R.drawable.brush_stamp_leaf5);
      imageResourceIds.put("brush_stamp_leaf5o.png", R.drawable.brush_stamp_leaf5o);
      imageResourceIds.put("brush_net_chain.png", R.drawable.brush_net_chain);
      imageResourceIds.put("brush_net_lace.png", R.drawable.brush_net_lace);
      imageResourceIds.put("brush_pen_fade.png", R.drawable.brush_pen_fade);
      imageResourceIds.put("brush_stamp_feather.png", R.drawable.brush_stamp_feather);
      imageResourceIds.put("brush_stamp_gear_wheel01.png", R.drawable.brush_stamp_gear_wheel01);
      imageResourceIds.put("brush_stamp_gear_wheel01o.png", R.drawable.brush_stamp_gear_wheel01o);
      imageResourceIds.put("brush_stamp_gear_wheel02.png", R.drawable.brush_stamp_gear_wheel02);
      imageResourceIds.put("brush_stamp_gear_wheel02o.png", R.drawable.brush_stamp_gear_wheel02o);
      imageResourceIds.put("brush_stamp_hexagram1.png", R.drawable.brush_stamp_hexagram1);
      imageResourceIds.put("brush_stamp_hexagram2.png", R.drawable.brush_stamp_hexagram2);
      imageResourceIds.put("brush_stamp_hexagram3.png", R.drawable.brush_stamp_hexagram3);
      imageResourceIds.put("brush_stamp_pentagram1.png", R.drawable.brush_stamp_pentagram1);
      imageResourceIds.put("brush_stamp_pentagram2.png", R.drawable.brush_stamp_pentagram2);
      imageResourceIds.put("brush_stamp_pentagram3.png", R.drawable.brush_stamp_pentagram3);
      imageResourceIds.put("brush_stamp_pinwheel.png", R.drawable.brush_stamp_pinwheel);
      imageResourceIds.put("brush_stamp_pinwheel_o.png", R.drawable.brush_stamp_pinwheel_o);
      imageResourceIds.put("brush_stamp_spider_net.png", R.drawable.brush_stamp_spider_net);
      imageResourceIds.put("brush_stamp_square.png", R.drawable.brush_stamp_square);
      imageResourceIds.put("brush_stamp_swallowtail.png", R.drawable.brush_stamp_swallowtail);
      imageResourceIds.put("brush_stamp_waterwheel.png", R.drawable.brush_stamp_waterwheel);
      imageResourceIds.put("brush_stamp_waterwheel_o.png", R.drawable.brush_stamp_waterwheel_o);
   }

   /**
    * 画像リソースからピクセルデータを取得
    * @param name 画像名
    * @return ピクセルデータ。幅と高さを含む
    */
   public static int[] getResourceImagePixels(String name)
   {
      // Stays null unless decoding succeeds, so every failure path below returns null.
      int[] imagePixels = null;
      // Used as the log tag for every error this method reports.
      String className = ResourceUtil.class.getSimpleName();
      // リソースIDを取得
      Integer resourceId = imageResourceIds.get(name);
      // An unknown name is only logged. No resource is opened and the method returns null.
      if (resourceId == null)
      {
         // 不明なリソース
         DebugLog.error(className, "Unknown resource name:" + name);
      }
      else
      {
         // ビットマップを読み込み
         Context context = IbisPaintApplication.getInstance().getApplicationContext();
         Bitmap bitmap = null;
         // Only OutOfMemoryError is caught here, because a large image can exhaust memory in the
         // decode or in the pixel array allocation. Whatever was filled so far is discarded and
         // null is returned.
         try
         {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Turning off density scaling decodes the image at its stored pixel size. Without
            // this, the bitmap could be rescaled for the screen density, and the width and height
            // written below would not match the image file.
            options.inScaled = false;
            // Returns null when the resource's data can't be decoded as an image, which the next
            // check handles.
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            if (bitmap == null)
            {
               // ビットマップが取得できなかった
               DebugLog.error(className, "Can't get a bitmap:" + name + "(" + resourceId + ")");
            }
            else
            {
               // 幅と高さを取得
               int width = bitmap.getWidth();
               int height = bitmap.getHeight();
               // ピクセル配列に幅と高さを追加
               imagePixels = new int[width * height + 2];
               // The two extra slots hold a header. For a 3x2 image the array has 3*2+2 = 8 ints:
               // [3, 2, p(0,0), p(1,0), p(2,0), p(0,1), p(1,1), p(2,1)].
               imagePixels[0] = width;
               // In the getPixels call that follows, offset 2 starts the copy just after the
               // header, and stride equal to width packs the rows with no gaps. Each entry is a
               // packed ARGB color int.
               imagePixels[1] = height;
               // ピクセル配列を取得
               bitmap.getPixels(imagePixels, 2, width, 0, 0, width, height);
            }
         }
         catch (OutOfMemoryError e)
         {
            // メモリーエラーが発生
            DebugLog.error(className, "A memory error occurred.", e);
         }
      }
      // Null on an unknown name, a decode failure or an out-of-memory error. Callers must check
      // for null before reading the width at [0].
      return imagePixels;
   }

   /**
    * 画像バイナリーからピクセルデータを取得
    * @param binary 画像バイナリー
    * @return ピクセルデータ。幅と高さを含む
    */
   public static int[] getImagePixelsFromBinary(byte[] binary)
   {
      // Same null default as in getResourceImagePixels. Only a successful decode assigns it.
      int[] imagePixels = null;
      String className = ResourceUtil.class.getSimpleName();
      // ビットマップを読み込み
      Bitmap bitmap = null;
      // Only OutOfMemoryError is caught. A null binary would throw NullPointerException at
      // binary.length, and that exception reaches the caller.
      try
      {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // Keeps the decoded size equal to the encoded image's size, as in getResourceImagePixels.
         options.inScaled = false;
         // Decodes the whole array from offset 0. Bytes in a format BitmapFactory doesn't
         // recognize give a null bitmap instead of an exception.
         bitmap = BitmapFactory.decodeByteArray(binary, 0, binary.length, options);
         // A failed decode is logged without any detail about the input, and null is returned.
         if (bitmap == null)
         {
            // ビットマップが取得できなかった
            DebugLog.error(className, "Can't get a bitmap from binary.");
         }
         else
         {
            // 幅と高さを取得
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ピクセル配列に幅と高さを追加
            imagePixels = new int[width * height + 2];
            // The result uses the same layout as getResourceImagePixels: width at [0], height at
            // [1], then width*height pixels from index 2.
            imagePixels[0] = width;
            imagePixels[1] = height;
            // ピクセル配列を取得
            bitmap.getPixels(imagePixels, 2, width, 0, 0, width, height);
         }
      }
      catch (OutOfMemoryError e)
      {
         // メモリーエラーが発生
         DebugLog.error(className, "A memory error occurred.", e);
      }
      // Null if decoding failed or memory ran out, otherwise the header-plus-pixels array.
      return imagePixels;
   }

   /**
    * 画像リソースからバイナリーデータを取得
    * @param name 画像名
    * @return バイナリーデータ。取得に失敗したらnull
    */
   public static byte[] getResourceImageData(String name)
   {
      // Holds the bytes read. Each error path below sets it back to null.
      byte[] data = null;
      String className = ResourceUtil.class.getSimpleName();
      // リソースIDを取得
      Integer resourceId = imageResourceIds.get(name);
      // An unknown name is logged and returns null without touching resources.
      if (resourceId == null)
      {
         // 不明なリソース
         DebugLog.error(className, "Unknown resource name:" + name);
      }
      else
      {
         // ファイルを読み込み
         Context context = IbisPaintApplication.getInstance().getApplicationContext();
         // Declared outside the try so that the finally block can close it whether reading
         // succeeds or fails.
         InputStream inputStream = null;
         try
         {
            // Opens the resource's file bytes without decoding them, so the caller gets the stored
            // image file itself, not pixels. An ID with no matching resource throws
            // Resources.NotFoundException, handled below.
            inputStream = context.getResources().openRawResource(resourceId);
            // バイト配列に読み込み
            int size = inputStream.available();
            // The array length comes from available(), and the loop below tries to fill exactly
            // that many bytes.
            data = new byte[size];
            int index = 0;
            // A single read may return fewer bytes than asked for, so reads repeat until the array
            // is full. For example, with size 1000, a first read of 600 leaves index at 600, and
            // the next read asks for the remaining 400.
            while (index < size)
            {
               int readCount = inputStream.read(data, index, size - index);
               // End of stream stops the loop. If that happens before size bytes arrive, the array
               // keeps its full length and the unfilled tail stays zero.
               if (readCount == -1)
               {
                  break;
               }
               // Moves the write position past the bytes just read, so the next read appends after
               // them.
               index+= readCount;
            }
         }
         catch (Resources.NotFoundException e)
         {
            // リソースが存在しない
            DebugLog.error(className, "Can't find a resource:" + name);
            // Any partly read data is dropped, so the caller sees only null on failure.
            data = null;
         }
         catch (IOException e)
         {
            // I/Oエラーが発生
            DebugLog.error(className, "I/O error", e);
            // As with a missing resource, a read error discards partial data and returns null.
            data = null;
         }
         finally
         {
            // ファイルを閉じる
            if (inputStream != null)
            {
               // Runs on success and on both error paths, so the stream is closed whenever it was
               // opened.
               try
               {
                  inputStream.close();
               }
               catch (IOException e)
               {
                  // A failed close is only logged as a warning. Data already read is still
                  // returned.
                  DebugLog.warn(className, "close() failed", e);
               }
            }
         }
      }
      // The full file bytes on success. Null for an unknown name, a missing resource or an I/O
      // error.
      return data;
   }

   /**
    * リソースから文字列を取得
    * @param resourceId リソースID
    * @return 文字列
    */
   public static String getResourceString(int resourceId)
   {
      // Uses the application context, so no activity is needed. An ID with no matching string
      // throws Resources.NotFoundException, which is not caught here.
      return IbisPaintApplication.getInstance().getApplicationContext().getResources().getString(resourceId);
   }

   /**
    * 何もしない
    */
   private ResourceUtil()
   {
   }
}
