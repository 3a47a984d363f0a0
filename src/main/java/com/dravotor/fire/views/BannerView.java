/*
 * Builds a full-screen RelativeLayout overlay holding one FrameLayout for a banner, adds it on top
 * of the Activity's content, and toggles or positions it. The Context is cast to Activity, so it
 * has to be one. initLayout must run before ShowBanner1, which reads mLayout and its layout
 * parameters. HideBanner does nothing until a frame exists.
 */
package com.dravotor.fire.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravotor.fire.utils.Utils;
import com.dravotor.lib_ads.IBannerCallBack;

public class BannerView {
    public Context mContext = null;
    public RelativeLayout mLayout;
    public FrameLayout mFrameLayout = null;

    public BannerView(Context context) {
        mContext = context;
    }

    public FrameLayout getFrameLayout() {
        return mFrameLayout;
    }

    public void initLayout() {
        // Position 0 anchors the overlay's children top-left; prepLayout also detaches a reused
        // layout so it can be added again.
        prepLayout(0);

        mFrameLayout = new FrameLayout(mContext);
        setViewSize(1080,202);
        mLayout.addView(mFrameLayout);

        ((Activity) mContext).addContentView(mLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setVisibility(View.VISIBLE);
    }

    /**
     * true hides the frame with GONE, and false shows it again.
     */
    public void HideBanner(boolean status){
        if (mFrameLayout != null){
            if (status) {
                mFrameLayout.setVisibility(View.GONE);
            } else {
                mFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private int GetFixHeight(){
        int height = 0;
        switch (Build.MODEL) {
            case "Redmi 8" :
                // Only this exact model string lifts the banner by an extra 50 px; every other
                // model gets 0.
                height = 50;
                break;
        }

        Utils.i("Product Model: "+ Build.MODEL+","+Build.VERSION.SDK+","+Build.VERSION.RELEASE);
        return height;
    }

    public void ShowBanner1(IBannerCallBack bannerCallBack){
        if (mLayout.getVisibility() != View.VISIBLE){
            mLayout.setVisibility(View.VISIBLE);
        }

        int width = 100;

        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        //提示 :  Determine if use getRealMetrics or getDisplayMetric !
        int w =  dm.widthPixels;
        int h =  dm.heightPixels;
        float density = dm.density;
        // Full width in dp: 1080 px at density 3 with width at 100 percent gives 360.
        int screenWidth = (int) ((w/(density) * width/100.0f));
        // Height follows a 6.4 width-to-height ratio: 1080 px wide gives 168.75, truncated to 168.
        int bannerHeight = (int)(w / 6.4f);

        //adjust banner position in FrameLayout
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLayout.getLayoutParams();
        params.width=(int)(width/100.0f * w);
        params.height=bannerHeight;
        // width*0 makes this 0, so the banner always starts at the left edge.
        mLayout.setX(width*0/100.0f * w / 2);

        // Bottom-aligns the banner: with h = 2340 on a Redmi 8, y = 2340 - 168 - 50 = 2122.
        mLayout.setY(h - bannerHeight - GetFixHeight());
        Utils.i(" banner w=" + String.valueOf(w) + " screenWidth="+String.valueOf(screenWidth) + " h=" + String.valueOf(bannerHeight) + " height="+String.valueOf(h));
    }

    public void ShowBanner(IBannerCallBack bannerCallBack){
        if (mFrameLayout == null){
            mFrameLayout = new FrameLayout(mContext);
        }
        if (mFrameLayout.getVisibility() != View.VISIBLE){
            mFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    private int convertDpToPx(float n) {
        // Rounds to the nearest pixel, e.g. 50 dp at density 2.75 gives 137.5, rounded to 138.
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


    public void setViewSize(float width, float height){
    }

    public void prepLayout(int position) {
        if (this.mLayout == null) {
            this.mLayout = new RelativeLayout(mContext);
        } else {
            // A view that still has a parent cannot be added again, so a reused layout is detached
            // from it first.
            FrameLayout parent = (FrameLayout) this.mLayout.getParent();
            if (parent != null) {
                parent.removeView(this.mLayout);
            }
        }

        int gravity = 0;
        switch (position) {
            case 0:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 1:
                gravity = Gravity.CENTER | Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.CENTER | Gravity.CENTER;
                break;
            case 4:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 5:
                gravity = Gravity.CENTER | Gravity.BOTTOM;
                break;
            case 6:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
        }
        // Positions outside 0 to 6 leave gravity at 0, so no gravity flags are set.
        this.mLayout.setGravity(gravity);
    }
};
