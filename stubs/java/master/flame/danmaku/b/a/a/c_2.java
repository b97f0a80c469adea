// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.b.a.a_2;
import master.flame.danmaku.b.a.b_2;

/**
 * The loader factory.
 */
public class c_2 {
    /** Name of the Bilibili-style XML loader, the only one. */
    public static final String a = "bili";

    /** A new loader for that name, or null for another name. */
    public static a_2 a(String name) {
        return a.equals(name) ? new XmlLoader() : null;
    }

    private static class XmlLoader implements a_2 {
        private master.flame.danmaku.b.c.c_2 data;

        @Override
        public void a(InputStream in) throws b_2 {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                data = new master.flame.danmaku.b.c.c_2(out.toByteArray());
            } catch (IOException e) {
                throw new b_2(e);
            }
        }

        @Override
        public master.flame.danmaku.b.c.c_2 a() {
            return data;
        }
    }
}
