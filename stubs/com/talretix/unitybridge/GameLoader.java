// Stand-in for the game SDK's module loader (the SDK is not served by any registry): it keeps the
// activity.
package com.talretix.unitybridge;

import android.app.Activity;

public class GameLoader {
    private static Activity sActivity;

    public static void activityOnCreate(Activity activity) {
        sActivity = activity;
    }
}
