package com.obnevio.ralverix.notebook;

import android.widget.ImageView;

import com.obnevio.ralverix.bean.CoverDetailInfo;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;

import kotlin.jvm.functions.Function1;

/**
 * Holds a notebook's cover context: fragment, bean, cover URL, cover id, local flag and image
 * view. When invoked with a CoverDetailInfo, it passes all of them with that info to the
 * fragment's static onCoverSelected, then returns Kotlin's Unit.
 */
public final class NotebookCoverHandler implements Function1 {
    public final String coverId;
    public final ImageView coverView;
    public final boolean isLocal;
    public final String coverUrl;
    public final RalveRixNoteBookBean notebookBean;
    public final RalveRixNotebookFragment notebookFragment;

    public NotebookCoverHandler(RalveRixNotebookFragment notebookFragment, RalveRixNoteBookBean notebookBean, String coverUrl, String coverId, boolean isLocal, ImageView coverView) {
        this.notebookFragment = notebookFragment;
        this.notebookBean = notebookBean;
        this.coverUrl = coverUrl;
        this.coverId = coverId;
        this.isLocal = isLocal;
        this.coverView = coverView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a CoverDetailInfo; any other type throws ClassCastException before
        // the fragment is called.
        RalveRixNotebookFragment.onCoverSelected(this.notebookFragment, this.notebookBean, this.coverUrl, this.coverId, this.isLocal, this.coverView, (CoverDetailInfo) obj);
        return kotlin.Unit.INSTANCE;
    }
}
