package androidx.core.content;

import android.content.Context;

/**
 * Stand-in for the support library's context permission helper, under its shrunk name.
 */
public class a_2 {

	/** Returns the permission's grant state. */
	public static int a(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
