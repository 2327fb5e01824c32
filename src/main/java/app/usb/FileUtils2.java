/*
 * Creates a file along with any missing parent folders, optionally passes a newly created file to
 * the Android media scanner, and writes a string to a path by appending or overwriting. writeText
 * calls createFileIfMissing before opening its FileWriter, so the folders exist first. Both
 * methods report empty input as false instead of throwing.
 */
package app.usb;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Objects;

/**
 * Creates files and writes text to them.
 */
public class FileUtils2
{
    /**
     * When set, each file that createFileIfMissing newly creates is passed to the media scanner
     * with this context; left null, scanning is skipped.
     */
    public static Context appContext = null;
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static String SEPARATOR = File.separator;
    private static String BASIC_FOLDER = Objects.toString(Environment.getExternalStorageDirectory());

    /**
     * Returns true only when this call created the file. An empty path, a parent folder that
     * cannot be made, an already existing file or an IOException all give false.
     */
    public static boolean createFileIfMissing(String path)
    {
        boolean ret = true;
        if (!TextUtils.isEmpty(path))
        {

            File file = new File(path);
            String dirPath = file.getAbsolutePath();
            if (!TextUtils.isEmpty(dirPath))
            {
                // Cuts the absolute path at its last separator to get the parent folder, e.g.
                // "/sdcard/logs/a.txt" gives "/sdcard/logs". A path with no separator leaves an
                // empty folder name, and the method then returns false.
                int separatorLocation = dirPath.lastIndexOf(File.separator);
                dirPath = separatorLocation == -1 ? "" : dirPath.substring(0, separatorLocation);
            }
            else
            {
                dirPath = "";
            }

            boolean mkdirFlag = false;
            if (!TextUtils.isEmpty(dirPath))
            {
                File parent = new File(dirPath);
                // An existing folder counts as ready; otherwise mkdirs builds every missing level
                // and reports false if it could not.
                if (parent.exists() && parent.isDirectory())
                {
                    mkdirFlag = true;
                }
                else
                {
                    mkdirFlag = parent.mkdirs();
                }
            }
            boolean createFileFlag = false;
            if (mkdirFlag)
            {
                // An existing file is left untouched and createFileFlag stays false.
                if (!file.exists())
                {
                    try
                    {
                        createFileFlag = file.createNewFile();

                        if (appContext != null)
                        {
                            // media scan
                            String[] paths = new String[]{file.getAbsolutePath()};
                            MediaScannerConnection.scanFile(appContext,
                                    paths, null,
                                    null);
                        }

                    }
                    catch (IOException e)
                    {
                        createFileFlag = false;
                        e.printStackTrace();
                    }
                }
            }

            if (createFileFlag)
            {
                ret = true;
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }
        return ret;
    }


    /**
     * Writes contents to filePath, appending when b is true and overwriting when it is false. An
     * empty path or empty contents give false without touching the disk, write failures propagate
     * as IOException, and a failure while closing is only printed.
     */
    public static boolean writeText(String filePath, String contents, boolean b) throws IOException
    {

        if (TextUtils.isEmpty(filePath))
            return false;
        if (TextUtils.isEmpty(contents))
            return false;
        FileWriter fileWriter = null;
        try
        {
            createFileIfMissing(filePath);
            File file = new File(filePath);

            boolean flag = false;

            if (file.exists())
            {
                flag = true;
            }
            else
            {
                flag = file.mkdirs();
            }

            if (!flag)
            {
                return false;
            }

            fileWriter = new FileWriter(filePath, b);
            fileWriter.write(contents);
            fileWriter.flush();
        }
        finally
        {
            try
            {
                if (fileWriter != null)
                    fileWriter.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }


        }

        return true;
    }
}
