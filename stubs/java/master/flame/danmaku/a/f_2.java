// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.a;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.b.b.e_2;

/**
 * The danmaku view. It keeps the comments it is given (the parser's and added ones) and calls its
 * callback; it draws nothing. Its time runs with SystemClock.uptimeMillis from the moment it is
 * prepared.
 */
public class f_2 extends View {
    /** The kept comments: the parser's, then the added ones in the order added. */
    public final List<master.flame.danmaku.b.b.c_2> comments = new ArrayList<>();
    private c_2.a_2 callback;
    private long preparedAt = -1;

    public f_2(Context context) {
        super(context);
    }

    public f_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A display option; this stand-in accepts and ignores it. */
    public void a(boolean enable) {
    }

    public void setCallback(c_2.a_2 callback) {
        this.callback = callback;
    }

    /** Prepares: keeps the parser's comments, starts the time at 0 and tells the callback. */
    public void a(master.flame.danmaku.b.c.a_2 parser) {
        comments.clear();
        comments.addAll(parser.parse());
        preparedAt = SystemClock.uptimeMillis();
        if (callback != null) {
            callback.updateTimer(new e_2());
            callback.prepared();
        }
    }

    /** Adds one comment. */
    public void a(master.flame.danmaku.b.b.c_2 danmaku) {
        comments.add(danmaku);
    }

    /** Milliseconds since prepared, 0 before. */
    public long getCurrentTime() {
        return preparedAt < 0 ? 0 : SystemClock.uptimeMillis() - preparedAt;
    }

    /** Releases: drops the comments and the callback. */
    public void d() {
        comments.clear();
        callback = null;
        preparedAt = -1;
    }
}
