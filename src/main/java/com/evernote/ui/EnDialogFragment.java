package com.evernote.ui;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment shown by an activity of type T (MagicCardscanActivity's NoteSavedDialog): the type names the
 * host the dialog's buttons work on.
 */
public class EnDialogFragment<T extends Activity> extends DialogFragment {
}
