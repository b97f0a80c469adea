/*
 * Serializable wrapper around a string-keyed map; getValues returns the live map for callers to
 * fill.
 */
package bmob.storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ValueHolder implements Serializable {

    private Map<String, Object> values = new HashMap<String, Object>();

    public Map<String, Object> getValues() {
        return values;
    }
}
