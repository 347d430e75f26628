/*
 * Gives one shared Logger instance. tagFor prefixes a name with "WM-", so tagFor("Worker") gives
 * "WM-Worker", and debug writes the message to the Android log at debug level.
 */
package worker;

import android.util.Log;

/** Debug logging with tags of one shape. */
public class Logger {
    private static final Logger instance = new Logger();

    public static String tagFor(String name) {
        return "WM-" + name;
    }

    public static Logger get() {
        return instance;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
