/*
 * Runnable that captures an art item and an action when built and, whenever run is called, passes
 * both unchanged to the owning activity's applyItemMode.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.ArtInformation;

class ApplyItemModeRunnable implements Runnable
{
    final ArtListActivity owner;
    final ArtInformation item;
    final ArtListAction mode;

    ApplyItemModeRunnable(final ArtListActivity owner, final ArtInformation item, final ArtListAction action)
    {
        this.owner = owner;
        this.item = item;
        this.mode = action;
    }

    @Override
    public void run()
    {
        this.owner.applyItemMode(this.item, this.mode);
    }
}
