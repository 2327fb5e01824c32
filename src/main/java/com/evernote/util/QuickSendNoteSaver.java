/*
 * Saves a note and its resources so the note can be created later. Resource bodies are written to
 * files named from their body hash in the note's directory, and the note's ENML is written to
 * content.enml. Both are then wrapped in a QuickSendDraftNote and handed to NoteCreator. The note
 * needs its guid from assignGuid before resources are initialised or saved, because file paths and
 * resource note guids come from it. Save failures in saveNote and the draft's completion both
 * report through the SaveCallback.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.client.Account2;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteCreator;
import com.obnevio.R;
import broadcast.ContentClass;
import notedraft.AbstractDraftNote;
import notedraft.DraftNote;
import app.image.Note;
import app.image.NoteAttributes;
import app.image.Resource;
import edam.ResourceAttributes;
import edam.Data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Note saver that stores resources to be loaded later. It's used for QuickSend
 */
public class QuickSendNoteSaver implements NoteSaver {

    protected static final logging2.Logger2 LOGGER = logging2.Logger2.forClass(QuickSendNoteSaver.class);
    /**
     * The notebook used when the note arrives with an empty notebook guid.
     */
    private final String defaultNotebookGuid;
    private final String stackName;
    /**
     * Passed to NoteCreator and, on failure, to the callback as its guid argument.
     */
    private final String shareName;
    /**
     * an in-memory cache of resource files
     */
    private final LruCache<String, File> fileCache;
    /**
     * Passed through to NoteCreator.saveNote, so it must be set with setDraftMode before saveNote
     * runs.
     */
    private boolean draftMode;
    private final Context context;
    private final Account2 account;

    public interface SaveCallback {

        void onSaveFinish(String error, String guid, boolean merged);
    }

    private final SaveCallback callback;

    public QuickSendNoteSaver(Context context, Account2 account2, @Nullable String notebook, String defaultNotebook,
                              @Nullable String stackName, SaveCallback callback) {
        this.context = context;
        this.account = account2;
        this.defaultNotebookGuid = defaultNotebook;
        this.stackName = stackName;
        this.shareName = notebook;
        // The capacity of 20 counts entries, because sizeOf is not overridden; an evicted path is
        // simply recomputed on the next lookup.
        this.fileCache = new LruCache<>(20);
        this.callback = callback;
    }

    /**
     * Resolves the file the resource body is stored in and caches it by resource guid.
     */
    private File resourceFile(Note note, Resource resource) throws FileNotFoundException {
        // Cached by resource guid alone, so the guid must already be set, as initResource does,
        // before the first lookup.
        final String guid = resource.getGuid();
        File res = fileCache.get(guid);
        if (res != null) {
            return res;
        }

        // The file name is derived from the hex form of the body hash, and the directory comes
        // from the note's guid.
        final String hash = EdamEncoder.bytesToHex(resource.getData().getBodyHash());
        final String fileName = account.getLinkedNotebookProvider().getResourceFileName(hash);
        final String baseDir = account.getLinkedNotebookProvider().getNoteDirPath(note.getGuid(), false, true);

        res = new File(baseDir, fileName);
        fileCache.put(guid, res);
        return res;
    }


    @Override
    public void initResource(Note container, Resource resourceToSave) {
        // Links the resource to its note and gives it a fresh random guid with update sequence
        // number 0.
        resourceToSave.setNoteGuid(container.getGuid());
        resourceToSave.setGuid(Evernote.randomUuid());
        resourceToSave.setUpdateSequenceNum(0);
    }

