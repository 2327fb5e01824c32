/*
 * Callbacks for a search list host: submitting and validating a query, giving the list view,
 * reacting to selection, long click or view changes at a cursor position, and looking up a query,
 * with a nullable result.
 */
package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

public interface SearchListCallbacks
{
    public abstract void onQuerySubmitted(final String query);
    public abstract View getListView();
    public abstract boolean isQueryValid(String query);
    public abstract void onItemSelected(View view, int cursorPosition);
    public abstract void onItemLongClick(View view, int cursorPosition);
    public abstract void onItemViewChanged(int cursorPosition, @Nullable View view);
    public abstract Boolean lookupQuery(String query);
}
