/*
 * Hosts a Unity player as the activity's only content view and connects it to payment, ad,
 * analytics and scheduled-task helpers. onCreate builds or replaces the static UnityPlayer, then
 * sets up the payment callback, analytics, four AutoTask jobs and ad preloads. One second later
 * init registers an ad callback that turns ad open, click, close and error events into
 * UnitySendMessage calls. Public methods gate ad display behind per-kind cooldowns, add a purchase
 * button, show toasts or end the process. Lifecycle, input and configuration events are forwarded
 * to the player, and the static activity and mUnityPlayer fields are exposed through GetInstance.
 */
package com.talretix.unitybridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.extra.GameHelper;
import com.google.unity.ads.UnityRewardedAdCallback;
import com.dravotor.ASDKConfig;
import com.dravotor.AutoTask;
import com.dravotor.LActivity;
import com.dravotor.fire.Interface.IADCallBack;
import com.dravotor.fire.ad.AdManager;
import com.dravotor.fire.utils.DownloadUtils;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.utils.UMengEvent;
import com.dravotor.fire.utils.Utils;
import com.dravotor.jpush.MActivity;
import com.dravotor.jpush.NActivity;
import com.dravotor.lib_ads.AdsManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.unity3d.player.UnityPlayer;
import com.pelvatia.wdyy.lbmnq.R;
import com.pelvatia.wdyy.lbmnq.p.GamePay;

import java.util.Random;

public class MainActivity extends Activity {

    /**
     * Returns the instance stored by the most recent onCreate; null until the first onCreate has
     * run.
     */
    public static MainActivity GetInstance() {
        return activity;
    }

    public static MainActivity activity = null;

    public static String AdName = "defult";
    /**
     * Created lazily by AddPayButton and never reset to null afterwards, only hidden, so a
     * non-null value also serves as the "already added" flag.
     */
    private Button mAdbtn;
    private Button mPribtn;

    /**
     * Hides with INVISIBLE rather than removing the view, so mAdbtn stays non-null and
     * AddPayButton will not create a second button.
     */
    public void RemoveAdButton()
    {
        if (mAdbtn != null)
            mAdbtn.setVisibility(View.INVISIBLE);
    }

    public void AddPriButton()
    {

    }

