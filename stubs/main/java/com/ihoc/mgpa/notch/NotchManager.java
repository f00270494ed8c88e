package com.ihoc.mgpa.notch;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the notch SDK: it answers from the display cutout of the given insets or, where
 * they carry none, of the default display.
 */
public class NotchManager {

	private static final NotchManager sInstance = new NotchManager();

	private Display mDisplay;

	public static NotchManager getInstance() {
		return sInstance;
	}

	public void createNotchSupport(Context context) {
		DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		mDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
	}

	private DisplayCutout getCutout(WindowInsets insets) {
		if (insets != null && insets.getDisplayCutout() != null) {
			return insets.getDisplayCutout();
		}
		return mDisplay.getCutout();
	}

	public boolean hasNotchSupport(Context context, WindowInsets insets) {
		return getCutout(insets) != null;
	}

	public List<Rect> getNotchSize(Context context, WindowInsets insets) {
		DisplayCutout cutout = getCutout(insets);
		return cutout == null ? new ArrayList<Rect>() : new ArrayList<Rect>(cutout.getBoundingRects());
	}

	public Rect getSafeDisplay(Context context, WindowInsets insets) {
		Point size = new Point();
		mDisplay.getRealSize(size);
		Rect safe = new Rect(0, 0, size.x, size.y);
		DisplayCutout cutout = getCutout(insets);
		if (cutout != null) {
			safe.left += cutout.getSafeInsetLeft();
			safe.top += cutout.getSafeInsetTop();
			safe.right -= cutout.getSafeInsetRight();
			safe.bottom -= cutout.getSafeInsetBottom();
		}
		return safe;
	}
}
