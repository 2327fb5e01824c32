/*
 * Decides off the main thread whether a tapped chat attachment gets a permissions menu, then shows
 * that menu on the main thread. doInBackground checks whether the note or notebook is shared. If
 * it is, it builds a message-composer intent and stores it in the fragment's attachmentIntent
 * reference; otherwise it clears that reference. onPostExecute reads the same reference and shows
 * a popup anchored on the tapped view only when an intent is present. Item clicks go to the
 * fragment's popupMenuListener. The AtomicReference carries the intent from the worker thread to
 * the main thread.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;

import messaging.AttachmentType;
import messagestore.MessageAttachment;
import com.obnevio.R;

import java.util.concurrent.atomic.AtomicReference;

class AttachmentPermissionTask extends AsyncTask<Void, Void, Void> {

    final MessageThreadChatFragment fragment;
    final MessageAttachment attachment;
    final View view;

    AttachmentPermissionTask(MessageThreadChatFragment fragment, MessageAttachment attachment, View view) {
        this.fragment = fragment;
        this.attachment = attachment;
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The type test comes first, so the sharing lookup runs only for notes here and only
            // for notebooks in the next branch.
            if (attachment.getType() == AttachmentType.NOTE &&
                    fragment.getAccount().getUiHelper().isNoteShared(attachment.getGuid())) {
                final AtomicReference<Intent> reqIntent = fragment.attachmentIntent;
                MessageComposerIntent.MessageComposerIntentBuilder intentBuilder =
                        new MessageComposerIntent.MessageComposerIntentBuilder(fragment.mActivity);
                intentBuilder.setAttachmentType(AttachmentType.NOTE.getValue());
                // Notes pass their guid through setAttachmentGuid, while the notebook branch uses
                // setNotebookGuid for the same attachment guid.
                intentBuilder.setAttachmentGuid(attachment.getGuid());
                // The linked and business flags come from the fragment's current notebook state,
                // not from the attachment.
                intentBuilder.setLinked(fragment.isLinkedNotebook);
                intentBuilder.setBusiness(fragment.isBusinessNotebook);
                intentBuilder.setAttachmentTitle(attachment.getTitle());
                reqIntent.set(intentBuilder.build());

            } else if (attachment.getType() == AttachmentType.NOTEBOOK &&
                    fragment.getAccount().getNoteStoreProvider().isNotebookShared(attachment.getGuid())) {
                final AtomicReference<Intent> reqIntent = fragment.attachmentIntent;
                MessageComposerIntent.MessageComposerIntentBuilder intentBuilder =
                        new MessageComposerIntent.MessageComposerIntentBuilder(fragment.mActivity);
                intentBuilder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
                intentBuilder.setNotebookGuid(attachment.getGuid());
                intentBuilder.setLinked(fragment.isLinkedNotebook);
                intentBuilder.setBusiness(fragment.isBusinessNotebook);
                intentBuilder.setAttachmentTitle(attachment.getTitle());
                reqIntent.set(intentBuilder.build());
            } else {
                // Clearing the reference makes onPostExecute skip the popup for other attachment
                // types and for unshared notes or notebooks.
                fragment.attachmentIntent.set(null);
            }
        } catch (Exception e) {
            // If a lookup throws, the error is only logged and attachmentIntent keeps whatever
            // value it held before, which onPostExecute then acts on.
            MessageThreadChatFragment.LOG.error("Error in checking sharing status", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {

        // The fragment can be destroyed or detached while the background check runs, so the method
        // returns before touching its activity or views.
        if (fragment.isDestroyedOrDetached()) {
            return;
        }

        if (fragment.attachmentIntent.get() != null) {
            final PopupMenu popup = new PopupMenu(fragment.getFragmentParentActivity(), view);
            final MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.cm_message_attachment, popup.getMenu());
            // Only the first item of the inflated menu is retitled for a note or a notebook, so
            // that resource must contain at least one item.
            popup.getMenu().getItem(0).setTitle((attachment.getType() == AttachmentType.NOTE) ? R.string.message_attachment_note_permissions : R.string.message_attachment_notebook_permissions);
            popup.setOnMenuItemClickListener(fragment.popupMenuListener);
            popup.show();
        }
    }
}
