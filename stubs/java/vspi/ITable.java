package vspi;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for vspi.ITable, the key/value table of the native pilog library: kept as a map.
 */
public class ITable {
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public static ITable create() {
        return new ITable();
    }

    public void setI32(String key, int value) {
        mValues.put(key, value);
    }

    public void setI64(String key, long value) {
        mValues.put(key, value);
    }

    public void setString(String key, String value) {
        mValues.put(key, value);
    }

    public void setTable(String key, ITable value) {
        mValues.put(key, value);
    }

    Object get(String key) {
        return mValues.get(key);
    }
}
