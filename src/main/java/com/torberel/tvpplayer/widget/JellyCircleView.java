/*
 * A worker thread animates a wobbly filled blob. About every 33 ms it moves twelve points, spaced
 * evenly around a circle, in and out by a sine of each point's own time, then posts an invalidate
 * to the handler. onDraw, on the UI thread, centres the canvas, nudges a random-walk rotation and
 * fills a closed path through the points, rounded by a corner effect. The thread starts in the
 * constructor and runs until destory clears the running flag. The radius comes from onMeasure, so
 * until the view is measured every point sits at the centre.
 */
package com.torberel.tvpplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class JellyCircleView extends View implements Runnable{

    private static final boolean isDebug = false;
    /**
     * Used by the anonymous Runnable posted in run, where plain this would mean that Runnable.
     */
    View root = this;
    private static int COUNT_OF_NUM = 12;
    Paint mPaint = new Paint();
    Paint mDebugPaint = new Paint();
    private int VIEW_SIZE;
    /**
     * VIEW_SIZE is still 0 when this initializer runs, so mR starts at 0 until onMeasure sets it.
     */
    private int mR = VIEW_SIZE / 2;
    /**
     * Created during construction, so it binds to the constructing thread's looper, and the
     * worker's invalidate requests run there.
     */
    Handler mHandler = new Handler();

    private float rotate = 0;
    /**
     * Per-point phase accumulators, each advanced by its own random step every frame so the points
     * drift out of sync.
     */
    float[] time = new float[COUNT_OF_NUM];
    Point[] points = new Point[COUNT_OF_NUM];
    /**
     * Volatile so the worker loop sees the write made by destory.
     */
    volatile boolean isRunning = true;
    Thread mThread;
    public JellyCircleView(Context context) {
        this(context, null);
    }

    public JellyCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JellyCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        // Animation starts at construction, before the view is attached or measured.
        start();
    }

    private void init() {

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.argb(255, 0x3E, 0xAF, 0x5A));
        mPaint.setPathEffect(new CornerPathEffect(120));
        mDebugPaint.setColor(Color.BLACK);
        mDebugPaint.setStyle(Paint.Style.STROKE);

        for (int i = 0; i < COUNT_OF_NUM; i++) {
            points[i] = new Point();
        }
    }
    private void start() {
        mThread = new Thread(this,"JellyView");
        mThread.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽高均取宽度
        VIEW_SIZE = View.MeasureSpec.getSize(widthMeasureSpec);
        mR = VIEW_SIZE / 2;
        setMeasuredDimension(VIEW_SIZE, VIEW_SIZE);
    }

    /**
     * Returns true with probability percent, so 60 is true on about 60% of calls.
     */
    private boolean isRandomTrue(int percent) {
        return Math.random() * 100 < percent ? true : false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(VIEW_SIZE / 2, VIEW_SIZE / 2);
        // Only the upper bound wraps. Values below zero are passed to canvas.rotate, which accepts
        // negative degrees.
        rotate = rotate >= 360 ? 0 : rotate;
        // The angle moves up on 60% of frames and down otherwise, a mean drift of 0.6·0.2 −
        // 0.4·0.2 = 0.04 degrees per frame.
        if (isRandomTrue(60)) {
            rotate += 0.2;
        } else {
            rotate -= 0.2;
        }
        canvas.rotate(rotate);

        canvas.drawPath(getPath(), mPaint);
    }

    /**
     * Joins the twelve points in index order into one closed polygon, which the paint's corner
     * effect rounds into a blob. The worker thread writes these points while this method reads
     * them.
     */
    private Path getPath() {
        Path path = new Path();
        for (int i = 0; i < COUNT_OF_NUM; i++) {

            if (i == 0) {
                path.moveTo(points[0].x, points[0].y);
            } else {
                path.lineTo(points[i].x, points[i].y);
            }
        }
        path.close();
        return path;
    }

    public void destory(){
        isRunning = false;
        // Also drops pending invalidate posts, so no redraw is requested after stopping; the
        // worker may still finish its current pass.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void run() {
        while (isRunning){
            for (int i = 0; i < COUNT_OF_NUM; i++) {
                // Step is uniform in [0.05, 0.15) per frame.
                double timeProportion = Math.random() * 1 / 10 + 0.05;
                time[i] = (float) (timeProportion + time[i]);
                // v lies in [0, 2]. The 0.3·(i % 4) offset splits the points into four phase
                // groups; points 0, 4 and 8 share one.
                double v = (Math.sin(time[i] + 0.3 * (i % 4))) + 1;
                // r swings between 0.9·mR and mR. With mR = 100, v = 2 gives 90 and v = 0 gives
                // 100.
                double r = mR - v * (mR) / 20;
                // Points sit 30 degrees apart: point 3 is at 90 degrees, point 6 at 180.
                double angle = 2 * Math.PI * i / COUNT_OF_NUM;

                // Magnitudes are taken first, then signs are flipped by quadrant. On boundary
                // angles the unflipped term is near zero anyway, as x is for point 3.
                double x = Math.abs(Math.cos(angle) * r);
                double y = Math.abs(Math.sin(angle) * r);
                if (angle > Math.PI / 2 && angle < Math.PI / 2 * 3) {
                    x = -x;
                }
                if (angle > Math.PI && angle < Math.PI * 2) {
                    y = -y;
                }
                points[i].set((float) x, (float)y);

            }
            // The worker may not invalidate the view directly, so it posts the call to the looper
            // thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    root.invalidate();
                }
            });
            try {
                // Roughly 30 updates per second.
                Thread.sleep(33);
            } catch (InterruptedException e) {
                // An interrupt does not end the loop; only isRunning does.
                e.printStackTrace();
            }
        }

    }

    /**
     * A mutable point that is reused every frame, so run allocates no new points.
     */
    class Point {
        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        float x;
        float y;
    }
}
