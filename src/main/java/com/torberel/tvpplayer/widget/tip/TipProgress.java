/*
 * Draws a percentage as bitmap digits followed by a percent-sign bitmap, right-aligned and scaled
 * to fit the view's height less a bottom margin. The digit and sign bitmaps are decoded once into
 * a static list shared by all instances. setPercent splits the value into three digits, and
 * onSizeChanged and setTextView recompute the target rects from the current size and the margin.
 * onDraw paints only while the percent is above -1.
 */
package com.torberel.tvpplayer.widget.tip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TipProgress extends View {
    /**
     * Filled on first construction: index i holds the bitmap of sBitmapIds[i], so indexes 0–9 are
     * digits and the last is the percent sign.
     */
    private static List<Bitmap> sBitmaps = new ArrayList<>();
    private static int sBitmapIds[] = {
            R.drawable.number_0, R.drawable.number_1, R.drawable.number_2, R.drawable.number_3,
            R.drawable.number_4, R.drawable.number_5, R.drawable.number_6, R.drawable.number_7,
            R.drawable.number_8, R.drawable.number_9,
            R.drawable.number_percent,
    };
    private Paint mPaint;
    private boolean hasPercent;
    private int[] mDigit;
    private int mPercent;
    private RectF mPercentDstRect;
    private Rect mPercentSrcRect;
    private TextView mTextView;
    private float mPercentBottom;
    private Rect mNumberSrcRect;
    private RectF mNumberDstRect;
    private int mWidth;
    private int mHeight;
    private Context mContext;

    public TipProgress(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TipProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TipProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        initBitmaps();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mDigit = new int[3];
    }

    private void initBitmaps() {
        for (int i : sBitmapIds) {
            // Once the list is full, later instances stop at the first pass and decode nothing.
            if (sBitmaps.size() == sBitmapIds.length) break;
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(i);
            sBitmaps.add(drawable.getBitmap());
        }
        mPercentSrcRect = new Rect(0, 0, sBitmaps.get(sBitmapIds.length - 1).getWidth(), sBitmaps.get(sBitmapIds.length - 1).getHeight());
        // The size of digit 0 is used as the source size for every digit.
        mNumberSrcRect = new Rect(0, 0, sBitmaps.get(0).getWidth(), sBitmaps.get(0).getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        calRect();
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setTextView(TextView textView) {
        this.mTextView = textView;
        // The bottom margin is the text font's bottom metric plus a fixed dimen; calRect takes it
        // off the view height.
        this.mPercentBottom = mTextView.getPaint().getFontMetrics().bottom
                + mContext.getResources().getDimension(R.dimen.PX15_IN1080P);
        calRect();
        postInvalidate();
    }

    private void calRect() {
        // Example: height 60 and margin 10 give glyph height 50. A 20x40 sign scales to 25 wide at
        // the right edge, and 16x40 digits scale to 20 wide, so the ones digit sits just left of
        // the sign.
        float bottom = mHeight - mPercentBottom;
        float fontWidth = (bottom / (float) (mPercentSrcRect.height())) * (float) mPercentSrcRect.width();
        mPercentDstRect = new RectF(mWidth - fontWidth, 0, mWidth, bottom);
        float numberWidth = (bottom / (float) (mNumberSrcRect.height())) * (float) mNumberSrcRect.width();
        mNumberDstRect = new RectF(mPercentDstRect.left - numberWidth, 0, mPercentDstRect.left, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hasPercent) {
            drawPercent(canvas);
            drawNumber(canvas);
        }
    }

    private void drawPercent(Canvas canvas) {
        canvas.drawBitmap(sBitmaps.get(sBitmaps.size() - 1), mPercentSrcRect, mPercentDstRect, mPaint);
    }

    // Digits are drawn right to left, leading zeros are skipped.
    private void drawNumber(Canvas canvas) {
        // Logs the digits ones-first, so 57 logs as "num:750".
        LogUtil.d("num:" + mDigit[0] + mDigit[1] + mDigit[2]);
        LogUtil.d("0:" + mNumberDstRect.toString());
        canvas.drawBitmap(sBitmaps.get(mDigit[0]), mNumberSrcRect, mNumberDstRect, mPaint);
        // The tens digit is drawn when tens or hundreds is non-zero, so 5 shows "5%" while 105 and
        // 100 show all three digits.
        if (mDigit[1] != 0 || mDigit[2] != 0) {
            RectF rect1 = new RectF(mNumberDstRect);
            rect1.left = rect1.left - mNumberDstRect.width();
            rect1.right = rect1.right - mNumberDstRect.width();
            LogUtil.d("1:" + rect1.toString());
            canvas.drawBitmap(sBitmaps.get(mDigit[1]), mNumberSrcRect, rect1, mPaint);
        }

        if (mDigit[2] != 0) {
            RectF rect2 = new RectF(mNumberDstRect);
            // The hundreds digit is moved two digit widths left of the ones slot.
            rect2.left = rect2.left - mNumberDstRect.width() * 2;
            rect2.right = rect2.right - mNumberDstRect.width() * 2;
            LogUtil.d("2:" + rect2.toString());
            canvas.drawBitmap(sBitmaps.get(mDigit[2]), mNumberSrcRect, rect2, mPaint);
        }
    }

    public void setPercent(int percent) {
        mPercent = percent;
        // Any value from -1 down hides the drawing and leaves the old digits untouched. 57 splits
        // into ones 7, tens 5 and hundreds 0.
        hasPercent = mPercent > -1;
        if (hasPercent) {
            mDigit[0] = mPercent % 10;
            mDigit[1] = (mPercent / 10) % 10;
            mDigit[2] = mPercent / 100;
        }
        // postInvalidate queues a redraw on the UI thread, so this may be called from another
        // thread.
        postInvalidate();
    }
}
