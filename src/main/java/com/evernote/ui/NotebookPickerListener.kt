package com.evernote.ui

/**
 * Listener handed to NotebookPickerAdapter; the adapter reaches the picker screen through the
 * implementation (NotebookPickerCallbackImpl) that holds the picker callback.
 */
interface NotebookPickerListener
