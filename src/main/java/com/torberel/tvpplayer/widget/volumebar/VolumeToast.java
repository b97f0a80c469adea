/*
 * Shows a small volume panel as a non-focusable dialog on the right side of the screen, and hides
 * it automatically 2 seconds after the most recent show. show sets the level on one shared dialog
 * and then displays it, so repeated calls update a single panel instead of stacking dialogs.
 * Hiding runs on a Timer thread and is posted back to the view's thread.
 */
package com.torberel.tvpplayer.widget.volumebar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.torberel.tvpplayer.R;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeToast {
    public static void show(Context context, int persent, int maxValue) {
        VolumeDialog.setVolume(context, persent);
        VolumeDialog.show(context);
    }

    /**
     * A singleton dialog that holds one VolumeView. It is created with the first context passed
     * in, and later contexts are ignored.
     */
    private static class VolumeDialog extends Dialog {
        VolumeView volumeView;
        VolumeDialog dialog = this;
        private VolumeDialog(Context context) {
            super(context, R.style.dialog_volume);
            volumeView = new VolumeView(context);
            setContentView(volumeView);

            Window window = getWindow();
            // With these flags the panel does not take key focus, and touches outside it pass
            // through to the windows behind it.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            WindowManager.LayoutParams wl = window.getAttributes();
            // This margin is a fraction of the screen width and keeps the right-aligned panel away
            // from the edge.
            wl.horizontalMargin = 0.05f;
            // 设置显示位置
            wl.gravity = Gravity.RIGHT;
            wl.dimAmount = 1f;
        }

        private static VolumeDialog mDialog = null;
        private static VolumeDialog getDialog(Context context) {
            if (mDialog == null)
                mDialog = new VolumeDialog(context);
            return mDialog;
        }

        public static void show(Context context) {
            VolumeDialog dialog = getDialog(context);
            dialog.show();
        }

        public static void setVolume(Context context, int persent) {
            VolumeDialog dialog = getDialog(context);
            dialog.setVolume(persent);
        }

        /**
         * Forwards the level, which VolumeView clamps to 0..100, and then asks the view to redraw.
         */
        private void setVolume(int persent) {
            volumeView.setVolume(persent);
            volumeView.invalidate();
        }
        long lastShowTime;
        Timer timer ;
        @Override
        public void show() {
            super.show();
            // Each show records a new timestamp and replaces the pending timer. For example, a
            // show at 0 ms and another at 1500 ms cancel the first timer, and the panel hides at
            // about 3500 ms.
            lastShowTime = System.currentTimeMillis();
            if (timer != null)
            {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long current = System.currentTimeMillis();
                    // The elapsed check skips the hide if a later show has reset lastShowTime by
                    // the time this task runs.
                    if (current - lastShowTime >= 2000)
                    {
                        // TimerTask runs on the timer's own background thread, so the hide is
                        // posted to the view's thread. hide keeps the singleton dialog so it can
                        // be shown again.
                        volumeView.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.hide();
                            }
                        });
                    }
                }
            }, 2000);
        }
    }
}
