// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.a;

import master.flame.danmaku.b.b.e_2;

/**
 * Holds the callback interface the danmaku view f_2 reports to.
 */
public interface c_2 {

    /** Told the timer when the view's time is set, and when the comments are prepared. */
    interface a_2 {
        void updateTimer(e_2 timer);

        void prepared();
    }
}
