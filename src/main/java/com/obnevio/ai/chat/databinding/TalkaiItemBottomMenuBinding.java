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
 * Binding of layout talkai_item_bottom_menu (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemBottomMenuBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView textView;

  protected TalkaiItemBottomMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
  }

  @NonNull
  public static TalkaiItemBottomMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemBottomMenuBinding>inflateInternal(inflater, R.layout.talkai_item_bottom_menu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemBottomMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemBottomMenuBinding>inflateInternal(inflater, R.layout.talkai_item_bottom_menu, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemBottomMenuBinding bind(@NonNull View view) {
    return (TalkaiItemBottomMenuBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_bottom_menu);
  }
}
