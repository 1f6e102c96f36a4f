package jp.ne.cytemex.ibispaintx.app.player;

/**
 * プレイヤーに指定する表示モード
 */
public enum WindowMode {
	/**
	 * 指定なし
	 */
	NoDesignated(-1),

	/**
	 * 通常の表示モード
	 */
	Normal(0),

	/**
	 * ウィンドウを表示しない
	 */
	NoWindow(1),

	/**
	 * ウィンドウを画面に固定する
	 */
	ViewFixation(2);

	/**
	 * 全ての種類を含むリスト
	 */
	private static WindowMode[] allModes = WindowMode.values();

	/**
	 * インデックス
	 */
	private int value;

	/**
	 * インデックスに対応する列挙型を取得する。
	 * @param index インデックス
	 * @return 対応する列挙型
	 * 			インデックスが存在しない場合はnullを返す
	 */
	public static WindowMode fromValue(int index) {
		// This searches the cached values() array. An unmatched value, e.g. 3, returns null rather
		// than NoDesignated.
		for(WindowMode target : allModes) {
			if(index == target.value) {
				return target;
			}
		}
		return null;
	}

	/**
	 * コンストラクタ
	 * @param index 番号
	 */
	private WindowMode(int index) {
		value = index;
	}

	/**
	 * 値を取得する。
	 * @return インデックス
	 */
	public int getValue() {
		return value;
	}
}
