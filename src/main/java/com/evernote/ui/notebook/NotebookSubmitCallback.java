/*
 * Dialog listener connecting the notebook name dialog to NotebookSubmitHelper. A submitted name is
 * posted to the helper's main-looper handler and passed to submitNotebook. Afterwards, whatever
 * the outcome, the dialog is removed, the busy state is cleared, offline upsell prefs may be
 * flagged, and a successful rename of an existing notebook is broadcast. Name-conflict questions
 * are answered by helper.canSubmit.
 */
package com.evernote.ui.notebook;

import android.content.Intent;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.ui.NotebookNameDialogFactory;

import app.ext.BroadcastKt;
import app.image.ServiceLevel;

class NotebookSubmitCallback implements NotebookNameDialogFactory.NotebookDialogListener {

    final NotebookSubmitHelper helper;
    /**
     * Selects the dialog id that onSubmitFinished removes: 81 when creating, 78 when editing.
     */
    final boolean creatingNew;
    final NotebookSubmitHelper.NotebookSubmitListener listener;
    final NotebookSubmitHelper.NotebookSaveAction saveAction;

    NotebookSubmitCallback(NotebookSubmitHelper helper, boolean creatingNew,
                           NotebookSubmitHelper.NotebookSubmitListener listener, NotebookSubmitHelper.NotebookSaveAction saveAction) {
        this.helper = helper;
        this.creatingNew = creatingNew;
        this.listener = listener;
        this.saveAction = saveAction;
    }

    @Override
    public void setBusy(boolean busy) {
        // Progress changes only while the fragment is attached, so a callback that arrives after
        // detach does nothing.
        if (helper.fragment.isAttachedToActivity()) {
            helper.fragment.setProgressWhenFocused(busy);
        }
    }

    @Override
    public void onSubmitFinished(boolean isNew) {
        if (creatingNew) {
            helper.fragment.betterRemoveDialog(81);
        } else {
            helper.fragment.betterRemoveDialog(78);
        }
    }

    @Override
    public void onNotebookSubmitted(final NotebookQueries.NotebookState existingNotebook, final String workspaceName, final String name,
                                    final boolean isNew, final boolean checkOffline, final boolean isBusiness, final boolean checkLinked,
                                    final boolean pendingNotebook) {

        // Posting to the handler runs the submission later on the main looper instead of inside
        // the dialog callback.
        helper.handler.post(new Runnable() {
            @Override
            public void run() {
                boolean submitted = false;
                try {
                    submitted = helper.submitNotebook(workspaceName, existingNotebook, name,
                            isNew, checkOffline, isBusiness, checkLinked, pendingNotebook, listener, saveAction);
                } finally {
                    onSubmitFinished(isNew);
                    setBusy(false);
                    // Prompt-after-creation takes precedence. Otherwise, a basic, non-business
                    // user whose submit succeeded and who has not seen the upsell gets the
                    // third-notebook flag once the count reaches 3. For example, saving a third
                    // notebook gives 3 >= 3, and the flag is set. The count is read last, only
                    // when the earlier conditions hold.
                    if (OfflineNotebooksTest.isPromptAfterCreation()) {
                        NotebookSubmitHelper.logger.debug("submitNotebook - flagging for showing offline notebook dialog after creation", null);
                        AppPrefs.showOfflineNotebookUpsell.setValue(Boolean.TRUE);
                    } else if (helper.account.getAccountInfo().getServiceLevel() == ServiceLevel.BASIC &&
                            !isBusiness && submitted &&
                            !AppPrefs.offlineNotebooksUpsellSeen.getValue() &&
                            countNotebooks() >= 3) {
                        // basic users with at least three notebooks get the offline notebook upsell
                        NotebookSubmitHelper.logger.debug("submitNotebook - flagging for showing offline notebook upsell dialog", null);
                        AppPrefs.offlineNotebooksUpsellActivatedFor3rdNb.setValue(Boolean.TRUE);
                    } else {
                        if (OfflineNotebooksTest.isPromptAfterCreation()) {
                            AppPrefs.showOfflineNotebookUpsell.setValue(Boolean.TRUE);
                        }
                    }

                    // notify onRename action from existing Notebook
                    if (submitted && existingNotebook != null && helper.activity != null) {
                        // Sent only when existingNotebook is non-null and the submit succeeded. It
                        // is an ordered app broadcast carrying the guid and the new name.
                        Intent intent = new Intent("com.obnevio.action.NOTEBOOK_RENAMED");
                        intent.putExtra("notebook_guid", existingNotebook.guid);
                        intent.putExtra("notebook_new_name", name);
                        BroadcastKt.sendAppOrderedBroadcast(helper.activity, intent);
                    }
                }
            }
        });
    }

    @Override
    public boolean confirmNameConflict(boolean addFlag, boolean isBusiness) {
        // Delegates to helper.canSubmit, which returns true only after it has scheduled its limit
        // dialog.
        return helper.canSubmit(addFlag, isBusiness);
    }

    /** The account's notebook count for the upsell check; an unreadable count counts as none. */
    private int countNotebooks() {
        try {
            return helper.account.getNoteStoreProvider().getNotebookCount(true);
        } catch (Exception e) {
            NotebookSubmitHelper.logger.error("submitNotebook - couldn't count notebooks", e);
            return 0;
        }
    }
}
