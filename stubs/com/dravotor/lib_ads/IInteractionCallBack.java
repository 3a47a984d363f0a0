// Stand-in for the ad SDK's callback type (the SDK is not served by any registry).
package com.dravotor.lib_ads;

public interface IInteractionCallBack {
    void OnVideoEnd(String extra);

    void OnVideoStart(String extra);

    void OnShow(String extra);

    void OnShowFailed(String extra);

    void OnClose(String extra);

    void OnClick(String extra);

    void OnNoAd(String extra);
}
