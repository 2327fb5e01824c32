package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * One page of the notes of a discovery category: the category's name, its notes, and whether more
 * pages follow.
 */
@Keep
public class NoteAggregationModel {

    public String categoryName;

    public List<NoteFeedsItem> categoryNoteSnapshotReply;

    public boolean hasMoreNote;
}
