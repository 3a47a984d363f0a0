// Stand-in for the ad SDK's callback type (the SDK is not served by any registry).
package com.dravotor.lib_ads;

public interface INativeCallBack {
    void OnShow(String extra);

    void OnClose(String extra, String code);

    void OnClick(String extra);

    void OnDislike(String extra);

    void OnShowFailed(String extra);
}
