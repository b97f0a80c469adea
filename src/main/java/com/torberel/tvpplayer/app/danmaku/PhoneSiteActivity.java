/*
 * Shows a layout with a text field, and on send opens TVPPlayerActivity with a fixed stream URI as
 * its data.
 */
package com.torberel.tvpplayer.app.danmaku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.app.player.TVPPlayerActivity;

public class PhoneSiteActivity extends Activity {

    private EditText etInput;
    private Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_site);
        initView();
    }

    private void initView() {
        etInput = (EditText) findViewById(R.id.etInput);
    }

    /**
     * The public method taking a View fits a layout onClick attribute; every press opens the same
     * URI whatever etInput holds.
     */
    public void onPressSend(View view) {
        Intent intent = new Intent(this, TVPPlayerActivity.class);
        Uri uri = Uri.parse("http://cache.m.iqiyi.com/dc/dt/mobile//20141016/9d/6a/8f1e3d220f50389c82d5d85d5c46b852.m3u8?qd_src=YOUR_QD_SRC");
        intent.setData(uri);
        startActivity(intent);
    }

}
