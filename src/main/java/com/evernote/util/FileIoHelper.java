package com.evernote.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a note's text file (its content.enml) safely: writers of the same note are serialised by
 * the note's guid, and the text goes to a temporary file first that then replaces the target, so a
 * reader never sees a half-written file.
 */
public final class FileIoHelper {

    private static final Map<String, Object> NOTE_LOCKS = new HashMap<>();

    private FileIoHelper() {
    }

    private static Object lockFor(String noteGuid) {
        String key = noteGuid == null ? "" : noteGuid;
        synchronized (NOTE_LOCKS) {
            Object lock = NOTE_LOCKS.get(key);
            if (lock == null) {
                lock = new Object();
                NOTE_LOCKS.put(key, lock);
            }
            return lock;
        }
    }

    /** Writes content (UTF-8) to path for the note noteGuid, replacing the file's old content. */
    public static void writeStringToFile(String noteGuid, String path, String content) throws IOException {
        if (path == null) {
            throw new IOException("no path to write note " + noteGuid + " to");
        }
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create directory " + parent);
        }
        synchronized (lockFor(noteGuid)) {
            File temp = new File(path + ".tmp");
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                writer.write(content == null ? "" : content);
            }
            if (!temp.renameTo(target)) {
                // rename does not replace on every file system: drop the old file and try again.
                if (!target.delete() || !temp.renameTo(target)) {
                    temp.delete();
                    throw new IOException("cannot replace " + target);
                }
            }
        }
    }
}
