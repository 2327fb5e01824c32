/*
 * Collects timestamped log lines in memory through one lazily created shared instance. Each append
 * is queued on a single worker thread, so lines land in call order and the date format is used by
 * that one thread only.
 */
package app.usb;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogRecorder
{
    private static LogRecorder instance;
    private StringBuffer Buffer = new StringBuffer();
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat formatDay = new SimpleDateFormat("");
    private static String BASIC_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
    public ExecutorService exec = Executors.newFixedThreadPool(1);

    public static LogRecorder getInstance()
    {
        if (instance == null)
        {
            // A string literal is interned, so every caller locks the same object.
            synchronized ("SaveBTLogUtils")
            {
                if (instance == null)
                {
                    instance = new LogRecorder();
                }
            }
        }
        return instance;
    }

    private LogRecorder()
    {
    }

    public void append(final String s)
    {
        exec.execute(new Runnable()
        {
            public void run()
            {
                // Each entry is "yyyy-MM-dd HH:mm:ss : message" followed by CRLF.
                Buffer.append(format.format(new Date(System.currentTimeMillis())) + " : " + s + "\r\n");
            }
        });
    }

}
