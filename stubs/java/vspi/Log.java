package vspi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for vspi.Log, the Java side of the native pilog library. initLogMod takes the sinks its
 * table names: "Console" (logcat) and "RobinFile" (rolling files in "path": pilog.log, then
 * pilog.log.1 ... up to "file_count" files of "file_size" bytes), each with its "level", and the
 * "global_level". A line goes to a sink when its level is at or above the sink's and the global
 * level (levels are smaller the more severe: 10 error ... 60 verbose).
 */
public class Log {
    private static final String FILE_NAME = "pilog.log";
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static int sLevel = 0;
    private static int sConsoleLevel = 0;
    private static int sFileLevel = 0;
    private static File sDir;
    private static long sFileSize;
    private static int sFileCount;

    public static synchronized boolean initLogMod(ITable table, int bufferSize, int flags) {
        if (table.get("global_level") != null) {
            sLevel = (Integer) table.get("global_level");
        }
        ITable console = (ITable) table.get("Console");
        if (console != null) {
            sConsoleLevel = (Integer) console.get("level");
        }
        ITable file = (ITable) table.get("RobinFile");
        if (file != null) {
            sFileLevel = (Integer) file.get("level");
            sDir = new File((String) file.get("path"));
            sFileSize = (Long) file.get("file_size");
            sFileCount = (Integer) file.get("file_count");
            return sDir.isDirectory() && sDir.canWrite();
        }
        return true;
    }

    public static synchronized void printMessage(Object module, int flags, int level, String tag, String msg) {
        if (level > sLevel) {
            return;
        }
        if (level <= sConsoleLevel) {
            android.util.Log.println(level <= 10 ? android.util.Log.ERROR : level <= 20 ? android.util.Log.WARN
                    : level <= 40 ? android.util.Log.INFO : android.util.Log.DEBUG, tag, msg);
        }
        if (level <= sFileLevel) {
            byte[] line = (TIME.format(new Date()) + " "
                    + level + " " + tag + ": " + msg + "\n").getBytes(StandardCharsets.UTF_8);
            File current = new File(sDir, name(0));
            boolean full = current.length() + line.length > sFileSize;
            for (int i = sFileCount - 1; full && i > 0; i--) {
                new File(sDir, name(i - 1)).renameTo(new File(sDir, name(i)));
            }
            try {
                FileOutputStream out = new FileOutputStream(current, !full);
                out.write(line);
                out.close();
            } catch (IOException e) {
                // the folder is gone: the line is lost, as with a full disk
            }
        }
    }

    private static String name(int index) {
        return index == 0 ? FILE_NAME : FILE_NAME + "." + index;
    }

    public static synchronized void setLevel(int level) {
        sLevel = level;
    }
}
