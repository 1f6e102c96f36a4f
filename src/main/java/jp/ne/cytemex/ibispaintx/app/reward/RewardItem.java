package jp.ne.cytemex.ibispaintx.app.reward;

/**
 * 動画視聴で解放されるアイテム. The index is the position of the item's visit count in the saved
 * reward data and in the reward priority list; NONE has none.
 */
public enum RewardItem {
    NONE(-1, 0),
    ITEM_0(0, 3),
    ITEM_1(1, 3),
    ITEM_2(2, 3),
    ITEM_3(3, 3),
    ITEM_4(4, 3),
    ITEM_5(5, 3),
    ITEM_6(6, 3);

    private final int index;
    private final int requiredVisitCount;

    RewardItem(int index, int requiredVisitCount) {
        this.index = index;
        this.requiredVisitCount = requiredVisitCount;
    }

    public int getIndex() {
        return this.index;
    }

    /** Visit count at which the item unlocks (saved counts hold 0..15). */
    public int getRequiredVisitCount() {
        return this.requiredVisitCount;
    }

    /** Number of items, NONE left out. */
    public static int getItemCount() {
        return values().length - 1;
    }

    /** Returns the item with the index, or NONE. */
    public static RewardItem fromIndex(int index) {
        for (RewardItem item : values()) {
            if (item.index == index) {
                return item;
            }
        }
        return NONE;
    }
}
