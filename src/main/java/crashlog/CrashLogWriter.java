package crashlog;

import android.util.Log;

import com.evernote.Evernote;
import com.evernote.util.DateFormatter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends lines to the crash log kept with the app's files: one file a day, named by the day
 * (yyyy-D, DateFormatter.getCurrentWeekYear), in the folder "crashlog".
 */
public final class CrashLogWriter {

    private static final String TAG = "CrashLogWriter";
    private static final String DIR_NAME = "crashlog";

    private CrashLogWriter() {
    }

    /**
     * Writes one line to the day's file.
     *
     * @param message   the line
     * @param day       the day the line belongs to, as DateFormatter.getCurrentWeekYear gives it
     * @param withTime  prefix the line with the time of day
     * @param toLogcat  also write the line to logcat
     */
    public static synchronized void log(String message, String day, boolean withTime, boolean toLogcat) {
        String line = withTime ? DateFormatter.getCurrentDateTime() + " " + message : message;
        if (toLogcat) {
            Log.i(TAG, line);
        }
        File dir = new File(Evernote.getAppContext().getFilesDir(), DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return;
        }
        try (Writer writer = new FileWriter(new File(dir, day + ".log"), true)) {
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            Log.w(TAG, "cannot write the crash log", e);
        }
    }
}
