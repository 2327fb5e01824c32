/*
 * Observable source that emits one Boolean: true when the fragment's merged draft resources hold
 * an attachment whose type is from 0 to 12. It fills two new lists through mergeDraftResources and
 * scans only the first.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.Attachment;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HasFileAttachmentSubscriber implements ObservableOnSubscribe<Boolean> {

    final CeNoteFragment fragment;

    HasFileAttachmentSubscriber(CeNoteFragment cefixme) {
        fragment = cefixme;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> obs) throws Exception {
        List alist[] = new List[2];
        for (int i = 0; i < 2; i++) {
            alist[i] = new ArrayList();
        }

        fragment.mergeDraftResources((ArrayList) alist[0], (ArrayList) alist[1]);
        boolean flag = false;
        Iterator iterator = alist[0].iterator();

        while (iterator.hasNext()) {
            Attachment attachment = (Attachment) iterator.next();
            // Null entries and types outside 0..12 are skipped, and the first match ends the scan.
            // For example, types [-1, 15, 3] give true at 3.
            if (attachment == null || attachment.mType < 0 || attachment.mType > 12) {
                continue;
            }
            flag = true;
            break;
        }

        obs.onNext(flag);
    }
}
