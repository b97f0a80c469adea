/*
 * Contract for a controller panel that can be shown, hidden, asked whether it is shown, and told
 * to refresh its time.
 */
package com.torberel.tvpplayer.app.player.view;

/**
 * 面板接口
 */

public interface IPlayerControllerView {
    public boolean isShown();

    public void show();

    public void hide();

    public void updateTime();

}
