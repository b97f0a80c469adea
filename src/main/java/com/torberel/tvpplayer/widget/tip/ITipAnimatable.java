/*
 * Contract for a view that shows, updates and dismisses tips with animation.
 */
package com.torberel.tvpplayer.widget.tip;

public interface ITipAnimatable {

    void show(TVTip tvTip);

    void update(TVTip tvTip);

    void dismiss(TVTip tvTip);

    boolean isRunning();
}
