package jp.ne.cytemex.ibispaintx.app.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.SoundEffectConstants;

import jp.ne.cytemex.ibispaintx.app.IbisPaintApplication;

public class SoundUtil
{
   /**
    * システムサービス
    */
   private static AudioManager audioManager = null;

   /**
    * 効果音を鳴らす
    * @param soundType サウンドタイプ
    * <ul>
    * <li>0	FX_KEY_CLICK
    * <li>1	FX_FOCUS_NAVIGATION_UP
    * <li>2	FX_FOCUS_NAVIGATION_DOWN
    * <li>3	FX_FOCUS_NAVIGATION_LEFT
    * <li>4	FX_FOCUS_NAVIGATION_RIGHT
    * <li>5	FX_KEYPRESS_STANDARD
    * <li>6	FX_KEYPRESS_SPACEBAR
    * <li>7	FX_KEYPRESS_DELETE
    * <li>8	FX_KEYPRESS_RETURN
    * <li>9	FX_KEYPRESS_INVALID
    * </ul>
    */
   public static void playSoundEffect(int soundType)
   {
      // Only CLICK (0) is played. Every other type in the list above returns without sound.
      if (soundType != SoundEffectConstants.CLICK)
      {
         return;
      }
      if (audioManager == null)
      {
         // Looked up once from the application context and reused by later calls.
         audioManager = (AudioManager)IbisPaintApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
      }
      // A volume of -1 asks the platform for its default effect volume instead of a fixed level.
      audioManager.playSoundEffect(soundType, -1.0f);
   }

   /**
    * 何もしない
    */
   private SoundUtil()
   {
      ;
   }
}
