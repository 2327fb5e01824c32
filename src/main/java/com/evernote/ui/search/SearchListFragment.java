/*
 * Shows a search screen's list. With no active query (search type 4) it lists recent and saved
 * searches from the content provider; otherwise it queries a search URI built from the type,
 * scope, notebook and query text, and shows the matching rows. History loads run through
 * searchTask, which swaps in new cursors and closes the old ones once the list has its new
 * adapter. Text queries run through UpdateAdapter, which drops stale results and swaps the cursor
 * into a single tagged adapter. After each history load, the adapter's count callback decides
 * between an inline attachment-search upsell and a footer link; the host search activity supplies
 * the text, scope and notebook state.
 */
package com.evernote.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.adapter.CompositeAdapter;
import com.evernote.android.collect.UriConverters;
import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.BaseMessageCard;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.ShortcutColumns;
import com.evernote.util.AttachmentSearchUtil;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.TabletUtils;
import com.obnevio.R;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.paywall.dialog.AiPayWallHelper;
import com.obnevio.rxbus.RxBusSubscribe;

import logging2.Logger2;
import app.image.ServiceLevel;
import paywall.PayWallDiscountHelper;
import app.ext.ContextExtKt;
import com.obnevio.rxbus.RxBus;

public class SearchListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener {

  protected static final Logger2 LOG = Logger2.forTag("SearchListFragment");
  /**
   * Evaluated once when the class loads, and gates the debug logging below.
   */
  protected static final boolean DEBUG_LOGGING = !Evernote.isOfflineMode();
  /**
   * Selects the data source. 4 shows recent and saved searches with no refine header, 2 queries
   * linkedSearchUri, 3 queries defaultSearchUri, and 5 builds a URI from searchScope and
   * scopeValue. It is saved across recreation under SearchType.
   */
  int searchType = 4;
  /**
   * Read from the host activity when searchType is 5; queryCursor maps 1 and 2 to different URIs,
   * and any other value gives no URI.
   */
  protected int searchScope;
  /**
   * Owned here: each history load replaces it, and onDestroyView closes it.
   */
  protected Cursor savedSearchCursor;
  protected Cursor recentSearchCursor;
  /**
   * Holds the DynamicSearch adapter once a text query returns rows; onDestroyView closes its
   * cursor.
   */
  protected SearchResultsAdapter dynamicSearchAdapter = null;
  protected boolean isLinked;
  protected String scopeValue;
  protected SearchActivity searchActivity = null;
  /**
   * Set in onCreateView to the linked URI when a linked notebook guid came in the intent, else to
   * the plain content URI.
   */
  private Uri linkedSearchUri = null;
  private Uri defaultSearchUri = null;
  /**
   * Inflated once by the first history load and kept, so it can be removed and re-added without
   * creating duplicates.
   */
  private View listHeaderPadding;
  private View rootView;

  protected ListView listView;
  protected CompositeAdapter adapter;
  /**
   * Set in onCreateView from the paywall helper. It picks education versus upsell text, the card
   * type, the tracking category and the preference key.
   */
  protected boolean isPremiumUpsell;
  private SearchPaddingHelper scrollHelper;

  /**
   * Built only when searchType is not 4, so it stays null in history mode; the null checks below
   * depend on that.
   */
  private View refineSearchContainer;
  private View emptyAdapterView;
  private ImageView upsellImage;
  /**
   * Set when the user closes the inline upsell; from then on an empty history shows the footer
   * instead.
   */
  private boolean upsellDismissed = false;
  private TextView learnMoreText;
  private TextView upsellBodyText;
  private TextView historyEmptyKnow;

  /**
   * Inflated on first use and reused, so repeated footer additions share one view.
   */
  private View doubleLinkGraphView;

