/*
 * Robolectric tests of the launch screen's permission flow, its network handling, the no-ads mark
 * and the channel fallback. Each test starts LaunchActivity from the package's launch intent and
 * answers its last permission request through the activity-result path. It then checks which
 * activity is started next and whether the launch screen finishes. The cases covered are a grant,
 * a denial that can be asked again, a permanent denial with a trip to settings, and a connection
 * lost and regained.
 */
package com.dravotor.fire.activitys;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.dravotor.fire.utils.Encryptor;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.utils.Utils;
import com.dravotor.fire.views.PermissionsDialog;
import com.pelvatia.wdyy.lbmnq.R;
import com.talretix.unitybridge.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Robolectric's application; permissions, preferences and broadcasts all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<LaunchActivity> launch() {
        // setup drives create, start, post-create, resume and visible, so the first permission
        // request has already been made when this returns.
        return Robolectric.buildActivity(LaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /**
     * Answers the latest permission request with the same result for every permission it named,
     * and returns that request.
     */
    private PermissionsRequest answer(LaunchActivity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PERMISSION_GRANTED) {
            // Granting in the shadow app as well, so later permission checks agree with the result
            // delivered.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // delivered as the system does, which also ends the request in flight
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Sent under the who string Activity uses for permission requests, so it reaches the
        // activity's permission result handler.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        return request;
    }

    private static void assertStartsMain(LaunchActivity activity) {
        // getNextStartedActivity also removes the intent from the shadow's queue, so each call
        // sees the next start.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsStartMainAndRecordTheFirstLaunch() {
        LaunchActivity activity = launch().get();
        // A fresh Robolectric app has no launch stored, so the first-launch flag starts true.
        assertTrue(StoreInfo.GetIsFirstLaunch(activity));
        answer(activity, PERMISSION_GRANTED);
        assertStartsMain(activity);
        // Answering the request records that the first launch has happened.
        assertFalse(StoreInfo.GetIsFirstLaunch(activity));

        // A second launch, with the permissions already granted, goes straight to MainActivity
        // without any answer.
        assertStartsMain(launch().get());
    }

    @Test
    public void aDenialThatCanBeAskedAgainShowsTheDialogWhoseButtonAsksAgainThenALaterDenialGoesToMain() {
        LaunchActivity activity = launch().get();
        // Marks every requested permission as one whose rationale should be shown, which picks the
        // ask-again dialog over the settings route.
        for (String permission : shadowOf(activity).getLastRequestedPermission().requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        PermissionsRequest first = answer(activity, PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionsDialog && dialog.isShowing());
        dialog.findViewById(R.id.permissionsPositive).performClick();
        // A new request object proves that the positive button asked again instead of moving on.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        // The second denial is accepted, and the app goes on to MainActivity.
        answer(activity, PERMISSION_DENIED);
        assertStartsMain(activity);
    }

    @Test
    public void aPermanentDenialOpensTheSettingsPageAndComingBackGoesOn() {
        ActivityController<LaunchActivity> controller = launch();
        LaunchActivity activity = controller.get();
        // With no rationale flag the denial counts as permanent, so the positive button leads to
        // the settings page.
        answer(activity, PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionsPositive).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Acts as the user granting in settings; pause then resume brings the activity back to
        // check again.
        shadowOf(app).grantPermissions(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        controller.pause().resume();
        assertStartsMain(activity);
    }

    @Test
    public void aLostConnectionShowsTheToastAndWifiComingUpAsksForThePermissionsAgain() {
        LaunchActivity activity = launch().get();
        // Kept to tell whether a later request is a new one.
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // The default active network is connected, so this first broadcast changes nothing and
        // shows no toast.
        app.sendBroadcast(change);
        // Broadcasts are delivered on the main looper, so it is run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // With no active network, the next broadcast reports NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        // Losing the connection only shows the toast; it does not ask for permissions again.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        // A connected Wi-Fi network; the change from NONE leads to a fresh permission request.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void onlyThisAppsNoAdsMarkTurnsAdsOff() {
        // The mark as another package would compute it, which must not count for this app.
        String otherMark = Encryptor.md5("com.other.app" + "NO_AD_TRUE");
        // commit writes synchronously, so the value is stored before IsAdEnable reads it.
        app.getSharedPreferences("6693eb36db0ca6701a216bd2839cd0a7", Context.MODE_PRIVATE).edit().putString("V_NO_AD", otherMark).commit();
        assertTrue(StoreInfo.IsAdEnable());
        // Writing this app's own mark turns the ads off.
        StoreInfo.SetAdEnable();
        assertFalse(StoreInfo.IsAdEnable());
    }

    @Test
    public void theChannelFallsBackToTheManifestsAppChannel() {
        // With no other channel source, the value comes from the manifest's app channel.
        assertEquals("official", Utils.getChannelId(app));
    }
}
