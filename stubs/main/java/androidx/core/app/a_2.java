package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity permission helper, under its shrunk name.
 */
public class a_2 {

	/** Requests the permissions. */
	public static void k(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}

	/** Whether the activity should explain why it asks for the permission. */
	public static boolean n(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
