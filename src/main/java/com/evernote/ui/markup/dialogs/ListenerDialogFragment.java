/*
 * Base for dialogs that call back a listener of type T. It applies a title-less light dialog style
 * in onCreate and keeps the listener given to setListener for subclasses.
 */
package com.evernote.ui.markup.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obnevio.R;

public class ListenerDialogFragment<T> extends DialogFragment {

    protected T listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAppThemeLight);
    }

    public void setListener(T listener) {
        this.listener = listener;
    }
}
