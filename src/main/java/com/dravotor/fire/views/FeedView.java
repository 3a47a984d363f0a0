/*
 * Hosts a feed ad in an overlay laid on top of the Activity's content: a RelativeLayout root holds
 * a FrameLayout ad root, which holds the express container handed to AdsManager. The constructor
 * casts the Context to Activity and builds the hidden overlay at once. OnShowFeedAd queues UI work
 * that closes the previously recorded ad and pushes a new record onto mFeedInfo. It then sizes and
 * centres the container from the screen metrics and asks AdsManager to fill it, with mFeedCallBack
 * as listener. A layout listener later pins a bottom ad to the screen's lower edge once its real
 * height is known.
 */
package com.dravotor.fire.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dravotor.fire.utils.Utils;
import com.dravotor.lib_ads.AdsManager;
import com.dravotor.lib_ads.INativeCallBack;

import java.util.Stack;

public class FeedView {
    private FrameLayout mExpressContainer;//信息流广告容器
    private RelativeLayout mLayoutRoot;
    private FrameLayout mFeedAdRoot;
    private boolean mIsFeedBottom;
    public Context mContext = null;
    private Activity mActivity = null;

    /**
     * Holds records shaped platform#adType#pageName#widthPercent#topPercent; the top is the latest
     * request, and each OnShowFeedAd call with a non-empty adType adds one.
     */
    private Stack<String> mFeedInfo = new Stack<>();

    public FeedView(Context context) {
        mContext = context;
        mActivity = (Activity)mContext;
        initLayout();
    }

    /**
     * Switches all three layers together: true shows them, false hides them with GONE.
     */
    public void setFeedContainerVisible(boolean status) {
        if (status) {

            mLayoutRoot.setVisibility(View.VISIBLE);
            mExpressContainer.setVisibility(View.VISIBLE);
            mFeedAdRoot.setVisibility(View.VISIBLE);

        } else {
            mLayoutRoot.setVisibility(View.GONE);
            mExpressContainer.setVisibility(View.GONE);
            mFeedAdRoot.setVisibility(View.GONE);

        }
    }

