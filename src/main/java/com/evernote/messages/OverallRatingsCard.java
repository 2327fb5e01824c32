/*
 * Supplies the app-rating message card. updateStatus decides whether the card is enabled and
 * stores that flag through MessageManager.setMessageStateEnabled. getCustomCard builds an
 * OverallRatingCardView, which inflates the rating layout and listens for a rating. After a rating
 * is picked, the view waits 500 ms and opens either the store prompt or a fullscreen rating
 * dialog, then waits another 600 ms and dismisses the card. Title, body, highlight text and icon
 * return null or 0, so all visible content comes from the custom view.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.gtm.ExperimentKey;
import com.evernote.client.gtm.tests.BaseTest;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.MarketUtils;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.AccountUtils;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;

import logging2.Logger2;

public class OverallRatingsCard implements CardProducer {

  protected static final Logger2 LOGGER = Logger2.forClass(OverallRatingsCard.class);
  private static boolean DEBUG = !Evernote.isOfflineMode();

  @Override
  public CardViewCreator.CardSource getCardActions(final Activity activity, final Account2 account,
      final MessageCard.CardType cardType) {
    // An empty action source: size is 0 and no id is available. getCardId only turns the index
    // into text, so index 3 gives "3".
    return new CardViewCreator.CardSource() {
      @Override
      public boolean isAvailable(final int id) {
        return false;
      }

      @Override
      public int size() {
        return 0;
      }

      @Override
      public String getCardId(final int index) {
        return Integer.toString(index);
      }
    };
  }

  @Override
  public void dismissed(final Context context, final Account2 account, final MessageCard.CardType cardType,
      final boolean permanent) {
  }

  @Override
  public void updateStatus(final MessageManager messageManager, final Account2 account,
                          final MessageCard.CardKey cardKey, final Context context) {
    // Stays false when neither condition below holds, so the card is then written as disabled. If
    // an exception escapes before the setter runs, no state is written at all and the error is
    // only logged.
    boolean enabled = false;
    try {
      // The experiment check runs only when a rate-app intent can be built, or when an internal
      // build has the APP_RATER_TEST group overridden.
      if (MarketUtils.getRateAppIntent(context, MarketUtils.MarketStore.EVERNOTE) != null ||
          (AccountUtils.features().isInternalBuild() && BaseTest.of(ExperimentKey.APP_RATER_TEST).isGroupOverridden())) {
        enabled = AppRaterTest.shouldEnableAppRaterMessage(context, account, cardKey);
      } else {
        LOGGER.debug("AppRaterTest.shouldEnableAppRaterMessage was not called because MarketUtils.getRateAppIntent for EN returned null", null);
      }
      MessageManager.setMessageStateEnabled(cardKey, enabled);
    } catch (Exception ex) {
      LOGGER.error("wantToShow(): error:", ex);
    }
  }

  @Override
  public boolean wantToShow(final Context context, final Account2 account, final MessageCard.CardType cardType) {
    // Returns true unconditionally; the only gating in this class is the enabled flag written by
    // updateStatus.
    return true;
  }

  @Override
  public int getIcon(final Context context, final Account2 account, final MessageCard.CardType cardType) {
    return 0;
  }

  @Override
  public void shown(final Context context, final Account2 account, final MessageCard.CardType cardType) {
    // Sends an analytics event each time the card is reported as shown.
    Tracker.trackEvent("app_rater", "saw_app_rater", "", null);
  }

  @Override
  public String getTitle(final Context context, final Account2 account,
      final MessageCard.CardType cardType) {
    return null;
  }

  @Override
  public String getBody(final Context context, final Account2 account,
      final MessageCard.CardType cardType) {
    return null;
  }

  @Override
  public String getHighlightableBodyText(final Context context, final Account2 account, final MessageCard.CardType cardType) {
    return null;
  }

  @Override
  public CardViewCreator getCustomCard(Activity mainActivity, Account2 account, MessageCard.CardType cardType) throws Exception {
    // Each call builds a new view creator bound to this activity and card type; the card type is
    // later used to dismiss the card.
    return new OverallRatingCardView(mainActivity, cardType);
  }

  class OverallRatingCardView implements CardViewCreator, EvernoteRatingWidget.OnRatingChangeListener {

    MessageCard.CardType cardState;
    Context context;

    OverallRatingCardView(Context activity, MessageCard.CardType cardState) {
      this.context = activity;
      this.cardState = cardState;
    }

    View view;

    @Override
    public View createView(Context context, AccountInfo2 account, ViewGroup viewGroup) {
      // Replaces the context given to the constructor, so the delayed callbacks start activities
      // from the context passed here.
      this.context = context;

      // Inflated with no parent, so the layout root's own layout params are not applied; the
      // height is requested separately below.
      view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
        .inflate(R.layout.ratings_overall_dialog_layout, null, false);
      EvernoteRatingWidget ratingBar = (EvernoteRatingWidget) view.findViewById(R.id.overall_rating);
      view.findViewById(R.id.close_button).setOnClickListener(new RatingDismissListener(this,account));
      ratingBar.setRatingChangeListener(this);
      ViewUtil2.setViewHeight(view, ViewGroup.LayoutParams.MATCH_PARENT);
      return view;
    }

    @Override
    public void onRatingChanged(final EvernoteRatingWidget ratingView, final int oldRating, final int rating) {
      // The rating becomes the event label, so rating 4 sends "4".
      Tracker.trackEvent("app_rater", "rated_app", Integer.toString(rating), null);
      // Runs on the handler of the inflated view, so createView must have run first; otherwise
      // view is null here.
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Only exactly 5 leads to the store prompt. Any other value, for example 3, opens the
          // fullscreen dialog and passes the rating in the intent extra.
          if (rating != 5) {
            Intent intent = new Intent(context, RatingsFullscreenDialogActivity.class);
            intent.putExtra("OVERAL_RATING_EXTRA", rating);
            // NEW_TASK is required because the context here need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          } else {
            Intent intent = new Intent(context, RatingAskStoreDialog.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }


          view.postDelayed(new Runnable() {
            @Override
            public void run() {
              // Runs about 1.1 s (500 + 600 ms) after the rating and dismisses the card of this
              // type through the MessageManager singleton.
              MessageManager.getInstance().dismissCardNow(null, cardState, true);
            }
          },600);
        }
      }, 500);

    }
  }
}
