/*
 * Drives a bottom playback bar as a small state machine over BarStatus. show() dispatches to a
 * changeStatus2* method that looks at the current mBarStatus and does three things: fades in the
 * title bar, slides the progress panel or the words panel in or out, and then records the new
 * state. Each panel has a pair of flags set from its animation callbacks, so a request is dropped
 * once that panel has finished moving to the asked position. Follow-up slides are chained through
 * AnimListener end callbacks. setBuffer and setChangeSource write into the shimmering words text,
 * and finishBufferLoading returns the bar from the transient states to PLAY.
 */
package com.torberel.tvpplayer.app.player.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.romainpiel.shimmer.ShimmerTextView;
import com.romainpiel.shimmer.Shimmer;
import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.util.LogUtil;
import com.torberel.tvpplayer.util.UtilClass;

public class PlayerBar extends RelativeLayout implements IPlayerBar {
    Context mContext;
    View vRoot, vTitleBar, vBarForProgress, vBarForWords;
    ShimmerTextView tvBarWords;
    Shimmer shimmer;
    TextView tvTitle, tvProgress;
    int curType = -1;
    ProgressBar progressBar;
    /**
     * Current state. It starts at PLAY, and the transition methods read it to pick animations
     * before overwriting it.
     */
    BarStatus mBarStatus = BarStatus.PLAY;
    /**
     * One shared fade-in for the title bar. Its end callback makes the title bar VISIBLE, because
     * the bar starts INVISIBLE and the animation by itself does not change visibility.
     */
    AlphaAnimation animAlphaShow;
    /**
     * isProgressBarShow turns true only when a slide-in finishes and turns false when a slide-out
     * starts; isProgressBarHide is the mirror of it. The words-panel pair below works the same
     * way.
     */
    boolean isProgressBarShow = false;
    boolean isWordsBarShown = false;
    /**
     * The hide flags start false, so the first hide request for a panel always runs, even if that
     * panel was never shown.
     */
    boolean isProgressBarHide = false;
    boolean isWordsBarHide = false;
    /**
     * Prefix stored by setChangeSource so that setBuffer can append a percentage to it while in
     * CHANGE_SOURCE.
     */
    String wordsChangeSource;

    /**
     * The other two constructors delegate here, passing null attrs and a zero default style.
     */
    public PlayerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public PlayerBar(Context context) {
        this(context, null);
    }

    public PlayerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        vRoot = inflate(mContext, R.layout.view_playbar, null);
        addView(vRoot);
        vTitleBar = vRoot.findViewById(R.id.vTitle);
        vBarForProgress = vRoot.findViewById(R.id.layoutBarForProgress);
        vBarForWords = vRoot.findViewById(R.id.layoutBarForWords);

