package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evernote.android.multishotcamera.R;

/**
 * Tells that the note the camera adds to can't hold another image (its size limit is reached); the
 * camera stays open so that the images taken so far can be saved.
 */
public class NoteSizeReachedDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.amsc_note_size_reached_title)
                .setMessage(R.string.amsc_note_size_reached_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
