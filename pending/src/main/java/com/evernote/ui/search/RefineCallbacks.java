/*
 * Declares two callbacks for refining a search: one makes an action object for a given
 * RefineSearchFragment.RefineType, and the other receives the chosen notebooks, GUIDs, tags,
 * sources, location and dates.
 */
package com.evernote.ui.search;

import com.evernote.ui.SearchActivity;

import java.util.ArrayList;

public interface RefineCallbacks
{
    public Object createRefineAction(RefineSearchFragment.RefineType type);
    public void onRefineSearch(SearchActivity.NotebookParam notebooks,
                               ArrayList<String> guids,
                               ArrayList<String> tags,
                               ArrayList<String> sources,
                               SearchActivity.LocationParam location,
                               ArrayList<SearchActivity.DateParam> dates);

}
