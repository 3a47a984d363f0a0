/*
 * Gathers static helpers shared by the views: logging gated by DEBUG_ENABLE, dispatch of work onto
 * the main thread through one Handler, toasts, a channel lookup and a permission check. Toasts use
 * the Activity saved by Init as their context, so Init has to run before showToast.
 */
package com.dravotor.fire.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.bytedance.hume.readapk.HumeSDK;

public class Utils {
    public static String uTag = "log_foil";

    public static boolean DEBUG_ENABLE = false;
    public static Activity unityActivity;
    /**
     * Created at class load and bound to the main looper, so anything posted through it runs on
     * the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    void test() {
    }

    public static void showToast(String s) {
        runOnUiThread(() -> Toast.makeText(unityActivity, s, Toast.LENGTH_SHORT).show());
    }

    public static void Init(Activity activity){
        unityActivity = activity;
    }

    public static Activity getUnityActivity() {
        return unityActivity;
    }

    public static void i(String msg){
        if (DEBUG_ENABLE) {
            Log.i(uTag, msg);
        }
    }

    public static void w(String msg){
        if (DEBUG_ENABLE) {
            Log.w(uTag, msg);
        }
    }

    public static void e(String msg){
        if (DEBUG_ENABLE) {
            Log.e(uTag, msg);
        }
    }

    public static void Trace(String msg){
        // Logs even when DEBUG_ENABLE is false, appending the caller's stack taken from a fresh
        // Throwable.
        Log.d(uTag, msg+"trace:"+Log.getStackTraceString(new Throwable()));
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(false, runnable);
    }

    public static void runOnUiThread(boolean force, Runnable runnable) {
        // Off the main thread, or when forced, the runnable is queued and runs later; on the main
        // thread it runs inline before this method returns.
        if (force || Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public static long getCurTime(){
        // Seconds since the epoch, not milliseconds.
        return System.currentTimeMillis()/1000;
    }

    public  static String getChannelId(Context ctx){
        try {
            ApplicationInfo appinfo = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            String value = appinfo.metaData.getString("APP_CHANNEL");
            Log.i("Utils", "APP_CHANNEL:"+value);

            // A non-empty HumeSDK channel wins over the manifest APP_CHANNEL value, which is null
            // when that key is absent.
            String ret = HumeSDK.getChannel(ctx);
            if (!TextUtils.isEmpty(ret)){
                Log.i("Utils", "HumeSDK channel:"+ret);
                return ret;
            }

            return value;
        } catch (Exception e) {
        }

        // Reached after any exception, for example when the manifest has no meta-data and metaData
        // is null.
        return "default";
    }

    public static int CheckSelfPermission(Context context, String permission){
        // Stays 0 if the package lookup fails, which sends the check down the PermissionChecker
        // branch.
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean grant = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                int ret = context.checkSelfPermission(permission);
                grant = (ret == PackageManager.PERMISSION_GRANTED);
            } else {
                // Apps targeting below M go through PermissionChecker, which also consults app
                // ops.
                int ret = PermissionChecker.checkSelfPermission(context, permission);
                grant = (ret == PackageManager.PERMISSION_GRANTED);
            }
        } else {
            // Before M, permissions are granted at install time, so the answer here is always
            // granted.
            grant = true;
        }

        Utils.i("CheckSelfPermission:"+ permission + " grant=" + String.valueOf(grant) + " SDK_INIT=" + String.valueOf(Build.VERSION.SDK_INT)+" targetSdkVersion"+targetSdkVersion );

        if (grant){
            return PackageManager.PERMISSION_GRANTED;
        }

        return PackageManager.PERMISSION_DENIED;
    }
};
