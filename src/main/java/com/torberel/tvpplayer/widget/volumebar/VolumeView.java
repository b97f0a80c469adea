/*
 * Lays out a fixed-size volume panel, with a number at the top and a vertical progress bar under
 * it that fills the remaining height. setVolume clamps the level and sends it to both child views.
 * onMeasure ignores what the parent offers and always uses the width and height read from the
 * dimension resources.
 */
package com.torberel.tvpplayer.widget.volumebar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberel.tvpplayer.R;

public class VolumeView extends RelativeLayout {
    int persent = 100;
    TextView tvVolume;
    VerticalProgressBar progressBar;
    Context mContext;
    int gap = 8;
    int width = 100;
    int height = 400;

    public VolumeView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public VolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // These dimension resources replace the default sizes above, and onMeasure then enforces
        // them.
        width = (int) getResources().getDimension(R.dimen.PX110_IN1080P);
        height = (int) getResources().getDimension(R.dimen.PX740_IN1080P);
        setBackgroundColor(0xd9000000);
        tvVolume = new TextView(mContext);
        tvVolume.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.PX30_IN1080P));
        // The bar's BELOW rule refers to this id, so the text view must have it for the bar to sit
        // under the number.
        tvVolume.setId(R.id.tvVolume);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) getResources().getDimension(R.dimen.PX40_IN1080P);
        params.addRule(CENTER_HORIZONTAL, TRUE);
        tvVolume.setText("100");
        tvVolume.setTextColor(0xffffffff);
        addView(tvVolume, params);

        progressBar = new VerticalProgressBar(mContext);
        int w_p = (int) getResources().getDimension(R.dimen.PX20_IN1080P);
        // The bar is narrow and set to MATCH_PARENT height, and with the margins it fills the
        // height left below the text.
        LayoutParams params1 = new LayoutParams(w_p, LayoutParams.MATCH_PARENT);
        params1.topMargin = (int) getResources().getDimension(R.dimen.PX40_IN1080P);
        params1.bottomMargin = (int) getResources().getDimension(R.dimen.PX40_IN1080P);
        params1.addRule(BELOW, R.id.tvVolume);
        params1.addRule(CENTER_HORIZONTAL, TRUE);
        addView(progressBar, params1);
    }

    public void setVolume(int persent) {
        // Clamps to 0..100, so for example 130 is shown as "100" and -5 as "0". The bar then gets
        // the same clamped value.
        this.persent = persent <= 100 ? persent : 100;
        this.persent = this.persent < 0 ? 0 : this.persent;
        tvVolume.setText("" + this.persent);
        progressBar.setProgress(this.persent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are forced to EXACTLY, so the panel keeps its resource size whatever the
        // parent's layout asks for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
