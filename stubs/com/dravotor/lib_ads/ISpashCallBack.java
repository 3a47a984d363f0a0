// Stand-in for the ad SDK's callback type (the SDK is not served by any registry).
package com.dravotor.lib_ads;

public interface ISpashCallBack {
    void onSplashAdTick(long millisLeft);

    void onSplashAdClick();

    void onSplashAdShow();

    void onSplashAdDismiss();

    void onSplashNoAdError(String message);

    void onSplashAdLoaded();
}
