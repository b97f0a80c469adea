// A plain stand-in for part of the danmaku renderer library, not the real library.
package master.flame.danmaku.b.c.a;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import master.flame.danmaku.b.b.c_2;
import master.flame.danmaku.b.c.a_2;

/**
 * The parser of Bilibili-style XML, {@code <d p="time(s),type,size,color,...">text</d>}. Entries
 * whose p cannot be read are skipped; unreadable XML gives no comments.
 */
public class b_2 extends a_2 {

    @Override
    public List<c_2> parse() {
        List<c_2> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        NodeList nodes;
        try {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(source.data)).getElementsByTagName("d");
        } catch (Exception e) {
            return result;
        }
        for (int n = 0; n < nodes.getLength(); n++) {
            Element e = (Element) nodes.item(n);
            String[] p = e.getAttribute("p").split(",");
            try {
                c_2 danmaku = master.flame.danmaku.b.c.b_2.a(Integer.parseInt(p[1].trim()));
                danmaku.a = (long) (Float.parseFloat(p[0].trim()) * 1000);
                danmaku.i = Float.parseFloat(p[2].trim());
                danmaku.d = (int) Long.parseLong(p[3].trim()) | 0xFF000000;
                danmaku.b = e.getTextContent();
                result.add(danmaku);
            } catch (RuntimeException ex) {
                // an entry without a readable time, type, size and colour is skipped
            }
        }
        return result;
    }
}
