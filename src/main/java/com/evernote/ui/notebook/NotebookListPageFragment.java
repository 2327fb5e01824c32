package com.evernote.ui.notebook;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.ui.EvernotePageFragment;
import com.evernote.ui.ToolbarSearchController;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;

import app.types.NotebookPrivilegeLevel;
import logging2.Logger2;

/**
 * One page of the notebook list (NotebookPagerAdapter builds it): the business notebooks (list
 * type 1), all notebooks (2) or the notebooks of one stack (3), loaded with NotebookQueries in
 * the host's sort order and shown through a NotebookListAdapter. Text typed in the host's search
 * field filters the page by notebook name.
 */
public class NotebookListPageFragment extends EvernotePageFragment {

    protected static final Logger2 LOG = Logger2.forTag("NotebookListPageFragment");

    /** The notebook list that holds the pager. */
    public NotebookFragment hostFragment;
    /** 1 business notebooks, 2 all notebooks, 3 the notebooks of one stack. */
    public int listType;
    protected int sortOrder;
    /** The stack a type 3 page shows. */
    protected String stackName;
    protected boolean showHeader;
    protected boolean fromNrSettings;
    /** Stacks are listed with their notebooks; the offline selection lists notebooks alone. */
    public boolean includeChildren = true;
    /** The page lists only the notebooks whose names match the host's search text. */
    public boolean filterActive;
    protected String filterText;
    /** The page's width at its last layout. */
    public int lastWidth;
    public NotebookQueries.NotebookQueryResult cursorResult;
    public NotebookListAdapter adapter;
    public ToolbarSearchController searchBar;
    /** The notebook whose overflow menu was opened last. */
    public NotebookQueries.NotebookState currentNotebook;
    protected ListView listView;

    /** The page's notebook list (null before its view exists); the pager asks it whether it can scroll. */
    public ListView getListView() {
        return listView;
    }
    protected View emptyView;

