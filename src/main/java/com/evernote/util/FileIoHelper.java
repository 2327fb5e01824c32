package com.evernote.util;

import com.evernote.note.composer.draft.DraftManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes a note's text file (its content.enml) safely: writers of the same note are serialised by
 * the note's lock (DraftManager), and the text goes to a temporary file first that then replaces the target, so a
 * reader never sees a half-written file.
 */
public final class FileIoHelper {

    private FileIoHelper() {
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
        DraftManager.getInstance().lockNote(noteGuid);
        try {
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
        } finally {
            DraftManager.getInstance().unlockNote(noteGuid);
        }
    }
}
