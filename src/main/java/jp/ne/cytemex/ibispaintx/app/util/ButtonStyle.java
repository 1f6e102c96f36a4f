package jp.ne.cytemex.ibispaintx.app.util;

/**
 * ボタンの表示スタイルを表す列挙型です。
 *
 */
public enum ButtonStyle
{
    /** 標準的なもの */
    normal,
    /** 赤文字 */
    redText,
    /** 赤背景の白文字 */
    redBackCenterText
}
