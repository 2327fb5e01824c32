/*
 * Fills the context container with cards built from a context result. Result items are wrapped per
 * account and turned into cards. The cards are then passed to the container along with an optional
 * education card and the user's show-cards preference. The education card keeps appearing until
 * the user dismisses it or taps learn more, since both actions record a flag in preferences. A
 * one-time dialog is shown the first time context cards appear, and the progress bar is hidden
 * last.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import app.model2.ContextResult;
import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextCardFactory;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextItemWrapper;
import com.evernote.context.ContextManager;
import com.evernote.context.NoteContextContainer;
import com.evernote.help.PromoPreferences;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Objects;

class ContextResultsRunnable implements Runnable {

    final ContextFragment fragment;
    final ContextResult contextArgs;

    ContextResultsRunnable(ContextFragment fragment, ContextResult contextArgs) {
        this.fragment = fragment;
        this.contextArgs = contextArgs;
    }

    @Override
    public void run() {
        Tracker.trackEvent("context", "context_result_displayed", "context_results_shown");
        // Wrappers are built first because the card factory takes the wrapper list, not the raw
        // result.
        final ArrayList<ContextItemWrapper> itemWrapperList =
                ContextItemWrapper.buildWrappers(fragment.getAccount(), contextArgs);
        final ArrayList<ContextCard> contextCards =
                ContextCardFactory.createCards(fragment.mActivity, fragment.contextContainer, itemWrapperList);

        ContextEducationCard educationWebCard = null;
        Objects.requireNonNull(ContextManager.getInstance());
        // The education card is added on every result until DID_SHOW_CONTEXT_EDUCATION_KEY is
        // written by one of the listener callbacks below.
        if (!AppPreferences.getBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", false)) {
            Context context = fragment.mActivity;
            NoteContextContainer container = fragment.contextContainer;
            // Inflated with attachToRoot false, so the container only supplies layout params. The
            // card reaches the container through setCards.
            educationWebCard = (ContextEducationCard) ((LayoutInflater) context.getSystemService("layout_inflater"))
                    .inflate(R.layout.context_education_card, container, false);
            educationWebCard.prepareForDisplay(context, false);
            // The listener is kept on the fragment as well as set on the card.
            fragment.educationCardListener = new ContextEducationCard.EducationCardListener() {
                @Override
                public void onDismiss() {
                    // The null check covers a container that is gone by the time the user
                    // dismisses the card.
                    if (fragment.contextContainer != null) {
                        fragment.contextContainer.hide();
                    }
                    Objects.requireNonNull(ContextManager.getInstance());
                    AppPreferences.writeBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
                }

                @Override
                public void onLearnMore() {
                    Objects.requireNonNull(ContextManager.getInstance());
                    AppPreferences.writeBoolean("DID_SHOW_CONTEXT_EDUCATION_KEY", true);
                    fragment.openContextFaq();
                }
            };
            educationWebCard.setInterface(fragment.educationCardListener);
        }

        Objects.requireNonNull(ContextManager.getInstance());
        // Cards default to shown when the preference has never been written.
        final boolean showCards = AppPreferences.getBoolean("SHOW_CONTEXT_CARDS", true);
        // educationWebCard is null here when no education card is wanted.
        fragment.contextContainer.setCards(educationWebCard, contextCards, showCards, 0);

        Context ctx = fragment.mActivity;
        // -1 means no timestamp has been recorded under fd_context_card, so the first-time dialog
        // has not been shown yet.
        long firstDate = PromoPreferences.getPrefs(ctx).getLong("fd_context_card", -1L);
        // While another dialog is showing, this one is skipped and no timestamp is recorded, so a
        // later result tries again.
        if (firstDate == -1 && !fragment.mActivity.betterHasDialogsShowing()) {
            fragment.betterShowDialog(5776);
            PromoPreferences.recordTimestamp(fragment.mActivity, "fd_context_card");
        }

        fragment.progressBar.setVisibility(View.GONE);
    }
}