    public void initLayout() {
        mLayoutRoot = new RelativeLayout(mActivity);
        mFeedAdRoot = new FrameLayout(mActivity);
        mExpressContainer = new FrameLayout(mActivity);
        mFeedAdRoot.addView(mExpressContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mLayoutRoot.addView(mFeedAdRoot);
        mActivity.addContentView(mLayoutRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden until OnShowFeedAd makes it visible.
        setFeedContainerVisible(false);
    }

    public int dip2px(float dpValue) {
        float scale = mActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private INativeCallBack mFeedCallBack = new INativeCallBack() {
        @Override
        public void OnShow(String extra) {
            if (mFeedInfo.size() > 0) {
                // Popping and re-pushing leaves the stack unchanged; the top record is only read.
                String info = mFeedInfo.pop();
                mFeedInfo.push(info);
            }
        }

        @Override
        public void OnClose(String extra,String code) {
            Utils.i("OnClose");
        }

        @Override
        public void OnClick(String extra) {
            if (mFeedInfo.size() > 0) {
                String info = mFeedInfo.pop();
                mFeedInfo.push(info);
            }
        }

        @Override
        public void OnDislike(String extra) {
        }

        @Override
        public void OnShowFailed(String extra) {
        }
    };

    public boolean OnShowFeedAd(final String platform,final String adType,final String pageName,final float widthPercent,final float topPercent) {
        Utils.i("OnShowFeedAd platform=" + platform+" adType="+String.valueOf(adType)+" pageName="+String.valueOf(pageName)+" widthPercent="+String.valueOf(widthPercent)+" topPercent="+String.valueOf(topPercent));

        // A null or empty adType returns false without touching the UI; true only means the work
        // was handed to the UI thread, not that an ad loaded.
        if (adType != null && !TextUtils.equals(adType,"")){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFeedInfo.size() > 0) {
                        String info = mFeedInfo.pop();
                        mFeedInfo.push(info);
                        if (!TextUtils.isEmpty(info)) {
                            String[] sz = info.split("#");
                            // Only a five-field record, such as p#feed#main#0.9#0.1, closes the
                            // previous ad; a page name containing '#' yields more fields and skips
                            // the close.
                            if (sz != null && sz.length == 5){
                                AdsManager.GetInstance().closeFeedAd(info);

                                mExpressContainer.removeAllViews();
                            }
                        }
                    }
                    mFeedInfo.push(platform + "#" + adType + "#" + pageName+"#"+widthPercent+"#"+topPercent );

                    mExpressContainer.removeAllViews();


                    setFeedContainerVisible(true);
                    WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    windowManager.getDefaultDisplay().getRealMetrics(dm);

                    int w =  dm.widthPixels;
                    int h =  dm.heightPixels;
                    float density = dm.density;
                    // Width in dp for the ad request: 1080 px at density 3 and widthPercent 0.9
                    // gives 360 * 0.9 = 324.
                    int screenWidth = (int) (w/density * widthPercent);
                    //提示 :  Determine if use getRealMetrics or getDisplayMetric !
                    FrameLayout.LayoutParams params_container = (FrameLayout.LayoutParams) mExpressContainer.getLayoutParams();
                    // The same share in pixels: 1080 * 0.9 = 972.
                    params_container.width= (int) (w * widthPercent);
                    mExpressContainer.setLayoutParams(params_container);

                    // Centres horizontally: 1080 * (1 - 0.9) / 2 = 54 px from the left.
                    mFeedAdRoot.setX(w*(1-widthPercent)/2);

                    // A negative topPercent, or exactly 0.54f, selects bottom placement; the exact
                    // float comparison means a nearby value such as 0.5401 is taken as a top
                    // ratio.
                    if (topPercent < 0 || topPercent == 0.54f){
                        mIsFeedBottom = true;
                    } else {
                        mIsFeedBottom = false;
                    }

                    if (mIsFeedBottom){
                        // Provisional position halfway down the screen until the container's real
                        // height is known.
                        mFeedAdRoot.setY(h*0.5f);
                    } else {
                        mFeedAdRoot.setY(h*topPercent);
                    }

                    // A new listener is registered on each call.
                    ViewTreeObserver observer = mExpressContainer.getViewTreeObserver();
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Heights of 200 px or less count as not yet loaded, so the listener
                            // stays registered and checks again on the next layout pass.
                            int h = mExpressContainer.getHeight();

                            // once the ad has been laid out, pin it to the bottom if needed and stop listening
                            if (h > 200) {
                                if (mIsFeedBottom) {
                                    WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                                    DisplayMetrics dm = new DisplayMetrics();
                                    windowManager.getDefaultDisplay().getRealMetrics(dm);
                                    int heightPixels = dm.heightPixels;
                                    // Pins a bottom ad to the lower edge: with screen height 2340
                                    // and ad height 600, y = 1740.
                                    mFeedAdRoot.setY(heightPixels - mExpressContainer.getHeight());
                                }

                                mExpressContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    });

                    // Passes the dp width computed above; mFeedCallBack receives the show and
                    // click events.
                    AdsManager.GetInstance().showFeedAd(adType, mActivity, mExpressContainer,screenWidth, 0, true, mFeedCallBack);
                }
            });
            return true;
        }
        return false;
    }

    public void ShowBanner(){
    }

    private int convertDpToPx(float n) {
        return Math.round((n * getScreenDensity()));
    }

    private float getScreenDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        Activity a = (Activity)mContext;
        if (a != null) {
            a.getWindowManager().getDefaultDisplay().getMetrics(dm);
            return dm.density;
        } else {
            // Fallback used only when mContext is null.
            return 160;
        }
    }
}
