/*
 * Drives a VideoView from pushed play requests and reports player state both to the host through
 * IPlayerActivity and to clients through TVPDECenter commands. getReady reads a JSON request and
 * stops current media. Then, on a background thread, it either runs the native parser and
 * getStart, which picks the best URL, or plays the URL directly. playVideo posts setVideoPath and
 * start to the view's thread. One VVListener receives every player callback and keeps
 * mPlayerStatus in step, which getPlayData reads to choose between a full status and type -1.
 * switchSource reuses parseObj and mLastPos so a quality change resumes where it left off.
 */
package com.torberel.tvpplayer.app.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obbetia.plugin.parser.jni.videoinfo;
import com.obbetia.plugin.parser.jni.videoparse;
import com.torberel.tvpplayer.app.service.TVPDECenter;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.thirdparty.umeng.UmengClickAgent;
import com.torberel.tvpplayer.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

public class PlayerPresenter {
    private VideoView vv = null;
    private IPlayerActivity iactivity;
    private Context mContext;
    /**
     * A single instance is registered for all six callbacks, so its bBufferBegin flag is shared
     * across buffering events.
     */
    private VVListener vvListener = new VVListener();
    /**
     * Set from the request; compared against MEDIA_VIDEO, MEDIA_AUDIO and MEDIA_PICTURE to pick
     * the UI mode, the loading tip and the reported type.
     */
    private String mediaType = "";
    private String mVideoSource = "";
    private String mVideoName = "";

    /**
     * Becomes PREPARING when the posted start runs, PREPARED in onPrepared, and IDLE on stop,
     * completion or error; while IDLE, getPlayData reports only type -1.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;//播放器状态

    /**
     * Milliseconds saved by switchSource before it stops playback; onPrepared seeks there once and
     * resets it to 0 so later prepares start from the beginning.
     */
    private int mLastPos = 0; //上次播放位置

    videoparse mVideoparse; //解析so
    /**
     * Set only by getStart; while null, switchSource returns at once and getPlayData omits the
     * source fields.
     */
    ParseVideoBean parseObj = null; //解析结果

    private videoinfo mCurrentVideoInfo; //解析出来的视频信息
    private String mCurVideoUrl;
    private String mTitle;

    /**
     * initVV calls the view directly, so a non-null VideoView is required here.
     */
    public PlayerPresenter(Context context, IPlayerActivity iactivity, VideoView vv) {

        this.mContext = context;
        this.iactivity = iactivity;
        this.mVideoparse = new videoparse();
        this.vv = vv;
        initVV();

    }

    private void initVV() {
        vv.setOnPreparedListener(vvListener);
        vv.setOnCompletionListener(vvListener);
        vv.setOnErrorListener(vvListener);
        vv.setOnInfoListener(vvListener);
        vv.setOnBufferingUpdateListener(vvListener);
        vv.setOnSeekCompleteListener(vvListener);

    }


    /**
     * Stores the parser result in mCurrentVideoInfo, mCurVideoUrl and mTitle; returns false and
     * blanks both strings when either the parsed URL or the title is null.
     */
    private Boolean parse(String url) {
        Log.i("dvlee", "===== parse:" + url);
        Boolean bRet = true;
        mCurrentVideoInfo = mVideoparse.getParse(url);
        mCurVideoUrl = mCurrentVideoInfo.ParsedUrl;
        mTitle = mCurrentVideoInfo.VideoTitle;
        if (mCurVideoUrl == null || mTitle == null) {
            bRet = false;
            mTitle = "";
            mCurVideoUrl = "";
        } else {
            Log.i("dvlee", "===== parse result:" + mTitle);
            Log.i("dvlee", "===== parse result:" + mCurVideoUrl);
        }

        return bRet;
    }


