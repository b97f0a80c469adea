/*
 * Hosts full-screen playback of a video or music stream, driving a PlayerPresenter built over the
 * VideoView and reflecting its status and buffering callbacks in the loading overlay, player bar,
 * music view and scrolling message log. Playback starts from the launching intent, where params
 * trigger a prepared request and otherwise a data URI or url extra is played directly, or later
 * from remote-control events that arrive through the event bus while the activity is started. Many
 * UI updates are posted to one Handler whose message codes show or hide the loading overlay,
 * append log lines, clear buffering tips and run a one-second progress loop. Lifecycle methods
 * forward start, resume, pause, stop and destroy to the presenter, alongside registering and
 * unregistering for events.
 */
package com.torberel.tvpplayer.app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.app.base.BaseActivity;
import com.torberel.tvpplayer.app.player.view.IPlayerBar;
import com.torberel.tvpplayer.app.player.view.MusicPlayerView;
import com.torberel.tvpplayer.app.player.view.PlayerBar;
import com.torberel.tvpplayer.app.player.view.ScrollMessageView;
import com.torberel.tvpplayer.app.service.CmdDef;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.thirdparty.eventbus.EBHelper;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEChangSettingEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEKeyPressEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEMessageEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEPlayEvent;
import com.torberel.tvpplayer.thirdparty.eventbus.events.DEVolumeChangeEvent;
import com.torberel.tvpplayer.util.LogUtil;
import com.torberel.tvpplayer.util.ScreenShot;
import com.torberel.tvpplayer.widget.JellyCircleView;

import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Acts both as the IPlayerActivity callback target handed to PlayerPresenter and as a listener for
 * five event types; Java overload resolution picks the onEventMainThread variant by the event
 * class.
 */
