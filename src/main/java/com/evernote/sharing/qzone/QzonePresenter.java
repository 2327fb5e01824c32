package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.ui.note.CeNoteFragment;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Shares a note to QQ Zone: the QQ sign-in (its openid and access token are kept in the
 * preferences), the note's public link (what the share carries), the dialog that picks who may
 * see it (the fragment shows it as dialog 3440), then the link handed to the QQ Zone app.
 */
public class QzonePresenter {
    static final Logger2 logger = Logger2.forClass(QzonePresenter.class);

    /** The QQ Zone app, which takes the shared link. */
    private static final String QZONE_PACKAGE = "com.qzone";

    final CeNoteFragment fragment;
    Context context;
    Dialog dialog;
    /** The dialog was closed with its close button rather than by sharing. */
    boolean dismissedByUser;
    String accessToken;
    String openId;
    /** The note's public link; the share waits for it. */
    String shareUrl;

    public QzonePresenter(CeNoteFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }

    /** Starts the share: signs in to QQ first when no sign-in is kept. */
    public void share() {
        context = fragment.getActivity();
        openId = AppPreferences.getStringValue("QZONE_OPENID_KEY", null);
        accessToken = AppPreferences.getStringValue("QZONE_OPENKEY_KEY", null);
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            login();
            return;
        }
        if (!isTokenValid(this)) {
            fetchShareToken(this);
        } else {
            share(context);
        }
    }

    /** QQ sign-in. The QQ SDK is a stand-in here: it answers that nobody signed in, and the share stops. */
    void login() {
        AnalyticsTracker.trackEvent("share", "authorize_qq", "share_qzone", 1L);
        new QqLoginListener(this).onCancel();
    }

    /** The note's public link is known. */
    static boolean isTokenValid(QzonePresenter presenter) {
        return !TextUtils.isEmpty(presenter.shareUrl);
    }

    /**
     * Reads the note's public link off the main thread, then shows the dialog; a note without a
     * public link cannot be shared there, which a toast says.
     */
    static void fetchShareToken(final QzonePresenter presenter) {
        final String noteGuid = presenter.fragment.getNoteGuid();
        final Account2 account = presenter.fragment.getAccount();
        new Thread(() -> {
            String url = null;
            try {
                url = account.getSessionHelper().getPublicSharedNoteUrl(noteGuid);
            } catch (Exception e) {
                logger.error("fetchShareToken(): could not read the public link of " + noteGuid, e);
            }
            final String link = url;
            new Handler(Looper.getMainLooper()).post(() -> {
                presenter.shareUrl = link;
                if (isTokenValid(presenter)) {
                    presenter.share(presenter.context);
                } else if (presenter.context != null) {
                    Toast.makeText(presenter.context, R.string.qzone_share_no_public_link, Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    /** Shows the dialog that picks who may see the shared note. */
    void share(Context context) {
        this.context = context;
        dismissedByUser = false;
        fragment.betterShowDialog(3440);
    }

    public Dialog createDialog() {
        dialog = new YXQzoneDialogBuilder(context, this).create();
        return dialog;
    }

    /**
     * Shares the public link with the visibility picked (1 public, 2 friends, 4 only me; kept
     * as the note's Qzone share flag): the QQ Zone app takes it, or a toast says it is missing.
     */
    void shareWithPermission(int permission) {
        fragment.saveQzoneShareFlag(String.valueOf(permission));
        AnalyticsTracker.trackEvent("share", "share_qzone_permission_" + permission, "share_qzone", 1L);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareUrl)
                .setPackage(QZONE_PACKAGE);
        if (send.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(send);
        } else {
            Toast.makeText(context, R.string.qzone_app_missing, Toast.LENGTH_LONG).show();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
