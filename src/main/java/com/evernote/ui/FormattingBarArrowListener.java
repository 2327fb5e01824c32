/*
 * On an arrow click, scrolls the formatting bar fully in the direction given by scrollDirection,
 * then disables the arrow until enableArrowRunnable runs 300 ms later.
 */
package com.evernote.ui;

import android.view.View;

class FormattingBarArrowListener implements View.OnClickListener {
    final FormattingBar bar;

    FormattingBarArrowListener(FormattingBar formattingBar) {
        this.bar = formattingBar;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int i;
        // -1 maps to View.FOCUS_LEFT (17) and 1 to FOCUS_RIGHT (66); any other value hides the
        // arrow (GONE) and scrolls nothing.
        if (this.bar.scrollDirection == -1) {
            i = 17;
        } else if (this.bar.scrollDirection == 1) {
            i = 66;
        } else {
            FormattingBar.LOG.error("mArrowView clicked when the scroll view is unscrollable", null);
            this.bar.arrow.setVisibility(8);
            return;
        }
        this.bar.scrollView.fullScroll(i);
        this.bar.arrow.setEnabled(false);
        this.bar.arrow.postDelayed(this.bar.enableArrowRunnable, 300);
    }
}
