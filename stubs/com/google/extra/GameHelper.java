// Stand-in for the game SDK's helper (the SDK is not served by any registry): it keeps the activity.
package com.google.extra;

import android.app.Activity;

public class GameHelper {
    private static final GameHelper INSTANCE = new GameHelper();
    private Activity mActivity;

    public static GameHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }
}
