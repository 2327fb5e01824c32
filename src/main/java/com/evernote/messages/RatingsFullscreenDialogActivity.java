/*
 * Full-screen dialog that collects star ratings per category plus optional text feedback. onCreate
 * gathers every EvernoteRatingWidget child of the ratings container, in layout order, into
 * ratingWidgets and listens to each one; ratingKeys, saved state and getRatingAt all index by that
 * order. Submit stays disabled until every widget has a nonzero rating. On submit,
 * RatingFeedbackSender sends the feedback on a background thread, each category is tracked, and a
 * thanks dialog replaces this one. Ratings and feedback survive recreation through the
 * saved-instance bundle.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteRatingWidget;
import com.evernote.util.LocaleUtils2;
import com.evernote.util.TabletUtils;
import com.obnevio.R;
import logging2.Logger2;

import java.util.ArrayList;

public class RatingsFullscreenDialogActivity extends MaterialLargeDialogActivity implements EvernoteRatingWidget.OnRatingChangeListener {

  protected static final Logger2 logger = Logger2.forClass(RatingsFullscreenDialogActivity.class);
  /**
   * Indexed like ratingWidgets. Slot 0 is null, so trackRatings never sends the first (overall)
   * widget, and getRatingKey maps it to "rated_overall" instead.
   */
  private static final String[] ratingKeys = {null, "rated_ease", "rated_features", "rated_performance",
      "rated_stability", "rated_translated"};

  private ViewGroup ratingsContainer;
  protected EvernoteEditText feedbackInput;
  private View submitButton;
  private ArrayList<EvernoteRatingWidget> ratingWidgets = new ArrayList<>();

  @SuppressWarnings({"HardCodedStringLiteral", "JavaDoc"})
  @Override
  public MessageCard.CardShowContext getDismissEvent() {
    return null;
  }

  /**
   * Stops at the first zero. With ratings {4, 0, 3} the button is disabled and dimmed to half
   * alpha at index 1; only when all ratings are nonzero is it enabled at full alpha.
   */
  private void updateSubmitState() {
    for (short mRating : getRatings()) {
      if (mRating == 0) {
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);
        return;
      }
    }

    submitButton.setEnabled(true);
    submitButton.setAlpha(1.0f);
  }

  /**
   * Returns null rather than an empty array when no widgets were found, in which case
   * onSaveInstanceState stores nothing. Each rating is narrowed to a short.
   */
  private short[] getRatings() {
    if (ratingWidgets.isEmpty()) {
      return null;
    }
    int count = ratingWidgets.size();
    short[] ratings = new short[count];
    for (int i = 0; i < count; i++) {
      ratings[i] = (short) ratingWidgets.get(i).getRating();
    }
    return ratings;
  }

  /** How many categories the screen rates (one widget each). */
  int getRatingCount() {
    return ratingWidgets.size();
  }

  /** The tracking key of the category at [position]; "rated_overall" for the first, which has none. */
  String getRatingKey(int position) {
    // A known key wins; past the table or on a null slot it falls back. Position 0 gives
    // "rated_overall", 3 gives "rated_performance", and 7 gives "rated_7".
    return position < ratingKeys.length && ratingKeys[position] != null ? ratingKeys[position] : (position == 0 ? "rated_overall" : "rated_" + position);
  }

  /**
   * Negative widget ratings are clamped to 0 before being narrowed to a byte.
   */
  protected byte getRatingAt(int position) {
    int rating = ratingWidgets.get(position).getRating();
    return (byte) (rating >= 0 ? rating : 0);
  }

  protected void trackRatings() {
    String ratingValue;
    // Bounded by the shorter of the key table and the widget list, so widgets past the sixth are
    // not tracked; categories rated 0 or less are skipped.
    for (int i = 0, N = Math.min(ratingKeys.length, ratingWidgets.size()); i < N; i++) {
      if (ratingKeys[i] != null && ratingWidgets.get(i).getRating() > 0) {
        ratingValue = Integer.toString(ratingWidgets.get(i).getRating());
        Tracker.trackEvent("app_rater", ratingKeys[i], ratingValue, null);
      }
    }
  }

  @Override
  public void onRatingChanged(final EvernoteRatingWidget widget, final int id, final int rating) {
    // A change on id 0 re-checks every widget. For any other id this handler only disables the
    // button, when the rating drops to 0; enabling happens only through updateSubmitState.
    if (id == 0) {
      updateSubmitState();
    } else {
      if (rating == 0) {
        submitButton.setEnabled(false);
        submitButton.setAlpha(0.5f);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setWindowAnimations(android.R.anim.slide_in_left);

    if (!TabletUtils.isTablet()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    setContentView(R.layout.ratings_fullscreen_dialog_layout);

    ratingsContainer = (ViewGroup) findViewById(R.id.ratings_container);
    feedbackInput = (EvernoteEditText) findViewById(R.id.feedback_msg);
    submitButton = findViewById(R.id.submit_button);
    View closeButton = findViewById(R.id.close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Tracker.trackEvent("app_rater", "dismissed_categories_rater", "", null);
        finish();
      }
    });

    submitButton.setOnClickListener(new View.OnClickListener() {
      @SuppressWarnings("HardCodedStringLiteral")
      @Override
      public void onClick(View view) {
        final String feedback = "feedback";
        String feedbackValue = feedbackInput.getText().length() > 0 ? "with_" + feedback : "without_" + feedback;

        Tracker.trackEvent("app_rater", "submitted_categories_rater", feedbackValue, null);

        // Feedback is sent off the main thread; tracking, the thanks dialog and finish proceed
        // without waiting for it.
        new Thread(new RatingFeedbackSender(RatingsFullscreenDialogActivity.this)).start();
        trackRatings();

        startActivity(new Intent(RatingsFullscreenDialogActivity.this, RatingThanksDialog.class));
        finish();
      }
    });

    // Only direct children of the container are scanned, so the list follows the layout order of
    // the widgets.
    for (int i = 0; i < ratingsContainer.getChildCount(); i++) {
      View v = ratingsContainer.getChildAt(i);
      if (v != null && v instanceof EvernoteRatingWidget) {
        ratingWidgets.add((EvernoteRatingWidget) v);
        ((EvernoteRatingWidget) v).setRatingChangeListener(this);
      }
    }

    if (savedInstanceState != null) {
      short[] list = savedInstanceState.getShortArray("SI_RATINGS_ARRAYLIST");
      if (list != null) {
        // A saved array whose length differs from the widget count is discarded with an error
        // rather than applied in part.
        if (list.length != ratingWidgets.size()) {
          logger.error("setRatings(): amount of ratings not match to list size", null);
        } else {
          for (int i = 0; i < list.length; i++) {
            ratingWidgets.get(i).setRating(list[i], true);
          }
        }
      }

      String feedback = savedInstanceState.getString("SI_RATINGS_FEEDBACK", null);
      if (feedback != null) {
        feedbackInput.setText(feedback);
      }
    } else if (ratingWidgets.size() > 0) {
      // Applies only on a fresh start: a nonzero overall rating passed by the caller pre-fills the
      // first widget.
      int overallRating = getIntent().getIntExtra("OVERAL_RATING_EXTRA", 0);
      if (overallRating != 0) {
        ratingWidgets.get(0).setRating(overallRating, true);
      }
    }

    // The title, widget and separator of the translated category are shown only when the locale is
    // not English.
    boolean isGB = !LocaleUtils2.isEnglish();
    int viewVisibility = isGB ? View.VISIBLE : View.GONE;
    ratingsContainer.findViewById(R.id.ratings_translated_title).setVisibility(viewVisibility);
    ratingsContainer.findViewById(R.id.ratings_translated_widget).setVisibility(viewVisibility);
    ratingsContainer.findViewById(R.id.ratings_translated_separator).setVisibility(viewVisibility);

    // Runs after restoring so that the button reflects restored or pre-filled ratings.
    updateSubmitState();

    Tracker.trackEvent("app_rater", "saw_categories_rater", "", null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    short[] ratings = getRatings();
    if (ratings != null) {
      outState.putShortArray("SI_RATINGS_ARRAYLIST", ratings);
    }

    // Empty feedback is not saved, so onCreate leaves the input untouched on restore.
    String feedback = feedbackInput.getEditableText().toString();
    if (!TextUtils.isEmpty(feedback)) {
      outState.putString("SI_RATINGS_FEEDBACK", feedback);
    }
  }
}
