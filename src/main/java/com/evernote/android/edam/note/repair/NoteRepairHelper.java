package com.evernote.android.edam.note.repair;

import com.evernote.client.Account2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import logging2.Logger2;

/**
 * Repairs a note whose stored content (content.enml) is corrupt, so that it can be opened and synced
 * again: markup that is not well-formed is rebuilt (tags closed and nested, only what ENML knows
 * kept, under one en-note root), then what the ENML DTD prohibits is dropped (EnmlValidator). When
 * the file changed, the note's row gets the new content length and hash (NoteRepair).
 */
public final class NoteRepairHelper {

    private static final String ENML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    private NoteRepairHelper() {
    }

    /** Repairs the content of a note of the account (of a linked notebook when linked). */
    public static void repairNote(Account2 account, String guid, boolean linked) throws IOException {
        repairNoteInSpace(account, guid, linked, null);
    }

    /**
     * Repairs the content of a note; spaceId names the co-space the note is shown in (null for a
     * note of the account's own notebooks). A note of a space keeps its files in the note's folder of
     * the account as any other, so the repair is the same; the space is named in the log.
     *
     * @throws FileNotFoundException when the note has no stored content
     * @throws IOException when the content cannot be read, written or made well-formed
     */
    public static void repairNoteInSpace(Account2 account, String guid, boolean linked, String spaceId)
            throws IOException {
        File content = new File(account.getLinkedNotebookProvider().getNoteFilePath(guid, linked, false, false));
        if (!content.exists()) {
            throw new FileNotFoundException("no content for note " + guid);
        }

        boolean changed = false;
        EnmlValidator.Result result = EnmlValidator.validate(content, true);
        if (result == EnmlValidator.Result.MALFORMED) {
            rebuild(content);
            changed = true;
            result = EnmlValidator.validate(content, true);
            if (result == EnmlValidator.Result.MALFORMED) {
                throw new IOException("content of note " + guid + " could not be made well-formed");
            }
        }
        if (result == EnmlValidator.Result.REPAIRED) {
            changed = true;
        }
        Logger2.logInfo("repairNote %s (space %s): %s", guid, spaceId, changed ? "repaired" : "was valid");

        if (changed) {
            NoteRepair.fixContent(account, guid, linked);
        }
    }

    /** Rewrites the file as well-formed ENML: the XML declaration and doctype first, then one en-note. */
    private static void rebuild(File content) throws IOException {
        String text = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
        text = text.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "").replaceFirst("<!DOCTYPE[^>]*>", "");

        HtmlRepairer.Options options = new HtmlRepairer.Options();
        options.strictMode = true;
        options.fixNesting = true;
        options.closeTags = true;
        String body = HtmlRepairer.repair(text, options).trim();
        if (!body.startsWith("<en-note")) {
            body = "<en-note>" + body + "</en-note>";
        }
        Files.write(content.toPath(), (ENML_HEADER + body).getBytes(StandardCharsets.UTF_8));
    }
}
