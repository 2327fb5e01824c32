/*
 * Public-field holder grouping a blog user, a list of note feed items, a more-notes flag, share
 * info, a response and a permission.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import com.evernote.share.model.ShareInfo;

import java.util.List;

@Keep
public class UserHomePageInfo {
    public BlogUser blogUser;
    public List<NoteFeedsItem> blogNote;
    public boolean hasMoreNote;
    public ShareInfo shareInfo;
    public CommonResponse commonResponse;
    public SetReplyPermissionRequest.Permission permission;
}
