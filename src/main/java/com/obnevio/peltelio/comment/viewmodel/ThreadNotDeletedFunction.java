/*
 * Maps a CommentThread to a Boolean that is true only when the value is non-null and isDeleted()
 * returns false. A null input gives false, so a missing thread reads the same as a deleted one.
 * The class holds no state, so a single INSTANCE is shared.
 */
package com.obnevio.peltelio.comment.viewmodel;

import androidx.arch.core.util.Function;

import com.evernote.note.composer.richtext.ce.beans.CommentThread;

public final class ThreadNotDeletedFunction implements Function {
    public static final ThreadNotDeletedFunction INSTANCE = new ThreadNotDeletedFunction();

    @Override
    public final Object apply(Object value)
    {
        boolean notDeleted;
        if(value != null)
        {
            CommentThread thread = (CommentThread) value;

            if(thread.isDeleted())
            {
                notDeleted = false;
            } else
            {
                notDeleted = true;
            }
        } else
        {
            notDeleted = false;
        }
        return Boolean.valueOf(notDeleted);
    }

    private ThreadNotDeletedFunction() {
    }
}
