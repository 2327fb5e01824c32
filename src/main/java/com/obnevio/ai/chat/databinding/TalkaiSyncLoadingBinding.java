/*
 * Abstract binding for the sync-loading layout that holds its icon, status text, divider and
 * cancel text as final fields, which a concrete subclass fills from the inflated view tree.
 * Callers create it through inflate, which uses the default binding component.
 */
package com.obnevio.ai.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class TalkaiSyncLoadingBinding extends ViewDataBinding {

  @NonNull
  public final View bgDivider;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final AppCompatTextView tvCancel;

  @NonNull
  public final AppCompatTextView tvSyncLoading;

  protected TalkaiSyncLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgDivider, ImageView ivIcon, AppCompatTextView tvCancel,
      AppCompatTextView tvSyncLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgDivider = bgDivider;
    this.ivIcon = ivIcon;
    this.tvCancel = tvCancel;
    this.tvSyncLoading = tvSyncLoading;
  }

  @NonNull
  public static TalkaiSyncLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout parameters for the inflated view and, when attachToRoot is true, also
    // receives it as a child.
    return ViewDataBinding.inflateInternal(inflater, R.layout.talkai_sync_loading, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
