// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.b.a;

/**
 * The shared display settings. This stand-in accepts the settings and ignores them.
 */
public class b_2 {
    /** The shared settings. */
    public static final b_2 a = new b_2();

    public b_2 a(int option, float value) {
        return this;
    }

    public b_2 a(int option) {
        return this;
    }
}
