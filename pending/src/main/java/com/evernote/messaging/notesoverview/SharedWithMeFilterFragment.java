/*
 * Filter screen for items shared with the user: a list of who shared them, with a footer holding
 * notes, notebooks and view-all buttons. Clicks and scrolling go to listener objects that receive
 * this fragment, and chosen filters reach the parent fragment through filterListener. The
 * presenter made in createPresenter pushes data back through showSharedBy and setViewAllVisible,
 * and showSharedBy ignores calls made before the list exists.
 */
package com.evernote.messaging.notesoverview;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evernote.messaging.notesoverview.model.SharedByItem;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.obnevio.R;

import java.util.List;

public class SharedWithMeFilterFragment extends TiEvernoteFragment
  implements SharedWithMeView
{
  private SharedWithMeAdapter adapter;
  private LinearLayout notebooksFilterButton;
  private LinearLayout notesFilterButton;
  ShareFilterListener filterListener;
  ListView sharedByList;
  private View viewAllButton;

  private SharedWithMePresenterImpl buildPresenter()
  {
    SQLiteDatabase database;
    // Opening the writable database only checks that the account's storage is usable; a null
    // account also lands in the catch, because its NullPointerException is an Exception.
    try
    {
      database = getAccount().getDatabaseHelper().getWritableDatabase();
    }
    catch (Exception exception)
    {
      ShareLogger.logError("Failed to open db");
      database = null;
    }
    // The activity is asked to finish, and a presenter is still built, with a null helper when the
    // account is missing.
    if (database == null)
    {
      ShareLogger.logError("Account null or db not opened");
      finishActivity();
    }
    return new SharedWithMePresenterImpl(getAccount() == null ? null : getAccount().getMessagingHelper());
  }

  @Override
  protected String getFragmentName()
  {
    return getClass().getName();
  }

  @Override
  public int getDialogId()
  {
    return 4615;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.shared_with_me_filter_screen, container, false);
    sharedByList = ((ListView)rootView.findViewById(R.id.shared_by_list));
    // Inflated against the list so its layout parameters fit, but not attached; addFooterView
    // attaches it as the last list row.
    ViewGroup footerView = (ViewGroup)inflater.inflate(R.layout.shared_with_me_filter_types, sharedByList, false);
    notesFilterButton = ((LinearLayout)footerView.findViewById(R.id.btn_notes_filter));
    notebooksFilterButton = ((LinearLayout)footerView.findViewById(R.id.btn_notebooks_filter));
    viewAllButton = footerView.findViewById(R.id.btn_view_all);
    sharedByList.addFooterView(footerView);
    try
    {
      // The parent fragment must implement ShareFilterListener; a mismatch is rethrown with a
      // clearer message.
      this.filterListener = ((ShareFilterListener)getParentFragment());
    }
    catch (ClassCastException classCastException)
    {
      throw new ClassCastException("Parent Fragment must implement OnShareFilterSelectedListener.");
    }
    sharedByList.setOnScrollListener(new ListScrollListener(this));
    sharedByList.setOnItemClickListener(new ListItemClickListener(this));
    this.notesFilterButton.setOnClickListener(new FilterClickListener(this, FilterType.NOTES));
    this.notebooksFilterButton.setOnClickListener(new FilterClickListener(this, FilterType.NOTEBOOKS));
    this.viewAllButton.setOnClickListener(new ViewAllClickListener(this));
    return rootView;
  }

  @Override
  public final SharedWithMePresenterImpl createPresenter()
  {
    return buildPresenter();
  }

  @Override
  public final void setViewAllVisible(boolean visible)
  {
    // 0 and 8 are View.VISIBLE and View.GONE, so a hidden button takes no space.
    viewAllButton.setVisibility(visible ? 0 : 8);
  }

  @Override
  public final void showSharedBy(List<SharedByItem> items)
  {
    // Null until onCreateView runs, so earlier calls are dropped.
    if (sharedByList != null)
    {
      // The first call builds the adapter; later calls swap its items and refresh the same
      // adapter.
      if (adapter == null)
        adapter = new SharedWithMeAdapter(getContext(), items);
      else
      {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
      }
      // Set only on a list that has none yet (a new view after onCreateView).
      if (sharedByList.getAdapter() == null)
        sharedByList.setAdapter(adapter);
    }
  }
}
