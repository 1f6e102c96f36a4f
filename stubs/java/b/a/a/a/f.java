package b.a.a.a;

import android.content.Context;

/**
 * Stand-in for the crash-reporting framework's entry point: a(context, kits...) starts nothing.
 */
public class f {
	public static f a(Context context, Object... kits) {
		return new f();
	}
}
