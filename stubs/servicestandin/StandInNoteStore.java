// Stand-in for the notes service's note store (a server that can't be had here; NotesServiceStandIn serves it):
// one user's notebooks, tags and notes with the user's update count. Each new or changed object gets the next
// update sequence number (a new one also a guid); a sync chunk holds what changed after the client's number,
// up to the count asked, in the kinds its filter asks for. A new user has one default notebook.
package servicestandin;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.image.Note;
import app.image.Notebook;
import app.image.Tag;
import app.model2.SyncChunk;
import app.model2.SyncChunkFilter;
import edam.EDAMNotFoundException;

public final class StandInNoteStore {

    final int id;
    final String username;
    private int updateCount;
    private final String defaultNotebookGuid;
    private final Map<String, Notebook> notebooks = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final Map<String, Note> notes = new LinkedHashMap<>();

    StandInNoteStore(int id, String username) {
        this.id = id;
        this.username = username;
        Notebook first = new Notebook();
        first.setName(username + "'s notebook");
        first.setDefaultNotebook(true);
        defaultNotebookGuid = add(notebooks, first.getGuid(), first).getGuid();
    }

    /** The user's notes as the service keeps them. */
    public List<Note> getNotes() {
        return new ArrayList<>(notes.values());
    }

    void call(String method, Map<Short, Object> args, TProtocol out) throws TException, EDAMNotFoundException {
        switch (method) {
            case "getSyncState":
                NotesServiceStandIn.field(out, TType.STRUCT, 0);
                NotesServiceStandIn.field(out, TType.I64, 1);
                out.writeI64(System.currentTimeMillis());
                NotesServiceStandIn.field(out, TType.I32, 2);
                out.writeI32(updateCount);
                out.writeByte(TType.STOP);
                break;
            case "getFilteredSyncChunk":
                reply(out, chunk((Integer) args.get((short) 2), (Integer) args.get((short) 3), (SyncChunkFilter) args.get((short) 4)));
                break;
            case "createNotebook":
                reply(out, add(notebooks, null, (Notebook) args.get((short) 2)));
                break;
            case "updateNotebook": {
                Notebook notebook = (Notebook) args.get((short) 2);
                notebook.setDefaultNotebook(defaultNotebookGuid.equals(notebook.getGuid()));
                replyUsn(out, add(notebooks, existing(notebooks, notebook.getGuid(), "Notebook.guid"), notebook).getUpdateSequenceNum());
                break;
            }
            case "createTag":
                reply(out, add(tags, null, (Tag) args.get((short) 2)));
                break;
            case "updateTag": {
                Tag tag = (Tag) args.get((short) 2);
                replyUsn(out, add(tags, existing(tags, tag.getGuid(), "Tag.guid"), tag).getUpdateSequenceNum());
                break;
            }
            case "createNote":
            case "updateNote": {
                Note note = (Note) args.get((short) 2);
                String guid = method.equals("createNote") ? null : existing(notes, note.getGuid(), "Note.guid");
                if (note.getNotebookGuid() == null) {
                    note.setNotebookGuid(defaultNotebookGuid);
                }
                existing(notebooks, note.getNotebookGuid(), "Note.notebookGuid");
                long now = System.currentTimeMillis();
                if (guid == null) {
                    if (!note.isSetCreated()) {
                        note.setCreated(now);
                    }
                    note.setActive(true);
                }
                if (!note.isSetUpdated()) {
                    note.setUpdated(now);
                }
                if (note.getContent() != null) {
                    byte[] content = note.getContent().getBytes(StandardCharsets.UTF_8);
                    note.setContentLength(content.length);
                    note.setContentHash(md5(content));
                }
                reply(out, add(notes, guid, note));
                break;
            }
            default:
                throw new com.evernote.thrift.TApplicationException(com.evernote.thrift.TApplicationException.UNKNOWN_METHOD,
                        "note store: no method " + method);
        }
    }

    /** Keeps the object under its guid (a new one: a new guid) with the next update sequence number. */
    private <T> T add(Map<String, T> kept, String guid, T object) {
        String key = guid != null ? guid : UUID.randomUUID().toString();
        int usn = ++updateCount;
        if (object instanceof Notebook) {
            ((Notebook) object).setGuid(key);
            ((Notebook) object).setUpdateSequenceNum(usn);
        } else if (object instanceof Tag) {
            ((Tag) object).setGuid(key);
            ((Tag) object).setUpdateSequenceNum(usn);
        } else {
            ((Note) object).setGuid(key);
            ((Note) object).setUpdateSequenceNum(usn);
        }
        kept.put(key, object);
        return object;
    }

    private static String existing(Map<String, ?> kept, String guid, String identifier) throws EDAMNotFoundException {
        if (guid == null || !kept.containsKey(guid)) {
            EDAMNotFoundException e = new EDAMNotFoundException();
            e.setIdentifier(identifier);
            e.setKey(guid);
            throw e;
        }
        return guid;
    }

    /** What changed after afterUsn, in update order, up to maxEntries; the filter picks the kinds sent. */
    private SyncChunk chunk(int afterUsn, int maxEntries, SyncChunkFilter filter) {
        List<Notebook> chunkNotebooks = new ArrayList<>();
        List<Tag> chunkTags = new ArrayList<>();
        List<Note> chunkNotes = new ArrayList<>();
        int high = afterUsn;
        for (int count = 0; count < maxEntries && high < updateCount; ) {
            high++;
            for (Notebook notebook : notebooks.values()) {
                if (notebook.getUpdateSequenceNum() == high) {
                    count++;
                    chunkNotebooks.add(notebook);
                }
            }
            for (Tag tag : tags.values()) {
                if (tag.getUpdateSequenceNum() == high) {
                    count++;
                    chunkTags.add(tag);
                }
            }
            for (Note note : notes.values()) {
                if (note.getUpdateSequenceNum() == high) {
                    count++;
                    chunkNotes.add(note);
                }
            }
        }
        SyncChunk chunk = new SyncChunk();
        chunk.setCurrentTime(System.currentTimeMillis());
        chunk.setUpdateCount(updateCount);
        if (high > afterUsn) {
            chunk.setChunkHighUSN(high);
        }
        if (filter == null || filter.isIncludeNotebooks()) {
            chunk.setNotebooks(chunkNotebooks);
        }
        if (filter == null || filter.isIncludeTags()) {
            chunk.setTags(chunkTags);
        }
        if (filter == null || filter.isIncludeNotes()) {
            chunk.setNotes(chunkNotes);
        }
        return chunk;
    }

    private static void reply(TProtocol out, com.evernote.thrift.TBase<?> success) throws TException {
        NotesServiceStandIn.field(out, TType.STRUCT, 0);
        success.write(out);
    }

    private static void replyUsn(TProtocol out, int usn) throws TException {
        NotesServiceStandIn.field(out, TType.I32, 0);
        out.writeI32(usn);
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
