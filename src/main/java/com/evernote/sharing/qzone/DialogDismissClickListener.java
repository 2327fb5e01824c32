/*
 * Click handler that closes two dialogs at once: the dialog it was given, then the one held by the
 * builder's callback, which must be a QzonePresenter or the cast throws.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final /* synthetic */ Dialog val$dialog;
    final /* synthetic */ YXQzoneDialogBuilder this$0;

    DialogDismissClickListener(YXQzoneDialogBuilder yxqzoneDialogBuilder, Dialog dialog) {
        this.this$0 = yxqzoneDialogBuilder;
        this.val$dialog = dialog;
    }

    public void onClick(View view) {
        this.val$dialog.dismiss();
        ((QzonePresenter) this.this$0.callback).dialog.dismiss();
    }
}
