/*
 * Gives native game code Android platform calls made through one Activity: permission checks and
 * requests, Wi-Fi SSID and BSSID lookup, display refresh-rate reading and switching, notch
 * geometry, opening the app settings page, and a file picker for bug reports. Every instance
 * method works through GameActivityInst, which the constructor sets and then uses at once for
 * notch setup. Permission requests and refresh-rate changes may be posted to the UI thread, so
 * they take effect after the call returns. A picked file goes from OpenFilePicker through the
 * activity result into handleFilePickResult, which checks its type and size, copies content into
 * the external cache and reports the path to native code.
 */
package com.tencent.tmgp.nz;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.FileUtils;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ihoc.mgpa.notch.NotchManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
* The NZAndroidJNI class is the game's Java helper for platform functions called from native code.
*/

public class NZAndroidJNI
{
	/**
	 * Passes the broadcast's "Msg" string extra to native code unchanged; if the intent has no
	 * such extra, getStringExtra gives null and native code receives that null.
	 */
	public static class UE4CommandReceiver extends BroadcastReceiver {
		private static final String UE4CommandReceiver_TAG = "UE4CommandReceiver";

		public void onReceive(Context context, Intent intent) {
			nativeSendCommandBroadcastMsg(intent.getStringExtra("Msg"));
		}
	}
    
    /**
     * Request code that OpenFilePicker passes to startActivityForResult, so the activity can tell
     * the picker's result apart from other results.
     */
    public static final int SELECTFILE_ACTIVITY_ID = 80009;
    
    /**
     * The constructor stores this and uses it right away for notch setup, so a null activity fails
     * during construction.
     */
    public Activity GameActivityInst = null;
    
    /**
     * API level read once when the class loads; the checks below use either this or
     * Build.VERSION.SDK_INT, and both hold the same value.
     */
    public static final int ANDROID_BUILD_VERSION = android.os.Build.VERSION.SDK_INT;
    
	public NZAndroidJNI(Activity inGameActivity){
		this.GameActivityInst = inGameActivity;
		createNotchSupport();
	}
	
	/**
	 * Reads the SIZE column of the resolver's row for the Uri. It returns 0 when there is no
	 * cursor, no first row or no SIZE column, and a 0 passes both size limits in
	 * handleFilePickResult.
	 */
	private long GetFileSize(Uri _selectUri)
	{
	   Cursor returnCursor =
		GameActivityInst.getContentResolver().query(_selectUri, null, null, null, null);
	   long size = 0;
	   if (returnCursor != null && returnCursor.moveToFirst()) {
		   int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
		   if( sizeIndex != -1) {
			   size = returnCursor.getLong(sizeIndex);
		   }
	   }
	   if (returnCursor != null) {
		   returnCursor.close();
	   }
	   return size;
	}
	
	/**
	 * Gets the extension used for type checks. When the resolver knows a MIME type, MimeTypeMap
	 * maps it to an extension. Otherwise the text after the last dot of the last path segment is
	 * used: "clip.mp4" gives "mp4", while ".mp4" (dot at index 0) or a name with no dot gives an
	 * empty string.
	 */
	private String GetFileType(Uri _selectUri)
	{
	    String returnFileType = "";

	    String mime = GameActivityInst.getContentResolver().getType(_selectUri);
	    if ( mime == null)
	    {
	        String fileNameSegment = _selectUri.getLastPathSegment();
	        int lastdotIndex = fileNameSegment.lastIndexOf('.');
	        if ( lastdotIndex > 0)
	        {
	            returnFileType =  fileNameSegment.substring(lastdotIndex + 1);
	        }
	    }
	    else
	    {
	        MimeTypeMap mime_type = MimeTypeMap.getSingleton();
	        String type = mime_type.getExtensionFromMimeType(mime);
	        returnFileType = type != null ? type : "";
	    }
	    return returnFileType;
	}
	
