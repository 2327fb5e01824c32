package com.evernote.ui.note;

public final class ConvertRteSuccessCallback implements CeNoteFragment.SuccessCallback {

    public final CeNoteFragment fragment;

    public ConvertRteSuccessCallback(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        CeNoteFragment fragment = this.fragment;
         // The reload runs on the UI thread whichever thread reports success. mActivity must be
         // non-null at this point.
         fragment.mActivity.runOnUiThread(() -> {
            // "Convert note to rte.": the converted note is read back into the editor.
            fragment.reloadNote();
        });
    }
}
