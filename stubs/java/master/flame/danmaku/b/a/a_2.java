// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.a;

import java.io.InputStream;

import master.flame.danmaku.b.c.c_2;

/**
 * A loader that reads comment data from a stream.
 */
public interface a_2 {

    void a(InputStream in) throws b_2;

    /** The data read. */
    c_2 a();
}
