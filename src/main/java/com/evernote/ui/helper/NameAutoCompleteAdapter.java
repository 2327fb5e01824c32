package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;

import com.obnevio.R;

import query.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Filterable adapter that suggests notebook names while the user types.
 */
public class NameAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Both projections hold only the name column, which queryNames reads as column 0.
     */
    private static final String[] NAME_PROJECTION;
    private static final String[] NAME_PROJECTION_LINKED;

    private final LayoutInflater inflater;
    private final String linkedNotebookGuid; // if this string is non-null, it is used when filtering for names
    private final boolean linkedMode; // if true, show all linked notebooks
    private final Account2 account;

    /**
     * Null until the first non-empty filter result is published. getCount treats null as empty,
     * but getItem and getView need a list.
     */
    protected List<String> results;

    static {
        NAME_PROJECTION = new String[]{"name"};
        NAME_PROJECTION_LINKED = new String[]{"name"};
    }

    /**
     * @param context             context that this is being used in.
     * @param linkedNotebookGuid  if this string is non-null, it is used when filtering for names
     * @param linkedMode          show all linked notebooks for the account.
     */
    public NameAutoCompleteAdapter(Context context, Account2 account, String linkedNotebookGuid, boolean linkedMode) {
        this.account = account;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.linkedMode = linkedMode;

        inflater = LayoutInflater.from(context);
    }

    /**
     * Queries names containing the first letter of the given text in lower or upper case, then
     * keeps only those that start with the given text, compared in lower case.
     *
     * @param names the text entered so far
     * @return a newly created List of names matching the given input
     */
    private List<String> queryNames(final Uri uri, String[] projection, @NonNull String names, boolean linkedMode, String linkedGuid) {
        Cursor cursor = null;
        try {
            // With a guid, its placeholder comes first, matching the order of args below. A guid
            // must only be passed with linkedMode true. Otherwise the selection has two
            // placeholders while args has three.
            final String query = "" +
                    (linkedMode ?
                            ((linkedGuid != null ? "linked_notebook_guid=? AND " : "")
                                    + "(name LIKE ? OR name LIKE ?)") :
                            ("(name LIKE ? OR name LIKE ?)"));

            final String prefix = "";
            // names must not be empty, or charAt(0) throws. Example: "Wo" gives the patterns %w%
            // and %W%. Only names whose lower case starts with "wo" are kept, so "Work" stays and
            // "New work" is dropped.
            final String firstLetter = prefix + names.charAt(0);
            final String name = names.toLowerCase();

            final String[] args = (linkedGuid != null ? new String[]{
                    linkedGuid,
                    "%" + firstLetter.toLowerCase() + "%",
                    "%" + firstLetter.toUpperCase() + "%"
            } : new String[]{"%" + firstLetter.toLowerCase() + "%", "%" + firstLetter.toUpperCase() + "%",});
            cursor = account.getNotesProvider().query(uri, projection, query, args, "name COLLATE LOCALIZED ASC");
            if (cursor != null && cursor.moveToFirst()) {
                final List<String> matches = new ArrayList<String>();
                do {
                    final String match = cursor.getString(0);
                    if (match.toLowerCase().startsWith(name))
                        matches.add(match);
                } while (cursor.moveToNext());

                return matches;
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Reached when the cursor is null or has no rows; the returned empty list cannot be
        // modified.
        return Collections.emptyList();
    }

    /**
     * Finds notebook, linked notebook or remote notebook names containing the given text. If none
     * is found, falls back to {@link #queryNames}.
     *
     * @param name the text the user has entered
     * @return an alphabetically sorted list of matching names
     */
    protected List<String> queryNameSuggestions(@NonNull String name) {
        // If the linked notebook guid is null, then we're querying normal notebooks
        if (linkedNotebookGuid == null) {
            // Try and match all notebooks
            final String[] args = {"%" + name + "%"};
            // The substring match runs first. The first-letter fallback runs only when it finds
            // nothing.
            final Uri uri = ProviderContract.Notebooks.CONTENT_URI;
            final List<String> allMatches = ProviderQueries.forUri(uri).columns(NAME_PROJECTION)
                    .where("name LIKE ?")
                    .args(args)
                    .orderBy("name COLLATE LOCALIZED ASC")
                    .execute(account).toList(Converter.STRING);
            if (!allMatches.isEmpty()) {
                return allMatches;
            } else {
                return queryNames(uri, NAME_PROJECTION, name, false, null);
            }

        } else if (linkedMode) {
            // select name from linked notebooks where name like '%a%'
            final String[] args = {"%" + name + "%"};
            final Uri uri = ProviderContract.LinkedNotebooks.CONTENT_URI;
            final List<String> allMatches = ProviderQueries.forUri(uri).columns(NAME_PROJECTION_LINKED)
                    .where("name LIKE ?")
                    .args(args)
                    .orderBy("name COLLATE LOCALIZED ASC")
                    .execute(account).toList(Converter.STRING);
            if (!allMatches.isEmpty()) {
                return allMatches;
            } else {
                return queryNames(uri, NAME_PROJECTION_LINKED, name, true, null);
            }

        } else {
            // select name from remote notebooks where name like '%a%' and linked_notebook_guid = '...'
            final String[] args = {"%" + name + "%", linkedNotebookGuid};
            final Uri uri = ProviderContract.RemoteNotebooks.CONTENT_URI;
            // Arguments follow the placeholder order: the name pattern, then the linked notebook
            // guid.
            final List<String> namesInCurrentLinkedNotebook = ProviderQueries.forUri(uri).columns(NAME_PROJECTION_LINKED)
                    .where("name LIKE ? AND linked_notebook_guid=?")
                    .args(args)
                    .orderBy("name COLLATE LOCALIZED ASC")
                    .execute(account).toList(Converter.STRING);
            if (!namesInCurrentLinkedNotebook.isEmpty()) {
                return namesInCurrentLinkedNotebook;
            } else {
                return queryNames(uri, NAME_PROJECTION_LINKED, name, true, linkedNotebookGuid);
            }
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        // Valid only after results were published, and position must be below getCount().
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // create new
            convertView = inflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);
            // The holder stored in the row's tag avoids calling findViewById again when the row is
            // reused.
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        }

        // when convertView is not null, we can reuse it directly, there is no need to re-inflate it.
        // We only inflate new row if convertView is null
        ((ViewHolder) convertView.getTag()).titleView.setText(results.get(position).toString());

        return convertView;
    }

    @Override
    public android.widget.Filter getFilter() {
        // Each call creates a new filter. performFiltering runs on the filter's worker thread and
        // publishResults on the UI thread.
        return new android.widget.Filter() {
            @Override
            public CharSequence convertResultToString(Object result) {
                return result.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults filteredResult = new FilterResults();
                // Null or empty input leaves count 0 and values null, so queryNames never receives
                // an empty string.
                if (!TextUtils.isEmpty(constraint)) {
                    final List<String> names = queryNameSuggestions(constraint.toString());
                    filteredResult.values = names;
                    filteredResult.count = names.size();
                }

                return filteredResult;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // A result with no names keeps the previous suggestions and sends no change
                // notification.
                if (results != null && (results.count > 0)) {
                    NameAutoCompleteAdapter.this.results = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    private static class ViewHolder {
        public TextView titleView;
    }
}
