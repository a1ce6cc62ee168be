package app.widget.view.touch.log;

import android.util.Log;

/**
 * The log the touch widgets write to; one instance, writing to the Android log.
 */
public class Logger {

    private static final Logger instance = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    public int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }
}
