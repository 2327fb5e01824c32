/*
 * Click handler that sets the presenter's dismissedByUser flag before dismissing its dialog, so
 * the flag is already true while the dismissal runs.
 */
package com.evernote.sharing.qzone;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final /* synthetic */ QzonePresenter presenter;

    DismissClickListener(QzonePresenter qzonepresenter) {
        this.presenter = qzonepresenter;
    }

    public void onClick(View v) {
        presenter.dismissedByUser = true;
        presenter.dialog.dismiss();
    }
}
