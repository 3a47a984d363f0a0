// Stand-in for the ad SDK's callback type (the SDK is not served by any registry).
package com.dravotor.lib_ads;

public interface IActionCallBack {
    void callback(boolean result);
}
