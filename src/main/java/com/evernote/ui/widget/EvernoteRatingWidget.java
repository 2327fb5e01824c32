package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars; tapping a star sets the rating to its place (1 to 5) and tells the listener
 * the old and the new rating. 0 means not rated yet.
 */
public class EvernoteRatingWidget extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChanged(EvernoteRatingWidget widget, int oldRating, int rating);
    }

    public static final int MAX_RATING = 5;

    private final ImageView[] mStars = new ImageView[MAX_RATING];
    private int mRating;
    private OnRatingChangeListener mListener;

    public EvernoteRatingWidget(Context context) {
        this(context, null);
    }

    public EvernoteRatingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_RATING; i++) {
            final int starRating = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(starRating, true);
                }
            });
            mStars[i] = star;
            addView(star, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showRating();
    }

    public void setRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating, boolean notify) {
        int oldRating = mRating;
        mRating = Math.max(0, Math.min(MAX_RATING, rating));
        showRating();
        if (notify && mListener != null) {
            mListener.onRatingChanged(this, oldRating, mRating);
        }
    }

    private void showRating() {
        for (int i = 0; i < MAX_RATING; i++) {
            mStars[i].setImageResource(i < mRating ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
