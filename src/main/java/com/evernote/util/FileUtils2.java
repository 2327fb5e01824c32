package com.evernote.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPrefs;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.ui.helper.ProgressFileOutputStream;
import com.obnevio.R;

import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import logging2.Logger2;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Maybe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FileUtils2 {
    public static final int MODE_NONE = 0;

    protected static final Logger2 LOG = Logger2.forClass(FileUtils2.class);

    static final String[] RESOURCE_PROJECTION = new String[]{"filename", "mime"};

    static final String[] RESOURCE_DATA_PROJECTION = new String[]{"filename", "mime"};

    // characters replaced by '_' in exported file names
    private static final String specialChar = "|\\?*<\":>+[]/'";

    public static class InterruptFlag {
        private boolean interrupted = false;

        public InterruptFlag(boolean intr) {
            interrupted = intr;
        }

        /**
         * Check InterruptFlag and throws exception if the flag was set.
         *
         * @throws com.evernote.util.FileUtils2.OperationInterruptedException
         */
        public static void checkAndThrow(FileUtils2.InterruptFlag flag, String exceptionMessage) throws FileUtils2.OperationInterruptedException {
            if (flag != null && flag.interrupted) {
                LOG.warn(new StringBuilder().append("InterruptOP.checkAndThrow(): ").append(exceptionMessage).toString(), null);
                throw new FileUtils2.OperationInterruptedException(exceptionMessage);
            }
        }

        public void setInterrupted(boolean val) {
            interrupted = val;
        }

        public boolean isInterrupted() {
            return interrupted;
        }

    }

    public static class OperationInterruptedException extends IOException {
        public OperationInterruptedException(String message) {
            super(message);
        }
    }

    public static long getFileLength(String filePath) {
        File f = new File(filePath);
        if (!f.exists()) {
            return 0;
        }
        return f.length();
    }

    /**
     * Reads the whole content of a file.
     *
     * @param f - file object
     */
    public static Maybe<byte[]> readFileBytes(final File f) {

        final Callable<byte[]> maybeFunc = new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(f));
                    return EdamEncoder.readBytes(bis);

                } catch (Exception e) {
                    LOG.error("getFileMD5()::error" + e.toString(), e);
                    return null;

                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            LOG.error(new StringBuilder().append("bis.close()::error").append(e.toString()).toString(), e);
                        }
                    }
                }
            }
        };

        return RxJavaPlugins.onAssembly(new MaybeFromCallable<byte[]>(maybeFunc));
    }

    public static Maybe<byte[]> readFileBytes(String filePath) {
        final File f = new File(filePath);
        if (!f.exists()) {
            return Maybe.empty();
        }
        return readFileBytes(f);
    }

    /**
     * 获取文件Uri的显示名,不包括子路径信息
     */
    public static String getDisplayName(Context context, Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            int cut = uri.getPath().lastIndexOf('/');
            if (cut != -1) {
                result = uri.getPath().substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * 根据uri获取对应的文件名称， 获取失败时尝试去恢复，上层调用需要判断文件名称，及needRetry，来决定是否UI上恢复标题
     */
    public static Pair<String, Boolean> getFileNameAndRetryFlag(Uri uri) {
        if (uri == null) {
            return new Pair<>(null, false);
        }
        String result = null;
        Context context = Evernote.getAppContext();
        boolean needRetry = false;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_display_name");
                    if (index != -1) {
                        result = cursor.getString(index);
                    }
                } else {
                    LOG.info("getFileNameV3 cursor is empty or moveToFirst is false", null);
                }
                if (null == result) {
                    needRetry = true;
                }
            } catch (Exception e) {
                LOG.error("getFileNameV2 query uri in contentProvider error:" + e.getMessage(), null);
                // provider uri: use the last path segment as the name
                if (uri.toString().contains("provider") || uri.toString().contains("Provider")) {
                    File file = new File(uri.getPath());
                    String fileName = file.getName();
                    return new Pair<>(fileName, false);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (null == result) {
                int cut = uri.getPath().lastIndexOf('/');
                if (cut != -1) {
                    result = uri.getPath().substring(cut + 1);
                }
            }
        } else if ("file".equals(uri.getScheme())) {
            final String path = uri.getPath();
            final int cut = path.lastIndexOf('/');
            result = (cut >= 0) ? path.substring(cut + 1) : null;
        }
        LOG.debug("getFileNameV3() uri.toString()=" + uri + ",result=" + result + ",needRetry=" + needRetry, null);

        return new Pair<>(result, needRetry);
    }

    /**
     * List files in a directory given it's path.
     *
     * @param dirPath directory path
     * @param sorted  if true the returned file list will be sorted
     * @return list of files
     */
    @Nullable
    public static List<File> listFilesInDirectory(
            @Nullable String dirPath, boolean sorted) throws Exception {

        if (null == dirPath) {
            LOG.error("getFilesInDirectory - path param is null; returning null", null);
            return null;
        }

        File dir = new File(dirPath);

        if (!dir.exists()) {
            LOG.error("getFilesInDirectory - file for path = " +
                    dirPath + " does not exist; returning null", null);
            return null;
        }

        if (!dir.isDirectory()) {
            LOG.error("getFilesInDirectory - file for path = " +
                    dirPath + " is not a directory; returning null", null);
            return null;
        }

        File[] filesArray = dir.listFiles();

        Map<String, File> filesMap = new HashMap<>();

        for (File f : filesArray) {
            filesMap.put(f.getAbsolutePath(), f);
        }

        if (sorted) {
            return new ArrayList<>(new TreeMap<>(filesMap).values());
        } else {
            return new ArrayList<>(filesMap.values());
        }
    }

    /**
     * List files in a directory containing the given string in their name.
     *
     * @param dirPath directory path
     * @param str     string to find in files names
     * @param sorted  if true the returned files list will be sorted
     * @return list of files
     */
    public static List<File> listFilesContaining(String dirPath, String str, boolean sorted) throws Exception {

        List<File> filesList = listFilesInDirectory(dirPath, sorted);

        if (null == filesList || filesList.isEmpty()) {
            LOG.warn("getFilesInDirectoryWithStringInFileName - getFilesInDirectory returned null or empty "
                    + "map; returning empty map", null);
            return new ArrayList<>();
        }

        Iterator<File> it = filesList.iterator();
        while (it.hasNext()) {
            File file = it.next();
            if (!file.getName().contains(str)) {
                it.remove();
            }
        }

        return filesList;
    }

    /**
     * Compute the MD5 digest for a file or directory
     *
     * @param file      file or directory
     * @param buffer    buffer
     * @param flag      interrupt flag
     * @param skipFiles flag to skip hidden files
     * @return the digest.
     * @throws java.io.IOException
     */
    public static byte[] computeMd5(final File file, final byte[] buffer,
                                    final InterruptFlag flag, boolean skipFiles) throws IOException {

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            updateDigest(file, digester, buffer, flag, skipFiles);
            return digester.digest();
        } catch (NoSuchAlgorithmException ex) {
            throw new IOException("MD5 algorithm not supported", ex);
        }
    }

    public static long getLastModified(Uri fileUri) {
        if (fileUri == null) {
            return -1;
        }

        try {
            return new File(fileUri.getPath()).lastModified();
        } catch (Exception e) {
            LOG.error(e, null);
            return -1;
        }
    }

    /**
     * 该方法只适用与uri为图片场景，不要用于读取其它大文件
     *
     * @throws IOException
     */
    @NonNull
    public static byte[] readUriBytes(Context context, Uri uri) throws IOException {
        BufferedInputStream bis = null;

        try {
            bis = new BufferedInputStream(context.getContentResolver().openInputStream(uri), 4096);
            return EdamEncoder.readBytes(bis);

        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LOG.error(new StringBuilder().append("bis.close()::error").append(e.toString()).toString(), e);
                }
            }
        }
    }

    /**
     * The MD5 digest of the uri's content: the hash a resource of the note noteGuid is stored
     * under. Null when the content cannot be read.
     */
    @Nullable
    public static byte[] readUriBytes(String noteGuid, Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digester.update(buffer, 0, read);
            }
            return digester.digest();
        } catch (IOException | NoSuchAlgorithmException e) {
            LOG.error("readUriBytes()::note " + noteGuid + "::uri " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The MIME type of the uri's content: what its provider says, else the one its file
     * extension names, else application/octet-stream.
     */
    @NonNull
    public static String getMimeType(Uri uri, Context context) {
        String mime = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            mime = context.getContentResolver().getType(uri);
        }
        if (TextUtils.isEmpty(mime)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            if (TextUtils.isEmpty(extension) && uri.getLastPathSegment() != null) {
                extension = MimeTypeResolver.getExtension(uri.getLastPathSegment());
            }
            if (!TextUtils.isEmpty(extension)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(java.util.Locale.US));
            }
        }
        return TextUtils.isEmpty(mime) ? "application/octet-stream" : mime;
    }

    /** A provider's MIME type in the form the app compares: trimmed, lower case, no parameters. */
    public static String normalizeMimeType(String mime) {
        if (mime == null) {
            return null;
        }
        int params = mime.indexOf(';');
        return (params >= 0 ? mime.substring(0, params) : mime).trim().toLowerCase(java.util.Locale.US);
    }

    /** True when the MIME type says nothing about the image format, so the content must be read. */
    public static boolean needsSniffing(String mime) {
        return TextUtils.isEmpty(mime) || "application/octet-stream".equals(mime) || "image/*".equals(mime);
    }

    /** The type the content was read as, when there is one; else the given type. */
    public static String resolveMimeType(String mime, String sniffedMime) {
        return TextUtils.isEmpty(sniffedMime) ? mime : normalizeMimeType(sniffedMime);
    }

    /** The usual file extension of the type, without the dot; null when the type is unknown. */
    @Nullable
    public static String getExtensionForMime(String mime) {
        return mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(normalizeMimeType(mime));
    }

    /** Images: the editor shows them inline at their pixel size. */
    public static boolean isPreviewableMime(String mime) {
        return MimeTypeResolver.isImage(mime);
    }

    /** Plain text kinds (text/plain, text/html, ...). */
    public static boolean isTextMimeType(String mime) {
        return mime != null && mime.toLowerCase(java.util.Locale.US).startsWith("text/");
    }

    /** A web page. */
    public static boolean isWebMimeType(String mime) {
        return mime != null && (mime.toLowerCase(java.util.Locale.US).startsWith("text/html")
                || mime.toLowerCase(java.util.Locale.US).startsWith("application/xhtml+xml"));
    }

    public static boolean canFitSizeLimit(@NonNull AccountInfo2 accountInfo, long lengthToAdd, boolean isLocalOnly) {
        // 如果开启了调testPref，则直接返回false
        if (!Evernote.isOfflineMode() && AppPrefs.TestPrefs.editorDoNotCheckSize.getValue()) {
            return false;
        }

        // Getting the current max note size.
        long maxNoteSize;
        if (accountInfo.isMaxNoteSizeEnabled()) {
            maxNoteSize = accountInfo.getMaxNoteSize();
        } else {
            maxNoteSize = 314572800L;
        }

        long uploadLimit = isLocalOnly ? maxNoteSize : accountInfo.getMaxNoteSize();
        return lengthToAdd >= uploadLimit;
    }


    public static void logDirSnapshot(@Nullable File dir, final String msg) {
        StringBuffer buffer = new StringBuffer(1000);
        buffer.append(msg);
        Log.i("@QA+", buffer.toString());

        if (null != dir) {
            appendDirTree(dir, 0, buffer);
        } else {
            final String errMsg = "logDirDeepSnapshot() - dir is null";
            Log.e("@QA+", errMsg);
            CrashReporter.reportException(new Exception(errMsg));
        }
    }

    public static void logMissingPath(File f) {
        try {
            Stack<File> tree = new Stack<File>();
            do {
                tree.push(f);
                f = f.getParentFile();
            } while (null != f);

            while (null != tree && !tree.isEmpty()) {
                File pathElement = tree.pop();
                if (!pathElement.exists()) {
                    final String errMsg = "Path " + pathElement.getAbsolutePath() + " does not exist!";
                    LOG.debug(errMsg, null);
                    CrashReporter.reportException(new Exception(errMsg));
                    return;
                }
            }
        } catch (Throwable e) {
            // do nothing, we just avoid it to crash
        }
    }

    private static void appendDirTree(@Nullable File file, int indent, StringBuffer buff) {
        appendIndent(indent * 8, buff);
        buff.append(file.getName());
        buff.append("    ===== DIR ====");
        Log.i("@QA+", buff.toString());

        File[] fileArr = file.listFiles();
        if (null != fileArr) {
            for (File f : fileArr) {
                if (f.isDirectory()) {
                    appendDirTree(f, indent + 1, buff);
                } else {
                    appendIndent((indent + 1) * 8, buff);
                    buff.append(f.getName());
                    Log.i("@QA+", buff.toString());
                }
            }
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void copyDirContents(File srcDir, File dstDir) {

        if (!srcDir.exists() || !srcDir.isDirectory() || (null == dstDir)) {
            throw new IllegalArgumentException();
        }

        if (!dstDir.exists()) {
            dstDir.mkdirs();
        } else {
            if (!dstDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        }

        String fileList[] = srcDir.list();
        if (null == fileList) {
            return;
        }

        for (String file : fileList) {
            File f1 = new File(srcDir.getPath(), file);
            if (f1.exists() && f1.canRead()) {
                File f2 = new File(dstDir, file);
                moveFileCreatingParentDirs(f1, f2);
            }
        }

    }

    public static boolean moveFileCreatingParentDirs(File srcFile, File dstFile) {
        LOG.debug(new StringBuilder().append("moveFile()::srcFile=").append(srcFile.getPath()).append("::dstFile=").append(dstFile.getPath()).toString(), null);
        // check source
        if (!srcFile.exists()) {
            return false;
        }

        // if re-name is successful, then return
        if (srcFile.renameTo(dstFile)) {
            return true;
        }

        if (!dstFile.getParentFile().exists()) {
            try {
                dstFile.getParentFile().mkdirs();
            } catch (Exception e) {
                LOG.error("moveFile(): error", e);
            }
        }

        // try again
        if (srcFile.renameTo(dstFile)) {
            return true;
        }

        // renaming failed, copy the file
        long byteSize = copyFile(srcFile, dstFile);
        if (byteSize == -1) {
            return false;
        }

        if (!srcFile.delete()) {
            LOG.error(new StringBuilder().append("moveFile() failed to delete ").append(srcFile.getPath()).toString(), null);
            dstFile.delete();
            return false;
        }

        return true;
    }

    public static boolean moveFileByPath(final String src, final String dest) {
        final File srcFile = new File(src);
        final File dstFile = new File(dest);
        LOG.info("Move " + src + " to " + dest, null);
        return moveFileCreatingParentDirs(srcFile, dstFile);
    }

    /**
     * Moves a file.
     */
    public static boolean moveFile(File fin, File fout) throws IOException {
        LOG.debug(new StringBuilder().append("moveFile()::srcFile=").append(fin.getPath()).append("::dstFile=").append(fout.getPath()).toString(), null);
        // check source
        if (!fin.exists()) {
            return false;
        }

        // if re-name is successful, then return
        if (fin.renameTo(fout)) {
            return true;
        }

        // renaming failed, copy the file
        LOG.info("Copy " + fin + " of length " + fin.length() + " to " + fout, null);
        long byteSize = copyStream(new FileInputStream(fin), fout);
        if (byteSize == -1) {
            return false;
        }

        if (!fin.delete()) {
            LOG.error(new StringBuilder().append("moveFile() failed to delete ").append(fin.getPath()).toString(), null);
            fout.delete();
            return false;
        }

        return true;
    }

    /**
     * Read a resource file from the assets directory.
     */
    public static StringBuilder readAssetText(Context context, String path) throws IOException {
        Reader reader = new InputStreamReader(context.getAssets().open(path));
        return readAll(reader, path, 0);
    }

    /**
     * Read the contents of a local file.
     */
    public static StringBuilder readFileText(File f) throws IOException {
        FileReader reader = new FileReader(f);
        return readAll(reader, f.toString(), (int) f.length());
    }

    /**
     * Read a resource file from the raw directory.
     */
    public static StringBuilder readRawResourceText(Context context, int resId) throws IOException {
        Reader reader = new InputStreamReader(context.getResources().openRawResource(resId));
        String path = context.getResources().getResourceName(resId);
        return readAll(reader, path, 0);
    }

    public static StringBuilder readText(Reader reader) throws IOException {
        return readAll(reader, null, 0);
    }

    /**
     * Read into a Reader
     *
     * @param reader       The input
     * @param path         A filename used for logging
     * @param sizeEstimate If >0 this will be used (instead of a default) as the initial
     *                     size of the StringBuilder
     */
    public static StringBuilder readAll(Reader reader, @Nullable String path, int sizeEstimate) throws IOException {
        try {
            StringBuilder sb;
            if (sizeEstimate > 0) {
                sb = new StringBuilder(sizeEstimate);
            } else {
                sb = new StringBuilder();
            }
            char buf[] = new char[8192];
            int len;
            while ((len = reader.read(buf)) >= 0) {
                sb.append(buf, 0, len);
            }
            if (path == null) {
                LOG.info("Reading length " + sb.length(), null);
            } else {
                LOG.info("Read " + path + " of length " + sb.length(), null);
            }
            return sb;
        } finally {
            reader.close();
        }
    }

    /**
     * Delete a directory (and everything inside it)
     */
    public static void deleteDirectory(File dir) {
        if (null != dir && dir.isDirectory()) {
            deleteFileTree(dir);
        }
    }

    public static void deleteFileTree(File dr) {
        boolean status;
        File[] files = dr.listFiles();
        if (files != null) {
            for (File fs : files) {
                if (fs.isDirectory()) {
                    deleteFileTree(fs);
                } else {
                    status = fs.delete();
                    LOG.debug(new StringBuilder().append("Deleting ").append(fs.getPath()).append(" : ").append(status).toString(), null);
                }
            }
        }
        status = dr.delete();
        LOG.debug(new StringBuilder().append("Deleting ").append(dr.getPath()).append(" : ").append(status).toString(), null);
    }

    public static void deleteFilesOlderThan(File dir, long milliseconds, boolean removeDir) {
        if (dir.isDirectory()) {
            long currentTime = System.currentTimeMillis();
            File[] files = dir.listFiles();
            boolean status;
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteFilesOlderThan(file, milliseconds, true);
                    } else {
                        if ((currentTime - file.lastModified()) >= milliseconds) {
                            status = file.delete();
                            LOG.debug(new StringBuilder().append("Deleting ").append(file.getPath()).append(" : ").append(status).toString(), null);
                        }
                    }
                }
            }
            if (removeDir) {
                files = dir.listFiles();
                if ((files == null) || (files.length == 0)) {
                    status = dir.delete();
                    LOG.debug(new StringBuilder().append("Deleting ").append(dir.getPath()).append(" : ").append(status).toString(), null);
                }
            }
        }
    }

    private static void appendIndent(int indent, StringBuffer buff) {
        buff.setLength(0);
        buff.append('.');
        while ((indent--) > 0) {
            buff.append(' ');
        }
    }

    /**
     * 获取uri对应的文件的size
     *
     * @param errorCallback 读取时遇到SecurityException时回调
     * @return 文件的size
     */
    public static long getContentSize(Context context, Uri uri, Runnable errorCallback) {
        long length = -1;
        AssetFileDescriptor afd = null;
        InputStream in = null;
        try {
            // try to get the file size from AssetFileDescriptor first
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            length = afd.getLength();
        } catch (Exception ex) {
            // ignore errors with AssetFileDescriptor and count the bytes of the stream instead
        } finally {
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (Exception ignored) {
            }
        }

        if (length == -1) {
            try {
                in = context.getContentResolver().openInputStream(uri);
                BufferedInputStream bis = new BufferedInputStream(in);
                byte[] buf = new byte[8 * 1024];
                length = 0;
                for (int bytesRead = 0; bytesRead != -1; bytesRead = bis.read(buf, 0, buf.length)) {
                    length += bytesRead;
                }
            } catch (Exception e) {
                LOG.error("Error=" + e.toString(), e);
                if (e instanceof SecurityException && errorCallback != null) {
                    errorCallback.run();
                }
                return 0;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return length;
    }

    public static void appendToFile(String path, String text) throws IOException {
        File f = new File(path);
        if (!f.exists()) {
            writeBytesToFile(path, text.getBytes());
            return;
        }

        FileWriter writer = null;
        try {
            writer = new FileWriter(f, true);
            writer.write(text);
            writer.flush();
        } catch (IOException ex) {
            LOG.error("appendToFile - exception thrown: ", ex);
            throw ex;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    @NonNull
    public static String sanitizeFileName(@Nullable String fileName) {
        String safe = fileName == null ? "" : fileName.trim();
        if (TextUtils.isEmpty(safe)) {
            return "attachment.bin";
        }

        safe = safe.replace('\\', '_')
                .replace('/', '_')
                .replace('\u0000', '_')
                .replace('\n', '_')
                .replace('\r', '_')
                .replace('\t', '_');

        while (safe.contains("..")) {
            safe = safe.replace("..", "_");
        }

        while (safe.startsWith(".")) {
            safe = safe.substring(1);
        }

        StringBuilder builder = new StringBuilder(safe.length());
        for (int i = 0; i < safe.length(); i++) {
            char c = safe.charAt(i);
            if (c < 32 || c == 127 || "|\\?*<\":>+[]/'".indexOf(c) >= 0) {
                builder.append('_');
            } else {
                builder.append(c);
            }
        }

        safe = builder.toString().trim();
        if (TextUtils.isEmpty(safe)) {
            safe = "attachment.bin";
        }
        if (safe.length() > 128) {
            safe = safe.substring(0, 128);
        }
        return safe;
    }

    public static void asyncDeleteFileOrDir(final File file) {
        if (null == file) {
            return;
        }

        if (file.exists()) {
            final File tempFile = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());

            boolean okRename = file.renameTo(tempFile);
            if (okRename) {
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        if (tempFile.isDirectory()) {
                            deleteDirectory(tempFile);
                        } else {
                            tempFile.delete();
                        }
                    }
                });
                thread.start();

            } else {
                LOG.error(new StringBuilder().append("asyncDeleteFileOrDirAfterRenaming(): error to rename file: ").append(file.getAbsolutePath()).toString(), null);
            }
        }
    }

    /**
     * 保存一个 Bitmap 到 files 目录中的文件
     */
    public static File saveBitmapToCache(Context context, String fileName, Bitmap bitmap) {
        return saveBitmapToDir(false, context, fileName, bitmap);
    }

    @NonNull
    public static File createSafeOutputFile(@NonNull File outputDirectory, @Nullable String fileName) throws IOException {
        if (!outputDirectory.exists() && !outputDirectory.mkdirs()) {
            throw new IOException("Unable to create output directory: " + outputDirectory.getAbsolutePath());
        }

        File canonicalDirectory = outputDirectory.getCanonicalFile();
        String safeName = sanitizeFileName(fileName);
        File target = new File(canonicalDirectory, safeName);
        String canonicalDirectoryPath = canonicalDirectory.getPath();
        String canonicalTargetPath = target.getCanonicalPath();
        if (!canonicalTargetPath.startsWith(canonicalDirectoryPath + File.separator)) {
            throw new IOException("Refusing unsafe output path: " + canonicalTargetPath);
        }

        if (target.exists()) {
            throw new IOException("Refusing to overwrite existing file: " + target.getAbsolutePath());
        }

        return target;
    }

    /**
     * 将 bitmap 保存成 png 格式文件到指定文件
     */
    public static File saveBitmapAsPng(Bitmap bm, File f) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            out = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return f;
    }

    public static long checkResourceSize(Context context, @NonNull AccountInfo2 accountInfo,
                                         Uri uri, long size, boolean isOffLine) {
        return checkResourceSizeLimit(context, accountInfo, uri, size, isOffLine, null);
    }

    /**
     * 把一个 Bitmap 保存到文件中
     *
     * @param isExternal 是否保存在 external 目录
     */
    public static File saveBitmapToDir(boolean isExternal, Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        File dir;
        if (isExternal) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getFilesDir();
        }

        File f = new File(dir, fileName);
        saveBitmapAsPng(bitmap, f);
        return f;
    }

    /**
     * 获取size是否超过限制
     *
     * @param context         上下文
     * @param accountInfo     账户信息
     * @param uri             文件uri
     * @param size            文件大小
     * @param isOffLine       是否离线
     * @param errorCallback   读取时遇到SecurityException时回调
     * @return size值为  -1 超过限制，-2 超过单个资源大小限制，其它都是获取的大小
     */
    public static long checkResourceSizeLimit(Context context, @NonNull AccountInfo2 accountInfo,
                                              Uri uri, long size, boolean isOffLine, Runnable errorCallback) {
        long length = getContentSize(context, uri, errorCallback);
        if (Evernote.isOfflineMode() || !AppPrefs.TestPrefs.editorDoNotCheckSize.getValue()) {
            long maxSize;
            if (accountInfo.isMaxNoteSizeEnabled()) {
                maxSize = accountInfo.getMaxNoteSize();
            } else {
                maxSize = 314572800L;
            }

            long uploadLimit = isOffLine ? maxSize : accountInfo.getMaxNoteSize();
            if (uploadLimit < size + length) {
                return -1;
            } else if (!isOffLine && length >= accountInfo.getMaxResourceSize()) {
                ToastUtils.show(context.getString(R.string
                        .single_resource_size_exceed, FileSizeFormatter.format(accountInfo.getMaxResourceSize())), 1);
                return -2;
            }
        }
        return length;
    }

    /**
     * Create a file with the given path and containing the given string.
     */
    public static void writeStringToFile(String path, String content) throws IOException {
        writeBytesToFile(path, content.getBytes());
    }

    /**
     * Copy all of the files in a directory to another directory
     */
    public static void copyDirectory(File srcDir, File dstDir) {
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            throw new IllegalArgumentException();
        }
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        } else {
            if (!dstDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        }

        String list[] = srcDir.list();
        //List can be null if an I/O error occurs
        if (null == list) {
            return;
        }

        for (String file : list) {
            File f1 = new File(srcDir.getPath(), file);
            if (!f1.exists() || !f1.canRead()) {
                continue;
            }
            if (f1.isDirectory()) {
                copyDirectory(f1, new File(dstDir, file));
            } else {
                copyFile(f1, new File(dstDir, file));
            }
        }
    }

    public static void writeBytesToFile(String path, byte[] bytes) throws IOException {
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }

        // attempt to create the parent if it doesn't exist
        File parent = f.getParentFile();
        if (!parent.isDirectory()) {
            parent.mkdirs();
        }

        f.createNewFile();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(bytes);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }

        LOG.info(new StringBuilder().append("saveToFile - writing ").append(path).append(" of length ").append(bytes.length).toString(), null);
    }

    /**
     * Copy all of the files in a directory to another directory (filter version)
     *
     * @param srcDir  source directory path
     * @param filter  filename filter
     * @param recurse recurse into subdirectories
     * @param dstDir  destination directory
     */
    public static void copyDirectoryFiltered(File srcDir, FilenameFilter filter, boolean recurse, File dstDir) {
        if (!srcDir.exists() || !srcDir.isDirectory()) {
            throw new IllegalArgumentException();
        }
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        } else {
            if (!dstDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        }

        // list files matching filter
        String list[] = null;
        if (null != filter) {
            list = srcDir.list(filter);
        } else {
            list = srcDir.list();
        }
        //List can be null if an I/O error occurs
        if (null == list) {
            return;
        }

        for (String file : list) {
            File f1 = new File(srcDir.getPath(), file);
            if (!f1.exists() || !f1.canRead()) {
                continue;
            }
            if (f1.isDirectory()) {
                if (recurse) {
                    copyDirectoryFiltered(f1, filter, true, new File(dstDir, file));
                }
            } else {
                copyFile(f1, new File(dstDir, file));
            }
        }
    }

    public static long copyFile(File srcFile, File dstFile) {
        try {
            LOG.info("Copy " + srcFile + " of length " + srcFile.length() + " to " + dstFile, null);
            return copyStreamToFile(new FileInputStream(srcFile), dstFile);
        } catch (IOException e) {
            LOG.error("copyFile error", e);
        }

        return -1;
    }

    public static long copyStreamToFile(InputStream in, File dstFile) {
        FileOutputStream out = null;
        try {
            LOG.info("Copying to " + dstFile, null);
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }
            out = new FileOutputStream(dstFile, false);
            byte buf[] = new byte[8 * 1024];
            long totalLength = 0;
            for (int len; (len = in.read(buf)) >= 0; ) {
                if (len > 0) {
                    totalLength += len;
                    out.write(buf, 0, len);
                }
            }
            out.flush();
            LOG.info("Copied totalLength=" + totalLength, null);
            return totalLength;
        } catch (IOException e) {
            LOG.error("copyFile error", e);
        } finally {
            if (out != null) {
                try {
                    out.getFD().sync();
                    out.close();
                } catch (IOException ioe) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
        return -1;
    }

    public static long copyFileByPath(String src, String dest) {
        final File srcFile = new File(src);
        final File dstFile = new File(dest);
        return copyFile(srcFile, dstFile);
    }

    public static long copyStream(InputStream in, File dstFile) throws IOException {
        FileOutputStream out = null;

        try {
            LOG.info("Copying to " + dstFile, null);
            if (!dstFile.exists()) {
                dstFile.createNewFile();
            }
            out = new FileOutputStream(dstFile, false);
            byte buf[] = new byte[8 * 1024];
            long totalLength = 0;
            for (int len; (len = in.read(buf)) >= 0; ) {
                if (len > 0) {
                    totalLength += len;
                    out.write(buf, 0, len);
                }
            }
            out.flush();
            LOG.info("Copied totalLength=" + totalLength, null);
            return totalLength;

        } finally {
            if (out != null) {
                try {
                    out.getFD().sync();
                    out.close();
                } catch (IOException ioe) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * copy a file or folder. If the folder already exists the contents are copied
     * into the existing folder and any common contents are overwritten.
     */
    public static boolean copyFolderWithDigest(File srcFile, File dstFile,
                                               byte[] buffer, MessageDigest digester,
                                               InterruptFlag flag, boolean skipFiles, boolean deleteSourceWhenDone) throws IOException {
        if (flag != null && flag.isInterrupted()) {
            LOG.error("copyFolder: interrupted", null);
            throw new OperationInterruptedException("FileUtils.copyFolder: interrupted");
        }

        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;

        if (!srcFile.isDirectory()) {
            try {
                bin = new BufferedInputStream(new FileInputStream(srcFile));
                bout = new BufferedOutputStream(new FileOutputStream(dstFile));
                while (true) {
                    if (flag != null && flag.isInterrupted()) {
                        LOG.error("copyStream: interrupted", null);
                        throw new OperationInterruptedException("FileUtils.safeCopy: interrupted");
                    }
                    int n = bin.read(buffer, 0, buffer.length);
                    if (n < 0) {
                        break;
                    }
                    if (n == 0) {
                        continue;
                    }

                    bout.write(buffer, 0, n);
                    if (digester != null) {
                        digester.update(buffer, 0, n);
                    }
                }
            } finally {
                if (bin != null) {
                    try {
                        bin.close();
                    } catch (IOException e) {
                        LOG.error(new StringBuilder().append("copyFile: in.close()::error").append(e.toString()).toString(), e);
                    }
                }

                if (bout != null) {
                    try {
                        bout.close();
                    } catch (IOException e) {
                        LOG.error(new StringBuilder().append("copyFile: out.close()::error").append(e.toString()).toString(), e);
                    }
                }

            }

        } else {
            if (!dstFile.exists()) {
                dstFile.mkdir();
            }
            String fileList[] = srcFile.list();
            if (fileList != null && fileList.length > 0) {

                // The directory content must be sorted before the digest is calculated
                if (digester != null) {
                    java.util.Arrays.sort(fileList);
                }

                for (String file : fileList) {
                    if (skipFiles && file.startsWith(".")) {
                        continue;
                    }
                    File f1 = new File(srcFile, file);
                    File f2 = new File(dstFile, file);
                    copyFolderWithDigest(f1, f2, buffer, digester, flag, false, deleteSourceWhenDone);
                }
            }
        }

        if (deleteSourceWhenDone) {
            boolean deleted = srcFile.delete();
            if (!deleted) {
                LOG.error(new StringBuilder().append("copyFolder: delete()==false for ").append(srcFile.getPath()).toString(), null);
            }
        }
        return true;
    }

    /**
     * @return success
     */
    public static boolean copyUriToFile(Context context, Uri uri, File dstFile) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File parentFile = dstFile.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                throw new IOException("Unable to create output directory: " + parentFile.getAbsolutePath());
            }
            if (!dstFile.createNewFile()) {
                LOG.warn("Refusing to overwrite existing file: " + dstFile.getAbsolutePath(), null);
                return false;
            }
            in = new BufferedInputStream(context.getContentResolver()
                    .openInputStream(uri));
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            byte[] read = new byte[1024];
            for (int i; (i = in.read(read)) > 0; ) {
                out.write(read, 0, i);
            }
            out.flush();
        } catch (IOException e) {
            LOG.error("FileUtils copyUriToFile", e);
            if (dstFile.exists()) {
                dstFile.delete();
            }
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 拷贝uri到指定文件夹, 复制后的文件名保持与原文件名一致, 特殊字符会被替换为'_'
     *
     * @param context context
     * @param srcUri  被拷贝文件Uri
     * @param dstDir  指定文件夹
     */
    @Nullable
    public static File copyUriToSafeFileInDirectory(Context context, Uri srcUri, File dstDir) {

        try {
            final String fileName = FileUtils2.getDisplayName(context, srcUri);
            File dstFile = FileUtils2.createSafeOutputFile(dstDir, fileName);
            boolean copySuccessful = FileUtils2.copyUriToFile(context, srcUri, dstFile);
            return copySuccessful ? dstFile : null;
        } catch (IOException e) {
            LOG.error("copyUriToSafeFileInDirectory", e);
            return null;
        }
    }

    /**
     * Delete the specific file or directory(include sub dirs and files if exists);
     *
     * @param fileOrDirectory the file or directory to be precess
     * @return true if deleted successful, otherwise false
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursive(child);
                    } else {
                        child.delete();
                    }
                }
            }
            return fileOrDirectory.delete();
        }

        return false;
    }

    public static boolean deletePath(String path) {
        File fSrc = new File(path);
        return deleteRecursive(fSrc);
    }

    public static boolean deleteFile(String localFilePath) {
        return new java.io.File(localFilePath).delete();
    }

    public static void deleteSafely(File fileOrDir) {
        if (null == fileOrDir) {
            return;
        }
        try {
            if (fileOrDir.exists()) {
                final File tempFile = new File(fileOrDir.getAbsolutePath() + "_" + System.currentTimeMillis());
                fileOrDir.renameTo(tempFile);
                tempFile.delete();
            }
        } catch (Exception iox) {
            // do nothing
        }
    }

    public static void deleteFilesWithSuffixes(String dirPath, final List<String> fileSuffixes) {
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                String fileName = file.getName();
                for (String suffix : fileSuffixes) {
                    if (fileName.endsWith(suffix)) {
                        return true;
                    }
                }
                return false;
            }
        };
        File dir = new File(dirPath);
        File[] files = dir.listFiles(filter);
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * Helper recursive method to calculate md5 of a file or folder
     * directory by using a MessageDigest object
     */
    private static void updateDigest(File file, MessageDigest digester, byte[] buffer,
                                     InterruptFlag flag, boolean skipFiles) throws IOException {
        if (flag != null && flag.isInterrupted()) {
            LOG.error("doFolderMD5: interrupted", null);
            throw new OperationInterruptedException("FileUtils.copyFolder: interrupted");
        }

        BufferedInputStream in = null;
        int bytes;
        if (!file.isDirectory()) {
            in = new BufferedInputStream(new FileInputStream(file));
            try {
                while (true) {
                    bytes = in.read(buffer);
                    //lets just get out
                    if (bytes == -1) {
                        break;
                    }
                    if (flag != null && flag.isInterrupted()) {
                        LOG.error("doFolderMD5: interrupted", null);
                        throw new OperationInterruptedException("FileUtils.doFolderMD5: interrupted");
                    }
                    //Ensure we actually have content to digest
                    if (bytes > 0) {
                        //update the digest
                        digester.update(buffer, 0, bytes);
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.error(new StringBuilder().append("doFolderMD5: in.close()::error").append(e.toString()).toString(), e);
                }
            }
        } else {

            String fileList[] = file.list();
            if (fileList != null && fileList.length > 0) {

                // The directory content must be sorted before the digest is calculated
                java.util.Arrays.sort(fileList);

                for (String fname : fileList) {
                    if (skipFiles && fname.startsWith(".")) {
                        continue;
                    }
                    File f = new File(file, fname);
                    updateDigest(f, digester, buffer, flag, false);
                }
            }

        }
    }

    /**
     * 导出笔记内附件时使用
     *
     * @param user   The user who wants to retrieve resource
     * @param ui     URI which indicates the resource.
     * @param reData Flag selecting the projection used to query the resource
     * @param pos    目标目录的路径
     * @return 导出文件的路径, 失败时为null
     */
    public static String exportAttachment(Account2 user, Context context, String ui, boolean reData, String pos) {
        String queryUri = ui;
        Cursor c2 = null;
        ProgressFileOutputStream os = null;
        OutputStream out = null;
        String mime = null;
        String name = null;
        ContentResolver cr;
        try {
            if (ui.startsWith("file://")) {
                name = Uri.parse(ui).getLastPathSegment();
            } else {
                if (queryUri.endsWith("/data")) {
                    queryUri = queryUri.substring(0, queryUri.length() - 5);
                }
                if (reData) {
                    c2 = user.getNotesProvider().query(Uri.parse(queryUri), RESOURCE_DATA_PROJECTION, null, null, null);
                } else {
                    c2 = user.getNotesProvider().query(Uri.parse(queryUri), RESOURCE_PROJECTION, null, null, null);
                }

                if (null != c2 && c2.moveToFirst()) {
                    if (reData) {
                        name = c2.getString(0);
                        mime = c2.getString(1);
                    } else {
                        name = c2.getString(0);
                        mime = c2.getString(1);
                    }
                }
            }
        } catch (Exception ex) {
            // fall back to the mime type and name resolved below
        } finally {
            if (null != c2) {
                c2.close();
            }
        }

        if (TextUtils.isEmpty(mime)) {
            mime = getMimeType(Uri.parse(ui), context);
        }

        if (TextUtils.isEmpty(name)) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            //如果提取的后缀名不合法(null)，则直接使用时间戳命名，不加后缀
            if (extension == null) {
                name = String.valueOf(System.currentTimeMillis());
            } else {
                name = System.currentTimeMillis() + "." + extension;
            }
        } else {
            //若文件名里没有“.”，则根据MIME进行扩展
            if (name.lastIndexOf(".") == -1) {
                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                if (null != extension && !name.endsWith(extension)) {
                    name = name + "." + extension;
                }
            }
        }
        if (name != null) {
            File targetFile = new File(pos);
            if (targetFile.exists() && new File(targetFile, name).exists()) {

                String fileName = name;

                final int dotIdx = fileName.lastIndexOf(".");
                if (dotIdx != 0) {
                    // if dotIdx > 0 (  base:'document' + '.' + ext:'extension'  ), otherwise  (   base:'document' + ''   )
                    final String fileBaseName = (dotIdx > 0) ? fileName.substring(0, dotIdx) : fileName;
                    final int fileBaseNameLen = fileBaseName.length();
                    final String fileExt = (dotIdx > 0) ? fileName.substring(dotIdx) : null;
                    final int fileExtLen = (null != fileExt) ? fileExt.length() : 0;

                    final ArrayList<Integer> fileSettledSeriesList = new ArrayList<>();

                    // collects the numbers of existing "name (n).ext" files
                    targetFile.list(new NumberedFileNameFilter(dotIdx, fileExtLen, fileBaseName, fileBaseNameLen,
                            fileExt, fileSettledSeriesList));

                    if (!fileSettledSeriesList.isEmpty()) {
                        Collections.sort(fileSettledSeriesList);
                        int currentVal = fileSettledSeriesList.get(0);
                        for (int number : fileSettledSeriesList) {
                            if (number <= currentVal) {
                                continue;
                            }
                            if (number == currentVal + 1) {
                                currentVal = number;
                            } else {
                                break;
                            }
                        }
                        name = String.format("%s (%d)%s", fileBaseName, currentVal + 1, (null != fileExt) ? fileExt : "");
                    }

                }

            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                cr = context.getContentResolver();
                FileInputStream in = null;
                ParcelFileDescriptor pfd = null;
                try {
                    pfd = cr.openFileDescriptor(Uri.parse(ui), "r");
                    for (int i = 0; i < specialChar.length(); i++) {
                        if (name.contains(specialChar.subSequence(i, i + 1))) {
                            name = name.replace(specialChar.charAt(i), '_');
                        }
                    }
                    File fout = new File(pos, name);
                    in = new FileInputStream(pfd.getFileDescriptor());
                    if (!fout.exists()) {
                        fout.createNewFile();
                    }

                    os = new ProgressFileOutputStream(fout, false, ui, 2, context);
                    int len = 0;
                    byte buf[] = new byte[8 * 1024];

                    while ((len = in.read(buf)) >= 0) {
                        if (len > 0) {
                            os.write(buf, 0, len);
                        }
                    }

                    os.flush();
                } catch (Exception ex) {
                    LOG.error("exportAttachmentWithNotification() error", ex);
                    name = null;
                } finally {
                    if (null != os) {
                        try {
                            os.getFD().sync();
                            os.close();
                        } catch (IOException ioe) {
                        }
                    }
                    if (null != in) {
                        try {
                            in.close();
                        } catch (IOException ioe) {
                        }
                    }
                    if (null != pfd) {
                        try {
                            pfd.close();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                InputStream is = null;
                ParcelFileDescriptor pfd = null;
                //拷贝文件到公共外部存储，需要使用Downloads目录，通过挂起状态标记文件没有写完
                cr = context.getContentResolver();
                try {
                    pfd = cr.openFileDescriptor(Uri.parse(ui), "r");
                    for (int i = 0; i < specialChar.length(); i++) {
                        if (name.contains(specialChar.subSequence(i, i + 1))) {
                            name = name.replace(specialChar.charAt(i), '_');
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                    Uri fileUri = cr.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
                    if (null != fileUri) {
                        is = new FileInputStream(pfd.getFileDescriptor());
                        //向MediaStore写入数据
                        out = cr.openOutputStream(fileUri);
                        if (null != out) {
                            int len = 0;
                            byte buf[] = new byte[8 * 1024];

                            while ((len = is.read(buf)) >= 0) {
                                if (len > 0) {
                                    out.write(buf, 0, len);
                                }
                            }
                            out.flush();
                        }
                    }
                    //更新文件的PENDING状态
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    if (null != fileUri) {
                        cr.update(fileUri, values, null, null);
                    } else {
                        name = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.error("exportAttachmentWithNotification() error in android11", e);
                    name = null;
                } finally {
                    if (null != out) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    if (null != is) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (null != pfd) {
                        try {
                            pfd.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            if (name != null) {
                return pos + "/" + name;
            }
        }

        return null;
    }

    public static long getAudioDuration(String path) {
        long outTime = 0;
        if (path.isEmpty()) {
            return outTime;
        }
        MediaPlayer ply = new MediaPlayer();
        try {
            ply.setDataSource(path);
            ply.prepare();
            outTime = ply.getDuration();
            ply.stop();
        } catch (IOException e) {
            Logger2.logDebug(new StringBuilder().append("getAudioFileVoiceTime exception = ").append(e).toString());
        } finally {
            ply.reset();
            ply.release();
        }

        return outTime;
    }

    public static long countChars(String path) throws IOException {
        final char buffer[] = new char[2048];
        FileReader inS = null;

        try {
            inS = new FileReader(path);
            BufferedReader bfr = new BufferedReader(inS);

            long nrb = 0; // number of characters read
            int rb = bfr.read(buffer); // number of characters read per read operation

            while (rb != -1) {
                nrb += rb;
                rb = bfr.read(buffer);
            }

            return nrb;

        } finally {
            if (inS != null) {
                inS.close();
            }
        }
    }

    public static byte[] readFileHead(Context context, File f) {
        BufferedInputStream bis = null;
        ContentResolver cr = context.getContentResolver();
        byte[] buf = new byte[4096];

        try {
            bis = new BufferedInputStream(cr.openInputStream(Uri.fromFile(f)), 4096);
            bis.read(buf);
        } catch (Exception e) {
            // return the buffer as it is
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LOG.error(new StringBuilder().append("bis.close()::error").append(e.toString()).toString(), e);
                }
            }
        }
        return buf;
    }

    public static long getUriSizeQuiet(Context context, Uri uri) {
        long length = 0;
        AssetFileDescriptor afd = null;
        try {
            // try to get the file size from AssetFileDescriptor first
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            length = afd.getLength();

        } catch (Exception e) {
        } finally {
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException ioe) {
                // do nothing;
            }
        }
        return length;
    }
}
