/*
 * Lifecycle hooks a home presenter implements; HomePresenter ties network watching to them.
 */
package com.torberel.tvpplayer.app.home.presenter;

public interface IHomePresenter {

    void create();

    void resume();

    void pause();

    void destory();
}
