package com.obnevio.discoveryinxiang.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of a topic's notes, with the topic's name, cover, description and share info.
 */
@Keep
public class EverhubTopicListInfo {

    public String name;

    public String coverUrl;

    public String description;

    public boolean hasMoreNote;

    public ShareInfo shareInfo;

    public List<NoteFeedsItem> subjectNoteSnapshots;

    /**
     * The list header, or null when the topic has neither a cover nor a description.
     */
    public TopicHeaderInfo generateTopicHeaderInfo() {
        if (TextUtils.isEmpty(coverUrl) && TextUtils.isEmpty(description)) {
            return null;
        }
        return new TopicHeaderInfo(coverUrl, description);
    }
}
