/*
 * Callbacks a downloader reports through: start with the target path, byte progress, the completed
 * path, and failure text.
 */
package com.torberel.tvpplayer.common.DownloadListener;

public interface SkyDownloadListener {
    public void onStarted(String absluteFilePath);

    public void onDownloaded(float finished, float total);

    public void onFinished(String absluteFilePath);

    public void onFailed(String message);
}
