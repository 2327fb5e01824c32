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
 * Binding of layout talkai_note_list_dialog (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiNoteListDialogBinding extends ViewDataBinding {

  @NonNull
  public final androidx.constraintlayout.widget.Barrier barrierRvTop;

  @NonNull
  public final androidx.constraintlayout.widget.Placeholder bgTop;

  @NonNull
  public final androidx.appcompat.widget.AppCompatImageView ivClose;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvResList;

  @NonNull
  public final android.view.View talkAiBgCard;

  @NonNull
  public final androidx.appcompat.widget.AppCompatTextView tvTitle;

  protected TalkaiNoteListDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.constraintlayout.widget.Barrier barrierRvTop,
      androidx.constraintlayout.widget.Placeholder bgTop,
      androidx.appcompat.widget.AppCompatImageView ivClose,
      androidx.recyclerview.widget.RecyclerView rvResList,
      android.view.View talkAiBgCard,
      androidx.appcompat.widget.AppCompatTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barrierRvTop = barrierRvTop;
    this.bgTop = bgTop;
    this.ivClose = ivClose;
    this.rvResList = rvResList;
    this.talkAiBgCard = talkAiBgCard;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static TalkaiNoteListDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiNoteListDialogBinding>inflateInternal(inflater, R.layout.talkai_note_list_dialog, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiNoteListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiNoteListDialogBinding>inflateInternal(inflater, R.layout.talkai_note_list_dialog, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiNoteListDialogBinding bind(@NonNull View view) {
    return (TalkaiNoteListDialogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_note_list_dialog);
  }
}
