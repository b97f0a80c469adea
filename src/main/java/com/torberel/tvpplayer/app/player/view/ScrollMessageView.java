/*
 * Shows a two-line message ticker. addMessage puts the new text on the lower line and copies the
 * previous lower text into a second view at the same spot. It then fades the new text in while the
 * copy slides up and shrinks. onMeasure makes the group two lower-line heights tall plus a small
 * gap and precomputes centre points; onLayout places the moving view and the lower view
 * bottom-centred. hide() only makes the group invisible, and the next addMessage makes it visible
 * again with the moving copy blanked.
 */
package com.torberel.tvpplayer.app.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.torberel.tvpplayer.util.DisplayUtil;
import com.torberel.tvpplayer.util.UtilClass;

public class ScrollMessageView extends ViewGroup {
    private Context mContext;
    private TextView tvDown, tvUp, tvMove;

    /**
     * Filled on each addMessage call; msgDownLast holds the text that becomes the moving line.
     */
    private String msgUp = "";
    private String msgDown = "";
    private String newMsg = "";
    private String msgDownLast = "";
    private String msgMoveLast = "";
    private TranslateAnimation moveAnim;
    private AnimationSet moveUpAnim;
    private AlphaAnimation hideAnim, showAnim;
    /**
     * Computed in onMeasure. downCenterX centres both laid-out views horizontally.
     */
    private int downCenterX, downCenterY;
    private int upCenterX, upCenterY;
    private int mWidth, mHeigth;

    public ScrollMessageView(Context context) {
        this(context, null, 0);
    }

    public ScrollMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        tvUp = new TextView(mContext);
        // The view is scaled to three quarters, separately from its text size.
        tvUp.setScaleX(0.75f);
        tvUp.setScaleY(0.75f);
        addView(tvUp);

        tvMove = new TextView(mContext);
        // DisplayUtil.px2sp converts a 40 px figure, and the one-argument setTextSize takes sp.
        tvMove.setTextSize(DisplayUtil.px2sp(mContext, 40));
        tvMove.setTextColor(Color.parseColor("#803EAF5A"));
        addView(tvMove);

        tvDown = new TextView(mContext);
        tvDown.setTextSize(DisplayUtil.px2sp(mContext, 40));
        tvDown.setTextColor(Color.WHITE);
        addView(tvDown);

        // Fade-in for the new lower line: a 100 ms delay, then 200 ms, held at full opacity by
        // fillAfter. showListener records whether it is running.
        showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(200);
        showAnim.setStartOffset(100);
        showAnim.setFillAfter(true);
        showAnim.setAnimationListener(showListener);
        hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(300);
        hideAnim.setFillAfter(true);

        // The upward distance is the lower text size plus 25, each passed through px2dip and then
        // dip2px. It is read after tvDown's text size has been set, so the old line lifts by about
        // one text height plus a gap.
        moveAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, -UtilClass.dip2px(mContext, DisplayUtil.px2dip(mContext, tvDown.getTextSize()) + DisplayUtil.px2dip(mContext, 25)));
        // Shrinks to 60% about its own centre at the same time. AnimationSet(true) shares one
        // interpolator, and setDuration(100) on the set applies to both children.
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.6f, 1, 0.6f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        moveUpAnim = new AnimationSet(true);
        moveUpAnim.addAnimation(moveAnim);
        moveUpAnim.addAnimation(scaleAnim);
        moveUpAnim.setDuration(100);
        moveUpAnim.setFillAfter(true);
    }

    private Animation.AnimationListener moveUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    public void addMessage(String msg) {
        newMsg = msg;
        // The old lower text is read before it is overwritten, so the moving line shows the
        // previous message. For example, after "A" and then "B", tvDown shows B and tvMove slides
        // A up.
        msgDownLast = tvDown.getText().toString();
        msgMoveLast = tvMove.getText().toString();
        tvDown.setText(newMsg);
        tvMove.setText(msgDownLast);
        // When the group is not on screen, the moving copy is blanked so that only the new line
        // fades in.
        if (!isShown()) {
            setVisibility(VISIBLE);
            tvMove.setText("");
        }
        excAnim();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    private void excAnim() {
        // Both start together, and the fade's 100 ms start offset lets the 100 ms lift finish
        // before the new line appears.
        tvDown.startAnimation(showAnim);

        tvMove.startAnimation(moveUpAnim);
    }

    private boolean isShowAnimRunning = false;

    private Animation.AnimationListener showListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isShowAnimRunning = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isShowAnimRunning = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void clearMessage() {
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        measureChild(tvUp, widthMeasureSpec, heightMeasureSpec);
        measureChild(tvMove, widthMeasureSpec, heightMeasureSpec);
        measureChild(tvDown, widthMeasureSpec, heightMeasureSpec);
        // The parent's width is taken as is. The height is twice the lower line's measured height
        // plus 12.5 dip: for example, a 50 px line with a 25 px gap at density 2 gives 125 px.
        mWidth = widthSize;
        mHeigth = tvDown.getMeasuredHeight() * 2 + UtilClass.dip2px(mContext, 12.5f);
        setMeasuredDimension(mWidth, mHeigth);

        // Integer division on 125 gives a lower centre at 375/4 = 93 and an upper centre at 31.
        downCenterX = mWidth / 2;
        downCenterY = mHeigth * 3 / 4;
        upCenterX = mWidth / 2;
        upCenterY = mHeigth / 4;

        Log.i("devuser", "onMeasure mHeigth" + mHeigth);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("devuser", "onLayout" + tvUp.getMeasuredWidth());
        // Both views are bottom-aligned and centred on downCenterX, so the moving copy starts
        // exactly over the lower line before its animation lifts it. An odd width loses a pixel to
        // integer halving.
        tvMove.layout(downCenterX - tvMove.getMeasuredWidth() / 2, mHeigth - tvMove.getMeasuredHeight(),
                downCenterX + tvMove.getMeasuredWidth() / 2, mHeigth);

        tvDown.layout(downCenterX - tvDown.getMeasuredWidth() / 2, mHeigth - tvDown.getMeasuredHeight(),
                downCenterX + tvDown.getMeasuredWidth() / 2, mHeigth);
    }


}
