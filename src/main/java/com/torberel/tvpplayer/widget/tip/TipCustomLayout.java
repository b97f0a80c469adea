/*
 * Shows a text tip, with an optional percentage, as its own window and animates it in and out.
 * show(tip) fills the text and progress views. If the view is not attached yet, it adds itself to
 * the WindowManager with the tip's layout params and runs the entry animation. dismiss runs the
 * exit animation, and that animation's end or cancel removes the view from the window. onLayout
 * stretches the TipBlackBg under the text, and under the progress too when it is visible; the
 * animators drive the background's show and dismiss positions.
 */
package com.torberel.tvpplayer.widget.tip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.tvpplayer.R;

public class TipCustomLayout extends RelativeLayout implements ITipAnimatable {
    private AnimatorSet showAnimatorSet;
    private AnimatorSet dismissAnimatorSet;
    private TipProgress mProgress;
    private TextView mTextView;
    private TipBlackBg mBlackBg;
    /**
     * Base time in milliseconds. Show scale and fades take 400 and the show background sweep 600
     * (400 * 3 / 2); the dismiss scale and dismiss sweep take 800 each, and the dismiss sweep
     * waits 400 before it starts.
     */
    private int mDuration = 400;
    private View mTextContainer;
    /**
     * The tip lives as a window root, so it is added and removed through this manager and not
     * through a parent layout.
     */
    private WindowManager mWindowManager;
    private Context mContext;

    public TipCustomLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TipCustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TipCustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // Inflates into this layout, so the findViewById lookups below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.tip_custom_layout, this);
        mTextContainer = findViewById(R.id.text_container);
        mTextView = ((TextView) findViewById(R.id.context_tv));
        mProgress = ((TipProgress) findViewById(R.id.progress_view));
        mBlackBg = ((TipBlackBg) findViewById(R.id.black_bg));
        // Empty sets exist from the start, so the isRunning checks in showAnimator and
        // dismissAnimator never see null.
        showAnimatorSet = new AnimatorSet();
        dismissAnimatorSet = new AnimatorSet();
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The progress view reads this text view's font metrics to size its percentage glyphs.
        mProgress.setTextView(mTextView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // With progress shown, the background runs from the text container's top-left to the
        // progress view's right edge plus a fixed dimen, and down to the progress bottom;
        // otherwise it matches the text container exactly.
        if (mProgress.getVisibility() != GONE)
            mBlackBg.layout(mTextContainer.getLeft(), mTextContainer.getTop(), mProgress.getRight() + (int) mContext.getResources().getDimension(R.dimen.PX19_IN1080P), mProgress.getBottom());
        else
            mBlackBg.layout(mTextContainer.getLeft(), mTextContainer.getTop(), mTextContainer.getRight(), mTextContainer.getBottom());
    }

    public void setContent(TVTip tip) {
        mTextView.setText(tip.getContentString());
        mProgress.setPercent(tip.getProgress());
        // A progress of -1 makes setPercent hide the number, and GONE removes the view from layout
        // so onLayout falls back to the text bounds.
        if (tip.getProgress() == -1) {
            mProgress.setVisibility(GONE);
        } else if (mProgress.getVisibility() != INVISIBLE)
            mProgress.setVisibility(VISIBLE);
        // A relayout is needed so onLayout resizes the background to the new text and progress.
        requestLayout();
        invalidate();
    }

    private void showAnimator() {
        if (showAnimatorSet.isRunning())
            showAnimatorSet.cancel();
        // A new set is built on every show, so play() chains from earlier runs do not pile up on
        // one set.
        showAnimatorSet = new AnimatorSet();
        mBlackBg.reset();
        ObjectAnimator scale = getShowScale();
        ObjectAnimator contentShowAlpha = getContentAlphaAnimator();
        ValueAnimator bgFlow = getStartBgAnimator();

        // The background sweep and the scale start together.
        showAnimatorSet.play(bgFlow).with(scale);
        // The text fade, text slide and progress fade start once the 400 ms scale ends. Timeline:
        // scale runs 0–400, sweep 0–600, content 400–800.
        showAnimatorSet.play(contentShowAlpha).with(getContentTranslateAnimator()).with(getShowProgressAlphaAnimator()).after(scale);
        showAnimatorSet.start();
    }

    private void dismissAnimator() {
        if (dismissAnimatorSet.isRunning())
            dismissAnimatorSet.end();
        dismissAnimatorSet = new AnimatorSet();
        ObjectAnimator dismissScale = getDismissScale();
        ObjectAnimator dismisssContentAlpha = getDismissContentAlphaAnimator();
        // All four start at once: content and progress fade over 400 ms, the frame shrinks over
        // 800 ms, and the background moves from 0 to -1 between 400 and 1200 ms because of its
        // start delay.
        dismissAnimatorSet.play(dismisssContentAlpha).with(getDismissmProgressAlphaAnimator()).with(dismissScale).with(getDismissBgAnimator());
        dismissAnimatorSet.start();
    }

