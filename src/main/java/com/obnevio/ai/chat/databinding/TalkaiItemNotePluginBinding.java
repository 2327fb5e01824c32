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
 * Binding of layout talkai_item_note_plugin (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiItemNotePluginBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.ImageView ivCheck;

  @NonNull
  public final android.widget.ImageView ivIcon;

  @NonNull
  public final android.widget.TextView tvCount;

  @NonNull
  public final android.widget.TextView tvName;

  @NonNull
  public final android.widget.TextView tvUnSync;

  protected TalkaiItemNotePluginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView ivCheck,
      android.widget.ImageView ivIcon,
      android.widget.TextView tvCount,
      android.widget.TextView tvName,
      android.widget.TextView tvUnSync) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCheck = ivCheck;
    this.ivIcon = ivIcon;
    this.tvCount = tvCount;
    this.tvName = tvName;
    this.tvUnSync = tvUnSync;
  }

  @NonNull
  public static TalkaiItemNotePluginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiItemNotePluginBinding>inflateInternal(inflater, R.layout.talkai_item_note_plugin, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiItemNotePluginBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiItemNotePluginBinding>inflateInternal(inflater, R.layout.talkai_item_note_plugin, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiItemNotePluginBinding bind(@NonNull View view) {
    return (TalkaiItemNotePluginBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_item_note_plugin);
  }
}
