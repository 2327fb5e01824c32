/*
 * Base class for promotion triggers that cache a status check in preferences. mPref holds the time
 * of the last successful status update, and mPrefFreshness holds how long that result stays valid,
 * as returned by the subclass's updateStatus. wantToShow asks the subclass only while the cached
 * result is fresh, or on every call when the freshness is -1. showDialog starts a stored intent
 * once and reports the display through the callback.
 */
package com.evernote.messages.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.AppPreferences;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTrigger;
import com.evernote.util.AccountUtils;

import app.marketing.PromotionManager;

import tsd.TsdType;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class PromotionsProducer implements MessageTrigger {

    public static String MOCK_REORDER_TO_FRONT = "MOCK_REORDER_TO_FRONT";
    static protected final long STATUS_INVALID = -2L;

    protected Intent mIntent = null;
    protected ShownCallback mCallback = null;

    protected String mPref;
    protected String mPrefFreshness;

    protected PromotionsProducer(String pref) {
        mPref = pref;
        // For example, pref "x" stores its freshness under "x_freshness".
        mPrefFreshness = mPref + "_freshness";
    }

    /**
     * Returns the freshness length in milliseconds to store, or STATUS_INVALID to leave both
     * preferences untouched.
     */
    abstract protected long updateStatus(Context context, Account2 account);

    abstract public boolean wantToShowInternal(Context context, Account2 account, TriggerPoint triggerPoint, boolean mocking);

    abstract public boolean shouldUpdateFromBackgroundTask();

    private long getStatusFreshnessLength() {
        return AppPreferences.getLong(mPrefFreshness, 0);
    }

    @Override
    public final boolean wantToShow(Context context, Account2 account, TriggerPoint triggerPoint) {
        return wantToShow(context, account, triggerPoint, false);
    }

    public final boolean wantToShow(Context context, Account2 account, TriggerPoint triggerPoint, boolean mocking) {
        // A freshness of -1 skips the time check, so the subclass decides on every call.
        if (getStatusFreshnessLength() == -1L) {
            return wantToShowInternal(context, account, triggerPoint, mocking);
        }

        final long lastUpdate = AppPreferences.getLong(mPref, -1);
        // With no completed update yet, there is nothing to show.
        if (lastUpdate == -1) return false;

        final long now = System.currentTimeMillis();
        // For example, a last update 10 minutes ago with a one-hour freshness is passed to the
        // subclass; after 61 minutes this returns false until updateStatus refreshes it.
        return (now - lastUpdate <= getStatusFreshnessLength() && wantToShowInternal(context, account, triggerPoint, mocking));
    }

    @Override
    public final boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo cardShowInfo) {
        if (mIntent == null) {
            return false;
        }
        // A non-activity context is replaced by the current visible activity. If there is none,
        // the intent is kept for a later call.
        if (!(context instanceof Activity)) {
            if ((context = AccountUtils.visibility().getCurrentActivity()) == null) {
                return false;
            }
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra(MOCK_REORDER_TO_FRONT, true);
        context.startActivity(mIntent);
        if (mCallback != null) {
            // The callback must be a TSDProducer.TsdShownCallback or this cast throws. Targeted upsells are
            // reported under the targetupsell ids and everything else under the tierdisplay ids.
            TSDProducer.TsdShownCallback callback = (TSDProducer.TsdShownCallback) mCallback;
            // The offer code plus "_sequential_carousel" becomes the tracked source.
            String source = callback.offerCode + "_" + "sequential_carousel";
            Tracker.trackEvent(callback.category, "saw_tsd", source);
            if (TsdType.TARGETED_UPSELL.equals(callback.tsdType)) {
                PromotionManager.promotionsShownAsync(callback.account,
                        new ArrayList<>(Arrays.asList("targetupsell_android", "targetupsell_shared")),
                        callback.shownListener);
            } else {
                PromotionManager.promotionsShownAsync(callback.account,
                        new ArrayList<>(Arrays.asList("tierdisplay_android", "tierdisplay_shared")),
                        callback.shownListener);
            }
            TSDProducer.TsdPreferences.setShown(true, false);
        }
        // Both are cleared so each intent and callback is used once.
        mIntent = null;
        mCallback = null;
        return true;
    }

    @Override
    public final void updateStatus(MessageManager messageManager, Account2 account, MessageCard.CardKey cardKey,
            Context context) {
        final long lastUpdate = AppPreferences.getLong(mPref, -1);
        final long now = System.currentTimeMillis();
        // Refreshes when there has never been an update or the stored result is stale. With a
        // freshness of -1, now - lastUpdate > -1 holds, so a refresh runs on each call.
        if (lastUpdate == -1 || now - lastUpdate > getStatusFreshnessLength()) {
            final long status = updateStatus(context, account);
            if (status != STATUS_INVALID) {
                // The timestamp is taken after the subclass returns, so a slow check still gets
                // its full freshness window.
                AppPreferences.writeLong(mPref, System.currentTimeMillis());
                AppPreferences.writeLong(mPrefFreshness, status);
            }
        }
    }

    public interface ShownCallback {
    }
}
