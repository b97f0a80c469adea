/*
 * Slides the whole group in from off its left edge and back out again, while the tip text fades
 * and a gradient background sweeps across. Callers must pass in both child views through setTipTv
 * and setTipBg before the first layout or animation, because every other method reads them without
 * checks. startAnimation and hideAnimation each build a fresh AnimatorSet from the getters below,
 * and they share the gradient stop fields that the shader factory reads on every frame. When a
 * slide-out ends without being cancelled, it posts a message to the handler given through
 * setHandler.
 */
package com.torberel.tvpplayer.widget.tip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.tvpplayer.util.LogUtil;

public class TipViewGroup extends RelativeLayout {
    private TextView mTipTv;
    private TextView mTipBg;

    private Handler mHandler;

    /**
     * One length in milliseconds for all six animators, so within one set the animators that run
     * together also finish together.
     */
    private int mDuration = 500;
    /**
     * Gradient stops shared by shaderFactory and both shape animators. The shape animators change
     * them on every frame, and their values carry over from one show or hide to the next.
     */
    private float mStartPosition = 0f;
    private float mCenterPosition = 0f;
    private float mEndPosition = 1f;

    /**
     * Width in pixels from the last size change, used as the slide distance. It stays 0 until the
     * view has been sized, and then the slides do not move the view.
     */
    private int mWidth;

    /**
     * Black at the first stop, then green at the centre and end stops, so the green part of the
     * background is the part from the centre stop to the right edge.
     */
    private int[] mColors = new int[] {0xff000000, 0xff4ebe6b, 0xff4ebe6b};
    private float[] mPositions = new float[] {mStartPosition, mCenterPosition, mEndPosition};

    private PaintDrawable mPaintDrawable;
    private ValueAnimator mValueAnimator;

    private AnimatorSet mStartAnimatorSet;
    private AnimatorSet mHideAnimatorSet;

    public TipViewGroup(Context context) {
        super(context);
        init();
    }

    public TipViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {}

    public void startAnimation() {
        mStartAnimatorSet = new AnimatorSet();
        // Builder.with ties to the play() animator, so the slide-in and the gradient sweep start
        // together, and the text fade-in starts only after the slide ends.
        mStartAnimatorSet
                .play(getStartAnimator())
                .before(getStartAlphaAnimator())
                .with(getStartShapeAnimator());
        mStartAnimatorSet.start();
    }

    public void hideAnimation() {
        mHideAnimatorSet = new AnimatorSet();
        // Here the order is reversed: the text fades out first, and only then do the slide-out and
        // the reverse sweep run together.
        mHideAnimatorSet
                .play(getHideAnimator())
                .after(getHideAlphaAnimator())
                .with(getHideShapeAnimator());
        mHideAnimatorSet.start();
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int bl = mTipBg.getBaseline();
        final int tl = mTipTv.getBaseline();
        LogUtil.d("bl:" + bl);
        LogUtil.d("tl:" + tl);
        LogUtil.d("bh:" + mTipBg.getHeight());
        LogUtil.d("th:" + mTipTv.getHeight());
        // Place the background so its baseline lines up with the tip text's baseline
        int offset = mTipTv.getBottom() - mTipBg.getHeight() - (mTipTv.getHeight() - tl);
        int topOffset = mTipBg.getHeight() - bl + offset;
        // The background spans the full width of the group, and its bottom is pinned to the text's
        // bottom edge.
        mTipBg.layout(0, topOffset, r - l, mTipTv.getBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this group's own specs before RelativeLayout runs its own
        // measure pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
    }

    private ObjectAnimator getStartAnimator() {
        ObjectAnimator animator;
        // Moves the group's x from one full width left of its position in the parent to 0, so it
        // starts fully out of sight on the left.
        animator = ObjectAnimator.ofFloat(this, "x", -mWidth * 1f, 0f);
        animator.setDuration(mDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(
                new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The text stays hidden while the group slides in, and the alpha animator
                        // that follows makes it visible again.
                        mTipTv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {}

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        LogUtil.d("startX:" + animation.getAnimatedValue());
                    }
                });
        return animator;
    }