public class TVPPlayerActivity extends BaseActivity implements View.OnClickListener, IPlayerActivity,
        DEChangSettingEvent.DEChangeSettingListener,
        DEKeyPressEvent.DEKeyPressListener,
        DEMessageEvent.DEMessageListener,
        DEPlayEvent.DEPlayListener,
        DEVolumeChangeEvent.DEVolumeChangeListener {

    public static final String NAME_ACTIVITY = "com.torberel.tvpplayer.app.player.TVPPlayerActivity";

    /**
     * Assigned when the activity object is constructed, before onCreate; used for TVPDevice
     * lookups, toasts and screenshot notifications.
     */
    private Context mContext = this;

    // 结构
    private VideoView vv = null;
    private RelativeLayout mViewHolder = null;
    private LinearLayout mControllerHolder = null;

    // view
    private MusicPlayerView musicPlayerView;
    private PlayerBar playerBar;
    private JellyCircleView jellyLoading;
    private View layoutLoading;
    private ScrollMessageView logView;// 滚动消息

    // 数据
    PlayerPresenter playerPresenter;
    /**
     * Stays VIDEO until playMode changes it; the PLAY status reads it to decide whether the title
     * goes to the player bar or the music view.
     */
    PlayerMode mPlayerMode = PlayerMode.VIDEO;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        LogUtil.i("Player onCreate");
        // 保持屏幕不自动熄灭
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化视图
        initView();
        // Must follow initView, because playerPresenter is created there and playIfHasUrl calls it
        // straight away.
        playIfHasUrl();
    }

    // 有URL则进行播放
    private void playIfHasUrl() {
        String url = getIntent().getStringExtra("url");
        String params = getIntent().getStringExtra("params");
        // A non-empty params extra takes precedence, and the url extra and intent data are then
        // ignored entirely.
        if (!TextUtils.isEmpty(params)) {
            // 有附加参数时，进行请求类播放
            playerPresenter.getReady(params);
        } else {
            // 简单的URL播放
            Uri uri = getIntent().getData();
            if (uri != null) {
                if (uri.getScheme() != null) {
                    url = uri.toString();
                } else {
                    url = uri.getPath();
                }
            }
            // a bare "url" extra (how HomePageActivity opens the campaign video) plays too
            if (!TextUtils.isEmpty(url)) {
                // The presenter is stopped before it receives the new URL, so playVideo always
                // starts from a stopped presenter.
                playerPresenter.stop();
                playerPresenter.playVideo(url);
            }
        }
    }

    /**
     * initAnim runs first so showAnim and hideAnim exist before any loading message can reach
     * showLoadingView.
     */
    private void initView() {
        initAnim();
        musicPlayerView = (MusicPlayerView) findViewById(R.id.musicPlayerView);
        jellyLoading = (JellyCircleView) findViewById(R.id.ivLoading);
        layoutLoading = findViewById(R.id.vloading);
        playerBar = (PlayerBar) findViewById(R.id.playerBar);
        mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
        mViewHolder.setOnClickListener(this);
        vv = (VideoView) findViewById(R.id.video_view);
        logView = (ScrollMessageView) findViewById(R.id.logView);
        // The activity is passed twice, once as Context and once as the IPlayerActivity callback,
        // together with the VideoView the presenter plays into.
        playerPresenter = new PlayerPresenter(this, this, vv);
        // This works at this point because mHandler is a field initializer and already exists when
        // onCreate runs.
        updateLoadingTip("界面初始化...");
    }

    // 动画初始化
    private void initAnim() {
        // Both fades last 300 ms and keep their end alpha through fillAfter; the overlay's
        // visibility is never changed, only its alpha.
        showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(300);
        showAnim.setFillAfter(true);
        hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(300);
        hideAnim.setFillAfter(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; registering happens before the
        // presenter starts.
        EBHelper.register(this);
        playerPresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerPresenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerPresenter.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EBHelper.unregister(this);
        playerPresenter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("Player ondestory");
        jellyLoading.destory();
        playerPresenter.destory();
        // Ends the self-rescheduling progress loop so it stops reading from the VideoView once the
        // activity is destroyed.
        mHandler.removeMessages(MSG_UPDATE_TIME);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the custom exit animation replaces the default transition.
        overridePendingTransition(R.anim.anim_none_300ms, R.anim.page_alpha_hide);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_holder:
                break;
        }
    }


    AlphaAnimation showAnim;
    AlphaAnimation hideAnim;

    /**
     * Records the last fade started, so repeated requests are ignored; two LOADING statuses in a
     * row start showAnim only once.
     */
    boolean isLoadingViewShown = false;

    private void showLoadingView() {
        if (!isLoadingViewShown) {
            // 显示loading
            layoutLoading.startAnimation(showAnim);
        }
        isLoadingViewShown = true;
    }

    private void hideLoadingView() {
        if (isLoadingViewShown) {
            // 隐藏loading
            layoutLoading.startAnimation(hideAnim);
        }
        isLoadingViewShown = false;
    }


    private static final int MSG_ADD_LOG = 100;

    @Override
    public void updateLoadingTip(String tip) {
        // Routing the tip through a Message means logView is only ever touched on the handler's
        // thread, whatever thread the caller is on.
        Message msg = new Message();
        msg.what = MSG_ADD_LOG;
        msg.obj = tip;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendHandlerEmptyMsg(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }


    private static final int MSG_ADD_DANMAKU_MESSAGE = 401;
    /**
     * These two are public, and sendHandlerEmptyMsg accepts any code, so they can be posted from
     * outside this class.
     */
    public static final int MSG_SHOW_LOADING = 102;
    public static final int MSG_HIDE_LOADING = 103;
    private static final int MSG_UPDATE_TIME = 201;
    private static final int MSG_HIDE_BAR = 202;
    private static final int MSG_HIDE_TIP = 300;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity, the
     * main thread, and every case below runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ADD_LOG:
                    logView.addMessage((String) msg.obj);
                    break;

                case MSG_SHOW_LOADING:
                    // Clearing the flag here means a COMPLETE that arrives before the next
                    // PREPARED does not close the player.
                    canFinishPlayerWhenComplete = false;
                    showLoadingView();
                    break;

                case MSG_HIDE_LOADING:
                    // The scrolling log is hidden at the same moment as the loading overlay.
                    logView.hide();
                    hideLoadingView();
                    break;

                case MSG_HIDE_TIP:
                    // Queued 500 ms after buffering reaches 100 percent or ends.
                    playerBar.finishBufferLoading();
                    break;


                // A self-rescheduling loop that ticks once every 1000 ms. It stops only when
                // MSG_UPDATE_TIME is removed (COMPLETE, ERROR, onDestroy) or when the null checks
                // fail.
                case MSG_UPDATE_TIME:
                    // 时间的更新
                    if (mHandler != null && playerBar != null) {
                        // 更新数值
                        playerBar.setTime(vv.getCurrentPosition(), vv.getDuration());
                        musicPlayerView.setTime(vv.getCurrentPosition(), vv.getDuration());
                        // The presenter is also told to update once per tick, after both views
                        // have been given the current position and duration.
                        playerPresenter.updateTime();
                        // 继续循环进行
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                    }
                    break;
            }
        }
    };

    @Override
    public void playMode(final PlayerMode mode) {
        mPlayerMode = mode;
        musicPlayerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == PlayerMode.VIDEO) {
                    musicPlayerView.setVisibility(View.INVISIBLE);
                } else if (mode == PlayerMode.MUSIC) {
                    musicPlayerView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicPlayerView.setTime(0, 0);
                playerBar.setTime(0, 0);
            }
        });
    }


    /**
     * Set to true by PREPARED and back to false by MSG_SHOW_LOADING. For example, LOADING, then
     * PREPARED, then COMPLETE closes the activity, but LOADING followed directly by COMPLETE does
     * not.
     */
    boolean canFinishPlayerWhenComplete = false;

    /**
     * 直接向utils进行赋值
     * DEChangeSettingListener
     *
     * @param event config & value
     */
    @Override
    public void onEventMainThread(DEChangSettingEvent event) {
        String config = event.config;
        Object value = event.value;
        // The volume arrives as a String and is parsed into an Integer before being applied; a
        // non-numeric one is not applied.
        if ("SKY_CFG_TV_VOLUME".equals(config)) {
            try {
                value = Integer.parseInt((String) value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value instanceof Integer) {
                TVPDevice.getInstance(mContext).setVolume((Integer) value);
            }
        } else if ("SKY_CFG_TV_AUDIO_MUTE".equals(config)) {
            // OFF_MODE for the mute setting turns muting off, so sound plays; ON_MODE mutes. Any
            // other value changes nothing.
            if (value.equals("SKY_CFG_TV_OFF_MODE")) {
                // 声音会开
                TVPDevice.getInstance(mContext).setMute(false);
            } else if (value.equals("SKY_CFG_TV_ON_MODE")) {
                // 声音会静音
                TVPDevice.getInstance(mContext).setMute(true);
            }
        }
        // Runs for every setting event, recognised or not, so the controller always receives the
        // current play data afterwards.
        playerPresenter.notifyClientPlayData();
    }


    @Override
    public void onEventMainThread(DEMessageEvent event) {
        if ("SKY_INFO_GET_PLAYDATA".equals(event.action)) {
            // 向控制端进行信息的推送
            playerPresenter.notifyClientPlayData();
        } else if (event.action.equals("SKY_COMMAND_DONGLE_SWITCH_SOURCE")) {
            playerPresenter.switchSource(event.params);
        } else if (CmdDef.SKY_COMMAND_SCREENSHOT.equals(event.action)) {
            screenShot();
        } else if ("SKY_COMMAND_PLAYER_STOP".equals(event.action)) {
            // 播放停止
            playerPresenter.stop();
        } else if ("SKY_COMMAND_PLAYER_SEEK".equals(event.action)) {
            // 播放跳转
            try {
                // The bar switches to SEEKING before parsing, so a non-numeric params value still
                // shows the bar, but the seek is skipped.
                playerBar.show(IPlayerBar.BarStatus.SEEKING);
                int seek = Integer.parseInt(event.params);//seek
                playerPresenter.seek(seek);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("SKY_COMMAND_PLAYER_PAUSE_OR_RESUME".equals(event.action)) {
            // 播放、暂停
            if (playerPresenter.isPlaying()) {
                playerPresenter.pause();
            } else {
                playerPresenter.resume();
            }
        } else if ("SKY_COMMAND_SET_UNMUTE".equals(event.action)) {
            TVPDevice.getInstance(mContext).setMute(false);
        } else if ("SKY_COMMAND_SET_MUTE".equals(event.action)) {
            TVPDevice.getInstance(mContext).setMute(true);
        }
    }

    /**
     * 播放请求事件
     *
     * @param event
     */
    @Override
    public void onEventMainThread(DEPlayEvent event) {
        // Shows the overlay directly rather than through MSG_SHOW_LOADING, so
        // canFinishPlayerWhenComplete is left unchanged here.
        showLoadingView();
        // 播放操作
        playerPresenter.getReady(event.params);
    }

    @Override
    public void onEventMainThread(DEVolumeChangeEvent event) {
        TVPDevice.getInstance(mContext).setVolume(event.volume);
    }

    @Override
    public void onPlayerStatus(PlayerStatus status, Object data) {
        switch (status) {
            case LOADING:
                // Posted through the handler, so the overlay appears and the completion flag is
                // cleared on the main thread.
                mHandler.sendEmptyMessage(MSG_SHOW_LOADING);
                break;
            case PREPARED:
                // 准备播放完毕
                canFinishPlayerWhenComplete = true;
                // 发送消息隐藏加载框
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 500);
                // 时间的更新及播放器界面的展示
                if (mHandler.hasMessages(MSG_UPDATE_TIME)) {
                    // Any pending tick is removed before a new one is scheduled 1000 ms later, so
                    // repeated PREPARED statuses leave only one progress loop running.
                    mHandler.removeMessages(MSG_UPDATE_TIME);
                }
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
                break;
            case PLAY:
                // For PLAY, data is expected to be the title String; CHANGE_SOURCE casts it the
                // same way.
                String title = (String) data;
                if (mPlayerMode == PlayerMode.VIDEO) {
                    playerBar.setTitle(title);
                } else if (mPlayerMode == PlayerMode.MUSIC) {
                    musicPlayerView.resume();
                    musicPlayerView.setTitle(title);
                }
                break;
            case PAUSE:
                playerBar.show(IPlayerBar.BarStatus.PAUSE);
                musicPlayerView.pause();
                break;
            case RESUME:
                playerBar.show(IPlayerBar.BarStatus.PLAY);
                musicPlayerView.resume();
                break;
            case STOP:
                musicPlayerView.reset();
                break;
            case CHANGE_SOURCE:
                String sourceVideo = (String) data;
                if (!TextUtils.isEmpty(sourceVideo)) {
                    playerBar.setChangeSource(sourceVideo);
                    playerBar.show(IPlayerBar.BarStatus.CHANGE_SOURCE);
                }
                break;
            case COMPLETE:
                // The progress loop stops, and the activity closes only if playback was prepared
                // since the last loading.
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (canFinishPlayerWhenComplete) {
                    finish();
                }
                break;
            case ERROR:
                mHandler.removeMessages(MSG_UPDATE_TIME);
                // Errors always close the player after a short toast, whatever the prepared state.
                Toast.makeText(mContext, "加载出错", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onBuffer(BufferStatus status, int bufferPercent) {
        switch (status) {
            case START:
                // A new buffering phase starts the bar at 0 percent. LOADDING then updates the
                // bar, and each report at or above 100 queues another MSG_HIDE_TIP 500 ms later.
                playerBar.setBuffer(0);
                playerBar.show(IPlayerBar.BarStatus.BUFFERING);
                break;
            case LOADDING:
                playerBar.setBuffer(bufferPercent);
                playerBar.show(IPlayerBar.BarStatus.BUFFERING);
                if (bufferPercent >= 100) {
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 500);
                }
                break;
            case END:
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_TIP, 500);
                break;
        }
    }


    @Override
    public void screenShot() {
        LogUtil.i("dvlee", "===== screenshot begin " + System.currentTimeMillis());
        // 3: playing, 4: paused
        if (vv.getCurState() == 4 || vv.getCurState() == 3) {
            String shootName = ScreenShot.generateName();
            String path = ScreenShot.getPath(shootName);
            LogUtil.i("dvlee", "===== screenshot video");
            ScreenShot.saveToFile(vv.getBitmap(), path);
            // The file is written first and the notification sent afterwards, both under the same
            // generated name.
            ScreenShot.notifyPhone(mContext, shootName);
        } else {
            LogUtil.i("dvlee", "===== screenshot decorView");
            super.screenShot();
        }
        LogUtil.i("dvlee", "===== screenshot finish " + System.currentTimeMillis());
    }

    // 键盘事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starting at 0 makes the first back press always show the toast, because the current time
     * minus 0 is far above 3000 ms.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        twiceFinish();
    }

    private void twiceFinish() {
        // A second press within 3000 ms exits. For example, presses at t and t+2000 give a
        // difference of 2000 and exit; a press at t+4000 shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(this, "再按一次退出播放器", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finishing, the whole process is terminated, not only this activity.
            System.exit(0);
        }
    }


    @Override
    public void onEventMainThread(DEKeyPressEvent event) {
        // Volume steps and muting go straight to the device singleton; unknown keys are ignored.
        if ("SKY_KEY_VOLUME_DOWN".equals(event.key)) {
            TVPDevice.getInstance(mContext).volumeDown();
        } else if ("SKY_KEY_VOLUME_UP".equals(event.key)) {
            TVPDevice.getInstance(mContext).volumeUp();
        } else if ("SKY_COMMAND_SET_UNMUTE".equals(event.key)) {
            TVPDevice.getInstance(mContext).setMute(false);
        } else if ("SKY_COMMAND_SET_MUTE".equals(event.key)) {
            TVPDevice.getInstance(mContext).setMute(true);
        }
    }
}
