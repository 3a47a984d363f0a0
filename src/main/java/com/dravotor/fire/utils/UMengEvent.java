/*
 * Sends fixed-named UMeng events. Init must run before any event method, since until then the
 * stored Context is null and each event is sent with it.
 */
package com.dravotor.fire.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics events, sent to UMeng.
 */
public class UMengEvent {
    private static Context mContext;

    public static void Init(Context context) {
        // The application context, so holding it statically keeps no Activity alive.
        mContext = context.getApplicationContext();
    }

    public static void AdInit() {
        MobclickAgent.onEvent(mContext, "ad_init");
    }

    public static void InterVideoAdPageShow() {
        MobclickAgent.onEvent(mContext, "inter_video_ad_show");
    }

    public static void InterAdPageShow() {
        MobclickAgent.onEvent(mContext, "inter_ad_show");
    }

    public static void RewardAdPageShow() {
        MobclickAgent.onEvent(mContext, "reward_ad_show");
    }
}
