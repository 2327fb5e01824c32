/*
 * Runs as a CallableTask: call does the work in the background and returns the saved name, and
 * onPostExecute receives that name or the thrown exception. It reads the activity's nameEdit,
 * profileBitmap and syncAfterSave. Later it uses the activity's progressDialog, finishing state
 * and activityDestroyed flag.
 */
package com.evernote.ui;

import android.content.Intent;

import app.ext.BroadcastKt;
import com.evernote.Evernote;
import com.evernote.asynctask.CallableTask;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.regex.Pattern;

/**
 * Uploads a pending photo, validates and saves the name, and always starts a sync. onPostExecute
 * reports the result and finishes the activity.
 */
class CommitProfileNameTask implements CallableTask {

    final ProfileActivity activity;

    CommitProfileNameTask(ProfileActivity profileactivity) {
        activity = profileactivity;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public Object call() throws Exception {
        String s = activity.nameEdit.getText().toString();
        Object obj;
        try {
            // If the photo upload throws, the name is never checked or saved. The failure reaches
            // onPostExecute as a non-IllegalArgumentException and is shown as the generic profile
            // error.
            if(activity.profileBitmap != null)
                activity.uploadProfilePhoto();
            // a valid name has 1-255 characters and no control or line/paragraph separator characters
            if(s.length() >= 1 && s.length() <= 255
                    && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(s).matches()) {
                activity.getAccount().getMessagingManager().updateUsername(s, activity.syncAfterSave);
                obj = s;
            } else
            if(s.length() > 255
                    && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(s.substring(0, 255)).matches()) {
                // A name longer than 255 characters is cut to its first 255 if those are valid.
                // For example, a 300-character plain name saves its first 255 characters, and
                // onPostExecute then warns that it was too long.
                obj = s.substring(0, 255);
                activity.getAccount().getMessagingManager().updateUsername(((String) (obj)), activity.syncAfterSave);
            }
            else {
                // An empty name, or one with disallowed characters, ends here. onPostExecute turns
                // this exception into a message.
                throw new IllegalArgumentException();
            }
        }
        finally {
            // This runs whether the save succeeded or threw, so a sync starts even after an
            // invalid name.
            SyncService.startSync(EvernoteService.getSessionForAccount(activity.getAccount()));
        }
        return obj;
    }

    @Override
    public void onPostExecute(Exception exception, Object obj) {
        String str = (String) obj;
        if(!activity.isFinishing() && !activity.activityDestroyed){
            activity.progressDialog.dismiss();
        }
        // On failure obj is null, so the name is read again from the field to pick the right
        // message.
        if(str == null){
            str = activity.nameEdit.getText().toString();
        }
        if(exception != null) {
            ProfileActivity.LOGGER.error("Failed to commit new profile info to server", exception);
            if(!activity.isFinishing() && !activity.activityDestroyed){
                String errorMsg = Evernote.getAppContext().getString(R.string.profile_error);
                if(exception instanceof IllegalArgumentException) {
                    // Only an empty name gets the too-short message; every other rejected name is
                    // reported as invalid.
                    if(str.length() < 1) {
                        errorMsg = activity.pluralsFormatter.format(R.string.plural_username_too_short, "N", Integer.toString(1));
                    } else
                    {
                        errorMsg = Evernote.getAppContext().getString(R.string.invalid_username);
                    }
                }
                ToastUtils.show(errorMsg, 1);
            }
        } else{
            // Warns when the field text, trimmed of outer whitespace, is still longer than the 255
            // characters the truncating branch in call keeps.
            if(activity.nameEdit.getText().toString().trim().length() > 255) {
                ToastUtils.show(activity.pluralsFormatter.format(R.string.plural_username_too_long, "N", Integer.toString(255)), 1);
                ProfileActivity.LOGGER.warn("Setting display name to truncated username",null);
            }
            activity.getAccount().getAccountInfo().setDisplayUsername(str);
        }
        // The broadcast and finish run after success and failure alike, so the activity always
        // closes when the task ends.
        BroadcastKt.sendAppBroadcast(Evernote.getAppContext(),new Intent("com.obnevio.action.USER_SYNC"));
        activity.finish();
    }
}