  /**
   * Loads the recent and saved search lists. call queries both and returns the cursors it
   * replaced; onPostExecute builds a new composite adapter around the new cursors and closes the
   * old ones.
   */
  private final GenericAsyncTask<Void> searchTask = new GenericAsyncTask<Void>(new CallableTask() {

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onPostExecute(Exception e, Object object) {
      // These are the cursors that call replaced, not the ones now held in the fields.
      Cursor[] oldCursors = (Cursor[]) object;
      // Detached: only the replaced cursors are released, and no views are touched.
      if (!isAttachedToActivity()) {
        closeCursors(oldCursors);
        return;
      }

      adapter = new CompositeAdapter(mActivity);
      SearchResultsAdapter recentAdapter = new SearchResultsAdapter(mActivity, recentSearchCursor,
          SearchResultsAdapter.ListType.SIMPLE_LIST_ITEM,
          mActivity.getString(R.string.recent_search_header), 2);

      // Recent searches take slot 1 and saved searches slot 2 in the composite.
      adapter.addAdapter(1, "RecentSearch", recentAdapter);

      SearchResultsAdapter savedAdapter = new SearchResultsAdapter(mActivity, savedSearchCursor,
          SearchResultsAdapter.ListType.SIMPLE_LIST_ITEM,
          mActivity.getString(R.string.saved_search_header), 1);

      adapter.addAdapter(2, "SavedSearch", savedAdapter);
      // The count callback runs the upsell and footer logic once the adapter reports its row
      // total.
      adapter.setCountListener(countResultListener);

      // Removing first keeps the padding from being added twice when this task runs again.
      if (listHeaderPadding != null) {
        listView.removeHeaderView(listHeaderPadding);
        listView.addHeaderView(listHeaderPadding);
      }

      listView.setAdapter(adapter);
      // Closed only now, after setAdapter, so the list never binds a closed cursor.
      closeCursors(oldCursors);
      listView.setVisibility(View.VISIBLE);

      setProgressWhenFocused(false);

    }

    @Override
    public Object call() throws Exception {

      // Captured before the fields are overwritten so that onPostExecute can close them.
      Cursor[] oldCursors = {recentSearchCursor, savedSearchCursor};
      SearchListFragment.this.recentSearchCursor = getAccount().getContentProvider().query(
          searchActivity.isBusiness()
              ? ProviderContract.RecentSearchUris.BUSINESS_URI
              : ProviderContract.RecentSearchUris.PERSONAL_URI
          , ShortcutColumns.columns, null, null, null);

      // Business mode queries the business saved-search URI and keeps rows with is_business = 1;
      // personal mode takes every row of the personal URI.
      if (searchActivity.isBusiness()) {
        savedSearchCursor = getAccount().getContentProvider().query(
            ProviderContract.SavedSearchUris.BUSINESS_URI,
            SearchResultsAdapter.ColumnNames.COLUMNS,
            "is_business =?",
            new String[]{"1"},
            null);
      } else {
        savedSearchCursor = getAccount().getContentProvider().query(
            ProviderContract.SavedSearchUris.PERSONAL_URI,
            SearchResultsAdapter.ColumnNames.COLUMNS, null, null, null);
      }

      // Inflated with the application context, on the first run only.
      if (listHeaderPadding == null) {
        listHeaderPadding = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.search_list_fragment_list_header_padding, null);
      }

      return oldCursors;
    }
  });

  /**
   * Runs after the history adapter counts its rows. Users who are neither in premium-upsell mode
   * nor able to buy premium go straight to the footer. Otherwise, zero rows with an empty search
   * box shows the inline upsell until it is dismissed, and any other result may add the
   * attachments header before the footer.
   */
  protected CompositeAdapter.CountListener countResultListener = new CompositeAdapter.CountListener() {
    @Override
    public void onCountResult(int resultCount) {

      if (!isPremiumUpsell && !getAccount().getAccountInfo().canPurchasePremium()) {
        LOG.warn("onCountResult - accountInfo is null OR user is not eligible to purchase premium; aborting!", null);
        addDoubleLinkGraphFooter(SearchListFragment.this);
        return;
      }

      // A missing host activity counts as empty search text.
      boolean isSearchEmpty = searchActivity == null || TextUtils.isEmpty(searchActivity.getSearchText());

      if (DEBUG_LOGGING) {
        LOG.debug("onCountResult - count = " + resultCount + "; searchTextIsEmpty = " + isSearchEmpty, null);
      }
      // The footer is removed first because addDoubleLinkGraphFooter only adds one when the list
      // has none, so it comes back below the new content.
      listView.removeFooterView(doubleLinkGraphView);
      // Example: 0 rows with an empty box shows the upsell, while 3 rows, or 0 rows with text
      // typed, take the else branch.
      if (resultCount == 0 && isSearchEmpty) {
        if (DEBUG_LOGGING) {
          LOG.debug("onCountResult - calling " + "showEmbeddedSearchInsideAttachmentsUpsell()", null);
        }
        if (!upsellDismissed) {
          showEmbeddedSearchInsideAttachmentsUpsell();
        } else addDoubleLinkGraphFooter(SearchListFragment.this);
      } else {
        if (AttachmentSearchUtil.shouldShowHeader()) {
          if (DEBUG_LOGGING) {
            LOG.debug("onCountResult - calling " + "addSearchInsideAttachmentsListViewHeader()", null);
          }
          addSearchInsideAttachmentsHeader();
        }
        addDoubleLinkGraphFooter(SearchListFragment.this);
      }
    }
  };

  /**
   * Adds the refine-search header for every type except 4. A click reopens search with the type
   * and linked flag that were captured in args when the header was built. The header starts hidden
   * until setRefineSearchHidden(false).
   */
  private void addRefineSearchHeader() {
    final Bundle args = new Bundle();
    args.putInt("SearchType", searchType);
    args.putBoolean("is_linked", isLinked);
    if (searchType != 4) {
      View headerView = LayoutInflater.from(mActivity).inflate(R.layout.refine_search, null);
      refineSearchContainer = headerView.findViewById(R.id.refine_search_container);
      listView.addHeaderView(headerView);
      refineSearchContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          searchActivity.openSearch(args, true, "SearchListFragment");

        }
      });      //Hide the refine search
      refineSearchContainer.setVisibility(View.GONE);
    }

  }

  /**
   * Hiding fades the container to half opacity over 200 ms, then sets GONE; a container that is
   * already GONE is left alone. Showing first cancels any running fade and clears its listener,
   * because a pending end callback would otherwise hide the container again. It then restores full
   * opacity and hides the empty-history link.
   */
  private void setRefineSearchHidden(boolean hidden) {
    if (refineSearchContainer != null) {
      if (hidden) {
        if (refineSearchContainer.getVisibility() == View.GONE) {
          return;
        }
        refineSearchContainer.animate().alpha(0.5f).setDuration(200).setListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            refineSearchContainer.setVisibility(View.GONE);
          }
        });
      } else {
        refineSearchContainer.animate().setListener(null).cancel();
        refineSearchContainer.setAlpha(1);
        refineSearchContainer.setVisibility(View.VISIBLE);
        if (historyEmptyKnow != null && historyEmptyKnow.getVisibility() == View.VISIBLE) {
          historyEmptyKnow.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Accepts a null array and skips null or already closed entries; every other cursor is closed.
   */
  private static void closeCursors(Cursor[] cursors) {
    if (cursors == null) {
      return;
    }
    for (Cursor c : cursors) {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }
  }

  /**
   * Runs one text query. doInBackground returns -2 when the query no longer matches the search
   * box, -1 when the query fails or has no rows, and 1 with an open cursor that onPostExecute
   * hands to the list.
   */
  public class UpdateAdapter extends AsyncTask<String, Void, Integer> {
    private String mSearchString;
    private Cursor cursor;

    @Override
    protected Integer doInBackground(String... params) {
      mSearchString = params[0];
      String currentSearchText = searchActivity.getSearchText();
      // A stale query no longer matching the current search text is skipped
      if (!mSearchString.equals(currentSearchText)) {
        return -2;
      }
      try {
        // queryCursor returns null when it fails or when no URI applies, as in type 4; both cases
        // end as -1.
        cursor = queryCursor(mSearchString);
      } catch (Exception e) {
        cursor = null;
        LOG.error("Exception in UpdateAdapter::doInBackground", e);
      }

      if (cursor == null) {
        return -1;
      }

      // An empty cursor is closed here because onPostExecute only takes ownership of a cursor on
      // result 1.
      if (cursor.getCount() == 0) {
        cursor.close();
        return -1;
      }

      return 1;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Progress shows during the query, and onPostExecute turns it off on every path where the
      // fragment is still attached, stale results included.
      setProgressWhenFocused(true);
    }

    @Override
    protected void onPostExecute(Integer result) {
      // Detached: the cursor from a successful query is closed, since no adapter will take it.
      if (!isAttachedToActivity()) {
        if (result == 1 && cursor != null) {
          cursor.close();
        }
        return;
      }

      switch (result) {

        case -2:

          if (!Evernote.isOfflineMode()) {
            LOG.debug("updateAdapter()::String Mismatch::mSearchString=" + mSearchString + "::mFilterText=" + mSearchString, null);
          }
          break;
        case -1:
          // No results hide both the list and the refine header.
          listView.setVisibility(View.GONE);
          if (refineSearchContainer != null) {
            refineSearchContainer.setVisibility(View.GONE);
          }
          break;
        case 1:
          listView.setVisibility(View.VISIBLE);
          refineSearchContainer.setVisibility(View.VISIBLE);
          emptyAdapterView.setVisibility(View.GONE);
          if (historyEmptyKnow != null && historyEmptyKnow.getVisibility() == View.VISIBLE) {
            historyEmptyKnow.setVisibility(View.GONE);
          }

          // On the first result, or while the list still holds the history adapter, a new
          // composite is built around the cursor under the DynamicSearch tag. Later results swap
          // the cursor into that same adapter and refresh it.
          if (listView.getAdapter() == null || adapter.getAdapterByTag("DynamicSearch") == null) {
            adapter = new CompositeAdapter(mActivity);
            dynamicSearchAdapter = new SearchResultsAdapter(mActivity, cursor,
                SearchResultsAdapter.ListType.IMAGE_PREFIXED_LIST_ITEM, 1);
            dynamicSearchAdapter.setFilterText(mSearchString);
            adapter.addAdapter(1, "DynamicSearch", dynamicSearchAdapter);
            listView.setAdapter(adapter);
          } else {
            if (adapter.getAdapterByTag("DynamicSearch") != null) {
              dynamicSearchAdapter = (SearchResultsAdapter) adapter.getAdapterByTag("DynamicSearch");
              dynamicSearchAdapter.setFilterText(mSearchString);
              dynamicSearchAdapter.swapCursor(cursor);
              adapter.notifyDataSetChanged();
            }
          }
      }
      setProgressWhenFocused(false);
    }
  }

  /**
   * Adds the footer only when the list has no footer yet and the UriConverters switch is on. The
   * view and its two click listeners are created once per fragment.
   */
  static void addDoubleLinkGraphFooter(SearchListFragment frag) {
    if (frag.listView.getFooterViewsCount() == 0 && UriConverters.isEnabled()) {
      if (frag.doubleLinkGraphView == null) {
        frag.doubleLinkGraphView = LayoutInflater.from(frag.mActivity).inflate(R.layout.search_doublelinkgraph__layout, null);
        frag.doubleLinkGraphView.findViewById(R.id.graph_bidi_view).setOnClickListener(
            new JalnoLixLaunchClickListener(frag));
        frag.doubleLinkGraphView.findViewById(R.id.graph_view).setOnClickListener(
            new JalnoLixOpenClickListener(frag));
      }
      frag.listView.addFooterView(frag.doubleLinkGraphView);
    }
  }

  /**
   * A filter that is exactly tag:"name" is tested first, then notebook:"name"; either starts a
   * lookup thread, and anything else runs the normal text search. Example: notebook:"Work" fails
   * the tag test and starts a notebook lookup for Work.
   */
  static void searchByTagOrNotebook(SearchListFragment frag, String filter, Bundle args) {
    String value = frag.extractQuoted(filter, "tag:\"", "\"");
    if (value != null) {
      // User specified tag, let's search over tags
      Thread t = new Thread(new NamedFilterSearch(frag, value, args, false));
      t.start();
    } else {
      value = frag.extractQuoted(filter, "notebook:\"", "\"");
      if (value != null) {
        // User specified notebook, let's search over notebooks
        Thread t = new Thread(new NamedFilterSearch(frag, value, args, true));
        t.start();
      } else {
        // User didn't specify tag or notebook, let's search on the query
        frag.searchActivity.launchSearch(args);
      }
    }
  }

  /**
   * Looks up the tag (or personal notebook) named in a tag:"x" (notebook:"x") filter off the main
   * thread. Found, its note list opens (filter 1 tag or 2 notebook, KEY its guid, NAME the name);
   * not found, the text search runs with the given arguments.
   */
  static class NamedFilterSearch implements Runnable {
    final SearchListFragment frag;
    final String name;
    final Bundle args;
    /**
     * True looks the name up as a notebook and false as a tag; the flag also picks FILTER_BY 2 or
     * 1.
     */
    final boolean notebook;

    NamedFilterSearch(SearchListFragment frag, String name, Bundle args, boolean notebook) {
      this.frag = frag;
      this.name = name;
      this.args = args;
      this.notebook = notebook;
    }

    @Override
    public void run() {
      // Any lookup exception leaves guid null, so a failed lookup falls back to the text search.
      String guid = null;
      try {
        guid = notebook ? frag.getAccount().getNotebookUtil().getNotebookGuidByName(name, false)
            : frag.getAccount().getDataProvider().findTagGuidByName(name);
      } catch (Exception e) {
        LOG.error("searchByTagOrNotebook - lookup of " + name + " failed", e);
      }
      final String found = guid;
      android.app.Activity activity = frag.mActivity;
      // Without an activity there is no UI thread to post to, so the result is dropped.
      if (activity == null) {
        return;
      }
      activity.runOnUiThread(() -> {
        // Checked again on the UI thread because the fragment may have been removed while the
        // lookup ran.
        if (!frag.isAdded()) {
          return;
        }
        if (found == null) {
          frag.searchActivity.launchSearch(args);
          return;
        }
        Intent intent = new Intent(frag.mActivity, com.evernote.ui.phone.DrawerNoteListActivity.class);
        intent.putExtra("FILTER_BY", notebook ? 2 : 1);
        intent.putExtra("KEY", found);
        intent.putExtra("NAME", name);
        frag.startActivity(intent);
      });
    }
  }

  /**
   * Returns the trimmed text between prefix and suffix, or null. The trimmed filter must start
   * with prefix, end with suffix and be longer than both together, and the value may not contain a
   * quote or a comma. Example: tag:"Work" has 10 characters, more than 5 + 1, and gives
   * substring(5, 9) = Work; tag:"" and tag:"a,b" both give null.
   */
  private String extractQuoted(String filter, String prefix, String suffix) {
    String value;
    if (filter == null || (filter = filter.trim()).length() <= prefix.length() + suffix.length() || !filter.startsWith(prefix) || !filter.endsWith(suffix)) {
      return null;
    }
    value = filter.substring(prefix.length(), filter.length() - suffix.length()).trim();
    if (value.contains("\"") || value.contains(",")) {
      value = null;
    }
    return value;
  }

  /**
   * Reruns the current search when a suggestions broadcast arrives for the text still in the box,
   * and logs a mismatch otherwise. It returns false on every path.
   */
  @Override
  public boolean handleSyncEvent(Context context, Intent intent) {
    if (DEBUG_LOGGING) {
      LOG.debug("handleSyncEvent()::start::" + " action=" + intent.getAction(), null);
    }
    if (!isAttachedToActivity()) {
      return false;
    }
    String action = intent.getAction();
    if ("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED".equals(action) && searchActivity != null) {
      String filterText = intent.getStringExtra("SEARCH_QUERY");
      String searchString = searchActivity.getSearchText();
      if (filterText.equals(searchString)) {
        searchText(searchString);
      } else {
        DiagnosticReport.logReportEvent(LOG, "handleSyncEvent()::String Mismatch",
            "::searchString=" + searchString + "::filterText=" + filterText);
      }
    }
    return false;
  }

  /**
   * Builds the education card in premium-upsell mode and the upsell card otherwise; if building it
   * throws, nothing else happens. After that, a visible inline upsell is hidden so it does not
   * show alongside the header.
   */
  protected void addSearchInsideAttachmentsHeader() {
    try {
      BaseMessageCard card;
      if (isPremiumUpsell) {
        card = new BaseMessageCard(mActivity, getAccount(), MessageCard.CardType.SEARCH_ATTACHMENTS_EDUCATION);
      } else {
        card = new BaseMessageCard(mActivity, getAccount(), MessageCard.CardType.SEARCH_ATTACHMENTS_UPSELL);
      }
    } catch (Exception e) {
      LOG.error("resultCount - exception creating card: ", e);
      return;
    }
    MessageManager.getInstance();
    if (DEBUG_LOGGING) {
      LOG.debug("addSearchInsideAttachmentsListViewHeader - already showed the header upsell; aborting!", null);
    }
    if (emptyAdapterView != null && emptyAdapterView.getVisibility() == View.VISIBLE) {
      hideSearchInsideAttachmentsHeader();
    }
  }

  /**
   * Expects emptyAdapterView to have been found in onCreateView, and hides the upsell image
   * together with it.
   */
  protected void hideSearchInsideAttachmentsHeader() {
    if (emptyAdapterView.getVisibility() == View.VISIBLE) {
      emptyAdapterView.setVisibility(View.GONE);
      upsellImage.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the premium tier carousel with the given template subtype; accounts that are not premium
   * also get SEARCH as the highlighted feature.
   */
  protected void openPremiumCarousel(String templateSubType) {
    Intent intent = NewTierCarouselActivity.newIntent(getAccount(), mActivity, true, ServiceLevel.PREMIUM, templateSubType);
    if (!getAccount().getAccountInfo().isPremium()) {
      NewTierCarouselActivity.addHighlightedFeatureToIntent(intent, "SEARCH");
    }
    startActivity(intent);
  }

  public void searchText(CharSequence filterText) {
    final String queryString = filterText.toString();
    performSearch(queryString);
  }

  /**
   * Builds the search URI for the current mode and queries it. It returns null when no URI applies
   * (type 4 or an unknown scope), when the fragment is detached, or when anything throws.
   */
  protected Cursor queryCursor(String filterText) {
    DiagnosticReport.logReportEvent(LOG, "query()", "::mFilterText=" + filterText);
    Cursor cursor = null;
    try {
      Uri mUri = null;

      final boolean isBusiness = searchActivity.isBusiness();

      // For type 5, scope 1 uses the plain business or personal search URI, and scope 2 uses the
      // stack URI with scopeValue appended. In notebook scope, both use defaultSearchUri for
      // business and linkedSearchUri for personal.
      switch (searchType) {
        case 5: {
          switch (searchScope) {
            case 1: {
              if (searchActivity.isNotebookScope()) {
                mUri = isBusiness ? defaultSearchUri : linkedSearchUri;
              } else {
                mUri = isBusiness ? ProviderContract.SearchUriSet.BUSINESS_URI : ProviderContract.SearchUriSet.PERSONAL_URI;
              }
            }
            break;
            case 2: {
              if (searchActivity.isNotebookScope()) {
                mUri = isBusiness ? defaultSearchUri : linkedSearchUri;
              } else {
                mUri = isBusiness ? ProviderContract.SearchUriSet.BUSINESS_STACK_URI : ProviderContract.SearchUriSet.PERSONAL_STACK_URI;
                mUri = mUri.buildUpon().appendEncodedPath(scopeValue).build();
              }
            }
          }
        }
        break;
        case 2: {
          mUri = linkedSearchUri;
        }
        break;
        case 3: {
          mUri = defaultSearchUri;
        }
      }

      SearchActivity.NotebookParam notebookParam;
      if (mUri != null) {
        // An empty query adds no text segment.
        if (!TextUtils.isEmpty(filterText)) {
          mUri = mUri.buildUpon().appendPath(filterText).build();
        }

        if (searchType != 4) {
          String notebookGuid;

          notebookParam = searchActivity.notebookParam;
          // The guid segment is always appended; XYZ is written when there is no notebook guid.
          notebookGuid = (notebookParam != null && notebookParam.getGuid() != null) ? notebookParam.getGuid() : "XYZ";

          String dynamicSearchQuery = searchActivity.buildSearchQuery(false, false);
          if (TextUtils.isEmpty(dynamicSearchQuery)) {
            dynamicSearchQuery = "XYZ";
          }
          // Slashes are replaced because appendEncodedPath would otherwise split the query into
          // several path segments.
          dynamicSearchQuery = dynamicSearchQuery.replace("/", "yx$xy");

          // With notebook scope and stack scope, the stack value travels in the query segment
          // rather than in the URI path.
          if (searchType == 5 && searchActivity.isNotebookScope() && searchScope == 2) {
            dynamicSearchQuery += " " + scopeValue;
          }

          // Example: type 5, scope 2, personal, not notebook scope, text cat, no notebook gives
          // PERSONAL_STACK_URI/scopeValue/cat/XYZ. The query segment is left off because the next
          // test fails.
          mUri = mUri.buildUpon().appendEncodedPath(notebookGuid).build();

          if (searchType != 5 || searchActivity.isNotebookScope()) {
            mUri = mUri.buildUpon().appendEncodedPath(dynamicSearchQuery).build();
          }
        }

        // The account's provider is queried only while the fragment is attached.
        if (isAttachedToActivity()) {
          cursor = getAccount().getContentProvider().query(mUri, ShortcutColumns.columns, null, null, null);
        }
      }
    } catch (Exception ex) {
      LOG.error("initSearch()::ex", ex);
    }

    return cursor;
  }

  /**
   * Shows the inline empty-state upsell. It sets the body text and tracks a saw event for the
   * current mode, shows the image on tablets or in portrait, and puts discount text on the link
   * when there is any. It then wires the link and the dismiss control and increments the show
   * counter.
   */
  protected void showEmbeddedSearchInsideAttachmentsUpsell() {
    String upsellLoggingSuffix, tId, upsellShowCountPrefKey;

    if (isPremiumUpsell) {
      upsellShowCountPrefKey = "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX";
      upsellLoggingSuffix = "perm_docsearch_emptystate_searchInput";
    } else {
      upsellShowCountPrefKey = "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX";
      upsellLoggingSuffix = "perm_docsearch_emptystate_searchInput";
    }

    // Gated by the stored show count for the current mode, which defaults to 0.
    boolean shouldShowQuotaExceededUpsell =
        AppPreferences.getInt2(upsellShowCountPrefKey, 0) >= 0;
    if (!shouldShowQuotaExceededUpsell) {
      if (DEBUG_LOGGING) {
        LOG.debug("showEmbeddedSearchInsideAttachmentsUpsell - shouldShowEmptyUpsell returned false; aborting!", null);
      }
    } else {
      // Read once here and captured for the click handler; when true, clicks outside
      // premium-upsell mode open the paywall dialog instead of the carousel.
      boolean showDialogPaywall = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount();

      if (isPremiumUpsell) {
        trackUpsellEvent("saw_message", upsellLoggingSuffix, true);
        upsellBodyText.setText(R.string.search_education_body);
      } else {
        trackUpsellEvent("saw_upsell", upsellLoggingSuffix, true);
        upsellBodyText.setText(R.string.search_premium_upsell_body);
      }

      emptyAdapterView.setVisibility(View.VISIBLE);
      if (TabletUtils.isTablet() || ContextExtKt.isPortrait(mActivity)) {
        upsellImage.setVisibility(View.VISIBLE);
      }

      // A non-empty discount text replaces the link label; otherwise the current label stays.
      tId = PayWallDiscountHelper.getDiscountText("paywall_discount_doc_search");
      String _defaultText = learnMoreText.getText().toString();
      learnMoreText.setText(TextUtils.isEmpty(tId) ? _defaultText : tId);

      // The dismiss link appears only when the UriConverters switch is on, the same switch that
      // allows the footer.
      if (UriConverters.isEnabled()) {
        historyEmptyKnow.setVisibility(View.VISIBLE);
      }

      final String templateIdFinal = upsellLoggingSuffix;
      final boolean usePaywallDialog = showDialogPaywall;
      learnMoreText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (DEBUG_LOGGING) {
            LOG.debug("showEmbeddedSearchInsideAttachmentsUpsell/onClick - learn more clicked", null);
          }
          // When a promotion code is present it replaces the template id as the carousel subtype;
          // the dialog receives both.
          String promoCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_doc_search");
          if (isPremiumUpsell) {
            trackUpsellEvent("accepted_message", templateIdFinal, true);
            openPremiumCarousel(TextUtils.isEmpty(promoCode) ? templateIdFinal : promoCode);
          } else {
            if (usePaywallDialog) {
              AiPayWallHelper.INSTANCE.showDeepSearchConcern(getHostActivity(),
                  getChildFragmentManager(), templateIdFinal, templateIdFinal, promoCode);
            } else {
              openPremiumCarousel(TextUtils.isEmpty(promoCode) ? templateIdFinal : promoCode);
            }
            trackUpsellEvent("accepted_upsell", templateIdFinal, true);
          }

        }
      });

      // Dismissing sets upsellDismissed, which keeps the upsell hidden for the rest of this
      // fragment's life, and shows the footer in its place.
      historyEmptyKnow.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (emptyAdapterView != null && emptyAdapterView.getVisibility() == View.VISIBLE) {
            emptyAdapterView.setVisibility(View.GONE);
            upsellImage.setVisibility(View.GONE);
            upsellDismissed = true;
            historyEmptyKnow.setVisibility(View.GONE);
          }
          addDoubleLinkGraphFooter(SearchListFragment.this);
        }
      });

      // Increments the same key that was read above for this mode.
      AppPreferences.incrementInt(isPremiumUpsell
          ? "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX" :
          "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX", 0);
    }
  }

  /**
   * Premium-upsell mode uses a fixed category; otherwise the category comes from the account type.
   * isLifeCycle chooses the three-argument event call over the four-argument one with a null last
   * value.
   */
  protected void trackUpsellEvent(String action, String label, boolean isLifeCycle) {
    String category;
    if (isPremiumUpsell) {
      category = "message_premium";
    } else {
      category = Tracker.getCategory(getAccount().getAccountType());
    }

    if (isLifeCycle) {
      Tracker.trackEvent(category, action, label);
    } else {
      Tracker.trackEvent(category, action, label, null);
    }
  }

  @Override
  protected String getFragmentName() {
    return "SearchListFragment";
  }

  @Override
  public int getDialogId() {
    return 0;
  }

  /**
   * Empty or null text starts nothing; otherwise the upsell is hidden and a new UpdateAdapter
   * runs. Each call starts its own task, and older tasks drop out through the stale-text check.
   */
  public void performSearch(final String query) {
    if (!TextUtils.isEmpty(query)) {
      hideSearchInsideAttachmentsHeader();
      new UpdateAdapter().execute(query);
    }
  }

  /**
   * true returns to history mode: type 4, no scope, a hidden refine header and a reload of recent
   * and saved searches. false takes type, scope and scope value from the activity, drops the
   * history padding and shows the refine header, building it first if needed.
   */
  public void onSearchModeChanged(boolean canEditSearch) {

    if (canEditSearch) {
      scopeValue = null;
      searchType = 4;
      setRefineSearchHidden(true);

      setProgressWhenFocused(true);
      searchTask.execute(null);
    } else {
      searchScope = searchActivity.getSearchScope();
      scopeValue = searchActivity.getScopeValue();
      searchType = searchActivity.getSearchType();

      if (listHeaderPadding != null) {
        listView.removeHeaderView(listHeaderPadding);
      }

      if (refineSearchContainer == null) {
        addRefineSearchHeader();
      }

      setRefineSearchHidden(false);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The root view's margin is adjusted only when a main activity callback is present.
    if (mainActivityCallback != null) {
      mainActivityCallback.updateContentViewMargin(rootView);
    }
  }

  /**
   * Assumes the host context is a SearchActivity, and starts the history load on attach.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    searchActivity = (SearchActivity) context;

    searchTask.execute(null);
  }

  /**
   * While the upsell shows, a phone in landscape hides the upsell image, and portrait or a tablet
   * shows it again.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    scrollHelper.onConfigurationChanged();

    if (emptyAdapterView.getVisibility() == View.VISIBLE) {
      boolean portraitUpsell = (emptyAdapterView != null && upsellImage != null);
      if (portraitUpsell && ContextExtKt.isLandscape(mActivity) && !TabletUtils.isTablet()) {
        upsellImage.setVisibility(View.GONE);
      } else if (portraitUpsell) {
        upsellImage.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Restores or reads the search type and linked flag, picks the search URIs, finds the views and
   * starts the first load for the type. A fresh start takes the type from arguments (default 4)
   * and the linked flag from a non-empty LINKED_NB extra; a restart takes both from saved state.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Registered here and unregistered in onDestroyView, so the bus reaches rxMainTabClickSearch
    // only while the view exists.
    RxBus.getDefault().register(this);
    searchActivity = (SearchActivity) mActivity;
    // Gives the activity a reference back to this fragment.
    searchActivity.searchFragment = this;

    String linkedNotebookGuid = null;
    if (savedInstanceState == null || savedInstanceState.isEmpty()) {
      final Intent intent = mActivity.getIntent();
      final Bundle extras = intent.getExtras();
      if (getArguments() != null) {
        searchType = getArguments().getInt("SearchType", 4);
      }
      if (extras != null) {
        LOG.info("Extra is not null", null);
        linkedNotebookGuid = extras.getString("LINKED_NB");
        if (!TextUtils.isEmpty(linkedNotebookGuid)) {
          isLinked = true;
        }
      }
    } else {
      LOG.debug("SavedInstanceState is not empty!", null);
      isLinked = savedInstanceState.getBoolean("SI_IS_LINKED");
      searchType = savedInstanceState.getInt("SearchType");
      LOG.debug("SEARCH_TYPE set to :" + searchType, null);
    }

    // History mode starts with an empty search box.
    if (searchType == 4) {
      searchActivity.setSearchText("");
    }

    LOG.debug("mIsLinked: " + isLinked, null);
    defaultSearchUri = ProviderContract.DefaultUris.CONTENT_URI;
    linkedSearchUri = isLinked ? ProviderContract.UriSet.LINKED_URI : ProviderContract.UriSet.CONTENT_URI;

    // Inflation and hookups

    rootView = inflater.inflate(R.layout.search_list_fragment, container, false);

    setupToolbar(rootView.findViewById(R.id.toolbar));
    listView = rootView.findViewById(R.id.note_list_listview);
    emptyAdapterView = rootView.findViewById(R.id.empty_adapter_view);
    upsellImage = rootView.findViewById(R.id.search_upsell_vd);
    learnMoreText = rootView.findViewById(R.id.learn_more_search_attachments_text_view);
    upsellBodyText = rootView.findViewById(R.id.search_attachments_upsell_body_text_view);
    historyEmptyKnow = rootView.findViewById(R.id.search_history_empty_know);

    // Builds a header only when the type is not 4.
    addRefineSearchHeader();
    listView.setOnItemClickListener(new SearchItemClickListener(this, linkedNotebookGuid));
    isPremiumUpsell = AiPayWallHelper.INSTANCE.shouldShowDeepSearchPayWall();

    // The link sells an upgrade (carousel or paywall): hidden when no higher tier can be bought.
    if (getAccount().getAccountInfo().isHighestLevel()) {
      learnMoreText.setVisibility(View.GONE);
    }

    // Attach a new query
    switch (searchType) {
      case 2:
      case 3: {
        performSearch(searchActivity.getSearchText());
        break;
      }
      case 4: {
        setProgressWhenFocused(true);
        searchTask.execute(null);
        break;
      }
      case 5: {
        searchScope = searchActivity.getSearchScope();
        scopeValue = searchActivity.getScopeValue();
        performSearch(searchActivity.getSearchText());
        break;
      }
      default: {
        break;
      }
    }
    scrollHelper = new SearchPaddingHelper(mActivity, listView);
    // The layout listener forwards each layout pass to scrollHelper until onDestroyView removes
    // it.
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

    return rootView;
  }

  /**
   * Closes the history cursors and the dynamic adapter's cursor. Errors are logged so that the
   * rest of the teardown still runs.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    RxBus.getDefault().unregister(this);

    try {
      if (recentSearchCursor != null && !recentSearchCursor.isClosed()) {
        recentSearchCursor.close();
        recentSearchCursor = null;
      }
      if (savedSearchCursor != null && !savedSearchCursor.isClosed()) {
        savedSearchCursor.close();
        savedSearchCursor = null;
      }
      if (dynamicSearchAdapter != null) {
        listView.smoothScrollBy(0, 0);
        dynamicSearchAdapter.closeCursor();
      }
    } catch (Exception ex) {
      LOG.error("Error destroying view", ex);
    }
    if (rootView != null && rootView.getViewTreeObserver() != null) {
      rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
  }

  @Override
  public void onGlobalLayout() {
    scrollHelper.onGlobalLayout();
  }

  @Override
  public void onResume() {
    super.onResume();

    scrollHelper.onResume();

    // Outside history mode, rebuilds the filter summary in the refine header from the activity's
    // current result and reruns the search, so returning to the screen refreshes the results.
    if (searchType != 4) {
      LOG.debug("Trying to set the filter summary!", null);
      final SearchResult searchResult = searchActivity.getCurrentSearchResult();

      if (refineSearchContainer != null && searchResult != null) {

        LOG.debug("Label: " + searchResult.getLabel().getQueryText(mActivity), null);
        LinearLayout filters = refineSearchContainer.findViewById(R.id.filter_summary);

        if (filters != null) {
          filters.removeAllViews();
          filters.addView(searchResult.createView(mActivity));
          filters.setVisibility(View.VISIBLE);
        }
      }

      performSearch(searchActivity.getSearchText());
    }

    searchActivity.refreshToolbar();
    LOG.debug("mSearchType: " + searchType, null);
  }

  /**
   * Saves the two values that onCreateView restores.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    LOG.debug("Saving the Search Type: " + searchType, null);
    outState.putInt("SearchType", searchType);
    outState.putBoolean("SI_IS_LINKED", isLinked);
    super.onSaveInstanceState(outState);
  }

  /**
   * Registers the suggestions action that handleSyncEvent acts on.
   */
  @Override
  public void configureSyncIntentFilter(@NonNull IntentFilter intentFilter) {
    intentFilter.addAction("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
  }

  @RxBusSubscribe
  @Keep
  public void rxMainTabClickSearch(MainRxBean mainRxBean) {
    if (mainRxBean != null && mainRxBean.getCode() == 3) {
      searchTask.execute(null);
    }
  }

  @Override
  public String getScreenName() {
    return "SearchListFragment";
  }
}
