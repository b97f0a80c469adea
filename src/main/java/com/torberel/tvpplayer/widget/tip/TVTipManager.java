/*
 * A process-wide Handler on the main looper that moves tip actions onto the UI thread in order.
 * add queues a tip and at once takes the head of the queue, turning its option into a SHOW, UPDATE
 * or DISMISS message. handleMessage then forwards the tip to the single TipCustomLayout. Each add
 * is followed by one poll, so the queue is drained one tip per add. cancelAllTips drops queued
 * tips and any of those messages not yet handled.
 */
package com.torberel.tvpplayer.widget.tip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class TVTipManager extends Handler {
    /**
     * Created lazily by getInstance; the context from the first call is the one used.
     */
    private static TVTipManager sTVTipManager;
    private final Queue<TVTip> mQueue;
    private TextView mTipTv;
    private TextView mTipBg;
    private TipCustomLayout mTipView;
    private WindowManager mWindowManager;


    private TVTipManager(Context context) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
        // add.
        super(context.getMainLooper());
        mWindowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        // A thread-safe queue, since add may be called from any thread.
        mQueue = new LinkedBlockingDeque<>();
        mTipView = new TipCustomLayout(context);
    }

    /**
     * Synchronized so two threads cannot create two instances. Contexts passed after the first
     * call are ignored.
     */
    protected static synchronized TVTipManager getInstance(Context context) {
        if (sTVTipManager != null) {
            return sTVTipManager;
        } else {
            sTVTipManager = new TVTipManager(context);
            return sTVTipManager;
        }
    }

    protected void add(TVTip tvTip) {
        mQueue.add(tvTip);
        showNextTip();
    }

    /**
     * A null tip or a null option is dropped without sending a message.
     */
    private void showNextTip() {
        if (!mQueue.isEmpty()) {
            TVTip tvTip = mQueue.poll();
            if (tvTip != null) {
                TVTipOption option = tvTip.getOption();
                if (option != null) {
                    switch (option) {
                        case SHOW:
                            Message message = obtainMessage(Messages.SHOW);
                            message.obj = tvTip;
                            this.sendMessage(message);
                            break;
                        case UPDATE:
                            Message updateMessage = obtainMessage(Messages.UPDATE);
                            updateMessage.obj = tvTip;
                            this.sendMessage(updateMessage);
                            break;
                        case DISMISS:
                            Message dismissMessage = obtainMessage(Messages.DISMISS);
                            dismissMessage.obj = tvTip;
                            this.sendMessage(dismissMessage);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void addTipView(TVTip tvTip) {
        if (mTipView.getParent() != null) {
            mWindowManager.addView(mTipView, tvTip.getLayoutParams());
        }
    }

    /**
     * For SHOW, UPDATE and DISMISS, obj is the tip that showNextTip attached.
     */
    @Override
    public void handleMessage(Message msg) {
        TVTip tvTip = (TVTip) msg.obj;

        switch (msg.what) {
            case Messages.SHOW:
                showTip(tvTip);
                break;
            case Messages.UPDATE:
                updateTip(tvTip);
                break;
            case Messages.HIDE_ANIMATION_END:
                hideAnimationEnd();
                break;
            case Messages.DISMISS:
                dismissTip(tvTip);
                break;
            default:
                break;
        }
    }

    private void hideAnimationEnd() {
    }

    private void showTip(TVTip tvTip) {
        mTipView.show(tvTip);
    }

    private void updateTip(TVTip tvTip) {
        mTipView.update(tvTip);
    }

    private void dismissTip(TVTip tvTip) {
        mTipView.dismiss(tvTip);
    }

    /**
     * Removes only messages still pending; one already being handled finishes. HIDE_ANIMATION_END
     * messages are left in place.
     */
    protected void cancelAllTips() {
        removeMessages(Messages.SHOW);
        removeMessages(Messages.UPDATE);
        removeMessages(Messages.DISMISS);
        mQueue.clear();
    }

    public synchronized void setContent(Spannable content) {
        mTipTv.setText(content);
        SpannableString lastChar = new SpannableString(" ");
        mTipBg.setText(lastChar);
    }

    /**
     * Message codes for this handler; SHOW, UPDATE and DISMISS carry a TVTip in obj.
     */
    public static class Messages {
        public static final int START_ANIMATION_START = 0x1;
        public static final int START_ANIMATION_END = 0x2;
        public static final int HIDE_ANIMATION_START = 0x3;
        public static final int HIDE_ANIMATION_END = 0x4;
        public static final int DISMISS = 0x103;
        public static final int SHOW = 0x101;
        public static final int UPDATE = 0x102;
    }

}
