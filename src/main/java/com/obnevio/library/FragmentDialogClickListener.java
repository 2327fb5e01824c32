/*
 * Dispatches a confirmed dialog click to one of two delete handlers chosen by kind, passing the
 * stored fragment, the stored item and the dialog's button arguments through unchanged.
 */
package com.obnevio.library;

import android.content.DialogInterface;

import com.evernote.note.composer.richtext.ce.beans.Comment;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.library.bean.Material;
import com.obnevio.peltelio.note.PelteLioFragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the handler: 0 deletes a Material in MaterialPreviewFragment, and any other value
     * confirms deleting a Comment in PelteLioFragment.
     */
    public final int kind;
    public final Object fragment;
    public final Object item;

    /**
     * The fragment is accepted here as an EvernoteFragment but is cast to the concrete fragment
     * type only when the click arrives.
     */
    public FragmentDialogClickListener(EvernoteFragment fragment, Object item, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // kind 0 needs a MaterialPreviewFragment and a Material. Any other kind needs a
        // PelteLioFragment and a Comment, otherwise the casts throw ClassCastException.
        switch (this.kind) {
            case 0:
                MaterialPreviewFragment.deleteMaterial((MaterialPreviewFragment) fragment, (Material) item, dialogInterface, which);
                return;
            default:
                PelteLioFragment.onDeleteCommentConfirmed((PelteLioFragment) fragment, (Comment) item, dialogInterface, which);
                return;
        }
    }
}
