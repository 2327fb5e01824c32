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
 * Binding of layout talkai_item_add_material (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemAddMaterialBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView tvName;

  protected TalkaiItemAddMaterialBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvName = tvName;
  }

  @NonNull
  public static TalkaiItemAddMaterialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemAddMaterialBinding>inflateInternal(inflater, R.layout.talkai_item_add_material, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemAddMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemAddMaterialBinding>inflateInternal(inflater, R.layout.talkai_item_add_material, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemAddMaterialBinding bind(@NonNull View view) {
    return (TalkaiItemAddMaterialBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_add_material);
  }
}
