/*
 * Draws a row of white dots whose radii pulse one after another as a loading animation.
 * onSizeChanged lays the dots out evenly and sets their resting radius. start launches a worker
 * thread that, every 20 ms, sets each dot's radius from the current millisecond and asks for a
 * redraw, and onDraw paints the stored centers and radii. stop clears the flag the worker loops
 * on.
 */
package com.torberel.tvpplayer.app.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

public class DotLoadingView extends View implements Animatable {
    private int mDotSum = 3;  //小球的数量
    private int mViewHeight;  //View的高度，onSizeChanged中赋值
    private int mViewWidth;  //View的宽度，onSizeChanged中赋值
    private float mDotMinRadius = 30.0f;  //小球半径
    private float mDotRadiusOffset = 0;  //半径偏移量
    private int mDotColor;  //小球颜色
    private float[][] mDotCenterArray;  //小球圆心集合
    private float[] mDotRiusArray;  //小球半径集合

    private Paint mDotPaint;  //画笔
    /**
     * This is volatile so that the animation thread sees stop() clear it and leaves its loop.
     */
    private volatile boolean isRunning = false;  //是否启动
    private int mDuration;   //动画时长
    private int mDotAnimationDelay; //小球动画的延时时长

    public DotLoadingView(Context context) {
        super(context);
        init();
    }

    public DotLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDotRiusArray = new float[mDotSum];
        mDotCenterArray = new float[mDotSum][2];
        mDotColor = 0xffffffff;
        mDotPaint = new Paint();
        mDotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mDotPaint.setColor(mDotColor);
        mDuration = 1000;
        // The delay is derived once here; setDuration leaves it unchanged.
        mDotAnimationDelay = mDuration / 6;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
        calculateDot();  // 重新计算小球的位置信息
    }

    /**
     * @Description : 配置小球圆心和半径集合
     */
    private void calculateDot() {

        // Each dot gets an equal-width slot. For example, 300 by 60 pixels gives slots of 100 and
        // a resting radius of 60 / 6 = 10, since the height is the smaller. The centers fall at x
        // 50, 150 and 250 with y 30, and the peak radius of 20 still fits the height.
        float interval = mViewWidth / (float) mDotSum;

        if (mViewHeight < interval) {
            mDotMinRadius = mViewHeight / 6.0f;
        } else {
            mDotMinRadius = interval / 6.0f;
        }

        for (int i = 0; i < mDotSum; i++) {
            mDotCenterArray[i][0] = interval * i + interval / 2.0f;
            mDotCenterArray[i][1] = mViewHeight / 2.0f;
            mDotRiusArray[i] = mDotMinRadius;
        }

    }


    /**
     * @Description : 画小球
     * @param : canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0;i < mDotSum; i++) {
            canvas.drawCircle(mDotCenterArray[i][0], mDotCenterArray[i][1], mDotRiusArray[i], mDotPaint);
        }
    }

    @Override
    public void start() {
        // A start while the animation is already running does nothing.
        if (!isRunning) {
            isRunning = true;
            new Thread(new UITask()).start();
        }
    }

    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }


    class UITask implements Runnable {

        @Override
        public void run() {
            while (isRunning) {
                try {
                    // Progress is the position within the current wall-clock second, from 0 to
                    // 999.
                    long millis = System.currentTimeMillis() % 1000;
                    calculateDotRadius(millis);
                    postInvalidate();
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupt only prints; the loop goes on while isRunning stays true.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * @param cycleMillis 动画进度（毫秒）
     * @Description ： 根据动画进度计算每个小球的半径
     */
    private void calculateDotRadius(long cycleMillis) {
        for (int i = 0; i <mDotSum; i++) {
            //计算每一个小球的loading数值，子loading和父loading相差一个延时时长
            long loading = cycleMillis - (i * mDotAnimationDelay);
            // Later dots in the row start later. With the default delay of 166 ms, dot 2 at millis
            // 300 has loading 300 - 332, which is below zero and clamps to 0, so it keeps its
            // resting radius until its turn.
            if (loading < 0)
                loading = 0;
            // With a resting radius of 10 and the default duration, loading 250 gives 10 +
            // sin(π·500/1000)·10 = 20, and any loading of 500 or more gives 10.
            mDotRiusArray[i] = mDotInterpolator.getInterpolation(loading);
        }

    }

    /**
     * @Description : 动画插值器
     */
    private Interpolator mDotInterpolator = new Interpolator() {

        @Override
        public float getInterpolation(float input) {
            float realInput = 2 * input;
            // For the first half of mDuration the offset follows a half sine wave. It rises from 0
            // to mDotMinRadius at a quarter of mDuration and falls back to 0 at half; later inputs
            // leave the dot at its resting radius.
            float offset = (input < mDuration / 2) ? (float) Math.sin(Math.PI / mDuration * realInput) * mDotMinRadius : 0;
            return offset + mDotMinRadius;
        }
    };

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public int getDotAnimationDelay() {
        return mDotAnimationDelay;
    }

    public void setDotAnimationDelay(int mDotAnimationDelay) {
        this.mDotAnimationDelay = mDotAnimationDelay;
    }

}
