// Stand-in for the ad SDK's callback type (the SDK is not served by any registry).
package com.dravotor.lib_ads;

public interface IRewardVideoCallBack {
    void onError(String platform, String message);

    void onClick(String platform);

    void onClose(String platform);

    void onReward(String platform, String extra);

    void onPlayStart(String platform);

    void onPlayCancel(String platform);

    void onPlayEnd(String platform);

    void onLoadVideoDone(String platform);
}
