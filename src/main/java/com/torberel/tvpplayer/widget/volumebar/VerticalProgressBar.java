/*
 * Draws a vertical bar that fills upward from the bottom of the view, in proportion to a 0..100
 * progress value, over a background colour. setProgress and setColor change what is drawn, and the
 * size comes from the measure specs.
 */
package com.torberel.tvpplayer.widget.volumebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class VerticalProgressBar extends View {
    int height;
    int width;
    int barColor = 0xff00ff00;
    int progress = 100;
    Paint mPaint;

    public VerticalProgressBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(0xff000000);
        mPaint = new Paint();
        mPaint.setColor(barColor);
    }

    /**
     * The first argument sets the view's background, and the second sets the bar paint used by
     * onDraw.
     */
    public void setColor(int bgColor, int progreColor) {
        setBackgroundColor(bgColor);
        barColor = progreColor;
        mPaint.setColor(barColor);
    }

    public void setProgress(int progress) {
        // Clamps the progress to 0..100 before redrawing, so onDraw never gets a top outside the
        // view.
        this.progress = progress <= 100 ? progress : 100;
        this.progress = this.progress < 0 ? 0 : this.progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bar uses the size carried by the specs themselves, not the result of
        // super.onMeasure.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is the fraction of the height left empty above the bar. For example, progress 30 on
        // a height of 400 gives a top of 0.7 * 400 = 280, so the filled part covers 280..400.
        float top = (100 - progress) / 100f;
        canvas.drawRect(0, top * height, width, height, mPaint);
    }
}
