/*
 * Adds a QueryType to a search query item. The type's letter is shown in its own text view next to
 * the query, in both the plain and highlighted views, which use image-style layouts. For location
 * items, parseLocation turns a four-part bounding-box string into a center point and a precision
 * label. SearchResultsAdapter also shows the SEARCH and SAVED_SEARCH letters for its rows.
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

import app.component.ComponentResolver;
import app.ext.ContextExtKt;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.SearchActivity;
import com.obnevio.R;
import logging2.Logger2;

public class TypedQueryItem extends SearchQueryItem
{

    protected static final Logger2 LOG = Logger2.forTag(TypedQueryItem.class.getSimpleName());

    /**
     * Each type maps to a one-character label shown in a query_type view. NOTEBOOK and
     * LINKED_NOTEBOOK share a letter, so they look the same.
     */
    public static enum QueryType
    {
        NOTEBOOK("b"),
        TAG("c"),
        IMAGE("F"),
        AUDIO("i"),
        ATTACHMENT("l"),
        SOURCE("("),
        DATE("C"),
        REMINDER("r"),
        TODO("y"),
        ENCRYPTION("O"),
        LOCATION("d"),
        SEARCH("s"),
        SAVED_SEARCH("$"),
        LINKED_NOTEBOOK("b"),
        NOTE("A");

        private String mLetter;

        private QueryType(String letter)
        {
            mLetter = letter;
        }

        public String getLetter()
        {
            return mLetter;
        }
    };

    protected QueryType queryType;

    public TypedQueryItem(QueryType queryType, String query, String location)
    {
        super(query, location);
        this.queryType = queryType;
    }

    public TypedQueryItem(QueryType queryType, String query)
    {
        super(query);
        this.queryType = queryType;
    }

    @Override
    public View createView(Activity activity)
    {
        View queryView = LayoutInflater.from(activity).inflate(R.layout.refine_search_image_query_item, null);
        TextView type = (TextView) queryView.findViewById(R.id.query_type);
        type.setText(queryType.getLetter());
        TextView query = (TextView) queryView.findViewById(R.id.search_query);
        query.setText(getQueryText(activity));
        return queryView;
    }

    @Override
    public View createHighlightedView(Context context, String filterText)
    {
        View queryView = LayoutInflater.from(context).inflate(R.layout.search_image_query_item, null);
        TextView type = (TextView) queryView.findViewById(R.id.query_type);
        type.setText(queryType.getLetter());
        // getQueryText already puts in the none string for a null query, so the span below always
        // has text to attach to.
        String queryText = getQueryText(context);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(queryText);
        if (!TextUtils.isEmpty(filterText))
        {
            // As in the base class, only the first case-insensitive match of the trimmed filter is
            // colored.
            int index = queryText.toLowerCase().indexOf(filterText.trim().toLowerCase());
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

    public QueryType getQueryType()
    {
        return queryType;
    }

    /**
     * Returns null unless this is a LOCATION item with a location string made of exactly four
     * space-separated parts.
     */
    public SearchActivity.LocationParam parseLocation(Context context)
    {
        if (queryType == QueryType.LOCATION && location != null)
        {
            String[] parts = location.split(" ");
            if (parts.length == 4)
            {
                try
                {
                    // Each part is split on a colon and only the text after the first colon is
                    // parsed. The parts are read in this order: southwest latitude, northeast
                    // latitude, southwest longitude, northeast longitude.
                    double swLat = Double.parseDouble(parts[0].split(":")[1]);
                    double neLat = Double.parseDouble(parts[1].split(":")[1]);
                    double swLng = Double.parseDouble(parts[2].split(":")[1]);
                    double neLng = Double.parseDouble(parts[3].split(":")[1]);

                    // Half the longitude span is scaled by 69 and rounded. E.g. a southwest
                    // longitude of -1.0 and a northeast longitude of 1.0 give 2.0 / 2 × 69 = 69.
                    int diffMiles = (int) Math.round((neLng - swLng) / 2.0 * 69.0);

                    // The arguments are the longitude midpoint, then the latitude midpoint, then
                    // the plural precision label with diffMiles filled in as N.
                    return new SearchActivity.LocationParam((neLng + swLng) / 2,
                            (neLat + swLat) / 2,
                            ComponentResolver.INSTANCE.getFromContext(context, PluralFormatterProvider.class)
                                                      .getFormatter()
                                                      .format(R.string.plural_location_precision, "N", Integer.toString(diffMiles)));
                }
                catch (NumberFormatException nfe)
                {
                    // A value that does not parse as a double is logged, and the method falls
                    // through to return null.
                    LOG.error("error parsing location", nfe);
                }
            }
        }

        return null;
    }
}
