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
 * Binding of layout talkai_fragment_note_plugin (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiFragmentNotePluginBinding extends ViewDataBinding {

  @NonNull
  public final android.widget.TextView analyzeTip;

  @NonNull
  public final androidx.constraintlayout.widget.Group groupNotePluginList;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvNotebooks;

  @NonNull
  public final androidx.appcompat.widget.SwitchCompat switchOpenNotePlugin;

  @NonNull
  public final android.widget.TextView tvChooseNotebook;

  @NonNull
  public final android.widget.TextView tvComplete;

  @NonNull
  public final android.widget.TextView tvLockedTip;

  @NonNull
  public final android.widget.TextView tvSelectAll;

  protected TalkaiFragmentNotePluginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView analyzeTip,
      androidx.constraintlayout.widget.Group groupNotePluginList,
      androidx.recyclerview.widget.RecyclerView rvNotebooks,
      androidx.appcompat.widget.SwitchCompat switchOpenNotePlugin,
      android.widget.TextView tvChooseNotebook,
      android.widget.TextView tvComplete,
      android.widget.TextView tvLockedTip,
      android.widget.TextView tvSelectAll) {
    super(_bindingComponent, _root, _localFieldCount);
    this.analyzeTip = analyzeTip;
    this.groupNotePluginList = groupNotePluginList;
    this.rvNotebooks = rvNotebooks;
    this.switchOpenNotePlugin = switchOpenNotePlugin;
    this.tvChooseNotebook = tvChooseNotebook;
    this.tvComplete = tvComplete;
    this.tvLockedTip = tvLockedTip;
    this.tvSelectAll = tvSelectAll;
  }

  @NonNull
  public static TalkaiFragmentNotePluginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiFragmentNotePluginBinding>inflateInternal(inflater, R.layout.talkai_fragment_note_plugin, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiFragmentNotePluginBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiFragmentNotePluginBinding>inflateInternal(inflater, R.layout.talkai_fragment_note_plugin, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiFragmentNotePluginBinding bind(@NonNull View view) {
    return (TalkaiFragmentNotePluginBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_fragment_note_plugin);
  }
}
