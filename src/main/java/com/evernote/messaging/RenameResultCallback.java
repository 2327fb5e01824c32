/*
 * Applies the rename task's result to the fragment that started it, reaching that fragment through
 * the originating click listener.
 */
package com.evernote.messaging;

import com.evernote.asynctask.RenameThreadAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.MessageSyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

class RenameResultCallback implements TaskCallback {

    final RenameClickListener clickListener;

    RenameResultCallback(RenameClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPreExecute() {
        // progress dialog
        clickListener.fragment.betterShowDialog(3839);
    }

    @Override
    public void onPostExecute(Exception exception, Object result) {
        // The result is cast straight to RenameResult; the exception argument is not consulted.
        final RenameThreadAsyncTask.RenameResult renameResult = (RenameThreadAsyncTask.RenameResult) result;
        // When the fragment is no longer attached, nothing happens, and the progress dialog is not
        // removed either.
        if (clickListener.fragment.isAttachedToActivity()) {
            int messageId = -1;
            switch (renameResult) {
                // Replaced characters count as a success with a warning: the toast is shown, then
                // control falls into SUCCESS, which clears topicText and starts a sync.
                case REPLACED_INVALID_CHARS:
                    ToastUtils.show(R.string.rename_thread_error_replaced_characters);
                    // fall through
                case SUCCESS:
                    clickListener.fragment.topicText = null;
                    MessageSyncService.startSync(clickListener.fragment.getAccount());
                    break;
                // ERROR_NO_NAME shows its toast but leaves messageId at -1, so the rename dialog
                // is not reopened.
                case ERROR_NO_NAME:
                    ToastUtils.show(R.string.rename_thread_error_no_name);
                    break;
                case ERROR_INVALID_NAME:
                    messageId = R.string.rename_thread_error_invalid_name;
                    break;
                case ERROR_NO_NETWORK:
                    messageId = R.string.network_is_unreachable;
                    break;
                default:
                    messageId = R.string.unknown_error;
            }
            // For invalid-name, no-network and unknown results, the typed text is saved in
            // topicText before the rename dialog is reshown.
            if (messageId != -1) {
                ToastUtils.show(messageId);
                clickListener.fragment.topicText = clickListener.editText.getText().toString();
                // show the rename dialog again
                clickListener.fragment.betterShowDialog(3838);
            }
            // Whenever the fragment is attached, the progress dialog is removed on every result
            // path.
            clickListener.fragment.betterRemoveDialog(3839);
        }
    }
}
