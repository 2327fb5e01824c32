/*
 * Emits one Boolean that is true when at least one attachment the fragment collects is non-null
 * and has a type from 0 through 12. Both lists start empty and are filled by the fragment's
 * collectAttachments; only the first list is read here.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentExportAdapter;

import java.util.ArrayList;

class AttachmentTypeSubscriber implements io.reactivex.ObservableOnSubscribe<Boolean> {
    final CeNoteFragment fragment;

    AttachmentTypeSubscriber(CeNoteFragment ceNoteFragment) {
        fragment = ceNoteFragment;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<Boolean> observableEmitter) throws Exception {
        boolean hasFileAttachment = false;
        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<AttachmentExportAdapter.AttachmentItem> fileArgList = new ArrayList<>();
        fragment.collectAttachments(attachments, fileArgList);
        // Every attachment is checked with no early exit. A null entry or a type such as -1 or 13
        // leaves the result false.
        for (Attachment attachment : attachments) {
            if (!(attachment == null || attachment.type < 0 || attachment.type > 12)) {
                hasFileAttachment = true;
            }
        }
        // The single value is emitted without any completion signal.
        observableEmitter.onNext(Boolean.valueOf(hasFileAttachment));
    }
}
