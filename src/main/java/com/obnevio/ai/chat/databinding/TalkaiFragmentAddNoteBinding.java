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
 * Binding of layout talkai_fragment_add_note (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiFragmentAddNoteBinding extends ViewDataBinding {

  protected TalkaiFragmentAddNoteBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static TalkaiFragmentAddNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiFragmentAddNoteBinding>inflateInternal(inflater, R.layout.talkai_fragment_add_note, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiFragmentAddNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiFragmentAddNoteBinding>inflateInternal(inflater, R.layout.talkai_fragment_add_note, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiFragmentAddNoteBinding bind(@NonNull View view) {
    return (TalkaiFragmentAddNoteBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_fragment_add_note);
  }
}