    private ObjectAnimator getStartAlphaAnimator() {
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(mTipTv, "alpha", 0f, 1f);
        animator.setDuration(mDuration);
        animator.addListener(
                new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The text becomes visible again just as its alpha starts at 0, so it does
                        // not flash at full opacity.
                        mTipTv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        LogUtil.d("onAnimationEnd");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
        return animator;
    }

    private ObjectAnimator getHideAlphaAnimator() {
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(mTipTv, "alpha", 1f, 0f);
        animator.setDuration(mDuration);
        animator.addListener(
                new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Setting the text to INVISIBLE after it fades out matches the state that
                        // the slide-in expects when it starts.
                        mTipTv.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
        return animator;
    }

    /**
     * Builds a horizontal gradient across the drawable's current width from the live stop fields.
     * Because the stops are read when a shader is asked for, each new PaintDrawable picks up the
     * values of the current frame.
     */
    ShapeDrawable.ShaderFactory shaderFactory =
            new ShapeDrawable.ShaderFactory() {
                @Override
                public Shader resize(int width, int height) {
                    LinearGradient linearGradient =
                            new LinearGradient(0, 0, width, 0, mColors, new float[]{mStartPosition,
                                                                                    mCenterPosition,
                                                                                    mEndPosition},
                                               Shader.TileMode.CLAMP);
                    return linearGradient;
                }
            };

    private ValueAnimator getStartShapeAnimator() {
        // The range 0..2 is split in two. In the first half, mCenterPosition grows from 0 to 1 and
        // widens the black-to-green ramp. Once it reaches 1, mStartPosition takes value - 1, for
        // example 0.5 at a value of 1.5, and the black part spreads in from the left.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 2f);
        animator.setDuration(mDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (mCenterPosition < 1) {
                            mCenterPosition = value;
                        } else if (mCenterPosition >= 1f) {
                            mStartPosition = value - 1;
                        }
                        // A new drawable is built on every frame, so the factory is asked for a
                        // new shader that holds the updated stops.
                        mPaintDrawable = new PaintDrawable();
                        mPaintDrawable.setShape(new RectShape());
                        mPaintDrawable.setShaderFactory(shaderFactory);
                        mTipBg.setBackgroundDrawable(mPaintDrawable);
                    }
                });
        return animator;
    }

    private ValueAnimator getHideShapeAnimator() {
        // Runs the sweep backwards from 2 to 0. While mStartPosition is above 0, it follows value
        // - 1 and the black part shrinks. After that, mCenterPosition follows the value back down
        // toward 0.
        ValueAnimator animator = ValueAnimator.ofFloat(2f, 0f);
        animator.setDuration(mDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (mStartPosition > 0f) {
                            mStartPosition = value - 1;
                        } else {
                            mCenterPosition = value;
                        }
                        mPaintDrawable = new PaintDrawable();
                        mPaintDrawable.setShape(new RectShape());
                        mPaintDrawable.setShaderFactory(shaderFactory);
                        mTipBg.setBackgroundDrawable(mPaintDrawable);
                    }
                });
        return animator;
    }

    private ObjectAnimator getHideAnimator() {
        ObjectAnimator animator;
        // Slides from x 0 to one full width to the left.
        animator = ObjectAnimator.ofFloat(this, "x", 0f, -mWidth);
        animator.setDuration(mDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(
                new Animator.AnimatorListener() {
                    // Set per animator instance. Animator.cancel calls onAnimationCancel before
                    // onAnimationEnd, so this flag keeps a cancelled slide-out from reporting that
                    // it finished.
                    private boolean cancelled;

                    @Override
                    public void onAnimationStart(Animator animation) {}

                    // HIDE_ANIMATION_END is sent only after the slide-out finishes, and only if a
                    // handler was set.
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mHandler != null && !cancelled) {
                            mHandler.sendEmptyMessage(TVTipManager.Messages.HIDE_ANIMATION_END);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
        return animator;
    }

    /**
     * Only sets that are still running are cancelled. A set that has finished, or that was never
     * started, is left as it is.
     */
    public void cancelAllAnimation() {
        if (mStartAnimatorSet != null && mStartAnimatorSet.isRunning()) {
            mStartAnimatorSet.cancel();
        }
        if (mHideAnimatorSet != null && mHideAnimatorSet.isRunning()) {
            mHideAnimatorSet.cancel();
        }
    }

    public TextView getTipTv() {
        return mTipTv;
    }

    public void setTipTv(TextView tipTv) {
        mTipTv = tipTv;
    }

    public TextView getTipBg() {
        return mTipBg;
    }

    public void setTipBg(TextView tipBg) {
        mTipBg = tipBg;
    }
}
