/*
 * A horizontally scrollable formatting toolbar with an arrow that offers scrolling toward
 * whichever end still has hidden content. After each global layout of the scroll view it resets
 * the arrow state, sets the fading edge width to the arrow width, retries any pending
 * scroll-to-child and recomputes the arrow. Scroll changes also recompute the arrow and record
 * whether an overflowing bar was scrolled by the user. When FormattingBarExperiment is enabled the
 * arrow views are never looked up and all arrow logic returns early. The constructor flag shows or
 * hides a fixed set of less common buttons.
 */
package com.evernote.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.widget.ObservableHorizontalScrollView;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import logging2.Logger2;

public class FormattingBar extends RelativeLayout {
  static final Logger2 LOG = Logger2.forTag("FormattingBar");

  HorizontalScrollView scrollView;
  TextView arrow;
  private LinearLayout formattingLayout;
  private View arrowLayout;
  private View arrowFiller;
  /**
   * Subtracted from the formatting layout's width before comparing it with the scroll view, since
   * the filler sits inside the content.
   */
  private float arrowFillerWidth;
  private String leftArrowLabel;
  private String rightArrowLabel;
  /**
   * Pending child to scroll to; it is cleared only once scrollToChild succeeds, so it is retried
   * on every layout until then.
   */
  private View restoreScrollChild;
  /**
   * Set on each scroll not caused by a restore, to whether the arrow offered a direction; cleared
   * only by resetOverflow.
   */
  private boolean overflowing;
  /**
   * Set just before a programmatic smoothScrollTo so the next scroll callback is not counted as a
   * user scroll; only that first callback is skipped.
   */
  private boolean restoringScroll;

  // -2: not computed since the last layout, 0: nothing to scroll,
  // 1 / -1: the direction the arrow currently offers
  int scrollDirection = -2;

  Runnable enableArrowRunnable = new Runnable() {
    @Override
    public void run() {
      arrow.setEnabled(true);
    }
  };

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (FormattingBarExperiment.Companion.isEnabled()) {
        return;
      }

