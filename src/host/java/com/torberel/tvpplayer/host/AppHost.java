package com.torberel.tvpplayer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import com.torberel.tvpplayer.app.home.HomePageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

/**
 * The start: Robolectric hosts the whole app, and this does the rest of Android's part. It creates
 * the application from the manifest and opens HomePageActivity (and the activity named by the
 * second argument, if any), then until stopped, or until the seconds given as the first argument are up, it creates and starts the services asked for with
 * startService, opens the activities asked for with startActivity and destroys finished ones, keeps
 * the resumed activity as the running task's top, delivers injected keys to it and runs the main
 * looper's messages in real time. Views draw natively, so a screenshot shows the screen.
 * android.util.Log goes to stdout. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.KeyInjection.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("host.seconds", args.length > 0 ? args[0] : "0");
        System.setProperty("host.activity", args.length > 1 ? args[1] : "");
        System.setProperty("robolectric.logging", "stdout");
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    static volatile Activity top;

    @Test
    public void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("host.seconds", "0"));
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        Application app = RuntimeEnvironment.getApplication();
        open(app, new Intent(app, HomePageActivity.class));
        String activity = System.getProperty("host.activity", "");
        if (!activity.isEmpty()) {
            // as `am start` would: a screen that nothing in the app opens
            open(app, new Intent().setClassName(app, activity));
        }
        while (System.currentTimeMillis() < end) {
            step(app);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        System.out.println("host: time is up");
    }

    /** One round of Android's part: services, activities, the running task. */
    public void step(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(app, intent);
        }
        for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                e.getValue().destroy();
                services.remove(e.getKey());
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            open(app, intent);
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == activities.size() - 1;
                activities.remove(i);
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                if (wasTop && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).restart().resume();
                }
            }
        }
        Activity resumed = activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
        if (resumed != top) {
            top = resumed;
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = resumed == null ? null : new ComponentName(app, resumed.getClass());
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setTasks(resumed == null ? Collections.emptyList() : Collections.singletonList(task));
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Application app, Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("host: no service for " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** Destroys what is open, as when the app's process ends. */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.remove(i);
            if (controller.get() == top) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        top = null;
    }

    public Activity top() {
        return top;
    }

    @SuppressWarnings("unchecked")
    public void open(Application app, Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("host: no activity for " + intent);
            return;
        }
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).pause().stop();
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Key injection as the system does it: the key reaches the resumed activity. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class KeyInjection extends ShadowInputManagerGlobal {
        @Implementation
        protected boolean injectInputEvent(final InputEvent event, int mode) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (top != null && event instanceof KeyEvent) {
                        top.dispatchKeyEvent((KeyEvent) event);
                    }
                }
            });
            return true;
        }
    }
}
