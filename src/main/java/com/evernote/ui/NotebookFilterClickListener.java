/*
 * Click handler for a notebook picker row. It passes the row's stored value to the picker fragment
 * through onNotebookSelected, with null as the first argument.
 */
package com.evernote.ui;

import android.view.View;

class NotebookFilterClickListener implements View.OnClickListener {

    final NotebookPickerFragment.PickerHolder pickerHolder;
    final String value;

    NotebookFilterClickListener(NotebookPickerFragment.PickerHolder pickerHolder, String value) {
        this.pickerHolder = pickerHolder;
        this.value = value;
    }

    @Override
    public void onClick(View v) {
        pickerHolder.fragment.onNotebookSelected(null, value);
    }
}