    /**
     * Adds the purchase button at most once. It returns early when ASDKConfig.IsBlockCity() is
     * true, when a button already exists, or when StoreInfo.IsAdEnable() is false; otherwise view
     * creation is posted to the UI thread.
     */
    public void AddPayButton()
    {
        if( ASDKConfig.IsBlockCity())
            return;

        if( mAdbtn != null)
            return;

        if( StoreInfo.IsAdEnable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because two calls made before the first
                    // posted runnable runs would both pass the outer check.
                    if( mAdbtn != null)
                        return;
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    // getRealMetrics includes system-bar areas, so position and size below are
                    // fractions of the full physical screen.
                    wm.getDefaultDisplay().getRealMetrics(dm);
                    int w = dm.widthPixels;
                    int h = dm.heightPixels;

                    mAdbtn = new Button(MainActivity.this);// 实例化一个按钮控件

                    mAdbtn.setBackgroundResource(R.drawable.no_ad);
                    // Places the button near the top-left corner; for example, on a 1080x2400
                    // screen x = 16.2 and y = 192 pixels.
                    mAdbtn.setX(w * 0.015f);
                    mAdbtn.setY(h * 0.08f);


                    // The click re-reads StoreInfo.IsAdEnable(). While it is true, the click calls
                    // GamePay.get_goods_info(). Once it is false, the click hides the button,
                    // closes the banner, disables ASDKConfig and foreground notifications, and
                    // shows the dialog, the same steps a successful payment takes in onCreate.
                    mAdbtn.setOnClickListener((v) -> {
                        if( StoreInfo.IsAdEnable()){
                            GamePay.get_goods_info();
                        }	else {
                            RemoveAdButton();
                            AdsManager.GetInstance().closeBanner("banner");
                            ASDKConfig.setEnable(false);
                            ASDKConfig.SetForegroundNotifyDisable(true);
                            AlertDialog("已购买成功" );
                        }
                    });

                    addContentView(mAdbtn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Size is set after addContentView, once the button has layout params. Width
                    // and height both become 7% of screen height, for example 168 pixels when h =
                    // 2400, giving a square button.
                    ViewGroup.LayoutParams params = mAdbtn.getLayoutParams();
                    params.height = params.width = (int) (h * 0.07f);
                    mAdbtn.setLayoutParams(params);

                }
            });
        }

    }

    /**
     * Posts the dialog to the UI thread so payment callbacks can call it from any thread; the
     * positive button only dismisses the dialog.
     */
    private void AlertDialog( String str ){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("购买结果")
                        .setMessage(str)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Returns a value in 1..num for positive num and 1 for zero or negative num; for example,
     * getRandomNum(30) yields 1 to 30. A new Random is created on each call.
     */
    public static int getRandomNum(int num) {
        int result = 0;

        if (num > 0) {
            Random rand = new Random();
            result = rand.nextInt(num) + 1;
        } else {
            result = 1;
        }

        return result;
    }
    /**
     * The UnityPlayer is built and set as the content view before super.onCreate. Because
     * mUnityPlayer is static, a recreated activity quits the previous player before making a new
     * one bound to this instance.
     */
    protected void onCreate(Bundle savedInstanceState) {

        // Builds explicit intents for LActivity, MActivity and NActivity only to log their URI
        // forms; none of them is started.
        Intent intent = new Intent(this, LActivity.class);
        Log.i("DG_UnityPlayerActivity" , "intent:" + intent.toUri(0));
        intent = new Intent(this, MActivity.class);
        Log.i("DG_UnityPlayerActivity" , "intent:" + intent.toUri(0));
        intent = new Intent(this, NActivity.class);
        Log.i("DG_UnityPlayerActivity" , "intent:" + intent.toUri(0));

        if( mUnityPlayer == null ) {
            Log.i("DG_UnityPlayerActivity" , "mUnityPlayer == null");
            mUnityPlayer = new UnityPlayer(this);
        }else {
            Log.i("DG_UnityPlayerActivity" , "mUnityPlayer.quit()");
            mUnityPlayer.quit();
            mUnityPlayer = new UnityPlayer(this);
        }
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        super.onCreate(savedInstanceState);
        activity = this;
        Utils.i( "MainActivity onCreate");
        GameLoader.activityOnCreate( this);
        // The runnables are posted on the player view, so init (ad callback registration) runs on
        // the UI thread after 1 s and setKeyEnable after 4 s.
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
            }
        }, 1000);

        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                setKeyEnable();
            }
        }, 4000);

        // Result 0 counts as success: StoreInfo.SetAdEnable() runs at once, then banner closing,
        // button hiding, disabling ASDKConfig and the dialog run on the UI thread. Any other
        // result only shows the failure dialog, and errMsg is not shown.
        GamePay.Init(this, new GamePay.IPayResult() {
            @Override
            public void OnPayResult(int result, String errMsg) {
                if( result == 0)
                {
                    StoreInfo.SetAdEnable();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdsManager.GetInstance().closeBanner("banner");
                            RemoveAdButton();
                            ASDKConfig.setEnable(false);
                            ASDKConfig.SetForegroundNotifyDisable(true);
                            AlertDialog("购买成功");
                        }
                    });
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog("购买失败");
                        }
                    });
                }
            }
        });

        Utils.Init(this);



        GameHelper.getInstance().init( this);


        // The UMENG_APPKEY manifest meta-data value, together with the channel from
        // Utils.getChannelId, initialises the analytics SDK as a phone device with logging turned
        // off.
        ApplicationInfo appInfo=null;
        try {
            appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String channel = Utils.getChannelId(this);
        String umengid = appInfo.metaData.getString("UMENG_APPKEY");
        Utils.i("channel=" + channel + " umeng="+ umengid);

        UMConfigure.init(this, umengid, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);

        UMengEvent.Init(this);
        // Device id and MAC come from getTestDeviceInfo and are logged as a JSON-shaped line;
        // either one prints as null if the lookup failed.
        String[] deviceInfo = getTestDeviceInfo(this);
        Log.d("deviceInfo", "{\"device_id\":\"" + deviceInfo[0] + "\",\"mac\":\""+ deviceInfo[1] +"\"}");

        // Registers four jobs with AutoTask, all with repeat = -1, then starts them with the Unity
        // activity from Utils. Each TaskInfo is a fresh object, so the last two jobs keep the
        // constructor's values for max_interval and delta.
        AutoTask.TaskInfo tinfo = new AutoTask.TaskInfo();
        tinfo.interval = 120000;
        tinfo.repeat = -1;
        tinfo.max_interval = 300000;
        tinfo.delta = 30000;
        tinfo.taskName = "aprv";
        AutoTask.AddTask(tinfo, 120000);

        tinfo = new AutoTask.TaskInfo();
        tinfo.interval = 60000;
        tinfo.repeat = -1;
        tinfo.max_interval = 600000;
        tinfo.delta = 60000;
        tinfo.taskName = "asi";
        AutoTask.AddTask(tinfo, 180000);

        tinfo = new AutoTask.TaskInfo();
        tinfo.interval = 10000;
        tinfo.repeat = -1;
        tinfo.taskName = "asb";
        AutoTask.AddTask(tinfo, 5000);

        tinfo = new AutoTask.TaskInfo();
        tinfo.interval = 15000;
        tinfo.repeat = -1;
        tinfo.taskName = "aapb";
        AutoTask.AddTask(tinfo, 15000);
        AutoTask.StartTask(Utils.getUnityActivity());

        // Preloads video, interaction and native ads right away. onActivityResult preloads the
        // video ad once more after request code 100 returns.
        AdsManager.GetInstance().preloadVideoAd(this, 0, 0);
		AdsManager.GetInstance().preLoadInteraction("interaction_sdk", this);
		AdsManager.GetInstance().preloadNativeAd("native_sdk",this, 100, 0);
    }

    /**
     * Always returns a two-element array. Both entries stay null when context is null or when
     * either DeviceConfig call throws, because assignment happens only after both calls succeed
     * and the exception is swallowed.
     */
    public static String[] getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        if(context != null){
            try {
                String deviceId = DeviceConfig.getDeviceIdForGeneral(context);
                String mac = DeviceConfig.getMac(context);
                deviceInfo[0] = deviceId;
                deviceInfo[1] = mac;
                Log.i("log_ppx 1","deviceid="+deviceId);
                Log.i("log_ppx 1","mac=" + mac);
            } catch (Exception e){
            }
        }
        return deviceInfo;
    }

    /**
     * Stores the new intent so later getIntent calls see it, and passes it on to the player when
     * one exists.
     */
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        if( mUnityPlayer != null)
            mUnityPlayer.newIntent( intent);
        Log.i("DG_UnityPlayerActivity", "onNewIntent");
    }

    protected void onDestroy()
    {
        super.onDestroy();
        Log.i("DG_UnityPlayerActivity", "onDestroy");
    }

    /**
     * Gates onKeyDown and onKeyUp. It starts true, and setKeyEnable sets it true again 4 s after
     * onCreate.
     */
    boolean keyEnabled = true;


    boolean mIsDownload = false;
    /**
     * Last show times in seconds from getCurTime; their starting value of zero lets the first
     * request of each kind pass the cooldown check.
     */
    long nRewardLastTime = 0;
    long nRewardCD = 120;	// 秒数
    long nVideoAdLastTime = 0;
    /**
     * Seconds, like nRewardCD, since it is compared with differences of getCurTime values.
     */
    long nVideoAdCD = 120;
    String lastAdName = "";

    UnityRewardedAdCallback mUnityCallBack = null;

    protected void onResume() {
        Log.i("DG_UnityPlayerActivity", "onResume");
        super.onResume();
        // Tracks foreground state: true between onResume and onPause, false otherwise.
        isRuning = true;
        //统计时长
        MobclickAgent.onResume(this);
        // Resume Unity
        if(mUnityPlayer != null)
            mUnityPlayer.resume();
    }

    protected void onPause() {
        Log.i("DG_UnityPlayerActivity", "onPause");
        super.onPause();
        isRuning = false;
        //统计时长
        MobclickAgent.onPause(this);
        // Pause Unity
        if(mUnityPlayer != null)
            mUnityPlayer.pause();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Like the other forwarders below, relies on mUnityPlayer having been created by onCreate.
     */
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL is forwarded to the player; other trim levels are not.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);

    }

    /**
     * ACTION_MULTIPLE events go straight to the player and skip normal dispatch. All other events
     * pass through super, which reaches onKeyDown and onKeyUp, where they are injected as well.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Static, so it outlives a single activity instance; onCreate quits and replaces it whenever a
     * new instance is created.
     */
    protected static UnityPlayer mUnityPlayer;


    private static final String TAG = "MainActivity.Unity";

    /**
     * Forwards touch events that reach the activity itself to the player and returns whatever the
     * player reports.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Request code 100 triggers one extra video-ad preload, guarded by bFirstSplash so it happens
     * only the first time; other results are only logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.i( "onActivityResult requestCode=" + String.valueOf( requestCode) +
                " resultCode=" + String.valueOf( resultCode));

        if( requestCode == 100 && bFirstSplash ){
            bFirstSplash = false;
            AdsManager.GetInstance().preloadVideoAd(this, 0, 0);
            Utils.i( "开屏完成 执行其他预加载");
        }
    }

    /**
     * Reports that CD keys are not supported; it always returns false.
     */
    public boolean CDKeyIsSupport() {
        Utils.i( "CDKeyIsSupport");
        return false;
    }

    public void closeAd(String str) {
        Utils.i( "closeAd(" + str + ")");
        if( str.equalsIgnoreCase("load_msg")){

        }
    }

    /**
     * Posts DownloadUtils.AddDownLoadTask to the UI thread, passing the application context rather
     * than the activity.
     */
    public void downloadApp(final String url) {
        Utils.i( "downloadApp(" + url + ")");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.GetInstance().AddDownLoadTask( MainActivity.this.getApplicationContext(), url, "s");
            }
        });
    }

    public void exposure(String str, String str2) {
    }

    public void startLevel(String str) {
        Utils.i("startLevel:" + str);
    }
    public void failLevel(String str, String str2) {
        Utils.i("failLevel:" + "str=" + str + " str2=" + str2);
    }
    /**
     * Besides logging, finishing a level calls AdManager.HideBanner(false), the same call onError
     * makes; openYsAd passes true instead.
     */
    public void finishLevel(String str, String str2) {
        Utils.i("finishLevel:" + "str=" + str + " str2=" + str2);
		AdManager.HideBanner(false);
    }

    /**
     * Maps ad results to Unity messages by ad name. A successful "reward" grants the reward
     * through onChannelRewarded, and a failed one sends nothing. "interstitialvideo" sends
     * show-succeeded then closed whatever the result. Other names are only logged.
     */
    public void AdResultCallUnity( boolean result, String AdName){
        Utils.i("AdResultCallUnity(" + String.valueOf(result) + "," + AdName + ")");
        switch ( AdName) {
            case "reward":
                if (result) {
                    onChannelRewarded(result);
                }
                break;
            case "interstitialvideo":
                UnityPlayer.UnitySendMessage("IronSourceEvents", "onInterstitialAdShowSucceeded", "");
                UnityPlayer.UnitySendMessage("IronSourceEvents", "onInterstitialAdClosed", "");
                break;
        }
    }
    private void AdClickedCallUnity(String AdName){
        Utils.i("AdClickedCallUnity(" + AdName + ")");
        UnityPlayer.UnitySendMessage("ADManager", "AdClicked", AdName);
    }

    /**
     * Translates the closed ad's name to an IronSourceEvents method; any other name leaves AdEvent
     * empty, so no message is sent.
     */
    private void AdClosed(String AdName) {
        Utils.i("MainActivity.AdClosed(" + AdName + ")");
        String AdEvent = "";
        switch ( AdName) {
            case "reward":
                AdEvent = "onRewardedVideoAdClosed";
                break;
            case "interstitialvideo":
                AdEvent = "onInterstitialAdClosed";
                break;
        }
        if( !TextUtils.isEmpty(AdEvent))
            UnityPlayer.UnitySendMessage("IronSourceEvents", AdEvent, "");
    }

    private void onError(String adname){
        AdManager.HideBanner(false);
    }

    /**
     * Reports every ad as ready, whatever the name.
     */
    public boolean isAdReady(String adName) {
        return true;
    }

    /**
     * Finishes the activity held in the static field, then System.exit(0) ends the whole process.
     */
    public void applicationExit() {
        Utils.i( "applicationExit");

        activity.finish();

        System.exit(0);
    }

    /**
     * When keyEnabled is false, returns false without injecting, so the key reaches neither Unity
     * nor super. Otherwise Unity gets the event and default handling still runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!keyEnabled) {
            return false;
        }
        mUnityPlayer.injectEvent(event);

        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!keyEnabled) {
            return false;
        }
        mUnityPlayer.injectEvent(event);

        return super.onKeyUp(keyCode, event);
    }

    public void setKeyEnable() {
        keyEnabled = true;
    }

    /**
     * Does not call super, so a back press reaching this method does not finish the activity; it
     * is only logged.
     */
    @Override
    public void onBackPressed() {

        Utils.i("onBackPressed");

    }

    /**
     * Whole seconds since the epoch; both cooldown checks compare against this value.
     */
    public static long getCurTime() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Shows the interstitial video only when more than nVideoAdCD seconds have passed since the
     * last show. For example, with last = 1000 and CD = 120, curTime 1120 is refused and 1121 is
     * allowed. Returns whether the show was requested, and the time is recorded at request time.
     */
    public boolean ShowInteractionVideoAd(String adname){
        boolean bflag = false;

        long curTime = getCurTime();
        if (curTime - nVideoAdLastTime > nVideoAdCD) {
            AdManager.ShowInteractionVideoAd(adname);

            nVideoAdLastTime = getCurTime();
            bflag = true;
            Utils.i("ShowInteractionVideoAd 播放全屏视频");
        } else {
            Utils.i("ShowInteractionVideoAd 全屏视频广告冷却时间未到 nVideoAdLastTime=" + String.valueOf(nVideoAdLastTime) + " curTime=" + String.valueOf(curTime));
        }

        return bflag;

    }

    /**
     * Uses the same cooldown scheme with its own nRewardLastTime and nRewardCD, so reward and
     * interstitial videos do not block each other.
     */
    public boolean ShowRewardVideo(String adname) {
        boolean bflag = false;

        long curTime = getCurTime();
        if (curTime - nRewardLastTime > nRewardCD) {
            AdManager.ShowRewardVideo(adname);
            bflag = true;
            nRewardLastTime = getCurTime();
            Utils.i("ShowRewardVideo 播放激励视频");
        } else {
            Utils.i("ShowRewardVideo 激励视频广告冷却时间未到 nRewardLastTime=" + String.valueOf(nRewardLastTime) + " curTime=" + String.valueOf(curTime));
        }
        return bflag;
    }

    public void openAd(String str, int i, int i2, int i3, int i4) {
        Utils.i("openAd(siii) AdName is str=" + str +
                " i=" + String.valueOf(i) +
                " i2=" + String.valueOf(i2) +
                " i3=" + String.valueOf(i3) +
                " i4=" + String.valueOf(i4) );

    }

    /**
     * Besides logging its arguments, it only calls AdManager.HideBanner(true).
     */
    public void openYsAd(String str, int i, int i2, int i3, int i4) {
        Utils.i("openYsAd str=" + str +
                " i=" + String.valueOf(i) +
                " i2=" + String.valueOf(i2) +
                " i3=" + String.valueOf(i3) +
                " i4=" + String.valueOf(i4));

        AdManager.HideBanner(true);
    }

    public void setUnityCallBack(UnityRewardedAdCallback callback) {
        Utils.i("setUnityCallBack");

        mUnityCallBack = callback;

    }

    /**
     * Sends Unity a fixed reward payload (one "Virtual Item" on "DefaultRewardedVideo"), followed
     * by a rewarded-video closed event.
     */
    public void onChannelRewarded(boolean isOpen) {

        Utils.i( "UnitySendMessage p1=" + "onRewardedVideoAdRewarded" +
                " p2=" + "{\"placement_reward_name\":\"Virtual Item\",\"placement_reward_amount\":\"1\",\"placement_name\":\"DefaultRewardedVideo\",\"placement_id\":\"0\"}" );
        UnityPlayer.UnitySendMessage("IronSourceEvents", "onRewardedVideoAdRewarded", "{\"placement_reward_name\":\"Virtual Item\",\"placement_reward_amount\":\"1\",\"placement_name\":\"DefaultRewardedVideo\",\"placement_id\":\"0\"}");

        UnityPlayer.UnitySendMessage("IronSourceEvents", "onRewardedVideoAdClosed", "");
    }

    /**
     * Posts the short toast to the UI thread so callers on other threads can use it.
     */
    public void showToast(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, str, Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Cleared after the first request-code-100 result, so the extra preload runs once per
     * instance.
     */
    private boolean bFirstSplash = true;

    private int curCount = 0;
    /**
     * Drawn once per instance: reRandomDelay falls in 61..90 and randomDelay in 271..330, since
     * getRandomNum(n) returns 1..n.
     */
    private int reRandomDelay = getRandomNum(30) + 60;
    private int randomDelay = getRandomNum(60) + 270;
    private CountDownTimer timer;
    private long timeCounter = 0;
    private boolean bflag = false;
    private boolean isRuning = false;

    /**
     * Registers one IADCallBack with AdManager, and each event is routed to the matching private
     * method of this activity.
     */
    public void init() {
        AdManager.SetAdCallBack(new IADCallBack() {

            @Override
            public void onOpenResult(boolean bsuccess, String adName) {
                if ( bsuccess ) {
                    AdResultCallUnity(true, adName);
                } else {
                    AdResultCallUnity(false, adName);
                }
            }

            @Override
            public void onClicked(String adName) {
                AdClickedCallUnity(adName);
            }

            @Override
            public void onClose(String adName) {
                AdClosed(adName);
            }

			@Override
			public void onError(String adName){
				// Qualified with MainActivity.this because an unqualified onError here would call
				// the callback's own method recursively.
				MainActivity.this.onError(adName);
			}
        });
    }

    /**
     * Message 210 moves the task to the background when Build.BRAND matches the literal in the
     * check, and otherwise finishes the activity unless it is already finishing.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 210) {
                if (android.os.Build.BRAND.equalsIgnoreCase("vivo")) {
                    moveTaskToBack(false);
                } else {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        }
    };

}