    private final SimpleTextWatcher searchWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString().trim();
            if (TextUtils.equals(text, filterText == null ? "" : filterText)) {
                return;
            }
            filterText = text;
            filterActive = !text.isEmpty();
            ImageView cancelIcon = hostFragment == null ? null : hostFragment.getSearchCancelIcon();
            if (cancelIcon != null) {
                cancelIcon.setVisibility(filterActive ? View.VISIBLE : View.GONE);
            }
            loadNotebooks(null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostFragment = (NotebookFragment) getParentFragment();
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("1");
            sortOrder = args.getInt("2");
            stackName = args.getString("3");
            showHeader = args.getBoolean("4");
            fromNrSettings = args.getBoolean("extra_from_nr_settings");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.notebook_list_page, container, false);
        listView = root.findViewById(R.id.notebook_page_list);
        emptyView = root.findViewById(R.id.notebook_page_empty);
        listView.setOnScrollListener(hostFragment);
        root.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> lastWidth = right - left);

        EditText searchEdit = hostFragment.getSearchEdit();
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(searchWatcher);
        }
        ImageView cancelIcon = hostFragment.getSearchCancelIcon();
        if (cancelIcon != null) {
            cancelIcon.setOnClickListener(v -> {
                EditText edit = hostFragment.getSearchEdit();
                if (edit != null) {
                    edit.setText("");
                }
            });
        }
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        loadNotebooks(null);
        return root;
    }

    @Override
    public void onDestroyView() {
        EditText searchEdit = hostFragment == null ? null : hostFragment.getSearchEdit();
        if (searchEdit != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The adapter closes the cursor it holds when it is handed the next one; this is the last.
        if (cursorResult != null && cursorResult.cursor != null) {
            cursorResult.cursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected String getFragmentName() {
        return "NotebookListPageFragment";
    }

    @Override
    public int getNoteCount() {
        return cursorResult == null ? 0 : cursorResult.getCount();
    }

    /** Sorts the page in the given order, reloading it when the order changes. */
    public void setFilterType(int sortOrder) {
        if (this.sortOrder == sortOrder) {
            return;
        }
        this.sortOrder = sortOrder;
        loadNotebooks(null);
    }

    /** Loads the page's notebooks again. */
    public void refresh() {
        loadNotebooks(null);
    }

    /** Redraws the rows from the loaded notebooks (selection, offline and reminder states). */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The adapter still holds the cursors of the account that was active before: start anew. */
    public void refreshForAccountChange() {
        if (cursorResult != null && cursorResult.cursor != null) {
            cursorResult.cursor.close();
        }
        adapter = null;
        cursorResult = null;
        if (listView != null) {
            listView.setAdapter(null);
        }
        loadNotebooks(null);
    }

    private NotebookQueries.NotebookQueryResult query() throws Exception {
        NotebookQueries queries = new NotebookQueries(getAccount());
        if (listType == 3) {
            return queries.getStackNotebooks(sortOrder, stackName, filterActive ? filterText : null);
        }
        if (filterActive) {
            return listType == 1
                    ? queries.filterBusinessNotebooks(filterText, sortOrder, false)
                    : queries.filterNotebooks(filterText, sortOrder, getAccount().getAccountInfo().isBusinessAccount(), false);
        }
        boolean includeRecent = !showHeader;
        return listType == 1
                ? queries.loadBusinessNotebooks(sortOrder, includeRecent, includeChildren, true)
                : queries.loadAllNotebooks(sortOrder, includeRecent, includeChildren, false, false);
    }

    /**
     * Queries the notebooks in the background and hands them to the adapter; the callback, if
     * any, hears TRUE once they show, or the error.
     */
    public void loadNotebooks(final TaskCallback<Boolean> callback) {
        if (!isAttachedToActivity()) {
            return;
        }
        new GenericAsyncTask<>(new CallableTask<NotebookQueries.NotebookQueryResult>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public NotebookQueries.NotebookQueryResult call() throws Exception {
                return query();
            }

            @Override
            public void onPostExecute(Exception error, NotebookQueries.NotebookQueryResult result) {
                if (error != null || result == null || !isAttachedToActivity() || listView == null) {
                    if (error != null) {
                        LOG.error("loadNotebooks - failed", error);
                    }
                    if (result != null && result.cursor != null) {
                        result.cursor.close();
                    }
                    if (callback != null) {
                        callback.onPostExecute(error, Boolean.FALSE);
                    }
                    return;
                }
                cursorResult = result;
                if (fromNrSettings) {
                    // The notebook picker's "select all" selects every notebook the page lists.
                    hostFragment.allNotebookNames = listedGuids(result.cursor);
                }
                if (adapter == null) {
                    adapter = new NotebookListAdapter(mActivity, hostFragment, NotebookListPageFragment.this, result,
                            listType, hostFragment.viewMode, filterActive, false, fromNrSettings);
                    listView.setAdapter(adapter);
                } else {
                    adapter.swapData(result, hostFragment.viewMode, filterActive);
                }
                emptyView.setVisibility(result.getCount() == 0 ? View.VISIBLE : View.GONE);
                hostFragment.updateRefreshOffset();
                if (callback != null) {
                    callback.onPostExecute(null, Boolean.TRUE);
                }
            }
        }).execute(null);
    }

    /** The guids of the notebooks the cursor lists, each once (the recent ones head the list again). */
    private static List<String> listedGuids(Cursor cursor) {
        List<String> guids = new ArrayList<>();
        if (cursor == null || cursor.isClosed()) {
            return guids;
        }
        for (int position = 0; cursor.moveToPosition(position); position++) {
            String guid = cursor.getString(2);
            if (!TextUtils.isEmpty(guid) && !guids.contains(guid)) {
                guids.add(guid);
            }
        }
        return guids;
    }

    /** The row of the notebook with the guid, or with the name when the guid is null; -1 if none. */
    private int findRow(String guid, String name) {
        Cursor cursor = cursorResult == null ? null : cursorResult.cursor;
        if (cursor == null || cursor.isClosed() || (guid == null && name == null)) {
            return -1;
        }
        for (int position = 0; cursor.moveToPosition(position); position++) {
            if (guid != null ? guid.equals(cursor.getString(2)) : name.equals(cursor.getString(1))) {
                return position;
            }
        }
        return -1;
    }

    /** Scrolls to the notebook; false when the page does not list it. */
    public boolean scrollToNotebook(String guid) {
        int position = findRow(guid, null);
        if (position < 0 || listView == null) {
            return false;
        }
        listView.setSelection(position + listView.getHeaderViewsCount());
        return true;
    }

    /**
     * Fills the state (found by its guid, or by its name) from the page's row: guid, name, linked
     * notebook guid, linked, business and access level; with open, the notebook opens too. False when the
     * page does not list it.
     */
    public boolean populateNotebookFromCursor(NotebookQueries.NotebookState state, boolean open) {
        int position = findRow(state.guid, state.name);
        if (position < 0) {
            return false;
        }
        Cursor cursor = cursorResult.cursor;
        // nb_type: 1 personal, 2 shared, 3 business
        int type = cursor.getInt(0);
        state.isLinked = type != 1;
        state.isBusiness = type == 3;
        state.name = cursor.getString(1);
        state.guid = cursor.getString(2);
        state.linkedGuid = cursor.getString(8);
        if (state.isLinked) {
            NotebookPrivilegeLevel level = NotebookPrivilegeLevel.Companion.fromValue(cursor.getInt(5));
            state.accessLevel = level == null ? NotebookPrivilegeLevel.NONE : level;
        }
        if (open) {
            openNotebook(state);
        }
        return true;
    }

    /** Opens the notebook's note list. */
    public void openNotebook(NotebookQueries.NotebookState item) {
        hostFragment.setSelectedStack(item);
        Intent intent = new Intent(mActivity, DrawerNoteListActivity.class);
        intent.putExtra("NAME", item.name);
        intent.putExtra("KEY", item.guid);
        intent.putExtra("FILTER_BY", 2);
        if (item.isLinked) {
            intent.putExtra("LINKED_NB", item.guid);
        }
        intent.putExtra("FRAGMENT_ID", 2100);
        hostFragment.startIntentForResult(intent, -1);
    }

    /** The notebook row's overflow menu: sharing, once the account's mobile number is verified. */
    public void showContextMenuForItem(NotebookQueries.NotebookState item) {
        currentNotebook = item;
        int position = findRow(item.guid, item.name);
        View anchor = listView;
        if (position >= 0) {
            View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
            if (row != null) {
                anchor = row;
            }
        }
        PopupMenu menu = new PopupMenu(mActivity, anchor);
        menu.inflate(R.menu.notebook_list_item_overflow);
        menu.setOnMenuItemClickListener(menuItem -> {
            LoginHelper.checkMobileVerified(mActivity, new NotebookOverflowActionHandler(this, menuItem));
            return true;
        });
        menu.show();
    }
}
