/*
 * Static wrapper that drives the lib_ads AdsManager for banner, splash, interstitial, interstitial
 * video and reward video ads. Request methods check shared static flags and a cooldown, then post
 * the actual show call to the UI thread through Utils.runOnUiThread. The SDK listener objects held
 * in static fields update those same flags and forward results to the IADCallBack set by
 * SetAdCallBack. One flag, mIsStartedVideo, is shared by both video kinds, so while either plays,
 * ShowInteractionAd, ShowInteractionVideoAd and ShowRewardVideo(String) return early. Init should
 * run before ShowInteractionVideoAd, which otherwise sends the default 100 by 100 size.
 */
package com.dravotor.fire.ad;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dravotor.fire.Interface.IADCallBack;
import com.dravotor.fire.utils.StoreInfo;
import com.dravotor.fire.utils.UMengEvent;
import com.dravotor.fire.utils.Utils;
import com.dravotor.fire.views.BannerView;
import com.dravotor.fire.views.FeedView;
import com.dravotor.lib_ads.AdsManager;
import com.dravotor.lib_ads.IActionCallBack;
import com.dravotor.lib_ads.IBannerCallBack;
import com.dravotor.lib_ads.IInteractionCallBack;
import com.dravotor.lib_ads.IRewardVideoCallBack;
import com.dravotor.lib_ads.ISpashCallBack;

import java.util.ArrayList;

public class AdManager {


