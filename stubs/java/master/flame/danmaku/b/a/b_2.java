// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.a;

/**
 * Thrown when a loader cannot read its stream.
 */
public class b_2 extends Exception {

    public b_2(Throwable cause) {
        super(cause);
    }
}
