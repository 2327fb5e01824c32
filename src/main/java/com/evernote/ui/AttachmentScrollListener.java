/*
 * Dismisses the attachment dialog when the user drags its list down past the top. The offset of
 * the first row is compared against the one stored on the dialog from the previous slide event.
 */
package com.evernote.ui;

import android.view.View;
import android.widget.AbsListView;

final class AttachmentScrollListener extends SlideScrollListener {

    final NoteAttachmentDialog dialog;

    AttachmentScrollListener(NoteAttachmentDialog noteAttachmentDialog) {
        this.dialog = noteAttachmentDialog;
    }

    @Override
    public void onSlide(AbsListView absListView, int firstVisible, int visibleCount, int totalCount, int delta) {
        View firstChild;
        // Only acts while the first visible row is position 0 and its view exists, because the
        // offset means something only when the list is at its top.
        if (firstVisible == 0 && (firstChild = absListView.getChildAt(0)) != null) {
            int top = firstChild.getTop();
            // Dismiss once the list has been pulled down far enough from the top
            if (this.dialog.lastTop != Integer.MAX_VALUE && this.dialog.lastTop - top < -150) {
                this.dialog.dismiss();
            }
            // Stored for the next event. Integer.MAX_VALUE there means no earlier reading, so the
            // first event only records. For example, lastTop 0 then top 200 gives a difference of
            // -200, which passes -150 and dismisses.
            this.dialog.lastTop = top;
        }
    }
}
