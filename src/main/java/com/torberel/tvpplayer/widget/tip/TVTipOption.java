/*
 * The action a queued tip asks the manager for: show, update or dismiss.
 */
package com.torberel.tvpplayer.widget.tip;

public enum TVTipOption {
    SHOW, UPDATE, DISMISS
}
