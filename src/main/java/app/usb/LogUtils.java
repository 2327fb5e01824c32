/*
 * Holds shared date formats, a storage root and the EMPTY message string. log only calls toString
 * on its argument and discards the result, so a null argument throws NullPointerException.
 */
package app.usb;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * log utils
 */
public class LogUtils
{
    public static String EMPTY = "";
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat formatDay = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static String BASIC_FOLDER = Objects.toString(Environment.getExternalStorageDirectory());

    public static void log(Object obj)
    {
        obj.toString();
    }
}
