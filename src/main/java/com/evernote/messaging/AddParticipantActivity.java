/*
 * Lets the user add recipients to an existing message thread and sends them to the server in the
 * background. The thread comes from the launching intent. The toolbar's navigation icon doubles as
 * the submit button: it shows a check while any recipient is entered and a back arrow otherwise.
 * Tapping it checks the participant cap and then starts UpdateParticipantsAsyncTask. The task
 * reports back through the TaskCallback methods, which clear the isAdding guard and close the
 * progress dialog. On failure they show the shared error-and-retry dialog, whose text lives in
 * errorTitle and errorMessage; on success they copy server identity ids onto the recipients and
 * finish with the updated list.
 */
package com.evernote.messaging;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.font.EvernoteFont;
import com.evernote.asynctask.TaskCallback;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.LoadingDialog;
import com.evernote.util.ColorUtil;
import com.evernote.util.PuckIconCache;
import com.obnevio.R;

import app.image.Contact2;
import edam.ErrorCode;
import edam.EDAMUserException;
import edam.InvalidContactsException;
import logging2.Logger2;
import messagestore.UpdateParticipantsResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity for adding participants to an existing thread
 */
public class AddParticipantActivity extends BetterFragmentActivity implements RecipientField.RecipientChangeListener, TaskCallback {

    protected static final Logger2 LOG = Logger2.forTag("AddParticipantActivity");

    private RecipientField recipientField;
    /**
     * Both icons are built once in onCreate; updateNavigationIcon only swaps between them.
     */
    private Drawable backIcon;
    private Drawable checkIcon;

    /**
     * Text for the alert built under id 4952, which buildDialog reads when it creates that dialog,
     * so both fields must be set before every betterShowDialog(4952).
     */
    String errorTitle;
    String errorMessage;

    /**
     * Contacts converted from the entered recipients for the task most recently started.
     */
    private List<Contact2> participantsToAdd;

    /**
     * Read from "ExtraThreadId" with a default of -1; onCreate finishes the activity when it is
     * negative.
     */
    private long threadId;

    /**
     * Guards against starting a second update while one runs. It is set before the task starts and
     * again in onPreExecute, and cleared in onPostExecute.
     */
    private boolean isAdding = false;
    /**
     * Participants the thread already has, from "EXTRA_PARTICIPANTS_COUNT" (default 0). It is
     * added to the new recipients for the cap check of 98.
     */
    private int existingParticipantCount = 0;

    /**
     * Keeps the navigation icon in step with the recipient field: any recipient means check, none
     * (or a null list) means back. With no toolbar it does nothing.
     */
    private void updateNavigationIcon() {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }

