/*
 * Persists a first-launch flag, an ad-info string and a no-ad marker in app-private
 * SharedPreferences. The flag and the ad info share the file named by DATA_ROOT_KEY. The marker
 * sits alone in a separate file named by DATA_AD_KEY. SetAdEnable stores an MD5 digest of the
 * package name plus a fixed suffix, and IsAdEnable reports false once that digest is found, so
 * calling SetAdEnable turns ads off.
 */
package com.dravotor.fire.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravotor.fire.SmoSdkApplication;

public final class StoreInfo {
    /**
     * Caches the digest that IsAdEnable and SetAdEnable compute on first use; while it is empty,
     * either method computes it again.
     */
    private static String AD_KEY = "";

    private static final String DATA_ROOT_KEY = "21d23644baa10e1eba75fdd29e179288";
    private static String DATA_AD_KEY = "6693eb36db0ca6701a216bd2839cd0a7";
    private static final String DATA_URL_KEY = "e6b391a8d2c4d45902a23a8b6585703d";




    public static boolean GetIsFirstLaunch(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE); //私有数据
        // Defaults to true, so a fresh install reports a first launch until SetLauchInfo has
        // stored false.
        return sharedPreferences.getBoolean("FIRST_LAUCH", true);
    }

    public static void SetLauchInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("FIRST_LAUCH", false);
        // commit writes synchronously, so the value is persisted by the time this returns.
        editor.commit();
    }

    public static void SetAdInfo(Context context, String info) {
        SharedPreferences sp = context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("adinfo", info);
        editor.commit();
    }

    public static String GetAdInfo(Context context) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(DATA_ROOT_KEY, Context.MODE_PRIVATE); //私有数据
        return sharedPreferences.getString("adinfo", "");
    }

    public static boolean IsAdEnable(){
        Context app = SmoSdkApplication.getInstance();
        if (AD_KEY.isEmpty()){
            AD_KEY = Encryptor.md5(app.getPackageName()+"NO_AD_TRUE");
        }

        SharedPreferences sharedPreferences =
                app.getSharedPreferences(DATA_AD_KEY, Context.MODE_PRIVATE); //私有数据
        String ret = sharedPreferences.getString("V_NO_AD", "");
        // Ads stay enabled unless the stored value matches the digest, with case ignored.
        return !AD_KEY.equalsIgnoreCase(ret);
    }

    public static void SetAdEnable(){
        Context app = SmoSdkApplication.getInstance();
        if (AD_KEY.isEmpty()){
            AD_KEY = Encryptor.md5(app.getPackageName()+"NO_AD_TRUE");
        }
        SharedPreferences sp = app.getSharedPreferences(DATA_AD_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("V_NO_AD", AD_KEY);
        editor.commit();
    }
}
