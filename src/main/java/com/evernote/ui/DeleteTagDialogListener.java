/*
 * Confirms tag deletion from a dialog. After dismissing the dialog, it shows an error dialog when
 * there is no network. Otherwise, if the fragment is still attached, it tracks the event and
 * queues a DELETE_TAG job on EvernoteService for the activity's account and the given tag GUID.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;

class DeleteTagDialogListener implements DialogInterface.OnClickListener
{
    final EvernoteFragmentActivity activity;
    final EvernoteFragment fragment;
    /**
     * GUID of the tag to delete, sent as the "tag_guid" extra.
     */
    final String tagGuid;

    DeleteTagDialogListener(EvernoteFragmentActivity activity, EvernoteFragment fragment, String tagGuid)
    {
        this.activity = activity;
        this.fragment = fragment;
        this.tagGuid = tagGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int btn)
    {
        // The dialog is dismissed first, so it closes on every path, including the offline one.
        dialog.dismiss();
        if (DisplayUtils.isNetworkUnreachable(activity))
        {
            // Without a network, no job is queued; dialog 2123 is shown instead.
            fragment.betterShowDialog(2123);
            return;
        }

        BetterFragment fragment = this.fragment;
        if (fragment != null)
        {
            // A null or detached fragment means nothing is tracked or queued.
            if (fragment.isAttachedToActivity())
            {
                Tracker.trackEvent("tag-edited", "tag_menu", "tag_deleted");
                Intent intent = new Intent("com.obnevio.action.DELETE_TAG", null, activity, EvernoteService.class);
                // The account goes into the intent so the service acts for the account that owns
                // this activity.
                AccountUtils.accountManager().setAccountInIntent(intent, activity.getAccount());
                intent.putExtra("tag_guid", tagGuid);
                EvernoteService.enqueueJob(intent);
            }
        }
    }
}
