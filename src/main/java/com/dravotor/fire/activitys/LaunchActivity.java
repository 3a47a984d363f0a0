/*
 * Startup screen that gets runtime permissions and then hands off to MainActivity. onCreate sets
 * up the view, network callbacks and ads, clears the app's download folder, then calls
 * initPermissions, which either asks for all five permissions or goes straight to initMain and
 * gotoMain. Permission results arrive in onRequestPermissionsResult, which either goes on, asks
 * again through a dialog, or sends the user to the system settings. When the user comes back from
 * settings, onResume runs the check again. A static handler and runnable pair, driven by
 * StartHandle and StopHandle, shows an interstitial ad every two seconds.
 */
package com.dravotor.fire.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.talretix.unitybridge.MainActivity;
import com.dravotor.fire.Network.NetType;
import com.dravotor.fire.Network.Network;
import com.dravotor.fire.Network.NetworkManager;
import com.dravotor.fire.ad.AdManager;
import com.dravotor.fire.utils.HttpUtil;
import com.dravotor.fire.utils.IHttpCallBack;
import com.dravotor.fire.utils.SPUtil;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.utils.Utils;
import com.dravotor.fire.views.PermissionsDialog;
import com.dravotor.lib_ads.AdsManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.pelvatia.wdyy.lbmnq.R;

import java.io.File;

public class LaunchActivity extends Activity implements IHttpCallBack {

    private static final int OPEN_SET_REQUEST_CODE = 100;

