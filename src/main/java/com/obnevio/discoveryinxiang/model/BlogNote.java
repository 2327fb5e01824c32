package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * The note info that the note detail page's script hands over (setBlogNoteInfo): the note shown.
 */
@Keep
public class BlogNote {
    public NoteFeedsItem blogNote;
}
