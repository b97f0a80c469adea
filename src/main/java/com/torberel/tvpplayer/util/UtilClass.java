/*
 * A set of static helpers for dp-to-pixel conversion, SDK level checks, app storage directories,
 * readable sizes and durations, package metadata, a device-derived UUID, a CJK character test and
 * a lookup of SSIDs stored for password removal. Each directory helper starts from getDir, the
 * obbetia folder on external storage, and adds a subfolder. Some fall back to /flash/obbetia when
 * hasFlash finds /flash writable, and some go further to the app's private files directory.
 * Folders are created with mkdir on demand, and some helpers return null when no location is
 * usable.
 */
package com.torberel.tvpplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torberel.tvpplayer.common.TVPStrings;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * utility 的简写, 实现常用的相关的工具方法.
 */
public class UtilClass {
	/**用户配置转换类 */
	public static class Config {
		public String ssid;
		public String pwd;
	}
	/**
	 * Rounds to the nearest pixel for positive values, e.g. 10dp at density 1.5 gives 15.5,
	 * truncated to 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public static int getAndroidSDKVersion() {
	    int version = 0;
	    try {
	        version = Integer.valueOf(Build.VERSION.SDK_INT);
	    } catch (NumberFormatException e) {
	    }
	    return version;
	}
	/*
	 * 判断android系统版本是否为3.0以上
	 */
	public static boolean isHightSDKVersion() {
	    boolean ret = false;
		int version = getAndroidSDKVersion();
		// True for API level 11, Honeycomb, and above.
		if (version >= Build.VERSION_CODES.HONEYCOMB) {
	        ret = true;
	    }
	    return ret;
	}
	/**
	 * Same scaling as dip2px but keeps the fraction, so 10dp at density 2 returns 20.5.
	 */
	public static float dip2pxFloat(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (dpValue * scale + 0.5f);
	}
	
	public static final String App_DIR = "app";
	public static final String Vedio_DIR = "vedio";
	public static final String SCREENSHOT = "screenshot";
	public static final String DIR = "obbetia";
	public static final String TEMP_DIR =".temp";
	public static final String ROTATE_DIR=".rotate";
	public static final String ROTATE_FILE ="rotate.jpg";
	/**
	 * This returns null when there is no external obbetia directory. Otherwise .temp is created
	 * under it.
	 */
	public static File getTempDir(){
		File r = getDir();
		if(r == null || !r.exists())return null;
		r = new File(r,TEMP_DIR);
		if(!r.exists())r.mkdir();
		return r;
	}
	
	/**
	 * Returns a File for rotate.jpg inside a .rotate folder. It tries external obbetia first, then
	 * /flash/obbetia, then obbetia in the app's files directory. The image file itself is not
	 * created here.
	 */
	public static File getRotateFile(Context context){
		File r = getDir();
		if(r == null || !r.exists()){
			r = null;
		}else{
			r = new File(r,ROTATE_DIR);
			if(!r.exists())r.mkdir();
		}
		
		// Reached when external storage, or its .rotate folder, is missing or could not be made.
		if(r == null || !r.exists()){
			if(hasFlash()){
				r = new File("/flash/"+DIR);
				if(!r.exists())r.mkdir();

				r = new File(r,ROTATE_DIR);
				if(!r.exists())r.mkdir();
			}else{
				r = new File(context.getFilesDir(), DIR);
				if(!r.exists())r.mkdir();

				r = new File(r,ROTATE_DIR);
				if(!r.exists())r.mkdir();
			}
		}
		
		// Null only when even the fallback folder could not be created.
		if(r!=null && r.exists()){
			r = new File(r,ROTATE_FILE);
		}else{
			r = null;
		}
		return r;
	}
	
	/**
	 * Null without an external obbetia folder; there is no fallback location.
	 */
	public static File getVedioDir(){
		File r = getDir();
		if(r == null || !r.exists())return null;
		r = new File(r,Vedio_DIR);
		if(!r.exists())r.mkdir();
		return r;
	}
	
	public static File getScreenShot(){
		File r = getDir();
		if(r == null || !r.exists())return null;
		r = new File(r,SCREENSHOT);
		if(!r.exists())r.mkdir();
		return r;
	}
	
	/**
	 * Shares the app folder with getAppDir but has no private-storage fallback, so it returns null
	 * when neither external storage nor /flash is usable.
	 */
	public static File getDownloadDir(Context context){
		File r = getDir();
		if(r == null || !r.exists()){
			if(hasFlash()){
				r = new File("/flash/"+DIR);
				if(!r.exists())r.mkdir();
				
				r = new File(r,App_DIR);
				if(!r.exists())r.mkdir();
			}else{
				r = null;
			}
		}else{
			r = new File(r,App_DIR);
			if(!r.exists())r.mkdir();
		}
		return r;
	}
	
	/**
	 * Never null: the last fallback is obbetia/app in the app's private files directory.
	 */
	public static File getAppDir(Context context){
		File r = getDir();
		if(r == null || !r.exists()){
			if(hasFlash()){
				r = new File("/flash/"+DIR);
				if(!r.exists())r.mkdir();
				
				r = new File(r,App_DIR);
				if(!r.exists())r.mkdir();
			}else{
				r = new File(context.getFilesDir(), DIR);
				if(!r.exists())r.mkdir();
				
				r = new File(r,App_DIR);
				if(!r.exists())r.mkdir();
			}
		}else{
			r = new File(r,App_DIR);
			if(!r.exists())r.mkdir();
		}
		return r;
	}
	
