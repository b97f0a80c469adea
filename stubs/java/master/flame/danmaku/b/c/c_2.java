// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.c;

/**
 * The data a loader read.
 */
public class c_2 {
    public final byte[] data;

    public c_2(byte[] data) {
        this.data = data;
    }
}
