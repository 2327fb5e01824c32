/*
 * When a dialog is cancelled, logs it, removes dialog 3 from the activity and finishes the
 * activity.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class PostItSettingsCancelListener implements DialogInterface.OnCancelListener
{
    final PostItSettingsActivity activity;

    PostItSettingsCancelListener(PostItSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        PostItSettingsActivity.LOG.debug("finishing activity cancelled", null);
        // The managed dialog is removed before finish() so the activity does not keep it.
        activity.removeDialog(3);
        activity.finish();
    }
}
