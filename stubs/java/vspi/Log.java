package vspi;

/**
 * Stand-in for vspi.Log, the Java side of the native pilog library. Without the native module no
 * log module can be set up, so initLogMod answers false and callers keep writing to logcat.
 */
public class Log {
    private static int sLevel = 0;

    public static boolean initLogMod(ITable table, int bufferSize, int flags) {
        return false;
    }

    public static void printMessage(Object module, int flags, int level, String tag, String msg) {
        if (level <= sLevel || sLevel == 0) {
            android.util.Log.println(android.util.Log.INFO, tag, msg);
        }
    }

    public static void setLevel(int level) {
        sLevel = level;
    }
}
