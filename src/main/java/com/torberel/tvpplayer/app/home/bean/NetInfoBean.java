package com.torberel.tvpplayer.app.home.bean;

/**
 * Network shown on the home screen: its name, this device's address and name, and the connection type.
 */
public class NetInfoBean {
    private String name;
    private String ip;
    private String deviceName;
    private int networkType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }
}
