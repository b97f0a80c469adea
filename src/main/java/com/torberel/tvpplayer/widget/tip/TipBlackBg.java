/*
 * Fills the view with four vertical bands split at three boundaries, given as fractions of the
 * width. reset, setShowPosition and setDismissPosition move the boundaries relative to the saved
 * originals. They request a redraw through postInvalidate, so they can be called off the UI
 * thread. onDraw scales the boundaries by the current size.
 */
package com.torberel.tvpplayer.widget.tip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class TipBlackBg extends View {
    private int mWidth, mHeight;

    /**
     * Band colours from left to right. The last three are equal, so only the first boundary shows
     * as a change of colour.
     */
    private int[] mColors = {0xCC000000, 0xCC3EAF5A, 0xCC3EAF5A, 0xCC3EAF5A};
    private float[] mPositions = new float[]{0.0f, 0.3f, 0.6f};
    /**
     * Saved copy of the starting boundaries. The setters work from it, so repeated calls do not
     * add up.
     */
    private float[] mOriginPositions = mPositions.clone();
    private Paint mPaint;

    public TipBlackBg(Context context) {
        super(context);
        init();
    }

    public TipBlackBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipBlackBg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * Restores the starting boundaries; these values match mOriginPositions.
     */
    public void reset() {
        this.mPositions[0] = 0.0f;
        this.mPositions[1] = 0.3f;
        this.mPositions[2] = 0.6f;
        postInvalidate();
    }

    /**
     * Moves each boundary right by percent, capped at 1.0. With percent 0.5 the boundaries become
     * 0.5, 0.8 and 1.0, since 0.6 + 0.5 passes 1.
     */
    public void setShowPosition(float percent) {
        for (int i = 0; i < mPositions.length; i++) {
            this.mPositions[i] = mOriginPositions[i] + percent < 1.0f ? mOriginPositions[i] + percent : 1.0f;
            Log.i("MAMMA", "mPosition" + i + "=" + mPositions[i]);
        }
        postInvalidate();
    }

    /**
     * Each boundary becomes the larger of percent + 1 and its original. With percent −0.5 they are
     * 0.5, 0.5 and 0.6; with percent 0 all reach 1.0 and the first colour fills the view.
     */
    public void setDismissPosition(float percent) {
        for (int i = 0; i < mPositions.length; i++) {
            this.mPositions[i] = percent + 1.0f > mOriginPositions[i] ? percent + 1.0f : mOriginPositions[i];
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mColors[0]);
        // Bands are drawn left to right. When two boundaries meet, the band between them has zero
        // width.
        canvas.drawRect(0, 0, mPositions[0] * mWidth, mHeight, mPaint);
        mPaint.setColor(mColors[1]);
        canvas.drawRect(mPositions[0] * mWidth, 0, mPositions[1] * mWidth, mHeight, mPaint);
        mPaint.setColor(mColors[2]);
        canvas.drawRect(mPositions[1] * mWidth, 0, mPositions[2] * mWidth, mHeight, mPaint);
        mPaint.setColor(mColors[3]);
        canvas.drawRect(mPositions[2] * mWidth, 0, mWidth, mHeight, mPaint);
    }
}
