/*
 * A fluent builder for a text tip shown in an overlay window. Callers chain setters for the text,
 * a coloured substring, progress, option, margin and text size. execute then builds the window
 * layout params and queues the tip with the TVTipManager singleton, and the option decides whether
 * the manager shows, updates or dismisses with it. Defaults are white colour, progress −1 and
 * option SHOW.
 */
package com.torberel.tvpplayer.widget.tip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.WindowManager;

import com.torberel.tvpplayer.R;

public class TVTip {
    private final static int MARGIN_TOP = 18;
    private final static int MIDDLE_TIP_SIZE = 20;
    private String mTargetString;
    private Context mContext;
    private SpannableStringBuilder mContentString;
    /**
     * Read by TVTipManager to choose between show, update and dismiss.
     */
    private TVTipOption mOption = TVTipOption.SHOW;
    /**
     * Defaults to -1; the code here only stores and returns it.
     */
    private int mProgress = -1;
    private WindowManager.LayoutParams mLayoutParams;
    private int mColor = Color.WHITE;
    private float mMarginTop;
    /**
     * Only a starting value; the constructor overwrites it from a dimension resource.
     */
    private float mTextSize = MIDDLE_TIP_SIZE;

    public TVTip(Context context) {
        this.mContext = context;
        this.mContentString = new SpannableStringBuilder();
        setMarginTop((int) mContext.getResources().getDimension(R.dimen.PX36_IN1080P));

        mTextSize = mContext.getResources().getDimension(R.dimen.PX40_IN1080P);
    }

    /**
     * A toast-type overlay at the top-left corner (x = y = 0), sized to its content. It ignores
     * touch and focus so input goes to the window behind, and it keeps the screen on while shown.
     */
    private void initLayoutParams() {
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mLayoutParams.y = 0;
        mLayoutParams.x=0;
    }

    /**
     * Appends rather than replaces, so two calls concatenate: "Vol" then "ume" gives "Volume".
     */
    public TVTip setContentString(String string) {
        mContentString.append(string);
        return this;
    }

    /**
     * Colours only the first match of targetString in the text present now, so call it after
     * setContentString. For content "Volume 30" and target "30", indexOf gives 7 and the end is 9,
     * so characters 7 and 8 are coloured. The target and colour are stored even when there is no
     * match.
     */
    public TVTip setTipColor(String targetString, int color) {
        String s = mContentString.toString();
        if (s.contains(targetString)) {
            int startIndex = s.indexOf(targetString);
            int endIndex = startIndex + targetString.length();
            // INCLUSIVE_EXCLUSIVE: text inserted at the span's start takes the colour, text
            // inserted at its end does not.
            mContentString.setSpan(new ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mTargetString = targetString;
        mColor = color;
        return this;
    }

    public int getProgress() {
        return mProgress;
    }

    public TVTip setProgress(int progress) {
        this.mProgress = progress;
        return this;
    }

    public TVTipOption getOption() {
        return mOption;
    }

    public TVTip setOption(TVTipOption option) {
        this.mOption = option;
        return this;
    }

    /**
     * null until execute builds it.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    public Spannable getContentString() {
        return mContentString;
    }

    public float getMarginTop() {
        return mMarginTop;
    }

    public TVTip setMarginTop(int marginTop) {
        this.mMarginTop = TVTip.dip2px(mContext, marginTop);
        return this;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public TVTip setTextSize(float textSize) {
        mTextSize = textSize;
        return this;
    }

    /**
     * Builds fresh layout params, then queues this tip. Calling execute again queues the same
     * object again.
     */
    public void execute() {
        initLayoutParams();
        TVTipManager.getInstance(mContext).add(this);
    }

    public String getTargetString() {
        return mTargetString;
    }

    public int getColor() {
        return mColor;
    }

    public static float dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return 0.0f;
    }
    public static TVTip make(Context context) {
        return new TVTip(context);
    }
}
