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
 * Binding of layout talkai_item_more_menu (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemMoreMenuBinding extends ViewDataBinding {

  @NonNull
  public final android.view.View divider;

  @NonNull
  public final android.widget.TextView title;

  protected TalkaiItemMoreMenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View divider,
      android.widget.TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.title = title;
  }

  @NonNull
  public static TalkaiItemMoreMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemMoreMenuBinding>inflateInternal(inflater, R.layout.talkai_item_more_menu, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemMoreMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemMoreMenuBinding>inflateInternal(inflater, R.layout.talkai_item_more_menu, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemMoreMenuBinding bind(@NonNull View view) {
    return (TalkaiItemMoreMenuBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_more_menu);
  }
}
