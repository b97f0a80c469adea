/*
 * Application subclass that exposes itself through a static instance and initializes several
 * singletons only in the main process. The static helpers build library directory paths from that
 * instance and read the stored library version. They all call getInstance(), so they work only
 * after onCreate has run.
 */
package com.torberel.tvpplayer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.obbetia.base.util.cmd.CommandRunner;
import com.torberel.tvpplayer.app.service.TVPDECenter;
import com.torberel.tvpplayer.common.DownloadListener.PreferencesUtil;
import com.torberel.tvpplayer.common.device.TVPDevice;
import com.torberel.tvpplayer.thirdparty.bmob.BmobCenter;
import com.torberel.tvpplayer.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class MyApplication extends Application {

    private static MyApplication mInstance = null;

    public static MyApplication getInstance(){
        return mInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("Init Application");
        LogUtil.i("density:" + this.getResources().getDisplayMetrics().density);
        // Assigned before the process check, so getInstance works in every process of the app, not
        // just the main one.
        mInstance = this;
        String processName = getProcessName(this, android.os.Process.myPid());
        LogUtil.i("process name: " + processName);
        if(null != processName) {
            // A process whose name differs from the package name skips init. A null name, meaning
            // the pid was not found, also skips it.
            if(processName.equals(this.getPackageName())) {
                init();
            }
        }
    }

    private void init() {
        BmobCenter.getInstance(this);
        MobclickAgent.setDebugMode(false);
        initDE();
        initDevice();
    }

    private void initDE() {
        TVPDECenter.getInstance();
    }

    private void initDevice() {
        TVPDevice.getInstance(mInstance);
    }

    /**
     * Scans the running processes in order for the matching pid. It returns null when the list is
     * null or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    static String soPath;

    public static String getSODefaultPath() {

        // Example: the files directory /data/data/pkg/files loses its last segment and becomes
        // /data/data/pkg/lib/.
        String defaultPath = getInstance().getFilesDir() + "";
        defaultPath = defaultPath.substring(0,
                defaultPath.lastIndexOf("/"))
                + "/lib/";

        Log.d("plugin", "DownloadPlayerPlugin---path:" + defaultPath);
        return defaultPath;
    }

    public static String getSOPath() {
        // Recomputes soPath on each call. The directory is only created when it is missing.
        soPath = getInstance().getFilesDir() + "/lib/";
        if (!new File(soPath).exists()) {
            initPath();
        }

        return soPath;
    }

    public static void initPath() {

        soPath = getInstance().getFilesDir() + "/lib/";
        File file = new File(soPath);
        if (!file.exists()) {
            // mkdir creates only the last path level. The chmod then gives every user read and
            // execute access to the new directory tree.
            file.mkdir();
            Log.d("pathinit", "LINUX_CMD_CHMOD---------");
            CommandRunner.run(CommandRunner.LinuxCommand.LINUX_CMD_CHMOD, " -R 755 " + soPath);

        }
    }

    public static String getOldVertion() {
        // The default "0" is the value that videoparse treats as no stored version.
        return PreferencesUtil.getInstance(MyApplication.getInstance()).getString("KEY_SO_VERSION", "0");
    }
}
