/*
 * Verification callback for a notebook list overflow item. Once the account is verified, it logs a
 * tracking event and opens the message composer with the current notebook as the attachment;
 * otherwise it shows a bind-mobile dialog.
 */
package com.evernote.ui.notebook;

import android.text.TextUtils;
import android.view.MenuItem;

import com.evernote.client.tracker.Tracker;
import com.evernote.messaging.MessageComposerIntent;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;

import messaging.AttachmentType;

class NotebookOverflowActionHandler  implements LoginHelper.VerificationCallback {

    final NotebookListPageFragment fragment;
    final MenuItem menuItem;

    NotebookOverflowActionHandler(NotebookListPageFragment fragment, MenuItem menuItem) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public void onVerified() {
        // The action label is share_notebook only for the share_nb item; every other item is
        // logged as modify_sharing.
        Tracker.trackEvent("notebook",
                menuItem.getItemId() == R.id.share_nb
                        ? "share_notebook" : "modify_sharing",
                "notebooks_list_overflow", 0L);

        // The builder reads fragment.currentNotebook directly, so that notebook must be non-null
        // when this callback fires.
        MessageComposerIntent.MessageComposerIntentBuilder builder = new MessageComposerIntent.MessageComposerIntentBuilder(fragment.mActivity);
        builder.setSkipThread(true);
        builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
        builder.setNotebookGuid(fragment.currentNotebook.guid);
        builder.setAttachmentTitle(fragment.currentNotebook.name);
        // Business notebooks are always sent as linked because the flag is isLinked OR isBusiness.
        // For example, isLinked false with isBusiness true gives linked true.
        builder.setLinked(fragment.currentNotebook.isLinked | fragment.currentNotebook.isBusiness);
        builder.setBusiness(fragment.currentNotebook.isBusiness);
        builder.setForceNoTabs(true);
        builder.setFragmentId(2100);

        MessageComposerIntent intent = builder.build();

        fragment.mActivity.startActivity(intent);
    }

    @Override
    public void onUnverified() {
        // The dialog variant depends on the current notebook's guid. A null or empty guid picks
        // showDefaultBindMobileDialog, any other guid picks showNotebookShareBindMobileDialog.
        if (TextUtils.isEmpty(fragment.currentNotebook.guid)) {
            LoginHelper.showDefaultBindMobileDialog(fragment.mActivity);
        } else {
            LoginHelper.showNotebookShareBindMobileDialog(fragment.mActivity);
        }
    }
}
