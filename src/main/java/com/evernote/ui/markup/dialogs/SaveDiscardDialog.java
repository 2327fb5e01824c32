/*
 * Dialog with save and discard buttons that report to a SaveDiscardListener given through
 * setListener. onCreateView inflates the layout, lets a touch outside cancel the dialog and wires
 * both buttons to onClick. onClick forwards a press by comparing the clicked view with each
 * button.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevio.R;

public class SaveDiscardDialog extends ListenerDialogFragment<SaveDiscardDialog.SaveDiscardListener> implements View.OnClickListener {

    private View saveButton;
    private View discardButton;

    // put interface for the listener here
    public interface SaveDiscardListener {
        void onSave();
        void onDiscard();
    }
    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View clickedView) {
        // With no listener set, presses do nothing. This method never dismisses the dialog,
        // whichever button is pressed.
        if (listener == null) {
            return;
        }

        if (clickedView == saveButton) {
            listener.onSave();
        } else if (clickedView == discardButton) {
            listener.onDiscard();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.save_discard_dialog_fragment, container, false);

        getDialog().setCanceledOnTouchOutside(true);

        saveButton = rootView.findViewById(R.id.save);
        discardButton = rootView.findViewById(R.id.discard);

        saveButton.setOnClickListener(this);
        discardButton.setOnClickListener(this);

        return rootView;
    }
}
