/*
 * Runnable that carries a native task id and, when run, has ApplicationUtil execute that task
 * natively. A NativeException is logged through DebugLog and is not rethrown from run().
 */
package jp.ne.cytemex.ibispaintx.app.util;

import jp.ne.cytemex.ibispaintx.app.jni.NativeException;

final class MainThreadTask implements Runnable
{
    final long taskId;

    MainThreadTask(long inTaskId)
    {
        taskId = inTaskId;
    }

    @Override
    public void run()
    {
        try
        {
            ApplicationUtil.executeTaskOnMainThreadNative(taskId);
        }
        catch (NativeException e)
        {
            DebugLog.error("ApplicationUtil", "A native exception occurred.", e);
        }
    }
}
