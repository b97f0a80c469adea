/*
 * Service that downloads an APK from the "url" extra into the download directory on a worker
 * thread, showing a progress notification and then a success or failure notice. On success it also
 * opens the system installer for the file. One notification object is built in onCreate, and the
 * worker thread updates it through createProgressNotify. If the first attempt throws, the download
 * is retried once. The service stops itself after an attempt finishes or when no download
 * directory exists.
 */
package com.torberel.tvpplayer.app.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.torberel.tvpplayer.R;
import com.torberel.tvpplayer.thirdparty.umeng.UmengClickAgent;
import com.torberel.tvpplayer.util.UtilClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApk extends Service {

    /**
     * One notification id is shared by the progress, success and failure notices, so each replaces
     * the previous one.
     */
    private final int DOWNLOAD_APK = 100;
    private NotificationManager nm;
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The notification uses a custom RemoteViews layout, and its progress bar is later updated
        // through contentView.
        nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.notification_icon;
        notification.tickerText = getText(R.string.start_download);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.download_apk_status);
        notification.contentView = remoteViews;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only ever set to true in this class, so once a download starts, later start commands to this
     * service instance are ignored.
     */
    private boolean isDownLoading = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!isDownLoading && intent != null) {
            isDownLoading = true;
            final File saveDir = UtilClass.getDownloadDir(this);
            if(null != saveDir) {
                // Fixed file name, so each download overwrites the same file in the download
                // directory.
                final File file = new File(saveDir, "dianshipaizhuomian.apk");
                // A missing extra gives a null url, which makes new URL throw in both attempts and
                // ends in the failure notice.
                final String url = intent.getStringExtra("url");
                Log.i("DownloadAp", "download url = " + url);
                notification.tickerText = getText(R.string.downloading);
                // An empty broadcast intent gives the notification a content intent that targets
                // no receiver.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
                notification.contentIntent = pendingIntent;
                nm.notify(DOWNLOAD_APK, notification);
                // Cleared after the first notify so that later progress updates do not show the
                // ticker again.
                notification.tickerText = null;
                final Runnable runnable = new Runnable() {
					public void run() {
						// Any previous file is removed first; both branches then run the same
						// download.
						if(file.exists()) {
							file.delete();
							downLoadAPK(url, file);
						} else {
							downLoadAPK(url, file);
						}
					}
				};
				// Network I/O runs on a new thread because onStartCommand runs on the main thread.
				new Thread(runnable).start();
            } else {
                Toast.makeText(this, "没有找到存储卡", Toast.LENGTH_SHORT).show();
                stopSelf();
            }
        }
		return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Makes up to two attempts. The second block runs only if the first one threw, because
     * needDownload then stays true; a short read in the first attempt is not retried.
     */
    private void downLoadAPK(String url, File file) {
        FileOutputStream fos = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        boolean needDownload = true;
        try {
            fos = new FileOutputStream(file);
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            // Forces the request to be sent so that the content length below is available; the
            // status code itself is ignored.
            connection.getResponseCode();
            // The content length is -1 when the server sends none. In that case readedSize <
            // length is false, so any completed read counts as success.
            int length = connection.getContentLength();
            int readedSize = 0;
            createProgressNotify(readedSize, length);
            nm.notify(DOWNLOAD_APK, notification);
            byte[] buf = new byte[1024];
            in = connection.getInputStream();
            int len = 0;
            long startTime = System.currentTimeMillis();
            while((len = in.read(buf)) > 0) {
                fos.write(buf, 0, len);
                readedSize += len;
                long now = System.currentTimeMillis();
                // Progress is pushed at most about every 500 ms. For example, chunks arriving 100,
                // 300 and 600 ms after the last push trigger only the 600 ms update.
                if(now - startTime > 500) {
                    createProgressNotify(readedSize, length);
                    nm.notify(DOWNLOAD_APK, notification);
                    startTime = now;
                }
            }
            // Example: with a length of 5000000 and 4800000 bytes read, the failed notice is
            // shown; an equal or larger count shows success and opens the installer.
            if(readedSize < length) {
                nm.notify(DOWNLOAD_APK, createFailedNotify());
            } else {
                nm.notify(DOWNLOAD_APK, createSeccessNotify(file));
            }
            stopSelf();
            // Reached only when no exception was thrown, which skips the retry below.
            needDownload = false;
        } catch(Exception e) {
            // The failure notice is shown before the retry, and the service keeps running for it.
            nm.notify(DOWNLOAD_APK, createFailedNotify());
         // 重新下载
			e.printStackTrace();
        } finally {
        	// Streams and the connection are released before the retry reopens the same file and
        	// URL.
        	try {
        		if(fos != null) {
        			fos.close();
        		}
				if(in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
            if(connection != null) {
                connection.disconnect();
            }
        }
        
        if(needDownload) {
        	try {
                // Opening a new output stream truncates the partial file left by the first
                // attempt.
                fos = new FileOutputStream(file);
                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                // Marks the connection as input only; otherwise the steps match the first attempt.
                connection.setDoOutput(false);
                connection.setReadTimeout(20000);
                connection.setConnectTimeout(20000);
                connection.getResponseCode();
                int length = connection.getContentLength();
                int readedSize = 0;
                createProgressNotify(readedSize, length);
                nm.notify(DOWNLOAD_APK, notification);
                byte[] buf = new byte[1024];
                in = connection.getInputStream();
                int len = 0;
                long startTime = System.currentTimeMillis();
				while ((len = in.read(buf)) > 0) {
					fos.write(buf, 0, len);
					readedSize += len;
					long now = System.currentTimeMillis();
					if (now - startTime > 500) {
						createProgressNotify(readedSize, length);
						nm.notify(DOWNLOAD_APK, notification);
						startTime = now;
					}
				}
                if(readedSize < length) {
                    nm.notify(DOWNLOAD_APK, createFailedNotify());
                } else {
                    nm.notify(DOWNLOAD_APK, createSeccessNotify(file));
                }
                stopSelf();
            } catch(Exception e) {
                nm.notify(DOWNLOAD_APK, createFailedNotify());
                e.printStackTrace();
                // Unlike the first attempt, a failure here ends the service.
                stopSelf();
            } finally {
                try {
                    if(fos != null) {
                        fos.close();
                    }
                    if(in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void createProgressNotify(int readedSize, int length) {
        // Changes only the shared custom view, so the caller must call notify again for the change
        // to appear.
        notification.contentView.setProgressBar(R.id.progress, length, readedSize, false);
    }

    private Notification createSeccessNotify(File file) {
        // Every success has two side effects: a statistic update and an immediate installer
        // launch, in addition to the returned notice.
        UmengClickAgent.getInstance().updateStatistic();
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Required because the activity is started from a Service context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so tapping
        // the notice opens the installer for this file.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Notification notification = new Notification.Builder(this).setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon).setTicker(getText(R.string.download_ok))
                .setContentTitle(getText(R.string.download_ok)).setContentText(getText(R.string.download_ok_tip))
                .setContentIntent(pendingIntent).build();
        startActivity(intent);
        return notification;
    }

    private Notification createFailedNotify() {
        // Built fresh on each call, and unlike the success notice it has no content intent.
        Notification notification = new Notification.Builder(this).setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon).setTicker(getText(R.string.download_failed))
                .setContentTitle(getText(R.string.download_failed)).setContentText(getText(R.string.download_failed_tip))
                .build();
        return notification;
    }

    @SuppressWarnings("unused")
	private void stopNotification() {
        stopForeground(true);
    }

}
