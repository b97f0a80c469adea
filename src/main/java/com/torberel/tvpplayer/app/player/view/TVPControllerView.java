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
    private VideoView bvv;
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
    public void setVideoViewController(VideoView videoViewController) {
        this.bvv = videoViewController;
    }

    //更新时间
    public void updateTime() {
        if (bvv == null) {
            return;
        }
        tvCurTime.setText(UtilClass.millisTimeToDotFormat(bvv.getCurrentPosition(), false, false));
        tvSumTime.setText(UtilClass.millisTimeToDotFormat(bvv.getDuration(), false, false));
        int total = bvv.getDuration() == 0 ? 1 : bvv.getDuration();
        int progress = total == 0 ? 0 : 100 * bvv.getCurrentPosition() / total;
        sbProgress.setProgress(progress);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public boolean isShown() {
        return super.isShown();
    }

    @Override
    public void onClick(View v) {
        if (bvv != null) {
            if (bvv.isPlaying()) {
                bvv.pause();
            } else {
                bvv.resume();
            }
        }
    }

    /*-----------------------------seek bar------------------------------------------*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (bvv != null && fromUser) {
            bvv.seekTo(progress * bvv.getDuration() / 100);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (bvv == null) {
            return;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (bvv == null) {
            return;
        }
    }


}
