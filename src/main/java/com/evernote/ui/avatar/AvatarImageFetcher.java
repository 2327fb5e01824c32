package com.evernote.ui.avatar;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.evernote.Evernote;
import com.evernote.client.Account2;

import logging2.Logger2;

/**
 * The account's avatar photos (its contacts' and business members'): when the service says a
 * photo changed, the copy shown so far is given up (invalidate) or fetched anew at once (reload).
 */
public class AvatarImageFetcher {

    private static final Logger2 LOG = Logger2.forClass(AvatarImageFetcher.class);

    private final Account2 account;

    private AvatarImageFetcher(Account2 account) {
        this.account = account;
    }

    public static AvatarImageFetcher forAccount(@NonNull Account2 account) {
        return new AvatarImageFetcher(account);
    }

    /** The photo at [url] changed: avatars load it anew the next time they show it. */
    public void invalidate(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LOG.debug("invalidate avatar of account " + account.getUserId() + ": " + url, null);
        AvatarImageView.photoChanged(url);
    }

    /** The photo at [url] changed: it is fetched again now, so the next avatar shows it at once. */
    public void reload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        invalidate(url);
        Glide.with(Evernote.getAppContext())
                .downloadOnly()
                .load(url)
                .signature(AvatarImageView.photoSignature(url))
                .submit();
    }
}
