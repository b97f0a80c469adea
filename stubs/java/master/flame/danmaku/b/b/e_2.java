// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.b;

/**
 * The timer the view reports.
 */
public class e_2 {
    /** Time in milliseconds. */
    public long a;
}
