package com.evernote.ui.skittles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import logging2.Logger2;

/**
 * A floating control (the note screen's edit button) that slides out of the screen when hidden
 * and back in when shown.
 */
public class SlideOutLayout extends FrameLayout {

    protected static final Logger2 LOGGER = Logger2.forClass(SlideOutLayout.class);

    /** The edge the layout leaves the screen by. */
    public enum SlideOutDirection {
        DOWN
    }

    private static final long SLIDE_DURATION_MS = 200L;

    private SlideOutDirection slideOutDirection = SlideOutDirection.DOWN;
    private boolean showing = true;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideOutDirection(SlideOutDirection direction) {
        slideOutDirection = direction;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Brings the layout back in: sliding when animate, else standing in place at once. */
    public void show(boolean animate) {
        if (animate) {
            setShowing(true);
            return;
        }
        animate().cancel();
        showing = true;
        setTranslationY(0f);
    }

    /** Slides the layout in (true) or out past its edge (false); nothing happens when already there. */
    public void setShowing(boolean show) {
        if (show == showing) {
            return;
        }
        showing = show;
        float outDistance = getHeight();
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            outDistance += ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin;
        }
        animate().cancel();
        animate().translationY(show ? 0f : outDistance).setDuration(SLIDE_DURATION_MS).start();
    }
}