        List<RecipientItem> list = recipientField.getRecipients();
        if (list != null && list.size() > 0) {
            toolbar.setNavigationIcon(checkIcon);
        } else {
            toolbar.setNavigationIcon(backIcon);
        }
    }

    /**
     * While offline it only shows the error dialog with offline text and starts no task. Otherwise
     * it shows progress dialog 4951, converts the current recipients to contacts through the
     * account's message util and runs the update on the thread-pool executor, so it does not wait
     * behind other AsyncTasks on the default serial executor.
     */
    protected void startAddingParticipants() {
        if (isAdding) {
            return;
        }
        if (DisplayUtils.isNetworkUnreachable(this)) {
            errorTitle = getString(R.string.offline_title);
            errorMessage = getString(R.string.offline_message);
            betterShowDialog(4952);
        } else {
            isAdding = true;
            betterShowDialog(4951);
            if (participantsToAdd == null) {
                participantsToAdd = new ArrayList<Contact2>();
            }
            List<RecipientItem> l = recipientField.getRecipients();
            participantsToAdd = getAccount().getMessageUtil().getContactsFromRecipients(l);
            UpdateParticipantsAsyncTask task =
                    new UpdateParticipantsAsyncTask(getAccount(), threadId, this);
            task.setParticipantsToAdd(participantsToAdd);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRecipientsAdded(List<RecipientItem> paramList) {
        // Both recipient callbacks only refresh the icon, so check versus back always reflects the
        // current list.
        updateNavigationIcon();
    }

    @Override
    public void onRecipientRemoved(RecipientItem paramRecipientItem) {
        updateNavigationIcon();
    }
    public void onRecipientFieldReset() {
    }

    //region TaskCallback
    @Override
    public void onPreExecute() {
        // Runs on the main thread just before the background work; repeats the guard already set
        // in startAddingParticipants.
        isAdding = true;
    }

    @Override
    public void onPostExecute(Exception paramException, Object paramObject) {
        // The task's result object is expected to be an UpdateParticipantsResult; a null result is
        // handled like a failure.
        UpdateParticipantsResult result = (UpdateParticipantsResult) paramObject;

        // Cleared before the exit check so the guard never stays stuck, even when the activity has
        // already gone.
        isAdding = false;

        // If the activity has exited, no dialog is touched and no result is set.
        if (mbIsExited) {
            return;
        }
        betterRemoveDialog(4951);
        // Each failure is mapped to a title and message. Invalid contacts and the server's
        // TOO_MANY code get their own text; a ThriftException while the network is unreachable
        // gets offline text; anything else gets the generic message with no title.
        if (paramException != null || result == null) {
            LOG.debug("Failed to add participants", paramException);
            errorTitle = "";
            if (paramException instanceof InvalidContactsException) {
                errorMessage = getString(R.string.error_message_invalid_contact);
            } else if (paramException instanceof EDAMUserException
                    && ((EDAMUserException) paramException).getErrorCode() == ErrorCode.TOO_MANY) {
                errorTitle = getString(R.string.too_many_contacts_title);
                // Uses the same cap of 98 as the pre-check in onActionBarHomeIconClicked.
                errorMessage = String.format(getString(R.string.too_many_contacts_message), Integer.valueOf(98));
            } else if (paramException instanceof ThriftException && DisplayUtils.isNetworkUnreachable(this)) {
                errorTitle = getString(R.string.offline_title);
                errorMessage = getString(R.string.offline_message);
            } else {
                errorTitle = "";
                errorMessage = getString(R.string.error_message_generic);
            }
            betterShowDialog(4952);
        } else {
            Intent localIntent = new Intent();
            List<RecipientItem> list = recipientField.getRecipients();
            // The map's keys are participant ids and its values are the contacts that were added.
            Map<Long, Contact2> map = result.getParticipantIdsToContact();

            // Every recipient whose contact id matches a returned contact takes that map key as
            // its identity id. For example, the entry 42 -> contact with id c1 sets mIdentityId =
            // 42 on each recipient with mContactId c1. Recipients without a contact id are left
            // unchanged.
            if (list != null && map != null) {
                for (Map.Entry<Long, Contact2> entry : map.entrySet()) {
                    Contact2 contact = entry.getValue();
                    for (RecipientItem item : list) {
                        if ((item.mContactId != null)
                                && item.mContactId.equals(contact.getId())) {
                            item.mIdentityId = entry.getKey();
                        }
                    }
                }
                // The whole recipient list, now with identity ids, goes back under
                // "participants_added". When the list or the map is null no result is set, so the
                // caller gets the default cancelled result.
                localIntent.putParcelableArrayListExtra("participants_added", (ArrayList<RecipientItem>) list);
                setResult(RESULT_OK, localIntent);
            }
            finish();
        }
    }
    //endregion TaskCallback

    //region BetterFragmentActivity

    @Override
    public Dialog buildDialog(int dialogId) {
        // Id 4951 is the non-cancelable "adding" progress dialog. Id 4952 is the error alert with
        // OK and Try again buttons, built from errorTitle and errorMessage. Any other id is
        // handled by the superclass.
        switch (dialogId) {
            case 4951: {
                return buildProgressDialog(getString(R.string.adding), false);
            }
            case 4952: {
                return new ENAlertDialogBuilder(this)
                        .setTitle(errorTitle)
                        .setMessage(errorMessage)
                        .setNegativeButton(R.string.ok, new DismissListener(this))
                        .setPositiveButton(R.string.try_again, new RetryListener(this))
                        .create();
            }
            default: {
                return super.buildDialog(dialogId);
            }
        }
    }

    @Override
    public Dialog buildProgressDialog(String text, boolean cancelable) {
        LoadingDialog d = new LoadingDialog(this);
        d.setMessage(text);
        d.setCancelable(cancelable);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface paramAnonymousDialogInterface) {
                LOG.debug("Dialog cancelled, so exit", null);
                finish();
            }
        });
        return d;
    }


    @Override
    public boolean isPinLockable() {
        return true;
    }
    public void onLockChanged(boolean nowLocked) {

    }
    @Override
    public void onThreadSelected(ThreadSummary summary) {

    }
    /**
     * With recipients entered, the icon acts as submit. For example, 90 existing participants plus
     * 9 new ones makes 99, which is over 98, so the too-many dialog appears; 90 plus 8 proceeds.
     * With no recipients it acts as back and finishes.
     */
    @Override
    public void onActionBarHomeIconClicked() {
        List<RecipientItem> list = recipientField.getRecipients();
        if (list != null && list.size() > 0) {
            if (list.size() + existingParticipantCount > 98) {
                errorTitle = getString(R.string.too_many_contacts_title);
                errorMessage = String.format(getString(R.string.too_many_contacts_message),
                        Integer.valueOf(98));
                betterShowDialog(4952);
            } else {
                startAddingParticipants();
            }
        } else {
            finish();
        }
    }
    @Override
    public String getGAName() {
        return "AddParticipantActivity";
    }
    public void onUltraChanged(boolean isUltra) {

    }
    //endregion BetterFragmentActivity

    //region Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and recipientField must exist before the icons, the listener and restored
        // recipients are set up below.
        setContentView(R.layout.add_participant_activity);
        recipientField = (RecipientField) findViewById(R.id.recipient_field);

        backIcon = getResources().getDrawable(R.drawable.ic_back_green);
        ColorUtil.applyColor(backIcon,
                getResources().getColor(R.color.black_54_alpha));
        checkIcon = new BitmapDrawable(PuckIconCache.renderPuckBitmap(
                this,
                getString(R.string.puck_check),
                EvernoteFont.PUCK,
                getResources().getDimension(R.dimen.h1),
                getResources().getColor(R.color.white)));

        recipientField.setActivityInterface(this);

        Intent intent = getIntent();
        threadId = intent.getLongExtra("ExtraThreadId", -1);
        // An invalid account or a missing or negative thread id ends the activity before any state
        // is restored.
        if (!getAccount().isValid() || threadId < 0) {
            finish();
            return;
        }
        existingParticipantCount = intent.getIntExtra("EXTRA_PARTICIPANTS_COUNT", 0);

        if (savedInstanceState != null) {
            // Restores the array that onSaveInstanceState wrote under the same "SSRecipients" key.
            Parcelable[] recipients = savedInstanceState.getParcelableArray("SSRecipients");
            if (recipients != null) {
                for (Parcelable recipient : recipients) {
                    recipientField.addRecipient((RecipientItem) recipient);
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here makes the icon match recipients restored in onCreate.
        updateNavigationIcon();
    }
    @Override
    protected void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        // Copies the current recipients into an array under "SSRecipients", the key onCreate reads
        // back.
        RecipientItem[] localObject = new RecipientItem[recipientField.getRecipients().size()];
        List<RecipientItem> recipients = recipientField.getRecipients();
        recipients.toArray(localObject);
        paramBundle.putParcelableArray("SSRecipients", localObject);
    }

    //endregion Activity

}
