/*
 * Reads this app's own package details and lists other installed packages. getPackageInfo turns a
 * missing package into null, and the public getters map that null to an empty name, a code of 0 or
 * not debuggable.
 */
package com.belsanor.backup.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PackageInfoUtils {
	
	public static String getVersionName(Context context) {
		PackageInfo p = getPackageInfo(context);
		return p!=null ? p.versionName : "";
	}

	public static int getVersionCode(Context context) {
		PackageInfo p = getPackageInfo(context);
		return p!=null ? p.versionCode : 0;
	}

	public static boolean isDebuggable(Context context) {
		PackageInfo p = getPackageInfo(context);
		return p!=null && (p.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
	}
	
	private static PackageInfo getPackageInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// packageInfo stays null
		}
		return packageInfo;
	}
	
	public static ArrayList<PackageInfo> getUserInstalledPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		ArrayList<PackageInfo> userInstalledPackages = new ArrayList<PackageInfo>();
		// Flags 0 asks only for basic package info.
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (PackageInfo p : packages){
	    	// A package is kept only if its APK path is readable, does not start with /system/,
	    	// and is not this app. Preinstalled system packages and the app itself are therefore
	    	// left out.
	    	if (new File(p.applicationInfo.publicSourceDir).canRead()
	            && !"/system/".equals(p.applicationInfo.publicSourceDir.substring(0,8))
	            && !p.packageName.equals(packageName)){
	    		userInstalledPackages.add(p);
	    	}
		}
		return userInstalledPackages;
	}
}
