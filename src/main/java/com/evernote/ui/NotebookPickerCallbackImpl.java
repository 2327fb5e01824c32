/*
 * Wraps a picker callback as a NotebookPickerListener and declares no methods of its own.
 */
package com.evernote.ui;

class NotebookPickerCallbackImpl implements NotebookPickerListener {

    final NotebookPickerFragment.PickerCallback pickerCallback;

    NotebookPickerCallbackImpl(NotebookPickerFragment.PickerCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
    }
}
