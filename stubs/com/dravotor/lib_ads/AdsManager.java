// Stand-in for the ad SDK (no ad network can be reached here). A request is served by the first of
// its networks, the last being "topon", that the caller has not excluded, and is answered through
// the callbacks in their real order, posted on the main looper. A test's own call to setNoFill
// leaves a network without ads; that network then answers with its failure callback.
package com.dravotor.lib_ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdsManager {
    private static final String TAG = "AdsManager";
    private static final String[] NETWORKS = {"csj", "gdt", "topon"};
    private static AdsManager sInstance;
    private final Set<String> mNoFill = new HashSet<>();

    public static AdsManager GetInstance() {
        if (sInstance == null) {
            sInstance = new AdsManager();
        }
        return sInstance;
    }

    public void setNoFill(String network, boolean noFill) {
        if (noFill) {
            mNoFill.add(network);
        } else {
            mNoFill.remove(network);
        }
    }

    private static String pick(List<String> excluded) {
        for (String network : NETWORKS) {
            if (excluded == null || !excluded.contains(network)) {
                return network;
            }
        }
        return NETWORKS[NETWORKS.length - 1];
    }

    private static void post(Runnable... steps) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable step : steps) {
            handler.post(step);
        }
    }

    public void preloadVideoAd(Activity activity, int width, int height) {
        Log.i(TAG, "preloadVideoAd");
    }

    public void preLoadInteraction(String adName, Activity activity) {
        Log.i(TAG, "preLoadInteraction " + adName);
    }

    public void preloadNativeAd(String adName, Activity activity, int width, int height) {
        Log.i(TAG, "preloadNativeAd " + adName);
    }

    public void showSplash(String adName, Activity activity, String extra, int logoResId, ISpashCallBack callBack) {
        String network = pick(null);
        Log.i(TAG, "showSplash " + adName + " on " + network);
        if (callBack == null) {
            return;
        }
        if (mNoFill.contains(network)) {
            post(() -> callBack.onSplashNoAdError(network + ": no fill"));
        } else {
            post(callBack::onSplashAdLoaded, callBack::onSplashAdShow, callBack::onSplashAdDismiss);
        }
    }

    public void showInteractionAd(String adName, Activity activity, int width, int height, IInteractionCallBack callBack) {
        Log.i(TAG, "showInteractionAd " + adName);
        showInteraction(callBack);
    }

    public void showInteractionVideoAd(Activity activity, int width, int height, IInteractionCallBack callBack, boolean reInit) {
        Log.i(TAG, "showInteractionVideoAd reInit=" + reInit);
        showInteraction(callBack);
    }

    private void showInteraction(IInteractionCallBack callBack) {
        String network = pick(null);
        if (mNoFill.contains(network)) {
            post(() -> callBack.OnShowFailed(network));
        } else {
            post(() -> callBack.OnShow(network), () -> callBack.OnClose(network));
        }
    }

    public boolean showRewardVideo(Activity activity, IRewardVideoCallBack callBack, String placementId, String extra, ArrayList<String> excluded) {
        if (activity == null) {
            return false;
        }
        String network = pick(excluded);
        Log.i(TAG, "showRewardVideo " + placementId + " on " + network);
        if (mNoFill.contains(network)) {
            post(() -> callBack.onError(network, "no fill"));
        } else {
            post(() -> callBack.onLoadVideoDone(network), () -> callBack.onPlayStart(network),
                    () -> callBack.onReward(network, placementId), () -> callBack.onPlayEnd(network),
                    () -> callBack.onClose(network));
        }
        return true;
    }

    public void showFeedAd(String adType, Activity activity, FrameLayout container, int widthDp, int heightDp, boolean express, INativeCallBack callBack) {
        String network = pick(null);
        Log.i(TAG, "showFeedAd " + adType + " on " + network);
        if (mNoFill.contains(network)) {
            post(() -> callBack.OnShowFailed(network));
            return;
        }
        post(() -> {
            View ad = new View(activity);
            ad.setBackgroundColor(Color.LTGRAY);
            container.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 300));
            callBack.OnShow(network);
        });
    }

    public void closeFeedAd(String feedInfo) {
        Log.i(TAG, "closeFeedAd " + feedInfo);
    }

    public void closeBanner(String adName) {
        Log.i(TAG, "closeBanner " + adName);
    }
}