    /**
     * Expects a JSON object string with url, mediaType, name and isOnline; the current media is
     * stopped first so the old source is torn down before the new one loads.
     */
    public void getReady(String params){
        LogUtil.i( "getReady");
        if (!TextUtils.isEmpty(params)
                && vv!=null) {
            stopVideo();
            String url = "";
            String isOnline = null;
            try {
                JSONObject jobj = new JSONObject(params);
                url = jobj.getString("url");
                mediaType = jobj.getString("mediaType");
                mVideoName = jobj.getString("name");
                isOnline = jobj.getString("isOnline");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the exact string "1" selects parsing; a missing or failed isOnline leaves null,
            // which means play the URL directly.
            final boolean isOnlineFlag = "1".equals(isOnline);

            if (mediaType.equals("MEDIA_VIDEO")) {
                iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.LOADING, null);
                iactivity.playMode(IPlayerActivity.PlayerMode.VIDEO);
                iactivity.updateLoadingTip("解析视频地址...");
            } else if (mediaType.equals("MEDIA_AUDIO")) {
                iactivity.playMode(IPlayerActivity.PlayerMode.MUSIC);
            }else if(mediaType.equals("MEDIA_PICTURE")){
                iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.ERROR,null);

            }
            final String pushUrl = url;
            // Native parsing and the 500 ms delay run off the calling thread; playVideo posts the
            // actual start back to the view.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isOnlineFlag){
                        LogUtil.i( "parse with so version "+mVideoparse.getVersion());
                        getStart(mVideoparse.getParse(pushUrl));
                    } else {
                        //休眠一下再播放
                        try {
                            Thread.sleep(500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        playVideo(pushUrl);
                    }
                }
            }).start();

        }
    }


    /**
     * A null result only updates the loading tip. Otherwise the highest quality present wins:
     * super, then high, then standard, then ParsedUrl. For example, a result with only HighUrl and
     * NomalUrl plays HighUrl.
     */
    public void getStart(videoinfo video) {

        if (video == null) {
            iactivity.updateLoadingTip( "解析有误，请重新推送");
        } else {
            String url = "";
            if (!TextUtils.isEmpty(video.SupreUrl)) {
                url = video.SupreUrl;
            } else if (!TextUtils.isEmpty(video.HighUrl)) {
                url = video.HighUrl;
            } else if (!TextUtils.isEmpty(video.NomalUrl)) {
                url = video.NomalUrl;
            } else {
                url = video.ParsedUrl;
            }
            mVideoSource = url;
            mVideoName = video.VideoTitle;
            // ParseVideoBean mirrors videoinfo field by field; switchSource and getPlayData read it.
            parseObj = new Gson().fromJson(new Gson().toJson(video), ParseVideoBean.class);
                LogUtil.i( "=== start url:"+ mVideoSource+ " videoname:"+ mVideoName);
                playVideo(mVideoSource);
            // Counts one play under the parsed title for each non-null parse result.
            UmengClickAgent.getInstance().videoPlayCount(mVideoName);
        }

    }


    /**
     * msec is in milliseconds; a paused video is started, so seeking also resumes playback.
     */
    public void seek(int msec) {
        LogUtil.i( "=== seekTo "+ msec);
        if (vv != null) {
            vv.seekTo(msec);
            if (!vv.isPlaying()){
                vv.start();
            }
        }    }

    public boolean isPlaying(){
        return vv.isPlaying();
    }

    public void start() {

    }

    /**
     * The 500 ms delay gives the player time to switch state before notifyClientPlayData samples
     * isPlaying.
     */
    public void resume() {
        LogUtil.i( "=== resume");
        if (vv != null) {
            vv.start();
            vv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyClientPlayData();
                }
            }, 500);
            iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.RESUME, null);
        }
    }

    public void pause() {
        LogUtil.i( "=== pause");
        if (vv != null) {
            iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.PAUSE, null);
            vv.pause();
            //这里mediaplayer状态并不会立刻切换，要延迟处理一会
            vv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyClientPlayData();
                }
            }, 500);
        }
    }

    /**
     * The name is cleared and the status set to IDLE before clients are notified, so they receive
     * only type -1; COMPLETE follows the STOP sent by stopVideo.
     */
    public void stop() {
        LogUtil.i( "=== stop");
        if (vv != null) {
            mVideoName = "";
            stopVideo();

            //通知Controller
            notifyClientPlayData();
            iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.COMPLETE, null);
        }
    }

    /**
     * Sends a final status before stopping playback; requires a non-null view.
     */
    public void destory(){
        notifyClientPlayData();

        vv.stopPlayback();
    }
    //更新播放时间等信息
    public void updateTime(){
        notifyClientPlayTime();
    }
    /**
     * Always shows the loading state when the media is video.
     */
    public void playVideo(String url) {
        playVideo(url, true);
    }

    /**
     * mVideoSource is set at once, but setVideoPath and start run later on the view's thread. A
     * null URL does nothing apart from logging. switchSource passes false so a quality change
     * skips the loading tip.
     */
    private void playVideo(final String url, boolean needShowLoading) {
        LogUtil.i("playVideo");
        if (vv != null && url != null) {
            if (needShowLoading && mediaType.equals("MEDIA_VIDEO")) {
                iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.LOADING, null);
                iactivity.updateLoadingTip("正在加载视频...");
            }
            mVideoSource = url;//设置url

            vv.post(new Runnable() {
                @Override
                public void run() {
                    vv.setVideoPath(url);//触发开启新的源
                    vv.requestFocus();
                    vv.start();
                    LogUtil.i("vv start");
                    iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.PLAY, mVideoName);
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                }
            });

        }else{
            LogUtil.i("vv == null");

        }

    }


    /**
     * The status becomes IDLE immediately while stopPlayback is posted; because view posts run in
     * queue order, a playVideo posted afterwards starts only after this stop.
     */
    public void stopVideo() {

        LogUtil.i("stopVideo");
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

        vv.post(new Runnable() {
            public void run() {
                vv.stopPlayback();
            }});

        iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.STOP, "");
    }


    private enum PLAYER_STATUS {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED
    }



    /**
     * Video view listener
     */
    private class VVListener implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
            IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener{
        /**
         * Set by MEDIA_INFO_BUFFERING_START and cleared by BUFFERING_END or by a percent of 100 or
         * more; progress is forwarded only while it is set.
         */
        boolean bBufferBegin = false;

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            LogUtil.i("=== onCompletion");
            iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.COMPLETE, null);
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            notifyClientPlayData();
        }

        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtil.i("=== onError");
            iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.ERROR, null);
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;



            // Returns true to mark the error as handled after reporting ERROR and going idle.
            return true;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            LogUtil.i("onPrepared");
            iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.PREPARED, null);
            mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
            // Restores the position saved by switchSource, for example 83000 ms, then zeroes it so
            // the seek applies only once.
            if (mLastPos > 0) {
                vv.seekTo(mLastPos);
                mLastPos = 0;
            }
            notifyClientPlayData();
        }

        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            LogUtil.i("=== onInfo what:" + what + " extra:" + extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    bBufferBegin = true;
                    iactivity.onBuffer(IPlayerActivity.BufferStatus.START, 0);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    bBufferBegin = false;
                    iactivity.onBuffer(IPlayerActivity.BufferStatus.END, 100);
                    break;
                default:
                    break;
            }

            // Returns false, leaving the info event unconsumed after the buffering state is
            // updated.
            return false;
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            // Percent values arriving outside a START/END buffering window are ignored.
            if (bBufferBegin){
                LogUtil.i("=== buffer cache "+ percent);
                iactivity.onBuffer(IPlayerActivity.BufferStatus.LOADDING, percent);

                if (percent >= 100) {
                    bBufferBegin = false;
                }
            }
        }

        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        }



    }
    /**
     * text must be one of the three quality labels. Any other label stops playback and reports
     * CHANGE_SOURCE without starting a source. A label whose URL field is null also leaves
     * playback stopped, because playVideo ignores null.
     */
    public void switchSource(String text) {
        LogUtil.i("switchSource");
        if (vv == null || parseObj == null) {
            return;
        }
        // Saved before stopVideo so the position is read from the still-active source and restored
        // in onPrepared.
        mLastPos = vv.getCurrentPosition();
        stopVideo();
        if ("超清".equals(text)) {
            mVideoSource = parseObj.SupreUrl;

            parseObj.CurrentQuality = 2;
            playVideo(mVideoSource, false);
        } else if ("高清".equals(text)) {
            mVideoSource = parseObj.HighUrl;
            parseObj.CurrentQuality = 1;
            playVideo(mVideoSource, false);
        } else if ("标清".equals(text)) {
            mVideoSource = parseObj.NomalUrl;
            parseObj.CurrentQuality = 0;
            playVideo(mVideoSource, false);
        }
        iactivity.onPlayerStatus(IPlayerActivity.PlayerStatus.CHANGE_SOURCE, text);
    }
    /**
     * 通知client播放data
     */
    public void notifyClientPlayData () {
        // Sends the JSON built by getPlayData under SKY_INFO_GET_PLAYDATA.
        TVPDECenter.getInstance().notifyCmd ("SKY_INFO_GET_PLAYDATA", getPlayData());
    }
    /**
     * 通知client播放Time
     */
    public void notifyClientPlayTime() {
        // Reports only while playing. The position is capped at the duration and sent as
        // pos/duration; for example, 65000 and 60000 are sent as 60000/60000.
        if (vv == null || !vv.isPlaying()) {
            return;
        }
        int duration = vv.getDuration();
        int pos = vv.getCurrentPosition();
        if (pos > duration){
            pos = duration;
        }
        TVPDECenter.getInstance().notifyCmd ("SKY_INFO_PLAYER_SEEK", pos + "/" + duration);    }
    /**
     * 获取播放数据状态。
     */
    private String getPlayData () {
        // Returns an empty string without a view, only {"type":-1} when idle, and otherwise the
        // full position, volume and media state.
        if (vv == null) {
            return "";
        }
        com.alibaba.fastjson.JSONObject playData = new com.alibaba.fastjson.JSONObject();
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
            playData.put("type", -1);
        } else {
            int pos = vv.getCurrentPosition();
            int duration = vv.getDuration();
            if (pos > duration){
                pos = duration;
            }
            playData.put("curTime", pos);
            playData.put("isMute", TVPDevice.getInstance(mContext).isMute());
            playData.put("isPausing", !vv.isPlaying());
            playData.put("isPlaying", vv.isPlaying());
            playData.put("totalEpisode", 0);
            playData.put("resourceName", mVideoName);
            playData.put("totalTime", duration);
            playData.put("volumeValue", TVPDevice.getInstance(mContext).getVolume());
            // type is 1 for audio, 0 for video and -1 for anything else, such as pictures.
            int type = -1;
            if(mediaType.equals("MEDIA_AUDIO")) {
                // 音频
                type = 1;
            } else if (mediaType.equals("MEDIA_VIDEO")) {
                // 视频
                type = 0;
            }
            playData.put("type", type);
            // When parsed data exists, its title replaces the request name as resourceName, and
            // the quality count, the quality list and the current quality are added.
            if (parseObj != null) {
                playData.put("resourceName", parseObj.VideoTitle);
                playData.put("resourceUrl", parseObj.UnParseUrl);
                playData.put("sourceCount", parseObj.getSourceCount());
                playData.put("sourceList", parseObj.getSourceList());
                playData.put("currentEpisode", parseObj.CurrentSegment);
                playData.put("currentSource", parseObj.getCurQuality());
            }
        }
        return playData.toJSONString();
    }
}
