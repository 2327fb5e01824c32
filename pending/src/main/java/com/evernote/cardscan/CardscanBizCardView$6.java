/*
 * Click handler for a LinkedIn row. A click hides the row at once and starts a task on a pooled
 * background thread. The task reads the invite subject and body strings and, if the card view's
 * manager has a social search manager, sends a LinkedIn invite to the stored profile address. The
 * invite is handed an AccountManager2 built from the card view's field helper and a CardStack over
 * the same view.
 */
package com.evernote.cardscan;

import android.os.AsyncTask;
import android.view.View;

import com.evernote.cardscan.socialsearch.SocialSearchManager;
import com.obnevio.R;

import java.util.Objects;

class CardscanBizCardView$6 implements View.OnClickListener {

    final CardscanBizCardView view;
    final View linkedInView;
    final String profileUrl;


    CardscanBizCardView$6(CardscanBizCardView view, View linkedInView, String profileUrl) {
        this.view = view;
        this.linkedInView = linkedInView;
        this.profileUrl = profileUrl;
    }

    @Override
    public void onClick(final View view) {
        // The row is hidden before the task starts and nothing here shows it again, so a hidden
        // row cannot take a second tap.
        linkedInView.setVisibility(View.GONE);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                String subject = CardscanBizCardView$6.this.view.getResources().getString(R.string.cardscan_linkedin_invite_subject);
                String text = CardscanBizCardView$6.this.view.getResources().getString(R.string.cardscan_linkedin_invite_body);
                AccountInfo2 fieldHelper = CardscanBizCardView$6.this.view.getFieldHelper();
                CardscanManager cardscanManager = CardscanBizCardView$6.this.view.cardscanManager;
                String url = CardscanBizCardView$6.this.profileUrl;
                CardscanBizCardView cardscanBizCardView = CardscanBizCardView$6.this.view;
                Objects.requireNonNull(cardscanBizCardView);
                CardStack cardStack = new CardStack(cardscanBizCardView);
                Objects.requireNonNull(fieldHelper);
                SocialSearchManager socialSearchManager = cardscanManager.getSocialSearchManager();
                // With no social search manager the invite is skipped without notice, and the row
                // stays hidden.
                if (socialSearchManager != null) {
                    socialSearchManager.sendLinkedInInvite(url, subject, text, new AccountManager2(fieldHelper, cardStack));
                }
                return null;
            }
        };
        // The shared thread pool keeps the resource reads and the invite send off the UI thread,
        // and the click returns at once.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
