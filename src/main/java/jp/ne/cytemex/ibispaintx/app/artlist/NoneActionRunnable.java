/*
 * Runnable that applies ArtListAction.None to the stored artwork through the activity's
 * applyItemMode, so a dialog option or posted task can make that call later.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

/**
 * 作品に対して None アクションを実行する
 */
class NoneActionRunnable implements Runnable
{
	final ArtListActivity activity;
	final ArtInformation item;
	
	NoneActionRunnable(final ArtListActivity activity, final ArtInformation item)
	{
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public void run()
	{
		activity.applyItemMode(item, ArtListAction.None);
	}
}
