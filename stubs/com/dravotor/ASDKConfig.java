// Stand-in for the game SDK's settings (the SDK is not served by any registry): it keeps its flags.
package com.dravotor;

public class ASDKConfig {
    private static boolean sEnable = true;
    private static boolean sForegroundNotifyDisable;

    public static boolean IsBlockCity() {
        return false;
    }

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void SetForegroundNotifyDisable(boolean disable) {
        sForegroundNotifyDisable = disable;
    }
}
