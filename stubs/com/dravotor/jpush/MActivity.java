// Stand-in for one of the push SDK's activities (the SDK is not served by any registry).
package com.dravotor.jpush;

import android.app.Activity;

public class MActivity extends Activity {
}
