package com.torberel.tvpplayer.app.player;

/**
 * 主要是和播放器相关的回调，不能用通知来处理的内容写在这里
 */
public interface IPlayerActivity {
    public enum PlayerMode{
        MUSIC,
        VIDEO,
    }
    public void playMode(PlayerMode mode);//设置播放器类型回调

    /**
     * ERROR is also sent by the presenter for picture pushes; it means the media will not play.
     */
    public enum PlayerStatus{
        LOADING, //开始加载，加载的时候都要发送此回调，切源的时候加载，换集的时候加载等等
        PREPARED,
        PLAY,
        PAUSE,
        RESUME,
        STOP, //停止，多数发生在内部的需求上，切源，切集方面，如果要看来自用户主动的停止（就是手机或者遥控的停止），请使用COMPLETE这个参数
        SEEK,
        CHANGE_SOURCE, //切源
        COMPLETE, //播放结束
        ERROR,
    }
    public void onPlayerStatus(PlayerStatus status, Object extra); //发生改变的时候回调

    public enum BufferStatus{
        START,
        LOADDING,
        END,
    }
    /**
     * percent is 0 on START and 100 on END; LOADDING carries the player's buffering percentage.
     */
    public void onBuffer(BufferStatus status, int percent); //缓冲回调



    public void updateLoadingTip(String tip); //更新Loading时候的提示
    public void sendHandlerEmptyMsg(int what); //发送空消息
}
