package com.obnevio.discoveryinxiang.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

/**
 * One page of the notes under a tag, with the tag's cover, description and share info.
 */
@Keep
public class EverhubTagListInfo {

    public String coverUrl;

    public String description;

    public boolean hasMoreNote;

    public ShareInfo shareInfo;

    public List<NoteFeedsItem> blogNote;

    /**
     * The list header, or null when the tag has neither a cover nor a description.
     */
    public TopicHeaderInfo generateTopicHeaderInfo() {
        if (TextUtils.isEmpty(coverUrl) && TextUtils.isEmpty(description)) {
            return null;
        }
        return new TopicHeaderInfo(coverUrl, description);
    }
}
