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
 * Binding of layout talkai_dialog_select_target (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiDialogSelectTargetBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.ImageView ivClose;

  @NonNull
  public final android.widget.LinearLayout llNetwork;

  @NonNull
  public final android.widget.LinearLayout llNotebook;

  protected TalkaiDialogSelectTargetBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivClose,
      android.widget.LinearLayout llNetwork,
      android.widget.LinearLayout llNotebook) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivClose = ivClose;
    this.llNetwork = llNetwork;
    this.llNotebook = llNotebook;
  }

  @NonNull
  public static TalkaiDialogSelectTargetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiDialogSelectTargetBinding>inflateInternal(inflater, R.layout.talkai_dialog_select_target, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiDialogSelectTargetBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiDialogSelectTargetBinding>inflateInternal(inflater, R.layout.talkai_dialog_select_target, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiDialogSelectTargetBinding bind(@NonNull View view) {
    return (TalkaiDialogSelectTargetBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_dialog_select_target);
  }
}
