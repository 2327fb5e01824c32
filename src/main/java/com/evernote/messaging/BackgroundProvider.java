package com.evernote.messaging;

/**
 * Implemented by a screen that hosts the thread info list and gives it the background to draw
 * under its rows.
 */
public interface BackgroundProvider {
    /** The drawable (or color) resource the hosted list's root view takes as background. */
    int getBackgroundResId();
}
