/*
 * Holds one search query string and an optional location, and builds the view that shows it. A
 * null query is shown as the none string. The highlighted view colors the first case-insensitive
 * match of the trimmed filter text in the theme's accentGreen.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.ext.ContextExtKt;
import com.obnevio.R;

public class SearchQueryItem
{
    public SearchQueryItem(String query, String location)
    {
        this.location = location;
        this.query = query;
    }

    public SearchQueryItem(String query)
    {
        this.query = query;
    }

    /**
     * Expects a non-null query: Java concatenation with null yields the text null followed by the
     * new term.
     */
    public void appendQuery(String query)
    {
        this.query = this.query + " " + query;
    }

    public View createView(Activity activity)
    {
        View queryView = LayoutInflater.from(activity).inflate(R.layout.refine_search_base_query_item_view, null);
        TextView query = (TextView) queryView.findViewById(R.id.search_query);
        query.setText(this.query != null ? this.query : activity.getString(R.string.none));
        return queryView;
    }

    public String getQueryText(Context context)
    {
        return query != null ? query : context.getString(R.string.none);
    }

    public View createHighlightedView(Context context, String filterText)
    {
        View queryView = LayoutInflater.from(context).inflate(R.layout.search_base_query_item_view, null);
        String queryText = query != null ? query : context.getString(R.string.none);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(queryText);
        if (!TextUtils.isEmpty(filterText))
        {
            String origKey = query != null ? query : context.getString(R.string.none);
            // Only the first match is colored. E.g. query "Trip Plans" with filter " plan " trims
            // to plan, lowercases, finds index 5 and colors characters 5 to 9.
            int index = origKey.toLowerCase().indexOf(filterText.trim().toLowerCase());
            if (index != -1)
            {
                int color = ContextExtKt.getThemeColor(context, R.attr.accentGreen);
                ForegroundColorSpan span = new ForegroundColorSpan(color);
                spanBuilder.setSpan(span, index, index + filterText.trim().length(), 0);
            }
        }
        TextView query = (TextView) queryView.findViewById(R.id.search_query);
        query.setText(spanBuilder);
        return queryView;
    }

    /**
     * Package-private, so TypedQueryItem.parseLocation can read it. It stays null when the
     * one-argument constructor is used.
     */
    String location = null;
    private String query = null;
}
