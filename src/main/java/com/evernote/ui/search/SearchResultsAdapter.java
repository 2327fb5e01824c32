/*
 * Adapts a cursor of search rows to list views in one of two layouts chosen by ListType. Simple
 * lists put a header at position 0 and expand each row's text through SearchSession into query
 * views. Image-prefixed lists show a letter or icon picked by the int in column 0, then either
 * session views or one text with highlighted matches. The adapter owns its cursor: swapCursor and
 * closeCursor close the previous one, and getItem hands out that same cursor moved to the row.
 * Image-prefixed rows that are not sessions trim filterText, so it must be set and non-null before
 * they are drawn.
 */
package com.evernote.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnevio.R;
import logging2.Logger2;

public class SearchResultsAdapter extends BaseAdapter
{

    static
    {
        Logger2.forTag(SearchResultsAdapter.class.getSimpleName());
    }

    /**
     * Text for the header row of simple lists. It is also compared with the recent-search header
     * string to decide whether the last row keeps its bottom line.
     */
    private String headerText = null;

    private Context context;

    private Cursor cursor;

    private ListType listType;

    private LayoutInflater inflater;

    private String filterText;

    /**
     * The cursor column holding each row's query text.
     */
    private int columnIndex;

    public final static class ColumnNames
    {

        /**
         * Names in index order: column 0 is the type, which getView reads as an int in
         * image-prefixed lists.
         */
        public static final String[] COLUMNS = new String[]{"type", "name", "query", "is_business"};
    }

    public SearchResultsAdapter(Context context, Cursor cursor, ListType listType, String headerText, int columnIndex)
    {
        this.headerText = headerText;
        this.context = context;
        this.listType = listType;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        this.columnIndex = columnIndex;
    }

    /**
     * Leaves headerText null, so a simple list's header row shows no text.
     */
    public SearchResultsAdapter(Context context, Cursor cursor, ListType listType, int columnIndex)
    {
        this.context = context;
        this.listType = listType;
        this.cursor = cursor;
        inflater = LayoutInflater.from(context);
        this.columnIndex = columnIndex;
    }

    /**
     * Closes the cursor held by this adapter and releases it.
     */
    public void closeCursor()
    {
        if (null != cursor)
        {
            cursor.close();
            cursor = null;
        }
    }

    public void setFilterText(String filterText)
    {
        this.filterText = filterText;
    }

