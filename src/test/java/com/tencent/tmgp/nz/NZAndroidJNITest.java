/*
 * Exercises NZAndroidJNI through a launched SplashActivity, faking the device with Robolectric
 * shadows and a small content provider. Native methods are replaced by ShadowNZAndroidJNI, which
 * logs each call, so lastNativeCall reads back what native code would have received. Every test
 * launches a fresh activity, whose onCreate runs NativeThreadDumper.Init before building the
 * helper, and static state can carry over between tests.
 */
package com.tencent.tmgp.nz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.Display;
import android.view.DisplayCutout;
import android.webkit.MimeTypeMap;

import com.epicgames.ue4.SplashActivity;
import com.epicgames.ue4.natives.ShadowNZAndroidJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NZAndroidJNITest {

	private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
	private static final String CAMERA = Manifest.permission.CAMERA;
	private static final String REJECTED = "file don't enough some condition";

	/**
	 * The gallery app's part: serves content://gallery/<size>/<name> with that size and name as its content.
	 * Names it has no type for get application/x-<extension>, and names starting with "gone" can't be opened.
	 */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[] {uri.getLastPathSegment(), Long.parseLong(uri.getPathSegments().get(0))});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			String name = uri.getLastPathSegment();
			// Everything after the first dot counts, so a.b.png yields b.png; with no dot indexOf
			// gives -1 and the whole name is kept.
			String extension = name.substring(name.indexOf('.') + 1);
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			return type != null ? type : "application/x-" + extension;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			if (uri.getLastPathSegment().startsWith("gone")) {
				throw new FileNotFoundException(uri.toString());
			}
			try {
				// Each open writes the name's bytes to a new temp file, so any copy the helper
				// makes must contain just that name.
				File file = File.createTempFile("gallery", null);
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(uri.getLastPathSegment().getBytes());
				}
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the helper built in onCreate
	 * is ready on return.
	 */
	private static SplashActivity launch() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	private static String lastNativeCall() {
		java.util.List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag(ShadowNZAndroidJNI.TAG);
		return calls.get(calls.size() - 1).msg;
	}

	/**
	 * Checks the newest permission request asked for that one permission alone, with request code
	 * 10.
	 */
	private static void assertRequested(Activity activity, String permission) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {permission}, request.requestedPermissions);
		assertEquals(10, request.requestCode);
	}

	@Test
	public void permissionsAreCheckedRequestedAndReported() throws InterruptedException {
		SplashActivity activity = launch();
		NZAndroidJNI jni = activity.nzAndroidJNI;
		assertFalse(jni.AndroidThunkJava_NZPlatformMisc_CheckPermission(FINE));

		// Called off the main thread, as native code would; the request is only recorded once the
		// main looper runs, so it is null until idle().
		Thread nativeThread = new Thread(() -> jni.AndroidThunkJava_NZPlatformMisc_RequestPermission(1));
		nativeThread.start();
		nativeThread.join();
		assertNull(shadowOf(activity).getLastRequestedPermission());
		shadowMainLooper().idle();
		assertRequested(activity, FINE);

		jni.AndroidThunkJava_NZPlatformMisc_RequestPermissionWithReason(CAMERA, "scan a code", 0);
		assertRequested(activity, CAMERA);

		shadowOf(activity.getApplication()).grantPermissions(FINE);
		assertTrue(jni.AndroidThunkJava_NZPlatformMisc_CheckPermission(FINE));
		// SDK_INT is forced to O to run the same check as on Android O, then restored in finally
		// so a failed assertion can't leak it into later tests.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
		try {
			assertTrue(jni.AndroidThunkJava_NZPlatformMisc_CheckPermission(FINE));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		jni.AndroidThunkJava_NZPlatformMisc_RequestPermission(0);
		assertRequested(activity, CAMERA);

		// The rationale answer mirrors the package manager's flag: set for CAMERA, never set for
		// FINE.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		assertTrue(jni.AndroidThunkJava_NZPlatformMisc_ShouldShowRequestPermission(CAMERA));
		assertFalse(jni.AndroidThunkJava_NZPlatformMisc_ShouldShowRequestPermission(FINE));

		// Code 10 and result 0 (PERMISSION_GRANTED) go through the activity, which passes them on
		// to the native broadcast; deepToString prints the arrays as [[perm], [0]].
		activity.onRequestPermissionsResult(10, new String[] {FINE}, new int[] {0});
		assertEquals("nativeSendPermissionBroadcastMsg [[" + FINE + "], [0]]", lastNativeCall());
	}

	@Test
	public void refreshRateIsReadAndSetOnlyToAModeOfTheSameResolution() {
		SplashActivity activity = launch();
		NZAndroidJNI jni = activity.nzAndroidJNI;
		Display.Mode mode = activity.getWindowManager().getDefaultDisplay().getMode();
		int id = mode.getModeId(), width = mode.getPhysicalWidth(), height = mode.getPhysicalHeight();
		// Three modes: the current one, one of the same size at 120 Hz, and one at half width and
		// height at 90 Hz.
		ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, mode,
				new Display.Mode(id + 1, width, height, 120f), new Display.Mode(id + 2, width / 2, height / 2, 90f));

		// The rate is compared as an int, so e.g. 60.0 Hz must read 60.
		assertEquals((int) mode.getRefreshRate(), jni.AndroidThunkJava_NZPlatformMisc_GetNativeDisplayRefreshRate());
		// 120 Hz exists at the current size, so it is accepted and mode id+1 lands in the window's
		// preferredDisplayModeId.
		assertTrue(jni.AndroidThunkJava_NZPlatformMisc_SetNativeDisplayRefreshRate(120));
		assertEquals(id + 1, activity.getWindow().getAttributes().preferredDisplayModeId);
		// 90 Hz exists only at half resolution, so it is refused.
		assertFalse(jni.AndroidThunkJava_NZPlatformMisc_SetNativeDisplayRefreshRate(90));
	}

	@Test
	public void wifiNamesNeedTheLocationPermission() {
		SplashActivity activity = launch();
		NZAndroidJNI jni = activity.nzAndroidJNI;
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("02:00:00:12:34:56");
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

		// Without fine location both getters answer NoPermission and, as a side effect, request
		// FINE with code 10.
		assertEquals("NoPermission", jni.AndroidThunkJava_NZPlatformMisc_GetSSID(0));
		assertEquals("NoPermission", jni.AndroidThunkJava_NZPlatformMisc_GetBSSID(0));
		assertRequested(activity, FINE);

		shadowOf(activity.getApplication()).grantPermissions(FINE);
		// WifiInfo.getSSID wraps a UTF-8 name in quotes, so Home reads back with its quotes.
		assertEquals("\"Home\"", jni.AndroidThunkJava_NZPlatformMisc_GetSSID(0));
		assertEquals("02:00:00:12:34:56", jni.AndroidThunkJava_NZPlatformMisc_GetBSSID(0));
	}

	@Test
	public void openAppSettingsShowsThisAppsDetails() {
		SplashActivity activity = launch();
		activity.nzAndroidJNI.AndroidThunkJava_NZPlatformMisc_OpenAppSettings();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
		assertEquals("package:com.tencent.tmgp.nz", intent.getDataString());
	}

	private static String pick(SplashActivity activity, String sizeAndName) {
		activity.nzAndroidJNI.AndroidThunkJava_NZPlatformMisc_OpenFilePicker();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NZAndroidJNI.SELECTFILE_ACTIVITY_ID, picker.requestCode);
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertArrayEquals(new String[] {"image/*", "video/*"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/" + sizeAndName)));
		return lastNativeCall();
	}

	@Test
	public void pickedFileReachesTheBugReportOnlyWhenItIsAnImageOrVideoOfValidSize() throws IOException {
		SplashActivity activity = launch();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		// Maps only the extensions the cases need; nzsave stays unmapped, so Gallery types it
		// application/x-nzsave.
		ShadowMimeTypeMap mimeTypes = shadowOf(MimeTypeMap.getSingleton());
		mimeTypes.addExtensionMimeTypeMapping("png", "image/png");
		mimeTypes.addExtensionMimeTypeMapping("mp4", "video/mp4");
		mimeTypes.addExtensionMimeTypeMapping("txt", "text/plain");

		// 2 << 20 is 2097152 bytes (2 MiB): an image of valid size, logged as copy path, true,
		// false, true.
		String image = pick(activity, (2 << 20) + "/shot.png");
		assertTrue(image, image.startsWith("nativeAddFilePathToBugReport [") && image.endsWith("shot.png, true, false, true]"));
		File copy = new File(image.substring(image.indexOf('[') + 1, image.indexOf(", ")));
		// The copy lands in the external cache dir and holds Gallery's content, the name shot.png.
		assertEquals(activity.getExternalCacheDir(), copy.getParentFile());
		assertEquals("shot.png", new String(Files.readAllBytes(copy.toPath())));

		// (60 << 20) + 1 is 62914561, one byte over 60 MiB: a video, but validSize is false, so
		// the rejection text replaces the path.
		assertEquals("nativeAddFilePathToBugReport [" + REJECTED + ", false, true, false]",
				pick(activity, (60 << 20) + 1 + "/clip.mp4"));
		// text/plain is neither image nor video; 10 bytes still counts as a valid size.
		assertEquals("nativeAddFilePathToBugReport [" + REJECTED + ", false, false, true]",
				pick(activity, "10/notes.txt"));
		assertEquals("nativeAddFilePathToBugReport [" + REJECTED + ", false, false, true]",
				pick(activity, "10/game.nzsave"));
		// gone.png passes every check but openFile throws, so no copy is made and the path comes
		// back empty with the flags unchanged.
		assertEquals("nativeAddFilePathToBugReport [, true, false, true]", pick(activity, "10/gone.png"));
	}

	@Test
	public void notchAnswersFollowTheDisplayCutout() {
		SplashActivity activity = launch();
		NZAndroidJNI jni = activity.nzAndroidJNI;
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		// With no cutout there is no notch, no bounding rects, and the safe rect is the whole real
		// display.
		assertFalse(jni.hasNotchSupport());
		assertEquals(Collections.emptyList(), jni.getNotchSize());
		assertEquals(new Rect(0, 0, size.x, size.y), jni.getNotchSafeRect());

		Rect notch = new Rect(100, 0, 220, 24);
		shadowOf(display).setDisplayCutout(new DisplayCutout(Insets.of(0, 24, 0, 0), null, notch, null, null));
		assertTrue(jni.hasNotchSupport());
		assertEquals(Arrays.asList(notch), jni.getNotchSize());
		// Only the top edge moves, by the 24-pixel inset; width and bottom stay full.
		assertEquals(new Rect(0, 24, size.x, size.y), jni.getNotchSafeRect());
	}

	@Test
	public void commandBroadcastReachesTheNativeSide() {
		SplashActivity activity = launch();
		// The Msg extra should reach native code unchanged; idle() runs the receiver, since
		// Robolectric delivers broadcasts through the main looper.
		activity.sendBroadcast(new Intent("com.tencent.tmgp.nz.UE4_COMMAND").putExtra("Msg", "stat fps"));
		shadowMainLooper().idle();
		assertEquals("nativeSendCommandBroadcastMsg [stat fps]", lastNativeCall());
	}

	@Test
	public void threadDumperStartsTheNativeSideOnce() {
		// Static state outlives a single test here, so the flag is cleared to make this test's
		// launch the first Init.
		ReflectionHelpers.setStaticField(NativeThreadDumper.class, "mNativeInited", false);
		launch();
		// launch already ran Init once from onCreate; this second Init must add no native call,
		// leaving exactly one logged.
		NativeThreadDumper.Init();
		assertEquals(1, ShadowLog.getLogsForTag(ShadowNZAndroidJNI.TAG).size());
		assertEquals("initNative []", lastNativeCall());
	}
}
