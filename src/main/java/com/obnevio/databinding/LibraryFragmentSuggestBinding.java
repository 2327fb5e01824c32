/*
 * Declares the suggestion screen's binding: typed references to its empty and error views, three
 * recycler lists, a hot words row and a loading view, plus an abstract view model setter. inflate
 * builds it from library_fragment_suggest with no parent, leaving the caller to attach the root
 * view.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.loading.YxLoadingView;
import com.obnevio.R;
import com.obnevio.library.viewmodel.LibraryViewModel;

public abstract class LibraryFragmentSuggestBinding extends ViewDataBinding {
  @NonNull
  public final View emptyLayout;

  @NonNull
  public final View errorLayout;

  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final RecyclerView hotSearchList;

  @NonNull
  public final RecyclerView waterfallList;

  @NonNull
  public final LinearLayout hotWords;

  @NonNull
  public final YxLoadingView loadingView;

  /**
   * Arguments are matched by position to the slots the subclass passes; since several share a
   * type, a swapped pair would bind a field to the wrong view without any cast failure.
   */
  protected LibraryFragmentSuggestBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View emptyLayout, View errorLayout, RecyclerView filterList,
      RecyclerView hotSearchList, RecyclerView waterfallList, LinearLayout hotWords,
      YxLoadingView loadingView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyLayout = emptyLayout;
    this.errorLayout = errorLayout;
    this.filterList = filterList;
    this.hotSearchList = hotSearchList;
    this.waterfallList = waterfallList;
    this.hotWords = hotWords;
    this.loadingView = loadingView;
  }

  /**
   * Implemented by the subclass; reached directly or through setVariable.
   */
  public abstract void setViewModel(@Nullable LibraryViewModel viewModel);

  @NonNull
  public static LibraryFragmentSuggestBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<LibraryFragmentSuggestBinding>inflateInternal(inflater, R.layout.library_fragment_suggest, null, false, DataBindingUtil.getDefaultComponent());
  }
}
