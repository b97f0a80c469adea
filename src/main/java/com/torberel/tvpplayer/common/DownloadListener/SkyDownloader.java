/*
 * Base for downloaders: subclasses receive a URL, a target directory and an optional file name,
 * then run, pause, resume or delete a download and report to the listener given at construction.
 */
package com.torberel.tvpplayer.common.DownloadListener;

public abstract class SkyDownloader {
    protected SkyDownloadListener downListener = null;
    protected float sufficientTime = 2F;// 整个剩余下载时间

    /**
     * 设置下载的url
     *
     * @param url
     */
    public abstract void setDownloadUrl(String url);

    /**
     * 设置下载存放的目录
     *
     * @param path
     */
    public abstract void setDownloadPath(String path);

    /**
     * 开始下载
     */
    public abstract void download();

    /**
     * 暂停下载
     */
    public abstract void pause();

    /**
     * 继续下载
     */
    public abstract void resume();

    /**
     * 删除下载文件
     */
    public abstract void deleteDownload();

    public SkyDownloader(SkyDownloadListener listener) {
        // The listener may be null; the HTTP subclass checks it before each callback.
        this.downListener = listener;
    }

    public float getSufficientTime() {
        return sufficientTime;
    }

    public void setSufficientTime(float sufficientTime) {
        this.sufficientTime = sufficientTime;
    }

    // 手动指定下载存放的文件名
    public abstract void setDownloadFileName(String fileName);
}
