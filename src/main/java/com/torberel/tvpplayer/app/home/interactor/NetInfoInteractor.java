/*
 * Looks up the device's network details and hands them to one listener as a NetInfoBean.
 * getNetInfo reads the details on a new thread when a network is connected; otherwise it fills in
 * a not-connected name at once. Both paths end in onFinished. registerNetworkReceiver listens for
 * connectivity broadcasts and reruns getNetInfo on each one, so the listener hears of every change
 * until unregisterNetworkReceiver is called.
 */
package com.torberel.tvpplayer.app.home.interactor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.torberel.tvpplayer.app.home.bean.NetInfoBean;
import com.torberel.tvpplayer.app.home.presenter.IHomePresenter;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.util.NetwrokUtil;

public class NetInfoInteractor {
    /**
     * A connected lookup replaces this with a fresh bean. The not-connected branch edits the
     * current bean in place.
     */
    private NetInfoBean netInfoBean;
    private Context context;
    private IHomePresenter mHomePresenter;
    private OnNetInfoFinishedListener listener;
    private ConnectionChangeReceiver receiver;

    public NetInfoInteractor(Context context, IHomePresenter mHomePresenter) {
        this.mHomePresenter = mHomePresenter;
        this.context = context;

        netInfoBean = new NetInfoBean();
    }

    public interface OnNetInfoFinishedListener {
        void onNetOnfoFinished(NetInfoBean bean);
    }

    public OnNetInfoFinishedListener getListener() {
        return listener;
    }

    public void setListener(OnNetInfoFinishedListener listener) {
        this.listener = listener;
    }

    public void getNetInfo() {
        if (NetwrokUtil.isNetworkConnected(context)) {
            new Thread() {
                public void run() {
                    // The lookup runs off the caller's thread.
                    netInfoBean = NetwrokUtil.getNetInfoBean(context);
                    netInfoBean.setDeviceName(TVPDevice.getInstance(context).getName());
                    // This call runs on the worker thread, so in the connected case the listener
                    // is called off the caller's thread. In the not-connected case it runs on the
                    // caller's thread.
                    onFinished(netInfoBean);
                }
            }.start();
        }else {
            netInfoBean.setName("未连接");
            onFinished(netInfoBean);
        }
    }

    private void onFinished(NetInfoBean bean) {
        if (listener != null) {
            listener.onNetOnfoFinished(bean);
        }
    }

    public void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectionChangeReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * Call this only after registerNetworkReceiver, which creates the receiver that this
     * unregisters.
     */
    public void unregisterNetworkReceiver() {
        context.unregisterReceiver(receiver);
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each connectivity broadcast triggers a full new lookup, whatever the intent holds.
            getNetInfo();
        }
    }
}
