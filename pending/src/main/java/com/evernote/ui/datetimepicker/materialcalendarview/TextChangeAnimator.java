/*
 * Updates a title TextView with a formatted calendar day, sliding the old text out and the new
 * text in when the day changes. showDay chooses between an immediate text swap and the two-phase
 * slide in animateText. Both paths record the update time and the shown day, and the next showDay
 * call compares against them. A formatter must be set through setFormatter before showDay gets a
 * non-null day, because animateText formats without a null check.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * TextView helper class for Text Switcher
 */
class TextChangeAnimator {

    protected final int slideDuration;
    protected final TextView textView;
    protected final Interpolator interpolator = new DecelerateInterpolator(2);
    private final int rapidChangeWindow;
    private final int slideDistance;
    private calendarformat.TitleFormatter formatter;
    private long lastUpdateMillis = 0;
    private CalendarDay selectedDay = null;

    public TextChangeAnimator(TextView textView) {
        this.textView = textView;
        Resources res = textView.getResources();
        // Updates that arrive less than 400 ms after the previous one are applied without the
        // slide animation.
        rapidChangeWindow = 400;
        // Each of the two phases, fade-out and fade-in, takes half the platform's short animation
        // time, so the whole transition lasts about that short time.
        slideDuration = res.getInteger(android.R.integer.config_shortAnimTime) / 2;
        // This is 20 dp converted to pixels for the screen density, for example 40 px at density
        // 2.0.
        slideDistance = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20,
                res.getDisplayMetrics()
        );
    }

    private void animateText(final long time, final CalendarDay day, boolean animate) {
        // Cancelling first fires onAnimationCancel on any running slide. The resets below then put
        // the view back at rest before the new text is applied.
        textView.animate().cancel();
        textView.setTranslationY(0);
        textView.setAlpha(1f);

        lastUpdateMillis = time;
        final CharSequence text = formatter.format(day);

        if (!animate) {
            textView.setText(text);
        } else {
            // Moving forward gives +slideDistance: the old text slides up and out, and the new
            // text starts below and rises to 0. Moving back reverses both directions.
            final int offset = slideDistance * (this.selectedDay.isBefore(day) ? 1 : -1);
            textView.animate().translationY(offset * -1).alpha(0)
                    .setDuration(slideDuration).setInterpolator(interpolator)
                    .setListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The text is swapped only after the fade-out ends, so the old text is
                            // the one that fades away.
                            textView.setText(text);
                            textView.setTranslationY(offset);
                            textView.animate().translationY(0).alpha(1).setDuration(slideDuration)
                                    .setInterpolator(interpolator).setListener(new SimpleAnimatorListener()).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            textView.setTranslationY(0);
                            textView.setAlpha(1);
                        }
                    }).start();
        }

        this.selectedDay = day;
    }

    public void showDay(final CalendarDay day) {
        final long time = System.currentTimeMillis();

        if (day == null) {
            return;
        }

        // On empty text or a call inside the rapid-change window, the text is set at once. That
        // call also stores day as selectedDay, so the equals check below returns and no slide
        // follows.
        if (TextUtils.isEmpty(textView.getText()) || time - lastUpdateMillis < rapidChangeWindow) {
            animateText(time, day, false);
        }

        if (day.equals(this.selectedDay)) {
            return;
        }

        animateText(time, day, true);
    }

    public void setSelectedDay(CalendarDay selectedDay) {
        this.selectedDay = selectedDay;
    }

    public void setFormatter(calendarformat.TitleFormatter formatter) {
        this.formatter = formatter;
    }
}
