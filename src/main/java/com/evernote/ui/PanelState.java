package com.evernote.ui;

/**
 * Read/write state of a panel: expanded, pinned and locked, where only the expanded state has a
 * setter.
 */
public interface PanelState
{
    boolean isExpanded();

    boolean isPinned();

    void setExpanded(boolean expanded);

    boolean isLocked();
}
