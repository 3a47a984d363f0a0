/*
 * Keeps the running Application in a static field; getInstance returns null until onCreate has
 * run.
 */
package com.dravotor.fire;

import android.app.Application;

public class SmoSdkApplication extends Application {
    private static SmoSdkApplication instance;

    public static SmoSdkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
