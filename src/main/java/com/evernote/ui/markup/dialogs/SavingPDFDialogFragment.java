/*
 * Dialog inflated from the PDF-saving layout, whose cancel button only dismisses it. The listener
 * inherited from the raw ListenerDialogFragment is never called here.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.R;

public class SavingPDFDialogFragment extends ListenerDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_pdf_saving, container, false);

        View cancelButton = view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    dismiss();
                }
            }
        );
        // A touch outside the dialog does not close it, so, apart from Back, the cancel button is
        // the way to leave it.
        getDialog().setCanceledOnTouchOutside(false);

        return view;
    }
}