	 /**
	  * Turns a picked Uri into a local path. A file: Uri is used where it is. A content: Uri is
	  * copied into the external cache directory. Any other scheme, or a failed copy, gives an
	  * empty string.
	  */
	 private static String uriToFile(Context context, Uri uri) {
	    File file = null;
	    //把文件保存到沙盒
	    if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)){
	    	file = new File(uri.getPath());
		} else if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
		    ContentResolver contentResolver = context.getContentResolver();
		    Cursor cursor = contentResolver.query(uri, null, null, null, null);
		    if (cursor != null && cursor.moveToFirst()) {
		        String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
		        if (displayName != null) {
		            displayName = new File(displayName).getName();
		        }
		        // The copy's name is a number from 1000 to 2000 followed by the display name; for
		        // example Math.random() 0.25 gives round(1250.0) = 1250 and the name
		        // "1250clip.mp4". The getName() call above strips any directory part from the
		        // display name.
		        File cache = new File(context.getExternalCacheDir().getAbsolutePath(), Math.round((Math.random() + 1) * 1000) + displayName);
		        try (InputStream is = contentResolver.openInputStream(uri);
		             FileOutputStream fos = new FileOutputStream(cache)) {
		            // file is set only after the copy completes, so an IOException leaves it null
		            // and the caller gets an empty string.
		            FileUtils.copy(is, fos);
		            file = cache;
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		    if (cursor != null) {
		        cursor.close();
		    }
		}
		// A file that could not be had is handed on as an empty path
		return file != null ? file.getAbsolutePath() : "";
	}
	 
	/**
	 * Sorts the picked file by extension into ImageType or VideoType and checks it against that
	 * type's size limit before reporting to native code. Both flags start false and isSizeValid
	 * starts true, so only a type match can mark the size invalid.
	 */
	public void handleFilePickResult(int requestCode, int resultCode, Intent data)
    {
		// Handles the file picked for a bug report
		if (resultCode == android.app.Activity.RESULT_OK)
		{
			if (data == null) {
                return;
			}
			Uri selectUri = data.getData();
			String fileType = GetFileType(selectUri);
			long fileSize = GetFileSize(selectUri);
			
			boolean isImage = false;
			boolean isVideo = false;
			boolean isSizeValid = true;
			
			for (String imagetype : ImageType) {
			    if ( fileType.equals(imagetype))
			    {
			    	isImage = true;
			    	// Images may be at most 2*1024*1024 = 2,097,152 bytes, so a 3 MB png sets
			    	// isSizeValid to false.
			    	if(fileSize <= 2*1024*1024)
			    	{
			    		isSizeValid = true;
			    	}
			    	else
			    	{
			    		isSizeValid = false;
			    	}
			        break;
			    }
			}
			// This loop runs even after an image match, but the two lists share no extension, so
			// at most one flag becomes true.
			for (String videotype : VideoType) {
			    if ( fileType.equals(videotype))
			    {
			    	isVideo = true;
			    	// Videos may be at most 60*1024*1024 = 62,914,560 bytes.
			    	if(fileSize <= 60*1024*1024)
			    	{
			    		isSizeValid = true;
			    	}
			    	else
			    	{
			    		isSizeValid = false;
			    	}
			        break;
			    }
			}
			// A file of unknown type or over its limit is reported with a fixed message in place
			// of a path, along with the three flags that show which check failed.
			if (!isSizeValid || !(isImage||isVideo))
			{
				nativeAddFilePathToBugReport("file don't enough some condition", isImage, isVideo, isSizeValid);
			}
			else
			{
				// Only a file that passed both checks is copied to the cache; uriToFile can still
				// return an empty string, which is then passed on as the path.
				nativeAddFilePathToBugReport(uriToFile(GameActivityInst.getApplicationContext(), selectUri), isImage, isVideo, isSizeValid);
			}
		}
    }
	 
	 /**
	  * View.getRootWindowInsets exists from API level 23 (M), so below that the notch is reported
	  * as absent.
	  */
	 public boolean hasNotchSupport() {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            return NotchManager.getInstance().hasNotchSupport(GameActivityInst.getApplicationContext(), GameActivityInst.getWindow().getDecorView().getRootWindowInsets());
	        }
	        return false;
	    }
	    
	    /**
	     * Uses the same API 23 guard as hasNotchSupport; older devices get an empty list, never
	     * null.
	     */
	    public List<Rect> getNotchSize() {	        
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            return NotchManager.getInstance().getNotchSize(GameActivityInst.getApplicationContext(), GameActivityInst.getWindow().getDecorView().getRootWindowInsets());
	        }
	        return new ArrayList<>();
	    }
	   
		/**
		 * Runs from the constructor and needs only the application context, so it does not depend
		 * on the window or its insets.
		 */
		public void createNotchSupport() {	        
	        NotchManager.getInstance().createNotchSupport(GameActivityInst.getApplicationContext());     
	    }
	    
	    /**
	     * get the display area not covered by the notch
	     */
	    
	    public Rect getNotchSafeRect() {
	    	// Below API 23 no insets can be read, and an all-zero Rect is returned.
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	        {
	    		return NotchManager.getInstance().getSafeDisplay(GameActivityInst.getApplicationContext(), GameActivityInst.getWindow().getDecorView().getRootWindowInsets());
	    	}
	    	else
	    	{
	    		return new Rect(0, 0, 0, 0);
	    	}
	    }
    
    /** Check whether a given permission is granted */
	public boolean AndroidThunkJava_NZPlatformMisc_CheckPermission(String uiWantPermission)
	{
		// Runtime permissions exist from API 23. Below that this method logs the level and returns
		// false, so every permission reads as not granted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
		    if (ContextCompat.checkSelfPermission(GameActivityInst, uiWantPermission) != PackageManager.PERMISSION_GRANTED) {
		        Log.i("NZAndroidJNI", String.format("Permission has not granted: %s", uiWantPermission));
				return false;
		    } else {
		        Log.i("NZAndroidJNI", String.format("Permission has granted: %s", uiWantPermission));
				return true;
		    }
		}
		else
		{
			Log.i("NZAndroidJNI", String.format("AndroidThunkJava_NZPlatformMisc_CheckPermission old ANDROID_BUILD_VERSION %d", ANDROID_BUILD_VERSION));
		}
		return false;
	}
	
	/** Request the fine location permission */
	public void AndroidThunkJava_NZPlatformMisc_RequestPermission(final int inActionOnUiThread)
	{
		final String uiWantPermission = "android.permission.ACCESS_FINE_LOCATION";
		Log.i("NZAndroidJNI", "AndroidThunkJava_NZPlatformMisc_RequestPermission want ACCESS_FINE_LOCATION");
		// Requests are made only from API 27 (O_MR1) on; below that the call does nothing. Nothing
		// comes back to the caller: the user's answer arrives later through the activity's
		// permission-result callback with request code 10.
		if( ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.O_MR1)
		{
			if (ContextCompat.checkSelfPermission(GameActivityInst, uiWantPermission) != PackageManager.PERMISSION_GRANTED) {
				// A non-zero flag posts the request through runOnUiThread; zero makes it on the
				// calling thread.
				if( inActionOnUiThread != 0 )
				{
					 GameActivityInst.runOnUiThread(new Runnable(){
					    @Override
						public void run() {
							ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
					    }
					});
				}
				else
				{
					ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
				}
			}
		}
	}
	
    /**
     * Reads the current display mode's rate cut to an int, so 59.94 Hz gives 59. Below API 24 (N)
     * it returns 60.
     */
    public int AndroidThunkJava_NZPlatformMisc_GetNativeDisplayRefreshRate() {
        if (ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.N) {
            Display default_display = GameActivityInst.getWindowManager().getDefaultDisplay();
            Display.Mode default_mod = default_display.getMode();
            return (int) default_mod.getRefreshRate();
        }
        return 60;
    }
    
    /**
     * Searches the supported modes for one with the current physical width and height whose rate,
     * cut to an int, equals in_refresh_rate. For example, at 1080x2400 and 60 Hz, asking for 90
     * finds the 1080x2400 90 Hz mode, posts its id and returns true before the UI thread applies
     * it. If the match is already the current mode, it returns true without posting. With no match
     * it returns false. Below API 24 only 60 returns true, and nothing changes.
     */
    public boolean AndroidThunkJava_NZPlatformMisc_SetNativeDisplayRefreshRate(final int in_refresh_rate) {
        if (ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.N) {
            Display default_display = GameActivityInst.getWindowManager().getDefaultDisplay();
            Display.Mode default_mod = default_display.getMode();
            int modeid = default_mod.getModeId();
            Display.Mode[] all_mode =  default_display.getSupportedModes();

            for (int i = 0; i < all_mode.length; ++i) {
                if (all_mode[i].getPhysicalHeight() == default_mod.getPhysicalHeight()
                        && all_mode[i].getPhysicalWidth() == default_mod.getPhysicalWidth()) {
                    if ((int)all_mode[i].getRefreshRate() == in_refresh_rate) {
                        int new_mod_id = all_mode[i].getModeId();
                        if (modeid != new_mod_id) {
                            // The window attributes are changed on the UI thread, so the mode
                            // switch happens after this method has returned.
                            GameActivityInst.runOnUiThread(new Runnable(){
                                public void run() {
                                    Window w = GameActivityInst.getWindow();
                                    WindowManager.LayoutParams lp = w.getAttributes();
                                    lp.preferredDisplayModeId = new_mod_id;
                                    w.setAttributes(lp);
                                }
                            });
                        }
                        return true;
                    }
                }
            }
        } else if (in_refresh_rate == 60) {
            return true;
        }
        return false;
    }
    
	/**
	 * Works like the fine-location request but for any permission, from API 27 on; inReason is
	 * only written to the log.
	 */
	public void AndroidThunkJava_NZPlatformMisc_RequestPermissionWithReason(final String uiWantPermission, String inReason, final int inActionOnUiThread)
	{
		if( ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.O_MR1)
		{
	        if (ContextCompat.checkSelfPermission(GameActivityInst, uiWantPermission) == PackageManager.PERMISSION_GRANTED) {
	            Log.i("NZAndroidJNI", String.format("Permission is granted: %s", uiWantPermission));
	        } else {
	            Log.i("NZAndroidJNI", String.format("requestPermissions: %s", uiWantPermission));
				if( inActionOnUiThread != 0 )
				{
					 GameActivityInst.runOnUiThread(new Runnable(){
					    @Override
						public void run() {
							ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
					    }
					});
				}
				else
				{
					ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
				}
	        }
		}
		Log.i("NZAndroidJNI", String.format("AndroidThunkJava_NZPlatformMisc_RequestPermissionWithReason: %s %s", uiWantPermission, inReason));
	}
	
	/** should show tip when checkPermission failed */
	public boolean AndroidThunkJava_NZPlatformMisc_ShouldShowRequestPermission(String uiWantPermission){
		// Below API 23 there are no runtime permissions, so this returns false.
		if( ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.M)
		{
			boolean ret = ActivityCompat.shouldShowRequestPermissionRationale(GameActivityInst, uiWantPermission);
	        if (ret) {
	            Log.i("NZAndroidJNI", String.format("shouldShowRequestPermissionRationale: %s", uiWantPermission));
	        } else {
	            Log.i("NZAndroidJNI", String.format("shouldShowRequestPermissionRationalenot: %s", uiWantPermission));
	        }
			return ret;
		}
		else
		{
			Log.i("NZAndroidJNI", String.format("AndroidThunkJava_NZPlatformMisc_ShouldShowRequestPermission old ANDROID_BUILD_VERSION %d", ANDROID_BUILD_VERSION));
		}
		return false;
	}
    
    /** Returns the SSID of the connected Wi-Fi network */
    public String AndroidThunkJava_NZPlatformMisc_GetSSID(int inActionOnUiThread)
	{
    	// From API 27 on, fine location must already be granted. If it is not, a request is
    	// started and "NoPermission" is returned at once without waiting for the answer. Below API
    	// 27 the SSID is read with no check.
    	if( ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.O_MR1)
    	{
	    	final String uiWantPermission = "android.permission.ACCESS_FINE_LOCATION";
	    	
			if (ContextCompat.checkSelfPermission(GameActivityInst, uiWantPermission) != PackageManager.PERMISSION_GRANTED) 
			{
				if( inActionOnUiThread != 0 )
				{
					GameActivityInst.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
						}
					});
				}
				else
				{
					ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
				}
				return "NoPermission";
			}
			else
			{
				WifiManager wifiManager = (WifiManager) GameActivityInst.getApplicationContext().
						getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				return wifiInfo.getSSID();
			}
    	}
		WifiManager wifiManager = (WifiManager) GameActivityInst.getApplicationContext().
				getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
    
    /** Returns the BSSID of the connected Wi-Fi network */
	public String AndroidThunkJava_NZPlatformMisc_GetBSSID(int inActionOnUiThread)
	{
		// Uses the same permission gate and "NoPermission" return as GetSSID.
		if( ANDROID_BUILD_VERSION >= android.os.Build.VERSION_CODES.O_MR1)
		{
	    	final String uiWantPermission = "android.permission.ACCESS_FINE_LOCATION";
	    	
			if (ContextCompat.checkSelfPermission(GameActivityInst, uiWantPermission) != PackageManager.PERMISSION_GRANTED) 
			{
				if( inActionOnUiThread != 0 )
				{
					GameActivityInst.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
						}
					});
				}
				else
				{
					ActivityCompat.requestPermissions(GameActivityInst, new String[]{uiWantPermission}, 10);
				}
				return "NoPermission";
			}
			else
			{
	            // Before API 29 (Q) the WifiManager BSSID is returned as is.
	            if (ANDROID_BUILD_VERSION < Build.VERSION_CODES.Q) {
	            	WifiManager wifiManager = (WifiManager) GameActivityInst.getApplicationContext()
	            			.getSystemService(Context.WIFI_SERVICE);
	            	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	            	return wifiInfo.getBSSID();
	            }
				ConnectivityManager connectivityManager = (ConnectivityManager)GameActivityInst.getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				try {
					WifiManager wifiManager = (WifiManager) GameActivityInst.getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String bssid =  wifiInfo.getBSSID();
					// From Q on, the WifiManager value is tried first. If it is empty, the active
					// network's transport info supplies the BSSID, or "NoWifi" when that network
					// has no transport info.
					if (!TextUtils.isEmpty(bssid)) {
						return bssid;
					}
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Network network = connectivityManager.getActiveNetwork();
						if (network != null){
							NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
							if (capabilities != null) {
								WifiInfo wifiInfo2 = (WifiInfo) capabilities.getTransportInfo();
								if (wifiInfo2 != null) {
									return wifiInfo2.getBSSID();
								} else {
									return "NoWifi";
								}
							}
						}
					}
				} catch (Exception e) {
					
				}
			}
    	}
		// This point is reached below API 27, or on Q and later when there is no active network,
		// no capabilities, or an exception was swallowed above; WifiManager's BSSID is then read
		// again.
		WifiManager wifiManager = (WifiManager) GameActivityInst.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getBSSID();

	}
	
	/**
	 * Opens this app's details page in system settings, addressed by a package: Uri built from the
	 * activity's package name.
	 */
	public void AndroidThunkJava_NZPlatformMisc_OpenAppSettings()
	{
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + GameActivityInst.getPackageName()));
		GameActivityInst.startActivity(intent);
	}
	
	public void  AndroidThunkJava_NZPlatformMisc_OpenFilePicker()
	{
		Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        GameActivityInst.startActivityForResult(i, SELECTFILE_ACTIVITY_ID);
	}
    
    /**
     * These are implemented in the native library; calling one before that library is loaded
     * throws UnsatisfiedLinkError.
     */
    public static native void nativeSendCommonBroadcastMsg(String msg);
    public static native void nativeSendPermissionBroadcastMsg(String[] permissions, int[] grantResults);
    public static native void nativeSendCommandBroadcastMsg( String msg);
    public static native void nativeAddFilePathToBugReport( String filePath, boolean isImage, boolean isVideo, boolean validSize);
    
    /* *
    *local  image and video type
    */
   String[]  ImageType  = {"jpg", "jpeg", "png", "tif", "bmp"};
   /**
    * handleFilePickResult compares extensions with these two lists using equals, so matching is
    * case-sensitive: "JPG" or "MP4" is in neither list and is rejected.
    */
   String[]  VideoType = {"mp4", "mov", "rmvb", "rm", "asf", "divx", "mpg", "mpeg", "wmv", "mkv", "vob"};
}
