/*
 * Single-method interface that reports whether something is ready, as a boolean.
 */
package com.evernote.ui.note;

public interface ReadinessCheck {

    public abstract boolean isReady();
}
