// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.c;

import master.flame.danmaku.b.b.c_2;

/**
 * The comment factory.
 */
public class b_2 {

    /** A new comment of the given type. */
    public static c_2 a(int type) {
        return new c_2(type);
    }
}