      if (scrollView != null && arrowLayout != null) {
        // Reset so updateArrows picks a direction afresh instead of keeping the current one.
        scrollDirection = -2;
        scrollView.setFadingEdgeLength(arrowLayout.getWidth());
        applyRestoreScroll(FormattingBar.this);
        updateArrows();
      }
    }
  };

  /**
   * Clears the pending child only when a scroll was started, so a child that cannot be scrolled to
   * yet is retried on the next layout.
   */
  static void applyRestoreScroll(FormattingBar formattingBar) {
    if (formattingBar.scrollToChild(formattingBar.restoreScrollChild)) {
      formattingBar.restoreScrollChild = null;
    }
  }

  public FormattingBar(Context context, boolean show) {
    super(context);
    initLayout(context, show);
  }

  public FormattingBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The XML constructor always hides the optional buttons.
    initLayout(context, false);
  }

  private void initLayout(Context context, boolean show) {
    inflate(context, R.layout.old_formatting_bar_layout, this);
    scrollView = (HorizontalScrollView) findViewById(R.id.editor_layout);
    formattingLayout = (LinearLayout) findViewById(R.id.formatting_layout);

    if (scrollView instanceof ObservableHorizontalScrollView) {
      ((ObservableHorizontalScrollView) scrollView).setOnScrollChangedListener(
          new ObservableHorizontalScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ObservableHorizontalScrollView view, int l, int t, int oldl, int oldt) {
          updateArrows();
          // A scroll that follows a restore leaves overflowing unchanged and only clears the flag.
          if (restoringScroll) {
            restoringScroll = false;
          } else {
            overflowing = scrollDirection != 0;
          }
        }
      });
    }


    int newVisibility = show ? VISIBLE : GONE;
    final int[] hidableElementIds = {
        R.id.strikethrough,
        R.id.subscript,
        R.id.superscript,
        R.id.horizontal_rule,
        R.id.strikethrough_padding,
        R.id.subscript_padding,
        R.id.superscript_padding,
        R.id.horizontal_rule_padding
    };
    for (final int id : hidableElementIds) {
      final View v = findViewById(id);
      // Ids absent from the inflated layout are skipped.
      if (null != v) {
        v.setVisibility(newVisibility);
      }
    }

    // With the experiment enabled, arrow and arrowLayout stay null, which the layout listener and
    // updateArrows rely on by checking or returning early.
    if (FormattingBarExperiment.Companion.isEnabled()) {
      return;
    }

    arrowLayout = findViewById(R.id.arrow_layout);
    arrowFiller = findViewById(R.id.filler_for_arrow);
    arrowFillerWidth = getResources().getDimension(R.dimen.note_editor_filler_for_arrow);

    arrow = (TextView) findViewById(R.id.arrow);
    leftArrowLabel = getResources().getString(R.string.puck_left_arrow);
    rightArrowLabel = getResources().getString(R.string.puck_right_arrow);
    arrow.setOnClickListener(new FormattingBarArrowListener(this));
  }

  /**
   * Returns whether the specified view is visible within the scroll area of the formatting bar.
   * If view is null or scroll area is not defined, returns false.
   */
  public boolean isViewVisible(final View view) {
    if (scrollView != null && view != null) {
      Rect hitRect = new Rect();
      scrollView.getHitRect(hitRect);
      return view.getLocalVisibleRect(hitRect);
    }
    return false;
  }

  /**
   * @return returns true if we've scrolled to the end of the formatting bar
   */
  public boolean isScrolledToEnd() {
    return !scrollView.canScrollHorizontally(1);
  }

  public boolean isOverflowing() {
    return overflowing;
  }

  @Override
  public void onAttachedToWindow() {
    ViewUtil2.addOnGlobalLayoutListener(scrollView, layoutListener);
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
  }

  protected void updateArrows() {
    if (FormattingBarExperiment.Companion.isEnabled()) {
      return;
    }

    int newLayoutVisibility = GONE;
    String newText = null;

    // Example: a 600 px layout with a 40 px filler against a 500 px scroll view gives 560 > 500,
    // so the arrow shows.
    float pxFormattingContentWidth = formattingLayout.getWidth() - arrowFillerWidth;
    float pxScrollViewWidth = scrollView.getWidth();
    if (pxFormattingContentWidth > pxScrollViewWidth) {
      newLayoutVisibility = View.VISIBLE;
      // If the offered direction can still scroll, nothing changes and the method returns before
      // touching visibility or text.
      if (scrollDirection == -1 || scrollDirection == 1) {
        if (scrollView.canScrollHorizontally(scrollDirection)) {
          return;
        }
      }
      // Right is preferred. At the far left only right can scroll, giving the right label and
      // direction 1; once the right end is reached, the left label and direction -1 follow.
      if (scrollDirection != 1 && scrollView.canScrollHorizontally(1)) {
        newText = rightArrowLabel;
        scrollDirection = 1;
      } else if (scrollDirection != -1 && scrollView.canScrollHorizontally(-1)) {
        newText = leftArrowLabel;
        scrollDirection = -1;
      } else {
        // Wider content that can scroll neither way hides the arrow.
        scrollDirection = 0;
        newLayoutVisibility = GONE;
      }
    } else {
      scrollDirection = 0;
    }

    // The filler follows the arrow's visibility, so the content keeps room for the arrow only
    // while it is shown.
    if (arrowLayout.getVisibility() != newLayoutVisibility) {
      arrowLayout.setVisibility(newLayoutVisibility);
      arrowFiller.setVisibility(newLayoutVisibility);
    }

    if (null != newText && !arrow.getText().equals(newText)) {
      arrow.setText(newText);
    }
  }

  public void resetOverflow() {
    overflowing = false;
  }

  public boolean scrollToChild(final View child) {
    // A right edge of 0 means the layout has not been measured yet, so false keeps the restore
    // pending; only direct children of the formatting layout are matched.
    if (child != null && formattingLayout.getRight() != 0) {
      for (int i = 0; i < formattingLayout.getChildCount(); i++) {
        if (formattingLayout.getChildAt(i) == child) {
          restoringScroll = true;
          scrollView.smoothScrollTo(child.getLeft(), child.getTop());
          return true;
        }
      }
    }
    return false;
  }

  public void setRestoreScrollToChild(final View child) {
    restoreScrollChild = child;
  }
}
