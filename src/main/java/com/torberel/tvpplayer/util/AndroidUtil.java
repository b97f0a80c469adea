package com.torberel.tvpplayer.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AndroidUtil {

    /**
     * Class name of the activity on top of the running task, "" when there is none.
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
