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
 * Binding of layout talkai_item_show_note (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemShowNoteBinding extends ViewDataBinding {

  @NonNull
  public final android.view.View clickArea;

  @NonNull
  public final android.widget.TextView tvContent;

  protected TalkaiItemShowNoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View clickArea,
      android.widget.TextView tvContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clickArea = clickArea;
    this.tvContent = tvContent;
  }

  @NonNull
  public static TalkaiItemShowNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemShowNoteBinding>inflateInternal(inflater, R.layout.talkai_item_show_note, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemShowNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemShowNoteBinding>inflateInternal(inflater, R.layout.talkai_item_show_note, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemShowNoteBinding bind(@NonNull View view) {
    return (TalkaiItemShowNoteBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_show_note);
  }
}
