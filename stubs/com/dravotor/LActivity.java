// Stand-in for one of the game SDK's activities (the SDK is not served by any registry).
package com.dravotor;

import android.app.Activity;

public class LActivity extends Activity {
}
