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
 * Binding of layout talkai_common_dialog_add_res (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiCommonDialogAddResBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.EditText etSearch;

  @NonNull
  public final android.widget.ImageView ivClose;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvResList;

  @NonNull
  public final android.widget.TextView tvCancel;

  @NonNull
  public final android.widget.TextView tvLockedTip;

  @NonNull
  public final android.widget.TextView tvSubTitle;

  @NonNull
  public final android.widget.TextView tvTip;

  @NonNull
  public final android.widget.TextView tvTitle;

  protected TalkaiCommonDialogAddResBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.EditText etSearch,
      android.widget.ImageView ivClose,
      androidx.recyclerview.widget.RecyclerView rvResList,
      android.widget.TextView tvCancel,
      android.widget.TextView tvLockedTip,
      android.widget.TextView tvSubTitle,
      android.widget.TextView tvTip,
      android.widget.TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etSearch = etSearch;
    this.ivClose = ivClose;
    this.rvResList = rvResList;
    this.tvCancel = tvCancel;
    this.tvLockedTip = tvLockedTip;
    this.tvSubTitle = tvSubTitle;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static TalkaiCommonDialogAddResBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiCommonDialogAddResBinding>inflateInternal(inflater, R.layout.talkai_common_dialog_add_res, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiCommonDialogAddResBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiCommonDialogAddResBinding>inflateInternal(inflater, R.layout.talkai_common_dialog_add_res, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiCommonDialogAddResBinding bind(@NonNull View view) {
    return (TalkaiCommonDialogAddResBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_common_dialog_add_res);
  }
}
