/*
 * View contract for the sharing screen. It covers loading and progress indicators, string-resource
 * messages and toasts, the recipient list and recipient card, the public link and whether it is
 * enabled, share success, and closing the activity.
 */
package com.evernote.sharing;

import androidx.annotation.StringRes;

import com.evernote.RequestParams2;

import java.util.List;

public interface SharingView extends net.grandcentrix.thirtyinch.TiView {

    void showLoading();
    void hideProgress2();
    void showMessageRes(@StringRes int messageRes);
    void showSuccessRes(@StringRes int messageRes);
    void showToastRes(@StringRes int messageRes);
    void showEmptyState();

    void showLink(String link);
    void showProgress();
    /**
     * Receives the rows to display, which SharableRecipientFilter may already have narrowed to the
     * selectable recipients.
     */
    void showRecipients(List<NewSharingPresenter.PublishItem> recipients);
    void setPublicLinkEnabled(boolean b);
    void setPublicLink(String link);
    void showShareSuccess(RequestParams2 requestParams);

    void setLoading(boolean b);

    void finishActivity();

    void setSharingEnabled(boolean b);
    void showRecipientCard(String recipientName, String s, boolean b, String s1);
}
