/*
 * Stores string values as UTF-8 files, one file per key, in the data folder under the root
 * directory that PluginHost reports. write hands the encoded bytes to FileUtils.writeBytes. read
 * loads the whole file back, and a missing, empty or unreadable file reads as an empty string.
 * getInstance hands out one shared instance.
 */
package app.plugin.store;

import app.plugin.FileUtils;
import app.plugin.PluginHost;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

// 以文件形式保存的键值数据
public class PluginDataStore
{

    private static PluginDataStore instance;

    private PluginDataStore()
    {

    }

    /**
     * Creates the instance on a call that finds it still null and otherwise returns the existing
     * one.
     */
    public static PluginDataStore getInstance()
    {
        if (instance == null)
        {
            synchronized (PluginDataStore.class)
            {
                instance = new PluginDataStore();
            }
        }
        return instance;
    }

    /**
     * The key is used directly as the file name with the sptmp extension appended, so key abc maps
     * to abc.sptmp in the data folder, and keys must be valid file names.
     */
    private String getStorePath(String fileName)
    {
        return PluginHost.getIReaderRootDir() + "/data/" + File.separator + fileName + "." + "sptmp";
    }

    public void write(String key, String content)
    {
        String sharedPreferMemoryXmlPath = getStorePath(key);
        try
        {
            // UTF-8 is always available on the platform, so this catch only satisfies the checked
            // exception.
            byte[] bytes = content.getBytes("utf-8");
            FileUtils.writeBytes(bytes, sharedPreferMemoryXmlPath);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    public String read(String key)
    {
        String path = getStorePath(key);
        // Stays empty unless the file exists and has content, so a missing key cannot be told
        // apart from an empty value.
        String result = "";
        ByteArrayOutputStream outputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try
        {
            File file = new File(path);
            if (file.exists())
            {
                outputStream = new ByteArrayOutputStream();
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                int chunkSize = 4096;
                byte[] buffer = new byte[chunkSize];
                int bytes = 0;
                // Copies the file in 4096-byte chunks until read returns -1, keeping the whole
                // file in memory; a 10000-byte file, for example, takes reads of 4096, 4096 and
                // 1808 bytes.
                while (true)
                {
                    bytes = bufferedInputStream.read(buffer, 0, chunkSize);
                    if (bytes <= 0)
                    {
                        break;
                    }
                    outputStream.write(buffer, 0, bytes);
                }

                byte[] bytesCached = outputStream.toByteArray();
                // A zero-length file falls through to the empty result.
                if (bytesCached.length > 0)
                {
                    return result = new String(outputStream.toByteArray(), "UTF-8");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing happens on every path, including the early return of the decoded text.
            FileUtils.closeQuietly(bufferedInputStream);
            FileUtils.closeQuietly(outputStream);
        }

        return result;
    }
}