        vTitleBar.setVisibility(INVISIBLE);
        tvTitle = (TextView) vRoot.findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) vRoot.findViewById(R.id.progressbar);
        tvProgress = (TextView) vRoot.findViewById(R.id.tvProgress);

        tvBarWords = (ShimmerTextView) findViewById(R.id.shimmer_tv);

        // The shimmer is started here and again in onAttachedToWindow; onDetachedFromWindow
        // cancels it.
        shimmer = new Shimmer();
        shimmer.start(tvBarWords);
        shimmer.setDuration(2000);

        // Opacity goes from 0 to 1 over 300 ms, decelerating. The pause transitions reuse this one
        // instance.
        animAlphaShow = new AlphaAnimation(0, 1);
        animAlphaShow.setDuration(300);
        animAlphaShow.setInterpolator(new DecelerateInterpolator());
        animAlphaShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Until this runs, the title is drawn only by the animation, because the view
                // itself stays INVISIBLE.
                vTitleBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shimmer.start(tvBarWords);
    }

    // The endless shimmer stops while the bar is out of a window, and starts again when it is back.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shimmer.cancel();
    }

    @Override
    public void setTime(int time, int totalTime) {
        String curTime = UtilClass.millisTimeToDotFormat(time, false, false);
        String strTotalTime = UtilClass.millisTimeToDotFormat(totalTime, false, false);
        // Same rule as in MusicPlayerView: a zero total gives 0; otherwise, for example, 45000 of
        // 90000 gives 50.
        if (totalTime == 0) {
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress(time * 100 / totalTime);
        }

        // Here the slash span carries the spaces around it, and the two time spans have none.
        String richText = "<font color=\"#ffffff\">" + curTime + "</font><font color=\"#23b452\">  /  </font><font color=\"#919191\">" + strTotalTime + "</font>";
        tvProgress.setText(Html.fromHtml(richText));
    }


    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 缓冲/状态栏隐藏
     */
    public void finishBufferLoading() {
        // PAUSE keeps its state through the empty branch, and PLAY matches no branch. BUFFERING,
        // CHANGE_SOURCE and SEEKING go back to PLAY; SEEKING also slides the progress panel away.
        if (mBarStatus == BarStatus.CHANGE_SOURCE) {
            mBarStatus = BarStatus.PLAY;
        } else if (mBarStatus == BarStatus.PAUSE) {
        } else if (mBarStatus == BarStatus.BUFFERING) {
            mBarStatus = BarStatus.PLAY;
        } else if (mBarStatus == BarStatus.SEEKING) {
            hideProgressBar(null);
            mBarStatus = BarStatus.PLAY;
        }
        // The words panel is hidden from every state. Once a previous slide-out has finished, the
        // isWordsBarHide guard turns this into a no-op.
        hideWordsBar(null);
    }


    @Override
    public void show(BarStatus type) {
        // This method only logs and dispatches. Each target method decides what to animate from
        // the current mBarStatus, and all five BarStatus values have a case here.
        LogUtil.i(" ===== show:" + type.toString() + " before:" + mBarStatus);
        switch (type) {
            case PLAY:
                changeStatus2Play();
                break;
            case PAUSE:
                changeStatus2Pause();
                break;
            case CHANGE_SOURCE:
                changeStatus2ChangeSource();
                break;
            case BUFFERING:
                changeStatus2BufferLoading();
                break;
            case SEEKING:
                changeStatus2Seek();
                break;
        }
    }

    private void changeStatus2Seek() {
        // From PLAY the progress panel slides in. From PAUSE it is already up, so only the title
        // goes. From BUFFERING the words panel slides out first, and the progress panel follows in
        // that slide's end callback. CHANGE_SOURCE has no case, so a seek request there changes
        // nothing, state included.
        switch (mBarStatus) {
            case PLAY:
                showProgressBar(null);
                mBarStatus = BarStatus.SEEKING;
                break;
            case PAUSE:
                hideTitle();
                mBarStatus = BarStatus.SEEKING;
                break;
            case BUFFERING:
                hideWordsBar(new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showProgressBar(null);
                    }
                });
                mBarStatus = BarStatus.SEEKING;
                break;
            case SEEKING:
                break;
        }
    }

    private void changeStatus2Play() {
        /**
         * 隐藏 title
         */
        switch (mBarStatus) {
            // The panel to retract depends on what the previous state showed. PLAY and SEEKING
            // have no case, so no panel is moved from them.
            case PAUSE:
                hideProgressBar(null);
                break;
            case CHANGE_SOURCE:
                hideWordsBar(null);
                break;
            case BUFFERING:
                hideWordsBar(null);
                break;
        }
        // The title is hidden whatever the previous state was, and mBarStatus becomes PLAY
        // unconditionally.
        hideTitle();
        mBarStatus = BarStatus.PLAY;
    }

    private void changeStatus2Pause() {
        /**
         * 隐藏 words bar
         */
        switch (mBarStatus) {
            // From PLAY, the title fade and the progress slide-in start together.
            case PLAY:
                vTitleBar.startAnimation(animAlphaShow);
                showProgressBar(null);
                mBarStatus = BarStatus.PAUSE;
                break;
            case PAUSE:
                break;
            // From BUFFERING the title fades at once, but the progress panel rises only after the
            // words panel's slide-out ends.
            case BUFFERING:
                vTitleBar.startAnimation(animAlphaShow);
                hideWordsBar(new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showProgressBar(null);
                    }
                });
                mBarStatus = BarStatus.PAUSE;
                break;
            // From SEEKING the progress panel is already up, so only the title fades in.
            // CHANGE_SOURCE has no case here and keeps its state.
            case SEEKING:
                vTitleBar.startAnimation(animAlphaShow);
                mBarStatus = BarStatus.PAUSE;
                break;
        }

    }

    private void changeStatus2ChangeSource() {
        // The state is set after the switch, so it becomes CHANGE_SOURCE even from BUFFERING or
        // CHANGE_SOURCE, where nothing is animated.
        switch (mBarStatus) {
            case PLAY:
                showWordsBar(null);
                break;
            case PAUSE:
                hideTitle();
                // The words panel slides in only when the progress slide-out ends. If that panel
                // has already finished hiding, the hide is skipped, so this callback never fires
                // and the words panel is not shown.
                hideProgressBar(new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showWordsBar(null);
                    }
                });
                break;
            case SEEKING:
                hideProgressBar(new AnimListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showWordsBar(null);
                    }
                });
                break;
        }
        mBarStatus = BarStatus.CHANGE_SOURCE;
    }

    private void changeStatus2BufferLoading() {
        switch (mBarStatus) {
            case PLAY:
                showWordsBar(null);
                mBarStatus = BarStatus.BUFFERING;
                break;
            // From CHANGE_SOURCE the words panel is requested again, but the state stays
            // CHANGE_SOURCE, so setBuffer keeps using the source prefix. PAUSE and SEEKING have no
            // case and are left untouched.
            case CHANGE_SOURCE:

                showWordsBar(null);
                break;
            case BUFFERING:
                showWordsBar(null);
                mBarStatus = BarStatus.BUFFERING;
                break;
        }

    }


    @Override
    public void setBuffer(int percent) {
        LogUtil.i("===== set buffer:" + percent);
        // The text depends on the state. During a source switch, percent 40 gives the stored
        // prefix plus " 40 %". In any other state it gives the fixed buffering prefix plus the
        // same suffix. wordsChangeSource is set only by setChangeSource.
        if (mBarStatus == BarStatus.CHANGE_SOURCE) {
            tvBarWords.setText(wordsChangeSource + " " + percent + " %");
        } else {
            tvBarWords.setText("正在缓冲 " + percent + " %");
        }
    }

    @Override
    public void setChangeSource(String sourceName) {
        // Stores the prefix for later setBuffer calls and shows it at once, without a percentage.
        wordsChangeSource = "正在切换至 " + sourceName;
        tvBarWords.setText(wordsChangeSource);
    }

    private void hideTitle() {
        // A fade still running would make the title visible again when it ends.
        vTitleBar.clearAnimation();
        // INVISIBLE rather than GONE keeps the title's space in the layout.
        vTitleBar.setVisibility(INVISIBLE);
    }

    /**
     * Slides the progress panel up from one own height below into place over 300 ms; fillAfter
     * holds the end position. The request is dropped once a slide-in has finished. Every callback
     * is forwarded to the optional listener so that callers can chain.
     */
    private void showProgressBar(final AnimListener animListener) {
        if (!isProgressBarShow) {
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            ta.setDuration(300);
            ta.setFillAfter(true);
            ta.setInterpolator(new DecelerateInterpolator());
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Clearing the hide flag at the start means a hide request made during this
                    // slide will run.
                    isProgressBarHide = false;
                    if (animListener != null) animListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Set only at the end, so a second show request during the slide starts the
                    // animation again.
                    isProgressBarShow = true;
                    if (animListener != null) animListener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animListener != null) animListener.onAnimationRepeat(animation);
                }
            });
            vBarForProgress.startAnimation(ta);
        }
    }

    /**
     * Same pattern as showProgressBar, applied to the words panel with its own pair of flags.
     */
    private void showWordsBar(final AnimListener animListener) {
        if (!isWordsBarShown) {
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0);
            ta.setDuration(300);
            ta.setFillAfter(true);
            ta.setInterpolator(new DecelerateInterpolator());
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isWordsBarHide = false;
                    if (animListener != null) animListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isWordsBarShown = true;
                    if (animListener != null) animListener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animListener != null) animListener.onAnimationRepeat(animation);
                }
            });
            vBarForWords.startAnimation(ta);
        }
    }

    /**
     * Reverse slide: from its place down by its own height in 200 ms, accelerating, with fillAfter
     * holding it off-position. It is skipped once a slide-out has completed, and then the caller's
     * listener is not called at all.
     */
    private void hideProgressBar(final AnimListener animListener) {
        if (!isProgressBarHide) {
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            ta.setDuration(200);
            ta.setFillAfter(true);
            ta.setInterpolator(new AccelerateInterpolator());
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isProgressBarShow = false;
                    if (animListener != null) animListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isProgressBarHide = true;
                    if (animListener != null) animListener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animListener != null) animListener.onAnimationRepeat(animation);
                }
            });
            vBarForProgress.startAnimation(ta);
        }
    }

    /**
     * Mirror of hideProgressBar for the words panel and its pair of flags.
     */
    private void hideWordsBar(final AnimListener animListener) {
        if (!isWordsBarHide) {
            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            ta.setDuration(200);
            ta.setFillAfter(true);
            ta.setInterpolator(new AccelerateInterpolator());
            ta.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isWordsBarShown = false;
                    if (animListener != null) animListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isWordsBarHide = true;
                    if (animListener != null) animListener.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (animListener != null) animListener.onAnimationRepeat(animation);
                }
            });
            vBarForWords.startAnimation(ta);
        }
    }

    /**
     * Adapter with empty handlers, so callers override only onAnimationEnd to chain the next
     * slide.
     */
    public class AnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
