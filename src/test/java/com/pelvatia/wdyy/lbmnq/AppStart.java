package com.pelvatia.wdyy.lbmnq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravotor.fire.activitys.LaunchActivity;
import com.dravotor.fire.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import payserver.PayServer;

/**
 * The app's start, with Robolectric as its Android host: launches LaunchActivity as the launcher
 * does, grants the permissions it asks for as a user would, follows the intent it starts into
 * MainActivity, lets the delayed work run and prints the app's log. Not a test: run it with
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's log output to stdout, so the app's log is printed.
        ShadowLog.stream = System.out;
        Utils.DEBUG_ENABLE = true;
        Application app = RuntimeEnvironment.getApplication();
        PayServer.start(app);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // This is null if LaunchActivity asked for no permissions during setup, and the next line
        // would then throw.
        ShadowActivity.PermissionsRequest request = shadowOf(launch).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Grants every permission asked for: a results array of zeros means each entry is
        // PERMISSION_GRANTED, which is 0.
        Intent granted = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
        // Delivers the result under the framework's permission-request key, which Activity passes
        // on to onRequestPermissionsResult.
        shadowOf(launch).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, granted);

        // This is null if LaunchActivity started nothing; getComponent would then throw.
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("LaunchActivity finishing: " + launch.isFinishing() + ", starts " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs main-looper work posted with delays of up to 6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        System.out.println("On screen: " + main.getClass().getName() + (main.isFinishing() ? " (finishing)" : ""));
    }
}
