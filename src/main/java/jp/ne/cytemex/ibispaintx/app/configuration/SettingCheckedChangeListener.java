/*
 * Copies a compound button's checked state into the account manager's share-enabled setting, then
 * refreshes the secondary account view through the activity's static helper.
 */
package jp.ne.cytemex.ibispaintx.app.configuration;

import android.widget.CompoundButton;

/**
 * チェック状態の変更を設定に反映するリスナ
 *
 */
class SettingCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    //<editor-fold desc="フィールド">
    /**
     * アクティビティ
     */
    final ConfigurationActivity activity;
    //</editor-fold>

    /**
     * インスタンスを生成します
     * @param activity アクティビティ
     */
    SettingCheckedChangeListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Comparing with the stored setting skips both the write and the refresh when the toggle
        // already matches it.
        if (this.activity.accountManager.isShareEnabled() !=
                isChecked) {
            this.activity.accountManager.setShareEnabled(isChecked);
            // Passes true here, whereas the description animation and YouTube logout listeners
            // pass false.
            ConfigurationActivity.updateSecondaryAccountView(
                    this.activity, true);
        }
    }
}
