package request;

import com.obbetia.push.util.NetworkUtil;

public class HexUtils {

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] bytes) {
        return NetworkUtil.toHexString(bytes);
    }
}
