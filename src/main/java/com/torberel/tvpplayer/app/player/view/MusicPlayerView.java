/*
 * Inflates a music-player layout into a RelativeLayout and exposes setters for its title, a pause
 * marker and a time readout with a progress bar. pause() and resume() only toggle the pause
 * marker's visibility. setTime formats both times, sets the bar to a whole percentage and shows a
 * three-colour "current / total" string. reset() clears the title and sends the time back through
 * setTime as zero of zero.
 */
package com.torberel.tvpplayer.app.player.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.util.UtilClass;

public class MusicPlayerView extends RelativeLayout {
    private Context mContext;
    private View vRoot;
    private ProgressBar progressBar;
    private TextView tvTitle, tvProgress;
    private View vPause;
    public MusicPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MusicPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * All three constructors route here. The layout is inflated without a parent and then added,
     * so the child views are looked up through vRoot.
     */
    private void init(Context context) {
        vRoot = inflate(context, R.layout.view_music_player, null);
        addView(vRoot);
        tvTitle = (TextView) vRoot.findViewById(R.id.tvTitle);
        progressBar = (ProgressBar) vRoot.findViewById(R.id.progressbar);
        tvProgress = (TextView) vRoot.findViewById(R.id.tvProgress);
        vPause = vRoot.findViewById(R.id.ivPause);
        // The pause marker starts hidden, which matches the playing look that resume() restores.
        vPause.setVisibility(INVISIBLE);

        ImageView ivCd = (ImageView) findViewById(R.id.ivCD);

    }

    public void resume() {
        vPause.setVisibility(INVISIBLE);
    }

    public void pause() {
        vPause.setVisibility(VISIBLE);
    }

    public void setTime(int time, int totalTime) {
        String curTime = UtilClass.millisTimeToDotFormat(time, false, false);
        String strTotalTime = UtilClass.millisTimeToDotFormat(totalTime, false, false);
        // A zero total would divide by zero, so the bar is set to 0 instead. Otherwise, time 30000
        // of 120000 gives 30000*100/120000 = 25.
        if (totalTime == 0) {
            progressBar.setProgress(0);
        } else {
            progressBar.setProgress(time * 100 / totalTime);
        }

        String richText = "<font color=\"#ffffff\">" + curTime + " </font><font color=\"#23b452\">/</font><font color=\"#919191\"> " + strTotalTime + "</font>";
        tvProgress.setText(Html.fromHtml(richText));
    }


    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void reset() {
        tvTitle.setText("");
        // Passing 0, 0 takes the zero-total branch, so the bar returns to 0 and both times show
        // their formatted zero.
        setTime(0, 0);
    }
}
