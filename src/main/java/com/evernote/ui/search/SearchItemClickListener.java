/*
 * Handles a tap on a search suggestion row by reading that row's cursor from the fragment's list
 * adapter. Rows of type 6 open the note in the note activity, and its notebook GUID is found by
 * trying the account's linked flag and then its opposite. Other types turn the row into a query
 * term, may prefix a notebook or tag scope, and append the term to the activity's current query.
 * The result goes, with extras, to SearchListFragment.searchByTagOrNotebook. Both paths end with a
 * suggestion-selected tracking event.
 */
package com.evernote.ui.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evernote.client.tracker.Tracker;
import com.evernote.util.SearchUtils;
import flags.FeatureFlags;
import logging2.Logger2;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    final SearchListFragment fragment;
    /**
     * Fixed at construction. For linked or business searches it is sent as LINKED_NB in preference
     * to any value taken from the row.
     */
    final String linkedNbGuid;
    SearchItemClickListener(final SearchListFragment fragment, final String linkedNbGuid) {
        this.fragment = fragment;
        this.linkedNbGuid = linkedNbGuid;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        final Logger2 log = SearchListFragment.LOG;
        log.debug("Count: " + fragment.listView.getAdapter().getCount(), null);
        log.debug("onItemClick" + position, null);
        final Object listItem = fragment.listView.getAdapter().getItem(position);
        // A null item ends the tap with no search and no tracking event.
        if (listItem == null)
        {
            log.debug("onItemClick - object was null", null);
            return;
        }
        log.debug(listItem.getClass().getName(), null);
        if (listItem instanceof Cursor)
        {
            int type;
            String typedQuery;
            String display;
            String search;

            Cursor c = (Cursor) listItem;
            // Column 0 is the row type, column 1 the shown name, and column 2 the data: a note
            // GUID for type 6, otherwise query text.
            typedQuery = c.getString(1);
            String dataQuery = c.getString(2);
            type = c.getInt(0);
            boolean scopeSearchByNotebook = false;
            if (type == 6)
            {
                // Note
                final Intent i = new Intent();
                i.putExtra("GUID", dataQuery);
                i.putExtra("NAME", typedQuery);
                i.putExtra("EXTRA_KEY", fragment.searchActivity.getTerms());
                i.setClass(fragment.mActivity.getApplicationContext(), FeatureFlags.NoteActivityProvider.getActivityClass());
                // The first lookup treats the note as linked when the account is business; if that
                // finds nothing, the flag flips and the lookup retries. The flag that succeeded
                // picks the extra key. E.g. a business account whose note is in a non-linked
                // notebook fails the first lookup, succeeds on the second and sends NOTEBOOK_GUID.
                // If both lookups fail, no notebook extra is set.
                boolean isTypeLinked = fragment.getAccount().isBusiness();

                String notebookGuid = fragment.getAccount().noteHelper().getNotebookGuidForNote(dataQuery, isTypeLinked);
                if (notebookGuid == null)
                {
                    isTypeLinked = !isTypeLinked;
                    notebookGuid = fragment.getAccount().noteHelper().getNotebookGuidForNote(dataQuery, isTypeLinked);
                }

                if (notebookGuid != null)
                {
                    i.putExtra(isTypeLinked ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
                }

                fragment.handleFragmentAction(fragment, i, 2101, null);
            }
            else
            {
                // This comes from the search activity, not from the account used in the note
                // branch, and it drives LINKED_NB and FILTER_BY below.
                final boolean isBusiness = fragment.searchActivity.isBusiness();
                switch (type)
                {
                    // Names are quoted and followed by a space, so a tag named work becomes
                    // tag:"work" plus a trailing space.
                    case 2:
                        // Tag
                        display = "tag:\"" + typedQuery + "\" ";
                        Tracker.trackEvent("search", "search_scope", "tag", 0L);
                        break;
                    case 3:
                    case 5:
                        // Notebook
                        display = "notebook:\"" + typedQuery + "\" ";
                        Tracker.trackEvent("search", "search_scope", "notebook", 0L);
                        break;
                    case 4:
                        // search query, saved searches
                        display = SearchUtils.joinTerms(dataQuery);
                        break;
                    default:
                        display = dataQuery;
                        break;
                }

                // In search type 5 the fragment's scope is put in front: scope 1 adds a notebook
                // term and scope 2 a tag term. E.g. scope 1 with scopeValue Travel turns tag:"x"
                // into notebook:"Travel" tag:"x".
                if (fragment.searchType == 5)
                {
                    scopeSearchByNotebook = (fragment.searchScope == 1);
                    if (scopeSearchByNotebook)
                    {
                        display = " notebook:\"" + fragment.scopeValue + "\" " + display;
                    }
                    else if (fragment.searchScope == 2)
                    {
                        display = " tag:\"" + fragment.scopeValue + "\" " + display;
                    }
                }

                // This is a plain substring test, so any display containing the word notebook,
                // even inside a tag name, makes plainQuery false.
                final boolean plainQuery = (display == null || !display.contains("notebook"));

                search = fragment.searchActivity.buildSearchQuery(false, plainQuery);
                // When display is null, the activity's query is sent on its own.
                if (display != null)
                {
                    search = search + " " + display;
                }

                // Fire off the search
                final Bundle extras = new Bundle();
                extras.putBoolean("IS_BUSINESS_NB", isBusiness);
                // With linkedNbGuid null, only notebook rows of type 5 supply LINKED_NB, from
                // column 2.
                if (fragment.isLinked || isBusiness)
                {
                    if (linkedNbGuid != null)
                    {
                        extras.putString("LINKED_NB", linkedNbGuid);
                    }
                    else if (type == 5)
                    {
                        extras.putString("LINKED_NB", c.getString(2));
                    }
                }

                extras.putString("KEY", search);
                // A non-empty search gives 9 for business and 3 otherwise; an empty search gives 7
                // or 0.
                extras.putInt("FILTER_BY", !TextUtils.isEmpty(search) ? (isBusiness ? 9 : 3) : (isBusiness ? 7 : 0));
                SearchListFragment.searchByTagOrNotebook(fragment, search, extras);
            }
            // This runs for both branches. In the note branch scopeSearchByNotebook is still
            // false.
            Tracker.trackSuggestionSelected(type, scopeSearchByNotebook, false, fragment.searchType == 3, fragment.searchType == 2);
        }
    }
}
