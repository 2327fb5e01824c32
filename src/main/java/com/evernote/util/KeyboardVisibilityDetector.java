/*
 * Tracks whether the soft keyboard is shown and tells registered listeners each time that state
 * flips. On each global layout pass of the activity's first content child, it compares the
 * window's visible frame with the root view's height. A listener that returns true from its
 * callback is dropped after being told. Call detach to stop receiving layout callbacks.
 */
package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.obnevio.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class KeyboardVisibilityDetector implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View contentView;

    private Boolean keyboardVisible;

    private final List<KeyboardStateListener> listeners;
    /**
     * This pixel threshold comes from resources and stays 0 if the activity has no content child.
     */
    private int minKeyboardHeight = 0;

    public KeyboardVisibilityDetector(Activity activity) {
        listeners = new LinkedList<>();
        final ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView = contentRoot.getChildAt(0);
        keyboardVisible = Boolean.FALSE;
        if (contentView != null) {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            minKeyboardHeight = contentView.getContext().getResources().getDimensionPixelSize(R.dimen.keyboard_min_height);
        }
    }

    public void detach() {
        try {
            // Any exception from the removal is ignored, including the one raised when no content
            // child existed.
            contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } catch (Exception e) {

        }
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    private void notifyListeners(boolean visible) {
        // Removing through the iterator lets a listener unsubscribe itself by returning true
        // without breaking the loop.
        for (Iterator<KeyboardStateListener> iterator = listeners.iterator(); iterator.hasNext(); ) {
            KeyboardStateListener s = iterator.next();
            if (s.onSoftKeyboardStateChanged(visible)) {
                iterator.remove();
            }
        }
    }

    public void addListener(KeyboardStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(KeyboardStateListener listener) {
        listeners.remove(listener);
    }

    final Rect visibleFrame = new Rect();

    @Override
    public void onGlobalLayout() {
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        // This is the height hidden below the visible frame. For example, a 1920 px root minus a
        // 1200 px visible frame gives 720, which counts as shown if it is above the threshold. A
        // diff exactly equal to the threshold changes nothing in either direction.
        int diff = contentView.getRootView().getHeight() - visibleFrame.height();
        if (!keyboardVisible && diff > minKeyboardHeight) {
            // keyboard was hidden and is now shown
            keyboardVisible = Boolean.TRUE;
            notifyListeners(true);
        } else if (keyboardVisible && diff < minKeyboardHeight) {
            // keyboard was shown and is now hidden
            keyboardVisible = Boolean.FALSE;
            notifyListeners(false);
        }
    }


    public interface KeyboardStateListener {
        boolean onSoftKeyboardStateChanged(boolean shown);
    }
}
