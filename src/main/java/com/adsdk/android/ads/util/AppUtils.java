package com.adsdk.android.ads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.adsdk.android.ads.OxAdSdkManager;

import java.util.List;

public class AppUtils {
    private static final long MB = 1024 * 1024;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * At most the first five entries, for logs of long ad unit lists.
     */
    public static <T> List<T> getFirstFiveElements(List<T> list) {
        return list.subList(0, Math.min(5, list.size()));
    }

    /**
     * The device's available memory in MB, or -1 before the SDK has a context.
     */
    public static long getAvailableMemory() {
        Context context = OxAdSdkManager.getInstance().getContext();
        if (context == null) {
            return -1;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem / MB;
    }

    /**
     * What the app's heap can still grow by, in MB.
     */
    public static long getAppAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / MB;
    }

    /**
     * The free internal storage, in MB.
     */
    public static long getDeviceAvailableMemory() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getAvailableBytes() / MB;
    }

    /**
     * An int manifest meta-data value, or -1 when the manifest does not give it.
     */
    public static int getIntMeta(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? -1 : info.metaData.getInt(key, -1);
    }
}
