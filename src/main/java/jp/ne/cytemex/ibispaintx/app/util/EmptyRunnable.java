package jp.ne.cytemex.ibispaintx.app.util;

/**
 * No-op Runnable used as the default action of every new DialogOption.
 */
class EmptyRunnable implements Runnable
{
    final DialogOption option;

    EmptyRunnable(DialogOption inOpt)
    {
        this.option = inOpt;
    }

    @Override
    public void run()
    {
    }
}
