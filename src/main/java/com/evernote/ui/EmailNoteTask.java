/*
 * Emails a note and reports the outcome through the activity's UI thread. run reads the note GUID
 * from the activity's intent and resolves a session allowed to email it. It then passes the list
 * along with the trimmed subject and message text to emailNote. Each failure, whether a missing
 * permission or a thrown exception, leaves a non-empty errorMsg for the finally block.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.client.BaseSession;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.ArrayList;

class EmailNoteTask implements Runnable
{
    final EmailActivity activity;
    /**
     * Passed unchanged as the second argument to emailNote.
     */
    final ArrayList list;

    EmailNoteTask(EmailActivity activity, ArrayList list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run()
    {
        // Stays empty only when emailNote returns without throwing.
        String errorMsg = "";
        try
        {
            String guid = activity.getIntent().getStringExtra("GUID");
            // The note's permissions pick the email session type; a null session means this
            // account cannot email the note.
            BaseSession session = NotePermissionHelper.getSessionForType(NotePermissionHelper.getNotePermissions(activity.getAccount(), guid).emailSession, guid, activity.getAccount());
            if (session == null)
            {
                EmailActivity.LOG.error("Current user does not have permissions to share this note.", null);
                errorMsg = "Current user does not have permissions to share this note.";
                // The early return still runs the finally block, so the permission message reaches
                // the UI.
                return;
            }
            session.emailNote(activity.getIntent().getStringExtra("GUID"), list, null, activity.subjectText.getText().toString().trim(), activity.messageText.getText().toString().trim());
        }
        catch (edam.EDAMUserException | edam.EDAMSystemException | edam.EDAMNotFoundException serviceException)
        {
            // Service exceptions and, below, any other exception both become the message through
            // toString().
            EmailActivity.LOG.error("error=" + serviceException.toString(), serviceException);
            errorMsg = serviceException.toString();
        }
        catch (Exception exception)
        {
            EmailActivity.LOG.error("error=" + exception.toString(), exception);
            errorMsg = exception.toString();
        }
        finally
        {
            // The result is always reported on the UI thread; an empty message means success.
            final String toastText = errorMsg;
            // errorMsg is reassigned, so a final copy is needed to capture it in the anonymous
            // Runnable.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // If the activity is finishing, no toast is shown and no result is delivered.
                    if (activity.isFinishing())
                        return;
                    // Toasts are on by default; the extra can suppress them, but a result is still
                    // delivered.
                    boolean isShowToast = activity.getIntent().getBooleanExtra("EXTRA_SHOW_RESULT_TOAST", true);
                    if (TextUtils.isEmpty(toastText))
                    {
                        if (isShowToast)
                        {
                            ToastUtils.show(R.string.email_success, 0, 0);
                        }
                        activity.finishWithResult(new EmailActivityResult(false, true));
                    }
                    else
                    {
                        if (isShowToast)
                        {
                            // The failure toast shows the localized failure text, a newline, then
                            // the error string.
                            ToastUtils.show((activity.getResources().getString(R.string.email_failed) + "\n" + toastText), 0);
                        }
                        activity.finishWithResult(new EmailActivityResult(true, false));
                    }
                }
            });
        }
    }
}
