/*
 * Connects the home view to a NetInfoInteractor and registers itself as that interactor's
 * listener. It maps lifecycle calls onto the interactor: create starts connectivity watching,
 * resume shows network loading and fetches fresh details, and destory stops watching.
 */
package com.torberel.tvpplayer.app.home.presenter;

import com.torberel.tvpplayer.app.home.bean.NetInfoBean;
import com.torberel.tvpplayer.app.home.interactor.NetInfoInteractor;
import com.torberel.tvpplayer.app.home.view.IHomeView;

public class HomePresenter implements NetInfoInteractor.OnNetInfoFinishedListener, IHomePresenter {
    private IHomeView mHomeView;
    private NetInfoInteractor mNetInfoInteractor;

    public HomePresenter(IHomeView mHomeView) {
        this.mHomeView = mHomeView;
        mNetInfoInteractor = new NetInfoInteractor(mHomeView.getContext(), this);
        mNetInfoInteractor.setListener(this);
    }

    @Override
    public void create() {
        mNetInfoInteractor.registerNetworkReceiver();
    }

    @Override
    public void resume() {
        mHomeView.loadNetwork();
        mNetInfoInteractor.getNetInfo();
    }

    @Override
    public void pause() {

    }

    @Override
    public void destory() {
        mNetInfoInteractor.unregisterNetworkReceiver();
    }

    @Override
    public void onNetOnfoFinished(NetInfoBean bean) {
        mHomeView.setNetworkInfo(bean);
    }

}
