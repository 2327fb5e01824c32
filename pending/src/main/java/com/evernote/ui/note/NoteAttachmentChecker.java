/*
 * Collects the note's draft attachments through the fragment and emits one Boolean saying whether
 * any of them has a type counted as a file. The emitter is never completed, so a subscriber sees
 * one onNext and no onComplete.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;
import com.evernote.ui.helper.AttachmentExportAdapter;

import java.util.ArrayList;

class NoteAttachmentChecker implements io.reactivex.ObservableOnSubscribe<Boolean> {
    final SingleNoteFragment fragment;

    NoteAttachmentChecker(SingleNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<Boolean> emitter) throws Exception {
        ArrayList<Attachment> attachments = new ArrayList<>();
        ArrayList<AttachmentExportAdapter.AttachmentItem> items = new ArrayList<>();
        // mergeDraftResources fills both lists, but only the attachment list is read afterwards.
        fragment.mergeDraftResources(attachments, items);
        boolean hasFile = false;
        for (int i = 0; i < attachments.size(); i++) {
            int type = attachments.get(i).mType;
            // Only the listed attachment types count as files
            if (!(type == 0 || type == 2 || type == 3)) {
                // Types 0, 2, 3 and 5 to 12 reach hasFile = true, while types such as 1, 4 or 13
                // hit continue. Later matches change nothing, so one match gives the same result
                // as many.
                switch (type) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        break;
                    default:
                        continue;
                }
            }
            hasFile = true;
        }
        emitter.onNext(hasFile);
    }
}
