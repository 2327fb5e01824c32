/*
 * Click handler that passes the builder's current permission value to the presenter's
 * shareWithPermission; the builder's callback must be a QzonePresenter or the cast throws.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class ShareSelectClickListener implements View.OnClickListener {
    final /* synthetic */ YXQzoneDialogBuilder this$0;

    ShareSelectClickListener(YXQzoneDialogBuilder yxqzoneDialogBuilder) {
        this.this$0 = yxqzoneDialogBuilder;
    }

    public void onClick(View view) {
        ((QzonePresenter) this.this$0.callback).shareWithPermission(this.this$0.permission);
    }
}
