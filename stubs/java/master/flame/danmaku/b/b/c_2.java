// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.b;

/**
 * One comment (danmaku).
 */
public class c_2 {
    /** Comment type, as in the XML's p attribute (1 for those the app adds). */
    public final int type;
    /** Time in milliseconds on the view's clock. */
    public long a;
    /** Text. */
    public String b;
    /** Colours; the XML colour goes to d. */
    public int d;
    public int g;
    public int j;
    /** Text size. */
    public float i;
    /** Set by the app on the comments it adds. */
    public int k;
    public int l;
    public boolean s;

    public c_2(int type) {
        this.type = type;
    }
}
