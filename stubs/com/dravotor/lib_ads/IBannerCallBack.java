// Stand-in for the ad SDK's callback type (the SDK is not served by any registry).
package com.dravotor.lib_ads;

public interface IBannerCallBack {
    void OnShow(String extra);

    void OnClose(String extra, String code);

    void OnClick(String extra);

    void OnShowFailed(String extra, String message);
}
