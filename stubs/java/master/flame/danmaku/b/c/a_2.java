// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.c;

import android.content.res.Resources;

import java.util.List;

/**
 * The base of comment parsers.
 */
public abstract class a_2 {
    protected c_2 source;
    private final Display display = new Display();

    /** Sets the data to parse. */
    public a_2 a(c_2 source) {
        this.source = source;
        return this;
    }

    /** The display the comments are laid out for. */
    public Display b() {
        return display;
    }

    /** The comments read from the data; the danmaku view calls this when it prepares. */
    public abstract List<master.flame.danmaku.b.b.c_2> parse();

    public static class Display {
        /** The display's scale (density). */
        public float e() {
            return Resources.getSystem().getDisplayMetrics().density;
        }
    }
}