    /**
     * Result is size under UNSPECIFIED or an unknown mode, and the spec size under EXACTLY.
     * Under AT_MOST it is the smaller of the two. For AT_MOST 300 with 500 wanted, this gives 300
     * with MEASURED_STATE_TOO_SMALL set. The top byte of childMeasuredState is merged
     * in.
     */
    public static int resolveSizeAndState(int size, int measureSpec,
                                          int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
                if (specSize < size) {
                    result = specSize | MEASURED_STATE_TOO_SMALL;
                } else {
                    result = size;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result | (childMeasuredState & MEASURED_STATE_MASK);
    }

    private ObjectAnimator getShowScale() {
        // The frame grows from the pivot set at this view's left and top, not from its centre.
        this.setPivotX(this.getLeft());
        this.setPivotY(this.getTop());
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 0, 1);
        scaleX.setDuration(mDuration);
        scaleX.setInterpolator(new DecelerateInterpolator());
        scaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The content stays hidden while the frame grows and the content fade later
                // reveals it. A GONE progress is left GONE so it keeps taking no layout space.
                if (mProgress.getVisibility() != GONE)
                    mProgress.setVisibility(INVISIBLE);
                mTextView.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A canceled entry takes the tip off the screen.
                remove();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return scaleX;
    }

    private ObjectAnimator getDismissContentAlphaAnimator() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mTextView, "alpha", 1, 0);
        alpha.setDuration(mDuration);
        alpha.setInterpolator(new AccelerateInterpolator());
        return alpha;
    }

    private ObjectAnimator getDismissmProgressAlphaAnimator() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mProgress, "alpha", 1, 0);
        alpha.setDuration(mDuration);
        alpha.setInterpolator(new AccelerateInterpolator());
        return alpha;
    }

    private ObjectAnimator getShowProgressAlphaAnimator() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mProgress, "alpha", 0, 1);
        alpha.setDuration(mDuration);
        alpha.setInterpolator(new DecelerateInterpolator());
        return alpha;
    }

    private ObjectAnimator getDismissScale() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1, 0);
        scaleX.setDuration(mDuration * 2);
        // The anticipate interpolator first pushes the scale a little past 1 before it shrinks to
        // 0.
        scaleX.setInterpolator(new AnticipateInterpolator());
        scaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                remove();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                remove();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return scaleX;
    }

    private ValueAnimator getStartBgAnimator() {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        // Integer arithmetic: 400 * 3 / 2 gives 600 ms.
        anim.setDuration(mDuration * 3 / 2);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to 1 and is passed on as the background's show position.
                float flow = (float) animation.getAnimatedValue();
                mBlackBg.setShowPosition(flow);
            }
        });
        return anim;
    }

    private ValueAnimator getDismissBgAnimator() {
        // The value runs from 0 to -1 and is passed on as the background's dismiss position.
        ValueAnimator anim = ValueAnimator.ofFloat(0, -1);
        anim.setDuration(mDuration * 2);
        anim.setStartDelay(mDuration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float flow = (float) animation.getAnimatedValue();
                mBlackBg.setDismissPosition(flow);
            }
        });
        return anim;
    }

    private void remove() {
        // Removal is skipped when the view has no parent, as when it was never added.
        if (getParent() != null)
            mWindowManager.removeView(this);
    }

    private ObjectAnimator getContentAlphaAnimator() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mTextView, "alpha", 0f, 1f);
        alpha.setDuration(mDuration);
        alpha.setInterpolator(new DecelerateInterpolator());
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Both views are made visible at the start of the fade, so the fade starts from
                // alpha 0 and not from invisibility.
                if (mProgress.getVisibility() != GONE)
                    mProgress.setVisibility(VISIBLE);
                mTextView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return alpha;
    }

    private ObjectAnimator getContentTranslateAnimator() {
        // The text slides in from an x equal to minus the width of a fixed two-character string in
        // the text's paint, to its laid-out left. For a 60 px measure and a left of 20, x runs
        // from -60 to 20.
        ObjectAnimator translate = ObjectAnimator.ofFloat(mTextView, "x", -1 * mTextView.getPaint().measureText("移动"), mTextView.getLeft());
        translate.setDuration(mDuration);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return translate;
    }

    @Override
    public void show(TVTip tip) {
        setContent(tip);
        // Only a detached tip is added and animated in; for one already showing only the content
        // is replaced, which is how update refreshes without replaying the entry.
        if (getParent() == null) {
            mWindowManager.addView(this, tip.getLayoutParams());
            showAnimator();
        }
    }

    @Override
    public void update(TVTip tip) {
        show(tip);
    }

    @Override
    public void dismiss(TVTip tip) {
        dismissAnimator();
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
