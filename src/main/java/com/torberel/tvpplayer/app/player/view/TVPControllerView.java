/*
 * A playback control bar that inflates a play/pause button, a progress seek bar and current/total
 * time labels, then drives a VideoView attached through setVideoViewController. Until a VideoView
 * is attached, every handler and updateTime do nothing. Progress is a percentage of duration both
 * ways: updateTime writes it, and user drags turn it back into a seek position.
 */
package com.torberel.tvpplayer.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.util.UtilClass;

import tv.danmaku.ijk.media.widget.VideoView;

public class TVPControllerView extends RelativeLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, IPlayerControllerView {
    private Context mContext;
    private View ivPlay;
    private VideoView vv;
    private SeekBar sbProgress;
    private TextView tvCurTime;
    private TextView tvSumTime;

    public TVPControllerView(Context context) {
        this(context, null);
    }

    public TVPControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TVPControllerView(Context context, AttributeSet attrs, int deStyleAttr) {
        super(context, attrs, deStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Inflated with no parent, so the root's layout params are dropped; the addView below sets
        // full width and content height instead.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_player_controller, null, false);
        ivPlay = view.findViewById(R.id.ivPlay);
        ivPlay.setOnClickListener(this);
        sbProgress = (SeekBar) view.findViewById(R.id.sbProgress);
        sbProgress.setOnSeekBarChangeListener(this);
        tvCurTime = (TextView) view.findViewById(R.id.tvCurTime);
        tvSumTime = (TextView) view.findViewById(R.id.tvSumTime);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    //关联VideoView
    public void setVideoViewController(VideoView vv) {
        // Only a reference is kept and no listener is added to the player, so the owner must call
        // updateTime to refresh the bar.
        this.vv = vv;
    }

    //更新时间
    public void updateTime() {
        if (vv == null) {
            return;
        }
        tvCurTime.setText(UtilClass.millisTimeToDotFormat(vv.getCurrentPosition(), false, false));
        tvSumTime.setText(UtilClass.millisTimeToDotFormat(vv.getDuration(), false, false));
        // A zero duration becomes 1 to avoid dividing by zero; position 30000 ms of 120000 ms
        // gives 100*30000/120000 = 25.
        int total = vv.getDuration() == 0 ? 1 : vv.getDuration();
        int progress = total == 0 ? 0 : 100 * vv.getCurrentPosition() / total;
        sbProgress.setProgress(progress);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // INVISIBLE rather than GONE keeps the bar's space in the layout.
        setVisibility(View.INVISIBLE);
    }

    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public void onClick(View v) {
        if (vv != null) {
            if (vv.isPlaying()) {
                vv.pause();
            } else {
                vv.resume();
            }
        }
    }

    /*-----------------------------seek bar------------------------------------------*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so refreshing the bar in updateTime does not seek back; progress
        // 25 with a 120000 ms duration seeks to 25*120000/100 = 30000 ms.
        if (vv != null && fromUser) {
            vv.seekTo(progress * vv.getDuration() / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Both tracking callbacks do nothing past the null check; seeking happens during the drag
        // in onProgressChanged.
        if (vv == null) {
            return;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (vv == null) {
            return;
        }
    }


}
