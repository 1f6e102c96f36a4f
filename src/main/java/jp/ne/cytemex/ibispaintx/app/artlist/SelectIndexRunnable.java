/*
 * Runnable that stores an index when built and forwards it to the activity's selectIndex when run.
 */
package jp.ne.cytemex.ibispaintx.app.artlist;

class SelectIndexRunnable implements Runnable
{
    final ArtListActivity owner;
    final int index;

    SelectIndexRunnable(final ArtListActivity owner, final int index)
    {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run()
    {
        this.owner.selectIndex(this.index);
    }
}
