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
 * Binding of layout talkai_item_add_note (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemAddNoteBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView tvTitle;

  protected TalkaiItemAddNoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static TalkaiItemAddNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemAddNoteBinding>inflateInternal(inflater, R.layout.talkai_item_add_note, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemAddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemAddNoteBinding>inflateInternal(inflater, R.layout.talkai_item_add_note, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemAddNoteBinding bind(@NonNull View view) {
    return (TalkaiItemAddNoteBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_add_note);
  }
}
