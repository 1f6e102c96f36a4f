/*
 * Dialog click listener with an empty onClick that only keeps a reference to a NewConfigurations
 * instance; clicking it changes no state.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.content.DialogInterface;

/**
 * 何も行わないクリック リスナです。
 *
 */
class NewConfigurationsHolderListener implements DialogInterface.OnClickListener {

    /** 新設定 */
    final NewConfigurations _configurations;

    /**
     * コンストラクタ
     *
     * @param configurations 新設定
     */
    NewConfigurationsHolderListener(NewConfigurations configurations) {
        _configurations = configurations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
