/*
 * Declares onRefresh, one no-argument method that implementers run when told to refresh.
 */
package com.evernote.ui;

public interface RefreshCallback {
    void onRefresh();
}
