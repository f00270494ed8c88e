/*
 * Covers the consent screen shown before the game: first launch shows text whose spans link each
 * policy title to a page, agreeing saves true under itop_permission_private_state and opens
 * SplashActivity then and on every later launch, rejecting saves false and exits with status 1,
 * and the first window focus scales the views to the screen width once.
 */
package com.tencent.tmgp.nz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.epicgames.ue4.SplashActivity;
import com.tencent.tmgp.test.NoExitSecurityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

	private static final String CHOICE = "itop_permission_private_state";

	/**
	 * Checks the screen hands over to SplashActivity and finishes itself.
	 */
	private static void assertOpensSplash(PermissionActivity activity) {
		assertEquals(SplashActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstLaunchLinksEachTitleToItsPolicy() {
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nzm_policy_content_relative).getVisibility());
		TextView content = activity.findViewById(R.id.nzm_policy_content_tv);
		Spanned text = (Spanned) content.getText();
		List<String> links = new ArrayList<>();
		// Clicks each ClickableSpan in text order and pairs the span's text with the URL it opens,
		// so the list pins titles, order and targets.
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			span.onClick(content);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)) + " " + intent.getDataString());
		}
		assertEquals(Arrays.asList("Terms of Use https://example.com/terms",
				"Privacy Policy https://example.com/privacy",
				"Child Privacy Policy https://example.com/child-privacy",
				"SDK List https://example.com/sdk"), links);
	}

	@Test
	public void agreeingOpensTheGameNowAndOnEveryLaunch() {
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		activity.findViewById(R.id.nzm_policy_confirm_btn).performClick();
		assertTrue(new PreferencesUtilsLibrary().getBoolean(activity, CHOICE, false));
		assertOpensSplash(activity);

		// A second launch shares the stored choice, so it goes straight to the game and leaves the
		// policy text hidden and empty.
		PermissionActivity next = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		assertOpensSplash(next);
		assertEquals(View.GONE, next.findViewById(R.id.nzm_policy_content_relative).getVisibility());
		assertEquals(0, ((TextView) next.findViewById(R.id.nzm_policy_content_tv)).length());
	}

	@Test
	public void rejectingStoresTheChoiceAndEndsTheProcess() {
		PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		// Installed only around the click: otherwise System.exit would end the test JVM, while
		// here it throws SecurityException with "exit 1" instead.
		System.setSecurityManager(new NoExitSecurityManager());
		try {
			activity.findViewById(R.id.nzm_policy_reject_btn).performClick();
			fail("the process did not end");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// Default true, so reading false proves the refusal was stored before the exit.
		assertFalse(new PreferencesUtilsLibrary().getBoolean(activity, CHOICE, true));
	}

	@Test
	public void firstFocusScalesTheViewsToTheDesignWidthOnce() {
		ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
		PermissionActivity activity = controller.get();
		TextView reject = activity.findViewById(R.id.nzm_policy_reject_btn);
		float textSize = reject.getTextSize();
		int width = reject.getLayoutParams().width;
		// Expected scale is screen width in dp over 780, e.g. 390 dp gives 0.5.
		float scale = activity.getResources().getConfiguration().screenWidthDp / 780f;

		// Focus arrives twice but the sizes must match one scaling, so only the first focus may
		// scale.
		controller.windowFocusChanged(true);
		controller.windowFocusChanged(true);
		assertEquals(textSize * scale, reject.getTextSize(), 0.01f);
		// The scaled width is truncated to int, e.g. 250 × 0.5 becomes 125 and 251 × 0.5 also
		// becomes 125.
		assertEquals((int) (width * scale), reject.getLayoutParams().width);
	}
}