    /**
     * Order matters: mPermissions holds one slot per entry, at the same index.
     */
    private static final String[] permissionsStr = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private String mVersion;
    /**
     * Counts handled permission results. After the first result, any later result goes on to the
     * main screen whatever was granted.
     */
    private int mPermissionsCount;
    /**
     * Per-permission state, indexed like permissionsStr: PERMISSION_GRANTED (0), PERMISSION_DENIED
     * (-1), or -2 when denied with no rationale to show. A fresh array is all zeros, which reads
     * as granted.
     */
    private int[] mPermissions;
    private boolean mInited;
    private String mIMEI;
    /**
     * Set when the user is sent to the settings screen, so that onResume checks the permissions
     * again once.
     */
    private boolean mIsCheckPermissions;
    /**
     * Once true, later permission results no longer start the flow again.
     */
    private boolean mIsInitMain;
    private Handler mUpdateProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    //定时展示插屏广告
    private static int ncount = 0;
    static Handler mHandler = new Handler();
    /**
     * Reschedules itself every 2000 ms, so ads keep showing until StopHandle removes it. Because
     * the handler and runnable are static, the loop is not tied to this activity instance.
     */
    static Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            AdManager.ShowInteractionAd();
            ncount ++;
            Utils.i("handle ncount="+String.valueOf(ncount));
            mHandler.postDelayed(this,1000*2);//延迟2秒运行
        }
    };

    /**
     * removeCallbacks drops every pending post of mRunnable, so it also ends extra chains started
     * by repeated StartHandle calls.
     */
    public static void StopHandle(){
        //1.停止
        mHandler.removeCallbacks(mRunnable);
        ncount = 0;
        Utils.i("停止任务");
    }
    /**
     * Each call adds one more self-repeating chain. Calling it twice gives two ad shows per
     * 2-second cycle.
     */
    public static void StartHandle(){
        //2.开始
        mHandler.postDelayed(mRunnable,1000*2);//延迟2秒运行
        Utils.i("开始任务");
    }

    /**
     * Returns a two-element array. Both entries stay null when context is null or either lookup
     * throws.
     */
    public String[] getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        if(context != null){
            try {

                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            }catch (Exception e){

            }
        }
        return deviceInfo;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening the launcher icon while the app's task already exists would start a second
        // splash on top of it. Finishing here leaves the existing task in front instead.
        if (!this.isTaskRoot()
                && getIntent() != null) {
            String action = getIntent().getAction();
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_launch);
        NetworkManager.register(this, this);
        AdManager.Init(this);
        // Fallback value, used if the package lookup below fails.
        mVersion = "1.0.0";
        mIsInitMain = false;
        mPermissions = new int[permissionsStr.length];
        mPermissionsCount = 0;

        ImageView imageView = findViewById(R.id.launchimageView);
        if(imageView != null) {
            imageView.setImageResource(R.drawable.app_logo);
        }
        else
        {
            Utils.i("imageView==null");
        }

        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            mVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mInited = false;
        mIsCheckPermissions = false;

        //清理下载文件
        File downloadPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Files are deleted first because File.delete removes a directory only when it is empty.
        if(downloadPath!=null && downloadPath.exists()) {
            for (File file : downloadPath.listFiles()) {
                file.delete();
            }
            downloadPath.delete();
        }

        initPermissions();
    }

    /**
     * On first launch, reads the device id and asks for the phone-state permission only if it is
     * still missing, then records the launch. Every path ends in gotoMain.
     */
    private void initMain() {
        boolean isFirst = StoreInfo.GetIsFirstLaunch(this);
        if (isFirst) {
            int selfPermission = Utils.CheckSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            if (selfPermission == PackageManager.PERMISSION_GRANTED) {
                mIMEI = getIMEI(this, false);
            } else {
                mIMEI = getIMEI(this, true);
            }
            StoreInfo.SetLauchInfo(this);
        }

        mIsInitMain = true;
        gotoMain();
    }

    /**
     * Requests READ_PHONE_STATE under OPEN_SET_REQUEST_CODE only when it is missing and
     * isRequestPermission is true. The answer then comes back through onRequestPermissionsResult.
     */
    public String getIMEI(Context context, boolean isRequestPermission) {
        try {
            if (Utils.CheckSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (isRequestPermission) {
                    //先判断有没有权限 ，没有就在这里进行权限的申请
                    ActivityCompat.requestPermissions(LaunchActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, OPEN_SET_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Example: all five granted gives isAllGranted true, so initMain runs. On the first round with
     * one denial, the code checks mPermissions: any slot still -1 gets a dialog that asks again;
     * otherwise the dialog leads to settings. Empty grantResults, as when the request is
     * cancelled, counts as not all granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == OPEN_SET_REQUEST_CODE) {
            boolean isAllGranted = false;
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    for (int j = 0; j < permissionsStr.length; j++)
                        if (TextUtils.equals(permissions[i], permissionsStr[j])) {
                            mPermissions[j] = grantResults[i];
                        }
                }


                boolean isGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Pairs grantResults[i] with permissionsStr[i]. This relies on the request
                        // listing the permissions in permissionsStr order, as initPermissions
                        // does.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(LaunchActivity.this, permissionsStr[i])) {
                            mPermissions[i] = -2;
                        }
                        isGranted = false;
                    }
                }

                if (isGranted) {
                    isAllGranted = true;
                }
            }

            if (!mIsInitMain) {
                if (isAllGranted) {
                    initMain();
                } else {
                    // Only the first round of results can show a dialog. Later rounds go straight
                    // on.
                    if (mPermissionsCount > 0) {
                        initMain();
                    } else {

                        boolean isNeedsRequest = false;
                        for (int i = 0; i < mPermissions.length; i++) {
                            // PERMISSION_DENIED means the permission can still be asked for at
                            // runtime. If no slot holds it, every denial is a -2 and only the
                            // settings screen can grant it.
                            if (mPermissions[i] == PackageManager.PERMISSION_DENIED) {
                                isNeedsRequest = true;
                                break;
                            }
                        }
                        if (isNeedsRequest) {
                            // The positive button asks for the permissions again. The negative
                            // button only closes the dialog, leaving the user on this screen.
                            final PermissionsDialog dialog = new PermissionsDialog(this);
                            dialog.setMessage("需要您提供以下权限：设备信息、存储信息、位置信息。").setImageResId(R.drawable.img_shouquanshezhi).setTitle("授权设置")
                                    .setSingle(true).setOnClickBottomListener(new PermissionsDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    dialog.dismiss();
                                    initPermissions();
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            }).show();
                        } else {
                            final PermissionsDialog dialog = new PermissionsDialog(this);
                            dialog.setMessage("需要您提供以下权限：设备信息、存储信息、位置信息。").setImageResId(R.drawable.img_shouquanshezhi).setTitle("授权设置")
                                    .setSingle(true).setOnClickBottomListener(new PermissionsDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick() {
                                    dialog.dismiss();
                                    // Opens this app's system settings page. The flag makes
                                    // onResume start the check again when the user returns.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    mIsCheckPermissions = true;
                                }

                                @Override
                                public void onNegtiveClick() {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }
                }
                // Counted only while the main screen has not started, so results that arrive after
                // initMain leave it unchanged.
                mPermissionsCount++;
            }
        }
    }

    /**
     * Logs the connection type only.
     */
    @Network(netType = NetType.AUTO)
    public void onNetChanged(NetType netType) {
        switch (netType) {
            case WIFI:
                Utils.i("AUTO监控：WIFI CONNECT");
                break;
            case MOBILE:
                Utils.i("AUTO监控：MOBILE CONNECT");
                break;
            case NONE:
                Utils.i("AUTO监控：NONE CONNECT");
                break;
            case AUTO:
                Utils.i("AUTO监控：AUTO CONNECT");
                break;
        }
    }

    /**
     * When Wi-Fi comes up while mInited is false, the permission flow starts again. When the
     * connection is lost, a centered toast is shown.
     */
    @Network(netType = NetType.WIFI)
    public void onWifiChanged(NetType netType) {
        switch (netType) {
            case WIFI:
                if (!mInited) {
                    initPermissions();
                }
                Utils.i("wifi监控：WIFI CONNECT");
                break;
            case NONE:
                Toast toast = Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                Utils.i("wifi监控：NONE CONNECT");
                break;
        }
    }

    /**
     * Same handling as onWifiChanged for mobile data, but the toast keeps its default position.
     */
    @Network(netType = NetType.MOBILE)
    public void onMobileChanged(NetType netType) {
        switch (netType) {
            case MOBILE:
                if (!mInited) {
                    initPermissions();
                }
                Utils.i("Mobile监控：MOBILE CONNECT");
                break;
            case NONE:
                Toast.makeText(getApplicationContext(), "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                Utils.i("Mobile监控：NONE CONNECT");
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so callbacks stop once the activity is gone.
        NetworkManager.unregister(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The flag is cleared before initPermissions, so the check runs once per return from
        // settings.
        if (mIsCheckPermissions) {
            mIsCheckPermissions = false;
            initPermissions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Asks for all permissions together when any is missing. When none is missing, goes straight
     * on to initMain.
     */
    private void initPermissions() {
        if (lacksPermission()) {
            Utils.i("获取权限");
            ActivityCompat.requestPermissions(this, permissionsStr, OPEN_SET_REQUEST_CODE);
        } else {
            Utils.i("已经拥有权限");
            initMain();
        }
    }

    /**
     * Returns true at the first permission that is not granted.
     */
    public boolean lacksPermission() {
        for (String temp : permissionsStr) {
            if (Utils.CheckSelfPermission(getApplicationContext(), temp) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void OnHttpRespose(String url, int responseCode, String data) {

    }

    private void get_ad_config() {

    }

    /**
     * Saves the response body under the "video_conf" key, but only when it is non-empty.
     * Exceptions from starting the request are caught and printed.
     */
    private void get_video_conf() {
        try {
            HttpUtil.Get("", new IHttpCallBack() {
                @Override
                public void OnHttpRespose(String url, int responseCode, String data) {
                    Utils.i("data="+data);
                    if(data.length() > 0) {
                        SPUtil.put(LaunchActivity.this, "video_conf", data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the "splash" ad slot over this activity, with kaipinglogo as its image.
     */
    private void showSplash() {
        Utils.i("showSplash LaunchActivity.this");
        AdsManager.GetInstance().showSplash("splash", LaunchActivity.this, "", R.drawable.kaipinglogo, null);
    }
    /**
     * finish removes this screen from the back stack, so pressing Back in MainActivity does not
     * return here.
     */
    private void gotoMain(){
        Intent intent = new Intent(this, MainActivity.class);

        Log.i("DG_UnityPlayerActivity","intent:"+intent.toUri(0));
        startActivity(intent);
        finish();
    }
    private void startInstallPermissionSettingActivity() {

    }
}
