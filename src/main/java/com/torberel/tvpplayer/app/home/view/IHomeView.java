/*
 * Home screen contract that pairs load and set calls for the icon, background, QR code and
 * network. HomePresenter calls loadNetwork before a lookup and setNetworkInfo with its result, and
 * uses getContext for system services.
 */
package com.torberel.tvpplayer.app.home.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.torberel.tvpplayer.app.home.bean.NetInfoBean;

public interface IHomeView {

    void loadTVPIcon();

    void setTVPIcon(Bitmap bitmap);

    void loadBG();

    void setBG(Bitmap bitmap);

    void loadQRCode();

    void setQRCode(Bitmap bitmap);

    void loadNetwork();

    void setNetworkInfo(NetInfoBean bean);

    void setTVPVersion(String version);

    Context getContext();
}
