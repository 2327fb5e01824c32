package com.obnevio.ai.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

/**
 * Binding of layout talkai_item_add_notebook (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemAddNotebookBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView tvCount;

  @NonNull
  public final android.widget.TextView tvName;

  protected TalkaiItemAddNotebookBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView tvCount,
      android.widget.TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvCount = tvCount;
    this.tvName = tvName;
  }

  @NonNull
  public static TalkaiItemAddNotebookBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemAddNotebookBinding>inflateInternal(inflater, R.layout.talkai_item_add_notebook, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemAddNotebookBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemAddNotebookBinding>inflateInternal(inflater, R.layout.talkai_item_add_notebook, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemAddNotebookBinding bind(@NonNull View view) {
    return (TalkaiItemAddNotebookBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_add_notebook);
  }
}