    /**
     * The old cursor is closed before the new one is taken, so nothing else may keep reading it.
     * Passing null empties the list because getCount then returns 0.
     */
    public void swapCursor(Cursor cursor)
    {
        if (null != this.cursor)
        {
            this.cursor.close();
        }
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the one shared cursor moved to the row, not a separate row object. Its values
        // hold only until the cursor moves again, for instance on the next getView.
        if (cursor != null && !cursor.isClosed())
        {
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they do not follow rows across a cursor swap.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Simple lists give 0 for the header, 1 for the last row and 2 for rows between. E.g. with
        // 4 rows, positions 0 to 3 give 0, 2, 2, 1. A single row gives 0, because the header test
        // comes first. Image-prefixed lists give 3.
        int index = 1;
        switch (listType)
        {
            case IMAGE_PREFIXED_LIST_ITEM:
                index = 3;
                break;
            case SIMPLE_LIST_ITEM:
                int count = getCount();
                int last = count - 1;
                if ((position == 0))
                    index = 0;
                else if (position != last)
                    index = 2;
        }
        return index;
    }

    @Override
    public int getViewTypeCount()
    {
        if (listType == ListType.IMAGE_PREFIXED_LIST_ITEM)
            return 1;
        else return 3;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent)
    {
        View view = null;
        // Reuse the old view only if its tag matches the layout this row needs
        if (oldView != null)
        {
            if (listType == ListType.SIMPLE_LIST_ITEM
                    ? ((position == 0) && !"SimpleListItemHeader".equals(oldView.getTag().toString())) || !"SimpleListItem".equals(oldView.getTag().toString())
                    : listType == ListType.IMAGE_PREFIXED_LIST_ITEM && !"DynamicListItem".equals(oldView.getTag().toString()))
            {
                view = null;
            }
            else
            {
                view = oldView;
            }
        }
        // A new view is inflated only when no old view was kept; simple lists take the header
        // layout at position 0.
        if (view == null)
        {
            switch (listType)
            {
                case IMAGE_PREFIXED_LIST_ITEM:
                    view = inflater.inflate(R.layout.search_suggestion_list_item, parent, false);
                    break;
                case SIMPLE_LIST_ITEM:
                    view = inflater.inflate(position == 0 ? R.layout.search_item_header : R.layout.search_item_root, parent, false);
                    break;
            }
        }
        String field;

        /**
         * This is where we actually layout the data for the custom list items.
         */
        switch (listType)
        {
            case IMAGE_PREFIXED_LIST_ITEM:
                if (cursor != null && !cursor.isClosed())
                {
                    // A closed cursor or an unreachable position makes this row null.
                    if (cursor.moveToPosition(position))
                    {
                        field = cursor.getString(columnIndex);
                        TextView iconView = (TextView) view.findViewById(R.id.result_type);

                        // Only type 1 keeps createSession true and is parsed into a SearchSession.
                        // Types 0 and 4 show a QueryType letter; 2, 3, 5 and 6 clear the text and
                        // show a drawable. Any other type leaves the text as it was.
                        boolean createSession = true;
                        // Resetting the background means a reused row drops an icon drawn for an
                        // earlier row.
                        iconView.setBackgroundColor(Color.TRANSPARENT);
                        switch (cursor.getInt(0))
                        {
                            case 0:
                                iconView.setText(TypedQueryItem.QueryType.SEARCH.getLetter());
                                createSession = false;
                                break;
                            case 1:
                                // text search
                                iconView.setText(TypedQueryItem.QueryType.SEARCH.getLetter());
                                break;
                            case 2:
                                //tag
                                iconView.setText("");
                                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.redesign_vd_tag));
                                createSession = false;
                                break;
                            case 3:
                            case 5:
                                // notebook
                                iconView.setText("");
                                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.ic_search_suggest_notebook));
                                createSession = false;
                                break;
                            case 4:
                                //search query, saved searches
                                iconView.setText(TypedQueryItem.QueryType.SAVED_SEARCH.getLetter());
                                createSession = false;
                                break;
                            case 6:
                                // note
                                iconView.setText("");
                                iconView.setBackground(iconView.getContext().getResources().getDrawable(R.drawable.ic_search_suggest_note));
                                createSession = false;
                                break;
                            default:
                                createSession = false;
                                break;
                        }

                        ViewGroup queriesLayout = (ViewGroup) view.findViewById(R.id.item_root);
                        // A reused row would otherwise keep the previous row's query views.
                        queriesLayout.removeAllViews();

                        if (createSession)
                        {
                            SearchSession searchSession = SearchSession.fromQuery(context, field);
                            searchSession.addQueryViews(context, queriesLayout, filterText);
                        }
                        else if (field != null)
                        {
                            View sessionView = LayoutInflater.from(context).inflate(R.layout.search_base_query_item_view, null);
                            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(field);
                            String filter = filterText.trim();
                            // An empty filter skips highlighting. Without this check the loop
                            // below would never end, because indexOf of an empty string keeps
                            // returning the same index.
                            if (!TextUtils.isEmpty(filter))
                            {
                                String key = field.toLowerCase();
                                String lowerFilter = filter.toLowerCase();
                                int index = key.indexOf(lowerFilter);
                                // Marks every case-insensitive match, searching again from the end
                                // of the last one. E.g. field "Cat cat" with filter cat gets spans
                                // 0–3 and 4–7.
                                while (index != -1)
                                {
                                    try
                                    {
                                        int endIndex = index + filter.length();
                                        // Skips a span that would run past the end of field, which
                                        // can happen if lowercasing changed the text's length; the
                                        // search still moves on.
                                        if (endIndex <= field.length())
                                        {
                                            BackgroundColorSpan bgSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.search_high_light));
                                            spanBuilder.setSpan(bgSpan, index, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        index = key.indexOf(lowerFilter, endIndex);
                                    }
                                    catch (Exception ex)
                                    {
                                        break;
                                    }
                                }
                            }
                            TextView query = (TextView) sessionView.findViewById(R.id.search_query);
                            query.setText(spanBuilder);
                            queriesLayout.addView(sessionView);
                        }
                        return view;
                    }
                }

                return null;

            case SIMPLE_LIST_ITEM:
                // A position the cursor cannot reach makes the row null.
                if (cursor.moveToPosition(position))
                {
                    if (0 == position)
                    {
                        view.findViewById(R.id.header_root).setOnClickListener(null);
                        TextView header = (TextView) view.findViewById(R.id.search_item_header);
                        if (null != header)
                        {
                            header.setText(headerText);
                        }
                    }

                    field = cursor.getString(columnIndex);
                    final ViewGroup rootView = (ViewGroup) view.findViewById(R.id.search_item_root);
                    rootView.removeAllViews();

                    // SearchSession adds the views, and the lookups below find query_type and
                    // search_query inside them.
                    SearchSession searchSession = SearchSession.fromQuery(context, field);
                    searchSession.addQueryViews(context, rootView, filterText);
                    try
                    {
                        TextView iconView = (TextView) rootView.findViewById(R.id.query_type);
                        TextView queryView = (TextView) rootView.findViewById(R.id.search_query);
                        Drawable dr = view.getResources().getDrawable(R.drawable.ic_search_item);
                        // setCompoundDrawables draws with the drawable's own bounds, which start
                        // empty, so the bounds must be set first or no icon appears.
                        dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());

                        if (queryView != null)
                        {
                            // query_type's drawables are cleared only when search_query was found
                            // as well.
                            queryView.setCompoundDrawables(dr, null, null, null);

                            if (iconView != null)
                            {
                                iconView.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    try
                    {
                        // On the last row the bottom line is hidden, except in the list whose
                        // header is the recent-search header.
                        if (position == getCount() - 1)
                        {
                            View btm = view.findViewById(R.id.search_btm_line);
                            if (btm != null)
                            {
                                btm.setVisibility(View.GONE);
                                if (headerText.equals(view.getResources().getString(R.string.recent_search_header)))
                                    btm.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return view;
                }
                return null;

            default:
                break;
        }
        return view;
    }


    /**
     * The different 'types' of list items as they appear in the list.
     */
    public enum ListType
    {
        /**
         * getListType exposes these numbers; getView and getItemViewType switch on the enum
         * constants themselves.
         */
        SIMPLE_LIST_ITEM(1),
        IMAGE_PREFIXED_LIST_ITEM(2);

        private int mListType;

        private ListType(int listType)
        {
            mListType = listType;
        }

        public int getListType()
        {
            return mListType;
        }
    }
}
