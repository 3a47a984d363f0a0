// Stand-in for the packaging SDK that reads the channel a ByteDance-packed APK carries. This build
// is not packed so, and carries none.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