    @Override
    public void saveResource(Note parent, Resource resourceToSave) {
        // The resource is attached to the note before the write, so it stays attached even if
        // writing fails. IO errors, including a missing directory, are only logged.
        parent.addToResources(resourceToSave);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(resourceFile(parent, resourceToSave));
            fout.write(resourceToSave.getData().getBody());
        } catch (IOException e) {
            LOGGER.info("Failed to save resource", e);
        } finally {
            IoUtil.close(fout);
        }
    }

    @Override
    public void saveNote(Note note) {
        // An empty or null notebook guid falls back to the default notebook.
        if (TextUtils.isEmpty(note.getNotebookGuid())) {
            note.setNotebookGuid(defaultNotebookGuid);
        }

        note.setUpdateSequenceNum(0);
        note.setActive(true);
        String title = note.getTitle().trim();
        // The trimmed title must be 1 to 255 characters long. It may contain no control characters
        // and no line or paragraph separators, and it may not start or end with any separator. For
        // example, a 256-character title or one containing a newline is replaced with the untitled
        // string.
        if (TextUtils.isEmpty(title)
                || !java.util.regex.Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$",
                title)) {
            note.setTitle(context.getString(R.string.untitled_note));
        }
        try {
            //save enml to file for note creation
            String content = note.getContent();
            // The content file lives in the note's directory, and its Uri becomes the draft's
            // content source.
            String dir = AccountUtils.file().getNoteDir(note.getGuid(), true);
            final File file = new File(dir, "content.enml");
            FileUtils2.writeBytesToFile(file.getAbsolutePath(), content.getBytes());

            // createDraft may throw FileNotFoundException from the path lookup; that is caught
            // below along with every other exception.
            final DraftNote draftNote = createDraft(note, Uri.fromFile(file));
            NoteCreator creator;
            // The stack name is passed to NoteCreator only when one was given.
            if (stackName == null) {
                creator = new NoteCreator(context, shareName, note.getNotebookGuid(), false, false, draftNote, account);
            } else {
                creator = new NoteCreator(context, shareName, note.getNotebookGuid(), false, false, draftNote, account, stackName);
            }

            creator.saveNote(true, draftMode, null, false);
        } catch (Exception e) {
            // Any failure goes to the callback with the exception's message, shareName in the guid
            // slot and merged set to false.
            LOGGER.error("failed to save content", e);
            callback.onSaveFinish(e.getLocalizedMessage(), shareName, false);
        }
    }

    @Override
    public void assignGuid(Note note) {
        // The new guid fixes the note's content and resource directories, so it must be assigned
        // before anything is saved.
        note.setGuid(Evernote.randomUuid());
    }


    protected DraftNote createDraft(final Note note, Uri content) throws FileNotFoundException {
        // Stays null when the note has no resources, so the draft then returns null from
        // getResources.
        ArrayList<DraftResource> draftResources = null;
        final List<Resource> evernoteResources = note.getResources();
        // Turn the resources into draft resources, copying their attributes
        if (evernoteResources != null && !evernoteResources.isEmpty()) {
            draftResources = new ArrayList<>(evernoteResources.size());
            for (Resource er : evernoteResources) {
                final Data erData = er.getData();
                final ResourceAttributes erAttrs = er.getAttributes();

                // Copy fields from the resource to the draft resource
                Uri resourceUri = Uri.fromFile(resourceFile(note, er));
                DraftResource dr = new DraftResource(resourceUri, erData.getBodyHash(), er.getMime());
                // Only fields flagged as set are copied; the rest keep the draft resource's
                // defaults.
                if (er.isSetGuid()) {
                    dr.mGuid = er.getGuid();
                }
                if (er.isSetNoteGuid()) {
                    dr.mNoteGuid = er.getNoteGuid();
                }
                if (er.isSetWidth()) {
                    dr.mWidth = er.getWidth();
                }
                if (er.isSetHeight()) {
                    dr.mHeight = er.getHeight();
                }
                if (er.isSetUpdateSequenceNum()) {
                    dr.mUSN = er.getUpdateSequenceNum();
                }

                if (erData.isSetSize()) {
                    dr.mLength = erData.getSize();
                }

                if (erAttrs != null) {
                    if (erAttrs.isSetFileName()) {
                        dr.mFileName = erAttrs.getFileName();
                    }
                    if (erAttrs.isSetApplicationData()) {
                        // Application data is copied entry by entry into a new Bundle as strings.
                        Map<String, String> appdata = erAttrs.getApplicationData().getFullMap();
                        dr.mAppData = new Bundle();
                        for (String key : appdata.keySet()) {
                            dr.mAppData.putString(key, appdata.get(key));
                        }
                    }
                    if (erAttrs.isSetCameraMake()) {
                        dr.mCameraMake = erAttrs.getCameraMake();
                    }
                    if (erAttrs.isSetCameraModel()) {
                        dr.mCameraModel = erAttrs.getCameraModel();
                    }
                    if (erAttrs.isSetAttachment()) {
                        dr.mIsAttachment = erAttrs.isAttachment();
                    }
                }
                draftResources.add(dr);
            }
        }

        return new QuickSendDraftNote(context, note, content, draftResources, callback);
    }

    public void setDraftMode(boolean draftMode) {
        this.draftMode = draftMode;
    }


    /**
     * Draft backed by an in-memory Note whose content is read from a file Uri. Its metadata is
     * copied from the note and its attributes, and save completion is passed on to the
     * SaveCallback.
     */
    private static class QuickSendDraftNote extends AbstractDraftNote {

        protected final Note note;
        protected final Uri contentUri;
        protected final List<DraftResource> resources;
        private final QuickSendNoteSaver.SaveCallback callback;

        public QuickSendDraftNote(Context context, Note note, Uri content, List<DraftResource> rawResources, QuickSendNoteSaver.SaveCallback callback) {
            this.note = note;
            this.contentUri = content;
            this.resources = rawResources;
            this.callback = callback;
        }

        @Override
        public void updateMetaInfo(MetaInfo metaInfo) {
        }

        @Override
        public int getWriteStatus(Note note) {
            return 3;
        }

        @Override
        public void onSaveFinish2(String error, String guid, boolean merged) {
            // A non-empty error shows a create-error toast, and the callback, when present, is
            // told either way.
            LOGGER.debug("Quick_send::onSaveFinish()::" + error, null);
            if (!TextUtils.isEmpty(error)) {
                ToastUtils.show(R.string.create_error, 0, 0);
            }
            if (callback != null) {
                callback.onSaveFinish(error, guid, merged);
            }
        }

        @Override
        public String getContentText() throws IOException {
            return null;
        }

        @Override
        public void setAsyncSave(boolean async) {
            // NOT IMPLEMENTED
        }

        @Override
        public List<String> getTags() {
            return note.getTagNames();
        }

        @Override
        public List<DraftResource> getResources() {
            return resources;
        }

        @Override
        public Uri getContentUri() throws IOException {
            return contentUri;
        }

        @Override
        public void fillMetaInfo(MetaInfo metaInfo) {
            final NoteAttributes noteAttrs = note.getAttributes();
            if (noteAttrs.isSetAuthor()) {
                metaInfo.setAuthor(noteAttrs.getAuthor());
            }

            Position position = Position.EMPTY;
            // A position is built only when both latitude and longitude are set, with altitude
            // optional and boxed. Otherwise Position.EMPTY is kept.
            if (noteAttrs.isSetLatitude() && noteAttrs.isSetLongitude()) {
                position = new Position(noteAttrs.getLatitude(), noteAttrs.getLongitude(), noteAttrs.isSetAltitude() ? Double.valueOf(noteAttrs.getAltitude()) : null);
            }
            metaInfo.setPosition(position);

            // A reminder is always set, built from whatever the reminder fields hold even when
            // they are unset.
            metaInfo.setReminder(new Reminder(noteAttrs.getReminderOrder(), noteAttrs.getReminderTime(), noteAttrs.getReminderDoneTime()));

            if (noteAttrs.isSetSourceURL()) {
                metaInfo.setSourceUrl(noteAttrs.getSourceURL());
            }
            if (note.isSetTitle()) {
                metaInfo.setTitle(note.getTitle());
            }
            // The update sequence number falls back to 0 when it is unset.
            metaInfo.setUsn(note.isSetUpdateSequenceNum() ? note.getUpdateSequenceNum() : 0);
            if (note.isSetNotebookGuid()) {
                metaInfo.setNotebook(note.getNotebookGuid(), false);
            }
            if (note.isSetCreated()) {
                metaInfo.setCreated(note.getCreated());
            }
            if (note.isSetUpdated()) {
                metaInfo.setUpdated(note.getUpdated());
            }
            if (noteAttrs.isSetSource()) {
                metaInfo.setSource(noteAttrs.getSource());
            }
            if (noteAttrs.isSetSourceApplication()) {
                metaInfo.setSourceApplication(noteAttrs.getSourceApplication());
            }
            if (noteAttrs.isSetSubjectDate()) {
                metaInfo.setSubjectDate(noteAttrs.getSubjectDate());
            }
            if (note.isSetContentHash()) {
                metaInfo.setContentHash(note.getContentHash());
            }
            if (note.isSetContentLength()) {
                metaInfo.setContentLength(note.getContentLength());
            }
            if (noteAttrs.isSetContentClass()) {
                metaInfo.setContentClass(ContentClass.of(noteAttrs.getContentClass()));
            }

            if (noteAttrs.isSetNoteTitleQuality()) {
                metaInfo.setTitleQuality(noteAttrs.getNoteTitleQuality());
            }
            if (noteAttrs.isSetConflictSourceNoteGuid()) {
                metaInfo.setConflictNoteGuid(noteAttrs.getConflictSourceNoteGuid());
            }
            if (noteAttrs.isSetApplicationData()) {
                metaInfo.putAllAppData(noteAttrs.getApplicationData().getFullMap());
            }
            if (noteAttrs.isSetPlaceName()) {
                metaInfo.setPlaceName(noteAttrs.getPlaceName());
            }
            if (noteAttrs.isSetFormerServiceLevel()) {
                // The former service level is stored as the highest service level.
                metaInfo.setHighestServiceLevel(noteAttrs.getFormerServiceLevel());
            }
            if (noteAttrs.isSetTemplateId()) {
                metaInfo.setTemplateId(noteAttrs.getTemplateId());
            }
        }

        @Override
        public void release() {
            // NOT IMPLEMENTED
        }
    }


}
