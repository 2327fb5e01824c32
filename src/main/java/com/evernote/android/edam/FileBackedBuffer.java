package com.evernote.android.edam;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a request being written: kept in memory up to a limit, then moved to a temporary
 * file in the cache folder. close() ends the writing (the file is flushed and closed) and leaves the
 * bytes in place to be read; reset() drops them. size counts the bytes written. cachedBytes and
 * fileBytes are filled by the reader, which keeps the whole body there for a retry.
 */
class FileBackedBuffer implements Closeable {

    private final File cacheFolder;
    private final int memoryLimit;

    final ByteArrayOutputStream memoryBuffer = new ByteArrayOutputStream();
    File file;
    private OutputStream fileStream;
    int size;
    byte[] cachedBytes;
    byte[] fileBytes;

    FileBackedBuffer(File cacheFolder, int memoryLimit) {
        this.cacheFolder = cacheFolder;
        this.memoryLimit = memoryLimit;
    }

    /** Whether the body went to the file. */
    boolean isUsingFile() {
        return file != null;
    }

    void write(byte[] buf, int off, int len) throws IOException {
        cachedBytes = null;
        if (file == null && size + len > memoryLimit && cacheFolder != null) {
            file = File.createTempFile("request", ".buf", cacheFolder);
            fileStream = new FileOutputStream(file);
            memoryBuffer.writeTo(fileStream);
            memoryBuffer.reset();
        }
        if (file != null) {
            if (fileStream == null) {
                fileStream = new FileOutputStream(file, true);
            }
            fileStream.write(buf, off, len);
        } else {
            memoryBuffer.write(buf, off, len);
        }
        size += len;
    }

    /** Ends the writing: the file's bytes are flushed and its stream closed. */
    @Override
    public void close() throws IOException {
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
    }

    /** Drops the body: the memory is emptied and the file deleted. */
    void reset() throws IOException {
        close();
        memoryBuffer.reset();
        if (file != null) {
            File old = file;
            file = null;
            if (!old.delete() && old.exists()) {
                throw new IOException("Could not delete " + old);
            }
        }
        size = 0;
        cachedBytes = null;
    }
}
