/*
 * A SurfaceView take on the same blob, drawn on its own thread instead of the UI thread.
 * surfaceCreated starts a render thread that repeats a fixed cycle every 30 ms: it locks the
 * surface canvas, clears it to transparent, recomputes the twelve points, fills the rounded path
 * and posts the frame. surfaceChanged supplies the size, and surfaceDestroyed ends the loop by
 * clearing mThread.
 */
package com.torberel.tvpplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torberel.tvpplayer.util.LogUtil;

public class JellyView extends SurfaceView implements SurfaceHolder.Callback ,Runnable{

    private static final boolean isDebug = false;

    private SurfaceHolder sh = null;
    private static int COUNT_OF_NUM = 12;
    Paint mPaint = new Paint();
    Paint mDebugPaint = new Paint();
    private int VIEW_SIZE;
    /**
     * 0 at this point; surfaceChanged sets the real value.
     */
    private int mR = VIEW_SIZE/2;

    private float rotate = 0;
    float[] time = new float[COUNT_OF_NUM];
    /**
     * Refilled with new android.graphics.Point objects every frame, holding truncated int
     * coordinates.
     */
    Point[] points = new Point[COUNT_OF_NUM];
    // The render thread draws while it is this one; surfaceDestroyed clears it.
    private volatile Thread mThread;
    public JellyView(Context context) {
        this(context,null);
    }

    public JellyView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public JellyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LogUtil.i("init");
        sh = this.getHolder();
        sh.addCallback(this);
        // A transparent format plus setZOrderOnTop lets what is behind show through the cleared
        // areas.
        sh.setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(10);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.argb(255,0x3E,0xAF,0x5A));
        mPaint.setPathEffect(new CornerPathEffect(120));

        mDebugPaint.setColor(Color.BLACK);
        mDebugPaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.i("surfaceCreated");
        // Each surface gets a new thread. An older thread sees that mThread has changed and leaves
        // its loop.
        mThread = new Thread(this);
        mThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.i("surfaceChanged w:h"+width  + " " +height );
        // Only the width is used, so the blob is sized as if the surface were square.
        VIEW_SIZE = width;
        mR = VIEW_SIZE/2;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i("surfaceDestroyed");
        // run reads this on its next check and stops after the current frame; this method does not
        // wait for it.
        mThread = null;
    }

    public void doDraw(Canvas canvas) {
        canvas.translate(VIEW_SIZE / 2, VIEW_SIZE / 2);
        // Rotation wraps at 360 and walks randomly: +0.5 on 60% of frames, −0.5 otherwise, a mean
        // drift of 0.1 degree per frame.
        rotate = rotate>=360?0:rotate;
        if (isRandomTrue(60)){
            rotate+=0.5;
        } else {
            rotate-=0.5;
        }
        canvas.rotate(rotate);
        canvas.drawPath(getPath(),mPaint);
    }

    /**
     * Advances every point's phase and builds the path in one pass, so each call moves the blob.
     */
    private Path getPath(){

        Path path = new Path();
        for (int i = 0; i < COUNT_OF_NUM; i++) {
            // Step is uniform in [0.05, 0.25).
            double timeProportion = Math.random() * 2 / 10 + 0.05;
            time[i] = (float)(timeProportion + time[i]);
            double v = (Math.sin(time[i] + 0.3 * (i % 4))) + 1;
            // With v in [0, 2] and an amplitude of mR/12, r lies between 5/6·mR and mR. With mR =
            // 120, r ranges from 100 to 120.
            double r = mR - v * (mR )/ 12;
            double angle = 2 * Math.PI * i / COUNT_OF_NUM;
            // r / sqrt(1 + tan²) equals |r·cos θ|, and y is |r·sin θ|; the flips below restore
            // each quadrant's sign. At 90 and 270 degrees tan is huge, so x comes out near 0.
            double x = r / Math.sqrt(1 + Math.tan(angle) * Math.tan(angle));
            // Pythagoras gives |r·sin θ| from r and the x magnitude.
            double y = Math.sqrt(r*r  - x*x);
            if (angle > Math.PI/2 && angle < Math.PI/2 * 3){
                x = -x;
            }
            if(angle > Math.PI && angle <Math.PI *2){
                y = -y;
            }
            // Casting to int truncates toward zero, so each point lands on a whole pixel.
            points[i] = new Point((int)x,(int)y);
            if (i == 0){
                path.moveTo(points[0].x,points[0].y);
            } else {
                path.lineTo(points[i].x,points[i].y);
            }

        }
        path.close();
        return path;
    }


    private boolean isRandomTrue(int percent) {
        return Math.random()*100<percent?true:false;
    }

    @Override
    public void run() {
        // Loops only while this thread is still the one stored by surfaceCreated.
        while (mThread == Thread.currentThread()){
            try {
                // lockCanvas may return null when the surface is not ready. The exception that
                // follows is caught below, and the loop tries again.
                Canvas canvas = sh.lockCanvas();

                // CLEAR mode erases the last frame to full transparency; drawing a transparent
                // color in the default mode would leave it unchanged.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                doDraw(canvas);

                sh.unlockCanvasAndPost(canvas);

                Thread.sleep(30);
            }catch (Exception e){

            }

        }


    }
}
