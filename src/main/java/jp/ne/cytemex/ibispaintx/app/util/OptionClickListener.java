package jp.ne.cytemex.ibispaintx.app.util;

import android.view.View;

/**
 * Click handler for one dialog button. It runs the option's action first and then dismisses the
 * owning dialog, so the action runs while the dialog is still showing.
 */
class OptionClickListener implements View.OnClickListener
{
    final OptionDialog owner;
    final DialogOption option;

    OptionClickListener(OptionDialog inOptDlg, DialogOption inOpt)
    {
        owner = inOptDlg;
        option = inOpt;
    }

    @Override
    public void onClick(View view)
    {
        // オプションの動作を呼び出します。
        option.action.run();

        // ダイアログを終了します。
        owner.dismiss();
    }
}