	/**
	 * Tests writability by creating and deleting /flash/test.dat. It gives false if the create
	 * throws, or if the file already existed, since createNewFile then returns false.
	 */
	private static boolean hasFlash(){
        boolean r = false;
        File tmp = new File("/flash/test.dat");
        try {
            if(tmp.createNewFile()){
                tmp.delete();
                r=true;
            }
        } catch (IOException e) {
        }
        return r;
    }
	
	public static File getDir(){
		File r = null;
		// The result of mkdir is not checked, so callers test exists() on the returned folder.
		if(Environment.getExternalStorageDirectory().exists()){
			r = new File(Environment.getExternalStorageDirectory(),DIR);
			if(!r.exists())r.mkdir();
		}
		return r;
	}
	
	/**
	 * k counts how many times length can be divided by 1024 and stay positive, which picks the
	 * unit. For example, 1536 gives k 1 and prints 1.50K, while zero or negative lengths stay at k
	 * 0 and print in Byte.
	 */
	public static String computeLength(long length) {
		long i = length;
		int k = 0;
		while (true) {
			i = i / 1024;
			if (i <= 0) {
				break;
			}
			k++;
		}
		
		double val = length/Math.pow(1024, k);
		DecimalFormat df = new DecimalFormat("0.00");
		String sVal = df.format(val);
		String sK = "Byte";	
		switch(k){
		case 0:
			sK="Byte";
			break;
		case 1:
			sK="K";
			break;
		case 2:
			sK="M";
			break;
		case 3:
			sK="G";
			break;
		case 4:
			sK="T";
			break;
		}
		
		return sVal+sK;
    }
	
	/**
	 * 毫秒time转化为[dd:][hh:]mm:ss[.ms]格式
	 * @param time 毫秒time
	 * @param showHours 是否在前面显示两位天数*/
	public static String millisTimeToDotFormat(long time, boolean showHours, boolean showMillis) {
		long second = 1000; 
		long minute = second * 60;  
		long hour = minute * 60;
		long day = hour * 24;  
		// Splits time into whole days, hours, minutes, seconds and leftover millis, e.g. 3723456
		// gives 0, 1, 2, 3 and 456.
		long d = time / day;  
		long h = (time - d * day) / hour;  
		long m = (time - d * day - h * hour) / minute;
		long s = (time - d * day - h * hour - m * minute) / second;  
		long ms = time - d * day - h * hour - m * minute - s * second;
		  
		String dd = d < 10 ? "0"+d : ""+d;
		String hh = h < 10 ? "0"+h : ""+h;
		String mm = m < 10 ? "0"+m : ""+m;
		String ss = s < 10 ? "0"+s : ""+s;
		String msms = ms < 10 ? "00"+ms : ms < 100 ? "0"+ms : ""+ms;
		// showHours adds the two-digit day field and forces the hour field. Without it, the hour
		// shows only when nonzero and days are not printed. So 3723456 prints 01:02:03, or
		// 00:01:02:03 with showHours, plus .456 with showMillis.
		return (showHours ? (dd+":") : "") + (!showHours && hh.equals("00") ? "" : hh+":") + mm+ ":"+ ss+(showMillis ? ("."+msms) : "");
	
	}

	public static String getAppName(Context context){
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The label comes from the app's ApplicationInfo, resolved through the package manager.
		return info.applicationInfo.loadLabel(context.getPackageManager()).toString();
	}
	
	public static String getPackageName(Context context){
		return context.getPackageName();
	}

	public static int getVerCode(Context context) {
		// Stays -1 when the package cannot be found.
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verCode;
	}

	public static String getVerName(Context context) {
		// Stays empty when the package cannot be found.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verName;
	}
	
	public static final boolean isChineseCharacter(String content){
		boolean result = false;
		char[] ch = content.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			// True as soon as any char falls between U+4E00 and U+9FBB, within the CJK Unified
			// Ideographs block; an empty string gives false.
			if(ch[i]>='\u4e00' && ch[i]<='\u9fbb'){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static String getMyUUID(Context context){ 
		final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
        final String tmDevice, tmSerial, androidId;  
        // Concatenating with an empty string turns a null ID into the text null, which then hashes
        // like any other string.
        tmDevice = "" + tm.getDeviceId();  
        tmSerial = "" + tm.getSimSerialNumber();  
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),   
                   Settings.Secure.ANDROID_ID);  
        // The high 64 bits are the Android ID hash, sign-extended. The low 64 bits pack the device
        // ID hash in the upper half and the SIM serial hash, masked to 32 bits, in the lower half.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));  
        String uniqueId = deviceUuid.toString();  
        return uniqueId;
	}
	
	public static boolean isClearWifiPassword(Context context, String ssid){
		if(ssid == null){
			return false;
		}
		SharedPreferences config = context.getSharedPreferences(TVPStrings.SHARED_PREFERENCE, Context.MODE_PRIVATE);
		// The stored value is a semicolon-separated list of SSIDs, e.g. home;office.
		String confings = config.getString(TVPStrings.KEY_WIFI_REMOVE,"");
		if(TextUtils.isEmpty(confings)){
			return false;
		}else{
			boolean clear = false;
			String[] wifi = confings.split(";");
			for (int i = 0; i < wifi.length; i++) {
				// Exact, case-sensitive match, so office matches the list above but Office does
				// not.
				if(ssid.equals(wifi[i])){
					clear = true;
					break;
				}
			}
			return clear;
		}
	}
}
