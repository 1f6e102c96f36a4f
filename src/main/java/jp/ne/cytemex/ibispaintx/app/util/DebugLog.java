/*
 * Wraps android.util.Log so that debug, error, info and warning messages are written only while
 * ApplicationUtil.isDebug() returns true. Each method checks that flag on every call. When the
 * flag is false nothing is logged and 0 is returned; otherwise the matching Log method's return
 * value is passed back. The warning overloads just forward to warn.
 */
package jp.ne.cytemex.ibispaintx.app.util;

import android.util.Log;

public final class DebugLog
{
    public static int debug(String tag, String msg)
    {
        // The flag is read on each call, so changing it at run time takes effect with the next
        // message.
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.d(tag, msg);
    }

    public static int debug(String tag, String msg, Throwable throwable)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.d(tag, msg, throwable);
    }

    public static int error(String tag, String msg)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.e(tag, msg);
    }

    public static int error(String tag, String msg, Throwable throwable)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.e(tag, msg, throwable);
    }

    public static int info(String tag, String msg)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.i(tag, msg);
    }

    public static int info(String tag, String msg, Throwable throwable)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.i(tag, msg, throwable);
    }

    public static int warn(String tag, String msg)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.w(tag, msg);
    }

    public static int warn(String tag, String msg, Throwable throwable)
    {
        if(!ApplicationUtil.isDebug())
            return 0;
        else
            return Log.w(tag, msg, throwable);
    }

    /**
     * Behaves exactly like warn(tag, msg), including returning 0 outside debug mode.
     */
    public static int warning(String tag, String msg)
    {
        return warn(tag, msg);
    }

    public static int warning(String tag, String msg, Throwable throwable)
    {
        return warn(tag, msg, throwable);
    }
}
