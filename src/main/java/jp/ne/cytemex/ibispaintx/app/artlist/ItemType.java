package jp.ne.cytemex.ibispaintx.app.artlist;

/**
 * Ordinals are used as adapter view types, so the order of constants fixes the type numbers.
 */
enum ItemType {
    /** 通常のキャンバスサイズ項目 */
    NORMAL,
    /** 自由に変更可能なキャンバスサイズ項目 */
    DYNAMIC,
    /** テキストのみの項目 */
    TEXT_ONLY,
    /** 画像選択の項目 */
    IMAGE,
};
