/*
 * Implements the scan module's entry points against this app's account and activity classes. It
 * decides whether card scanning is offered, builds the scan intent, and opens a new note, the
 * upgrade carousel or a paywall dialog. The note and carousel paths both resolve an account from
 * the calling activity's intent and attach it to the outgoing intent. They start the activity only
 * when LoginHelper reports login as satisfied.
 */
package com.evernote.util;

import com.obnevio.login.LoginHelper;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.evernote.cardscan.MagicCardscanActivity;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.obnevio.paywall.dialog.AiPayWallHelper;
import com.obnevio.paywall.dialog.PayWallFeature;

import logging2.Logger2;
import draft.NoteIntent;
import scan.ScanEntryPoint;
import app.image.ServiceLevel;

public class ScanCardLauncher
        implements ScanEntryPoint {
    private static final Logger2 LOG = Logger2.forClass(ScanCardLauncher.class);

    /**
     * Prefers the account carried by the intent and falls back to the active or default one. When
     * the app start component reports a forked start, the account manager is reset first, before
     * any lookup.
     */
    @NonNull
    private Account2 resolveAccount(@Nullable Intent intent) {
        Account2 account;
        boolean forked = CrashReporter.getAppStartComponent().getForked();
        AccountManager2 accountManager = AccountUtils.accountManager();
        if (forked) {
            accountManager.reset();
        }
        Account2 account2 = accountManager.getAccountFromIntent(intent);
        if (account2 == null) {
            account = accountManager.getActiveAccountOrDefault();
        } else {
            account = account2;
        }
        return account;
    }

    @Override // scan.ScanEntryPoint
    @NonNull
    public Intent createScanIntent(@NonNull Context context) {
        return new Intent(context, MagicCardscanActivity.class);
    }

    @Override // scan.ScanEntryPoint
    public boolean isScanAvailable() {
        // Scanning is offered only when there is an active account and it is a China account. With
        // no active account it returns false without touching account info.
        if (AccountUtils.accountManager().hasActiveAccount()) {
            return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount();
        }
        return false;
    }

    @Override // scan.ScanEntryPoint
    public void startNewNote(@NonNull Activity activity, @Nullable Bundle bundle) {
        Account2 resolveAccount = resolveAccount(activity.getIntent());
        Intent intent = new Intent(activity, NewNoteAloneActivity.class);
        // Extras from the bundle are copied first, so a notebook GUID already in them is kept.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Without a notebook, the account's default notebook is used. It goes under the linked or
        // the regular key depending on whether that notebook is linked.
        if (TextUtils.isEmpty(NoteIntent.fromIntent(intent).getNotebookGuid())) {
            String notebookGuid = resolveAccount.getAccountInfo().getDefaultNotebookGuid();
            if (resolveAccount.getAccountInfo().isDefaultNotebookLinked()) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            } else {
                intent.putExtra("NOTEBOOK_GUID", notebookGuid);
            }
        }
        // The account extra is added only after the login check passes; if the check fails, no
        // activity is started here.
        boolean loggedIn = LoginHelper.isLoginSatisfied(activity, -1, false, intent);
        LOG.debug("Starting new note activity, user logged in " + loggedIn, null);
        if (loggedIn) {
            AccountUtils.accountManager().putAccountExtra(intent, resolveAccount);
            activity.startActivity(intent);
        }
    }

    @Override // scan.ScanEntryPoint
    public void startTierCarousel(@NonNull Activity activity, @NonNull String trackingId) {
        Account2 resolveAccount = resolveAccount(activity.getIntent());
        // Builds a carousel intent for the PRO service level, passing true and the caller's
        // tracking id through.
        Intent buildSelectionIntent = NewTierCarouselActivity.newIntent(resolveAccount, activity, true, ServiceLevel.PRO, trackingId);
        // isNewTierCarouselEnabled decides both the target activity and how the feature is highlighted;
        // the two must agree.
        buildSelectionIntent.setComponent(new ComponentName(activity, resolveAccount.getAccountInfo().isNewTierCarouselEnabled() ? NewTierCarouselActivity.TierCarouselOpaqueActivity.class : NewTierCarouselActivity.TierCarouselOpaqueActivity.class));
        if (resolveAccount.getAccountInfo().isNewTierCarouselEnabled()) {
            NewTierCarouselActivity.addHighlightedFeature(buildSelectionIntent, "SCAN_BIZ_CARDS");
        } else {
            NewTierCarouselActivity.addHighlightedFeatureToIntent(buildSelectionIntent, "SCAN_BIZ_CARDS");
        }
        // Unlike startNewNote, the account extra is attached before the login check, so the intent
        // handed to LoginHelper already carries it.
        AccountUtils.accountManager().putAccountExtra(buildSelectionIntent, resolveAccount);
        if (LoginHelper.isLoginSatisfied(activity, 0, false, buildSelectionIntent)) {
            activity.startActivity(buildSelectionIntent);
        }
    }

    /**
     * Whether this is the China build, whose upsell screens differ from the international ones.
     */
    public boolean isChinaVersion() {
        return com.evernote.Evernote.isChinaBuild();
    }

    /**
     * Opens the upgrade screen (the tier carousel) for the account of the activity's intent.
     */
    public void launchUpgrade(@NonNull Activity activity, @NonNull String trackingId) {
        startTierCarousel(activity, trackingId);
    }

    @Override // scan.ScanEntryPoint
    public void showScanPaywall(Activity activity, FragmentManager fragmentManager, String showSource, String payWalldialogSource, boolean z) {
        AiPayWallHelper aiPayWallHelper = AiPayWallHelper.INSTANCE;
        // payWalldialogSource fills two argument positions and showSource one. The flag z is
        // forwarded unchanged, and the last two arguments are null.
        aiPayWallHelper.showPayWallDialog(PayWallFeature.SCAN_CARD, activity, fragmentManager, payWalldialogSource, showSource, payWalldialogSource, aiPayWallHelper.currentTrackingId(), z, null, null);
    }
}