    /**
     * Stores the one listener that the banner, interstitial video and reward video callbacks
     * forward to; each forward checks it for null, so ads still run without one.
     */
    public static void SetAdCallBack( IADCallBack mADCallBack) {
        AdManager.mADCallBack = mADCallBack;
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    /**
     * Records the boot time in seconds and the full display size, system bars included, as
     * getRealMetrics reports it; that size is later sent as the interstitial video width and
     * height. It also clears the interstitial video failure count.
     */
    public static void Init( Context  context)
    {
        mContext=context;
        nAppBootTime = getCurTime();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        mWidth=dm.widthPixels;
        mHeight=dm.heightPixels;

        nCurInterVideoShowFail=0;

    }
    private static String InterVideoAdName = "";
    private static String RewardAdName = "";
    private static IADCallBack mADCallBack=null;
    private static IActionCallBack mCallBack=null;
    private static Context  mContext=null;
    private static ProgressDialog mProgressDialog = null;
    /**
     * Platforms that failed during the current reward video attempt, passed to every
     * showRewardVideo call; emptied when a video starts, ends, is cancelled or closed, or when
     * "topon" fails.
     */
    private static ArrayList<String> mExPlatform=null;

    private static int mWidth=100;
    private static int mHeight=100;

    private static long nAppBootTime=0;
    private static long nInteractionCD=300;//插屏广告冷却时间 5分钟
    private static long nInteractionLastTime=0;
    private static long nInterVideoCD=40;//插屏视频广告冷却时间(秒)
    private static long nInterVideoLastTime=0;
    private static long nRewardVideoCD=40;//视频广告冷却时间(秒)
    private static long nRewardVideoLastTime=0;
    private static int nInterVideoShowFailLimit=2;//2次失败重启初始化
    private static int nCurInterVideoShowFail=0;

    private static boolean mIsStartedInteractionAD=false;
    /**
     * Set by either video listener on show and cleared on close, cancel, end or error, so one
     * video kind blocks requests for the other.
     */
    private static boolean mIsStartedVideo=false;
    /**
     * True from an interstitial video request until its OnClose; a new request while it is still
     * true counts as a failure of the previous one.
     */
    private static boolean bInterVideoShow=false;
    private static FeedView mFeedView=null;
    private static int nShowBanner=0;
    private static long nNoAdCD=30;//请求无广告时的CD
    
    private static BannerView mBanner=null;

    /**
     * Whole seconds since the epoch; every cooldown and last-time field is in these units.
     */
    public static long getCurTime()
    {
        return System.currentTimeMillis() / 1000;//系统当前的时间戳(s)
    }

    /**
     * Only counts the call and logs; it shares the one-time AdInit event with ShowBanner but never
     * creates or shows a banner.
     */
    public static void ShowBanner_new( final String adName )
    {
        if(nShowBanner==0)
        {
            UMengEvent.AdInit();
        }
        nShowBanner++;
        Utils.i("ShowBanner");
    }


    public static void ShowBanner( final String adName )
    {
        // nShowBanner counts calls to both banner methods, so AdInit fires only on the very first
        // of them.
        if(nShowBanner==0)
        {
            UMengEvent.AdInit();
        }
        nShowBanner++;
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The BannerView is created once, on the UI thread with the Unity activity, and
                // reused by later calls.
                if(null == mBanner)
                {
                    Utils.i("mBanner==null");
                    mBanner = new BannerView(Utils.getUnityActivity());
                }
                // Each call registers a fresh listener, so clicks and shows report the adName of
                // the latest call.
                mBanner.ShowBanner(new IBannerCallBack() {
                    @Override
                    public void OnShow(String s) {
                        Utils.i(" banner onShow");
                        if(AdManager.mADCallBack!= null)
                        {
                            AdManager.mADCallBack.onOpenResult(true, adName);
                        }
                    }

                    @Override
                    public void OnClose(String s, String s1) {
                        Utils.i(" banner OnClose");
                    }

                    @Override
                    public void OnClick(String s) {
                        Utils.i(" banner OnClick");
                        if(AdManager.mADCallBack!= null)
                        {
                            AdManager.mADCallBack.onClicked(adName);
                        }
                    }

                    @Override
                    public void OnShowFailed(String s, String s1) {
                        Utils.i(" banner OnShowFailed "+s1);
                    }
                });
                Utils.i("mBanner.ShowBanner");
            }
        });
    }

    public static void HideBanner(final boolean bHide)
    {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing until ShowBanner has created the banner.
                if(AdManager.mBanner!=null)
                {
                    AdManager.mBanner.HideBanner(bHide);
                    Utils.i("mBanner.HideBanner("+String.valueOf(bHide)+")");
                }
            }
        });
    }

    public static void ShowSplash()
    {
        // With ads disabled no splash is requested, so the reward video preload below does not
        // happen either.
        if( !StoreInfo.IsAdEnable() )
            return ;
        Utils.i("ShowSplash");
        if(null == Utils.getUnityActivity())
        {
            Utils.i("null == Utils.getUnityActivity()");
        }
        AdsManager.GetInstance().showSplash("splash", Utils.getUnityActivity(), "", -1, new ISpashCallBack() {
            @Override
            public void onSplashAdTick(long l) {
            }

            @Override
            public void onSplashAdClick() {

            }

            @Override
            public void onSplashAdShow() {

            }

            @Override
            public void onSplashAdDismiss() {

            }

            @Override
            public void onSplashNoAdError(String s) {
                Utils.i("onSplashNoAdError:"+s);
                // The preload runs at most once per process, whether the splash fails or loads,
                // guarded by mPreloaded.
                if(!mPreloaded)
                {
                    AdsManager.GetInstance().preloadVideoAd(Utils.getUnityActivity(),0,0);
                    mPreloaded=true;
                }
            }

            @Override
            public void onSplashAdLoaded() {
                Utils.i("onSplashAdLoaded:");
                if(!mPreloaded)
                {
                    AdsManager.GetInstance().preloadVideoAd(Utils.getUnityActivity(),0,0);
                    mPreloaded=true;
                }
            }
        });
    }
    static boolean mPreloaded=false;

    /**
     * Listener for interstitial video: OnShow marks a video as playing, stores the show time and
     * clears the failure count, while OnClose clears all three video state fields. OnShowFailed
     * only reports, leaving bInterVideoShow set so the next request counts a failure.
     */
    private static IInteractionCallBack mInteractionVideoCallBack=new IInteractionCallBack() {
        @Override
        public void OnVideoEnd(String s) {

        }

        @Override
        public void OnVideoStart(String s) {

        }

        @Override
        public void OnShow(String s) {

            Utils.i("插屏视频OnShow");
            mIsStartedVideo=true;
            nInterVideoLastTime=getCurTime();
            nCurInterVideoShowFail=0;

            UMengEvent.InterVideoAdPageShow();

            if( AdManager.mADCallBack != null )
            {
                AdManager.mADCallBack.onOpenResult(true,InterVideoAdName);
            }
        }

        @Override
        public void OnShowFailed(String s) {
            Utils.i("插屏视频OnShowFailed");
            if( AdManager.mADCallBack != null )
            {
                AdManager.mADCallBack.onOpenResult(false,InterVideoAdName);
            }
        }

        @Override
        public void OnClose(String s) {
            Utils.i("插屏视频OnClose");
            bInterVideoShow=false;
            nCurInterVideoShowFail=0;
            mIsStartedVideo=false;
            if( AdManager.mADCallBack != null )
            {
                AdManager.mADCallBack.onClose(InterVideoAdName);
            }
        }

        @Override
        public void OnClick(String s) {
            Utils.i("插屏视频OnClick");
            if( AdManager.mADCallBack != null )
            {
                AdManager.mADCallBack.onClicked(InterVideoAdName);
            }
        }

        @Override
        public void OnNoAd(String s) {
            Utils.i("插屏视频OnNoAd");
        }
    };

    /**
     * Listener for plain interstitials; it only tracks mIsStartedInteractionAD and the last show
     * time and does not forward anything to mADCallBack.
     */
    private static IInteractionCallBack mInteractionAdCallBack=new IInteractionCallBack() {
        @Override
        public void OnVideoEnd(String s) {

        }

        @Override
        public void OnVideoStart(String s) {

        }

        @Override
        public void OnShow(String s) {

            Utils.i("插屏OnShow:"+s);
            mIsStartedInteractionAD=true;
            nInteractionLastTime=getCurTime();

            UMengEvent.InterAdPageShow();
        }

        @Override
        public void OnShowFailed(String s) {
            Utils.i("插屏OnShowFailed:"+s);
            mIsStartedInteractionAD=false;
        }

        @Override
        public void OnClose(String s) {
            Utils.i("插屏OnClose:"+s);
            mIsStartedInteractionAD=false;
        }

        @Override
        public void OnClick(String s) {
            Utils.i("插屏OnClick:"+s);
        }

        @Override
        public void OnNoAd(String s) {
            Utils.i("插屏OnNoAd");
        }
    };

    public static void ShowInteractionAd( )
    {
        long nCurTime=getCurTime();
        if(mIsStartedInteractionAD)
        {
            return;
        }
        if(mIsStartedVideo)
        {
            return;
        }
        // nInteractionLastTime starts at 0, so the first call passes. Example: last show at 1000 s
        // and a call at 1300 s give 300, not above 300, so it is skipped; at 1301 s it shows.
        if( (nCurTime-nInteractionLastTime) > AdManager.nInteractionCD )//超过cd才显示
        {
            AdsManager.GetInstance().showInteractionAd("interaction", Utils.getUnityActivity(), 100, 100, mInteractionAdCallBack);
            // The time is set at request as well as in OnShow, so a request that never shows still
            // starts the cooldown.
            nInteractionLastTime=getCurTime();
            Utils.i("ShowInteractionAd 播放插屏");
        }
        else
        {
            Utils.i("ShowInteractionAd 插屏广告冷却时间未到 nInteractionLastTime="+String.valueOf(nInteractionLastTime)+" curTime="+String.valueOf(nCurTime));
        }

    }

    public static void ShowRewardVideo(String adName)// 激励视频
    {
        // With ads disabled the caller is told the ad opened successfully, so whatever it grants
        // on success is granted without a video.
        if( !StoreInfo.IsAdEnable() )
        {
            if( AdManager.mADCallBack != null )
                AdManager.mADCallBack.onOpenResult(true, adName);
            return;
        }

        // Set before the playing check, so the callbacks of a video already running report this
        // newer name.
        RewardAdName=adName;
        final long nCurTime=getCurTime();

        if(mIsStartedVideo)
        {
            Utils.i("视频正在播放中..");
            return;
        }

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bResult=AdsManager.GetInstance().showRewardVideo(Utils.getUnityActivity(), mRewardVideoCallBack,
                        "YOUR_REWARD_PLACEMENT_ID", "YOUR_REWARD_PLACEMENT_ID", mExPlatform);
                Utils.i("游戏结束播放视频ShowRewardVideo: " + String.valueOf(bResult)+" callback:"+String.valueOf(mCallBack));
                // The spinner appears only when the SDK accepted the request; the reward
                // listener's callbacks dismiss it.
                if(bResult)
                {
                    AdManager.showLoadingDialog("播放视频..");
                    AdManager.nRewardVideoLastTime=nCurTime;
                }
            }
        });
    }

    public static void ShowInteractionVideoAd(String adName)//插屏视频
    {
        InterVideoAdName = adName;
        final long nCurTime=getCurTime();

        if(mIsStartedVideo)
        {
            Utils.i("视频正在播放中..");
            return;
        }

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean bReInit =false;
                // Each request made while the previous one never reached OnClose adds one failure.
                // Trace: the first call leaves 0; the second makes 1; the third makes 2, reaches
                // the limit of 2 and asks the SDK to re-initialise, and the count then drops to 1,
                // so a fourth unanswered call reaches 2 again. OnShow and OnClose reset the count
                // to 0.
                if(bInterVideoShow)
                {
                    nCurInterVideoShowFail++;
                }
                if(nCurInterVideoShowFail >= nInterVideoShowFailLimit)
                {
                    bReInit=true;//再尝试一次
                }
                AdsManager.GetInstance().showInteractionVideoAd(Utils.getUnityActivity(), mWidth, mHeight, mInteractionVideoCallBack,bReInit);
                // Set only after the request, so the check above tells whether the previous
                // request had closed.
                bInterVideoShow=true;
                Utils.i("游戏结束播放插屏视频广告ShowInteractionVideoAd nCurInterVideoShowFail="+String.valueOf(nCurInterVideoShowFail)+" nInterVideoShowFailLimit="+String.valueOf(nInterVideoShowFailLimit)+" bReInit="+ String.valueOf(bReInit) );
                if(bReInit)
                {
                    // 防止不断重启
                    nCurInterVideoShowFail=1;
                }
            }
        });
    }
    /**
     * Always asks the SDK to re-initialise, without touching bInterVideoShow or the failure count.
     */
    public static void LoadInteractionVideoAd() {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdsManager.GetInstance().showInteractionVideoAd(Utils.getUnityActivity(), mWidth, mHeight, mInteractionVideoCallBack, true);
                Utils.i("LoadInteractionVideoAd 从后台切回前台超过30分钟则从新初始化并加载");
            }
        });
    }
    /**
     * A null callback keeps a previously registered one not yet invoked, which onPlayEnd then
     * invokes.
     */
    public static void ShowRewardVideo(IActionCallBack callback)// 激励视频
    {
        if( callback != null )
            AdManager.mCallBack = callback;
        // Unlike ShowRewardVideo(String), this skips the ads-enabled and already-playing checks,
        // shows no loading spinner and leaves RewardAdName as it was.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boolean bResult=AdsManager.GetInstance().showRewardVideo(Utils.getUnityActivity(), mRewardVideoCallBack,
                        "YOUR_COIN_REWARD_PLACEMENT_ID", "YOUR_COIN_REWARD_PLACEMENT_ID", mExPlatform);
                Utils.i("奖励金币播放视频ShowRewardVideo: " + String.valueOf(bResult)+" callback:"+String.valueOf(mCallBack));
            }
        });
    }
    /**
     * Shared listener for both reward video overloads; the name it reports is whatever the last
     * ShowRewardVideo(String) call stored.
     */
    private static IRewardVideoCallBack mRewardVideoCallBack=new IRewardVideoCallBack() {
        @Override
        public void onError(String platform,String msg) {
            Utils.i("视频加载失败"+platform+"=="+msg);
            AdManager.hideLoadingDialog();
    
           // While no video is playing, a failure retries through ShowRewardVideo(String) with the
           // failed platform appended to mExPlatform; a failure from "topon" instead ends the
           // chain by emptying the list and showing a toast. Example: if platform A and then B
           // fail, the list becomes [A], then [A, B], each sent with the next request.
           if(!mIsStartedVideo)
           {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mExPlatform == null)
                        {
                            mExPlatform = new ArrayList<>();
                        }
                        if(TextUtils.equals(platform,"topon")) //topon也失败则清空除外平台并提示
                        {
                            mExPlatform.clear();
                            Utils.showToast("奖励正在休息中，待会再试");
                        }
                        else
                        {
                            // 排除失败的平台后重试
                            mExPlatform.add(platform);
                            AdManager.ShowRewardVideo(RewardAdName);
                        }
                    }
                });
 
           }
           mIsStartedVideo=false;

            // mADCallBack hears onError for every failed platform, including the ones that are
            // retried.
            if( AdManager.mADCallBack != null )
                AdManager.mADCallBack.onError(RewardAdName);

        }
        @Override
        public void onClick(String s) {
            Utils.i( "onClick");
            if( AdManager.mADCallBack != null )
                AdManager.mADCallBack.onClicked(RewardAdName);
        }

        @Override
        public void onClose(String s) {
            Utils.i("激励视频OnClose");
            if(mExPlatform!=null)
            {
                mExPlatform.clear();
            }
            AdManager.hideLoadingDialog();
            mIsStartedVideo=false;
            if( AdManager.mADCallBack != null )
                AdManager.mADCallBack.onClose(RewardAdName);
        }

        @Override
        public void onReward(String s, String k) {
            Utils.i("onReward");
            // Reward success goes only to mADCallBack here.
            if( AdManager.mADCallBack != null )
                AdManager.mADCallBack.onOpenResult(true,RewardAdName);
        }

        @Override
        public void onPlayStart(String k) {
            // A started video ends the retry chain, so the list is emptied for the next request.
            if(mExPlatform!=null)
            {
                mExPlatform.clear();
            }
            mIsStartedVideo=true;
            Utils.i("onPlayStart");
            AdManager.hideLoadingDialog();

            UMengEvent.RewardAdPageShow();

        }

        @Override
        public void onPlayCancel(String k) {
            if( mExPlatform != null )
                mExPlatform.clear();
            mIsStartedVideo=false;
            Utils.i("onPlayCancel");
            AdManager.hideLoadingDialog();
        }
  
        @Override
        public void onPlayEnd(String k) {
            if( mExPlatform != null )
                mExPlatform.clear();
            mIsStartedVideo=false;
            Utils.i("onPlayEnd");
            AdManager.hideLoadingDialog();
            // Only this path, not onReward, notifies the IActionCallBack given to
            // ShowRewardVideo(IActionCallBack), once.
            if(null != AdManager.mCallBack )
            {
                mCallBack.callback(true);
                mCallBack = null;
            }

        }

        @Override
        public void onLoadVideoDone(String s) {
            Utils.i("onLoadVideoDone");
        }

    };
    
    /**
     * Reuses one dialog, created on first use with the Unity activity; its only caller here runs
     * on the UI thread. Because it is cancelable, the user can dismiss it before any callback
     * hides it.
     */
    public static void showLoadingDialog( String msg ) {

        if( mProgressDialog == null ) {
            mProgressDialog = new ProgressDialog(Utils.getUnityActivity());
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    public static void hideLoadingDialog() {
        // Does nothing if the dialog was never created.
        if( mProgressDialog != null )
            mProgressDialog.dismiss();
    }
}
