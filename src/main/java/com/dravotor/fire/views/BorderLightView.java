/*
 * Animates a fading trail of copies of the ad_logo bitmap running clockwise around a rectangle's
 * border, each copy turned to follow the edge. start builds the rectangle path and resets the head
 * to the origin. Each onDraw then draws the trail and advances the head one step. While mCanPlay
 * is true it also calls invalidate to request the next frame, so pause freezes the animation and
 * resume restarts it.
 */
package com.dravotor.fire.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.dravotor.ka.R;

/**
 * 描述：自定义Path遍历动画
 */
public class BorderLightView extends View {
    /**
     * Frames per lap: each frame moves the head by path length / 100.
     */
    private static final int INVALIDATE_TIMES = 100;

    private Path mAnimPath;//用来存储动画的 Path。
    private int mOffsetX;
    private int mOffsetY;

    private Paint mPaint;
    private float[] mPos;//当前点的实际位置
    private float[] mTan;//当前点的tangent值,用于计算图片所需旋转的角度
    private float mDistance;
    private PathMeasure mPathMeasure;
    private float mPathLength;
    private double mStep;

    private Bitmap mBitmap;
    private Matrix mMatrix;

    private boolean mCanPlay;
    private boolean mIsInited;

    public BorderLightView(Context context) {
        this(context, null);
    }

    public BorderLightView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BorderLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void start(int width, int height){
        initPathView(width, height);
        mDistance = 0;

        mIsInited = false;
        mCanPlay = true;
        invalidate();
    }

    public void resume(){
        mCanPlay = true;
        invalidate();
    }

    public void pause(){
        mCanPlay = false;
    }

    public void initPathView(int width, int height) {
        mPaint = new Paint();
        mPaint.setColor(Color.TRANSPARENT);//设置成透明
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);

        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ad_logo);

        // Half the bitmap size, used to centre the bitmap on the path point.
        mOffsetX = mBitmap.getWidth() / 2;
        mOffsetY = mBitmap.getHeight() / 2;

        mAnimPath = new Path();

        // The path starts at the implicit origin, so its perimeter is 2*(width+height); e.g.
        // 300x200 gives 1000 px and a step of 10.
        mAnimPath.lineTo(width, 0);
        mAnimPath.lineTo(width, height);
        mAnimPath.lineTo(0, height);
        mAnimPath.lineTo(0, 0);
        mAnimPath.close();

        //Measure出path的长度
        mPathMeasure = new PathMeasure(mAnimPath, true);
        mPathLength = mPathMeasure.getLength();
        mStep = mPathLength / INVALIDATE_TIMES;
        mDistance = 0;
        mPos = new float[2];
        mTan = new float[2];
        mMatrix = new Matrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getHeight() <= 0) {
            return;
        }
        // Nothing is drawn until start has built the path and paint.
        if (mAnimPath != null && mPaint != null) {
            update(canvas);
        }
    }

    private void update(Canvas canvas) {
        // The paint is transparent, so the outline itself stays invisible.
        canvas.drawPath(mAnimPath, mPaint);

        for (int i = 0; i < 50; i++){
            // Copy i trails the head by 2*i steps. Copy 49 is 98 steps back, less than one lap, so
            // adding the length once is enough to wrap a negative distance.
            int position = (int) ((mDistance - i * 2 * mStep));
            if(position < 0){
                position += mPathLength;
            }

            mPathMeasure.getPosTan(position, mPos, mTan);

            mMatrix.reset();
            mMatrix.postTranslate(-mOffsetX, -mOffsetY);
            // Tangent angle in degrees: the top edge gives 0 and the right edge 90, so the bitmap
            // turns at each corner.
            float degrees = (float) (Math.atan2(mTan[1], mTan[0]) * 180.0 / Math.PI);
            mMatrix.postRotate(degrees);
            mMatrix.postTranslate(mPos[0], mPos[1]);

            Paint pp = new Paint();
            // Alpha falls by 10 per copy and clamps at 0 from copy 26 on, so only copies 0 to 25
            // show.
            pp.setAlpha(Math.max(0, 255 - i * 10));
            canvas.drawBitmap(mBitmap, mMatrix, pp);
        }

        mDistance += mStep;
        if (mDistance >= mPathLength) {
            mDistance = 0f;
        }

        // Without this request no further frame is drawn, which is how pause freezes the trail.
        if(mCanPlay){
            invalidate();
        }
    }
}
