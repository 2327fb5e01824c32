package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.peltelio.comment.viewmodel.MentionListViewModel;

/**
 * Holder for dialog_mention_list_layout. tvTitle is accepted but not kept. The view model is bound
 * through mViewModel.
 */
public abstract class DialogMentionListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView addContractOut;

  @NonNull
  public final EditText input;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView memberList;

  @NonNull
  public final LinearLayout promptLayout;

  @NonNull
  public final TextView statusDesc;

  @NonNull
  public final ImageView statusIcon;

  /**
   * The current view model, which may be null. It is set only through setViewModel.
   */
  @Bindable
  protected MentionListViewModel mViewModel;

  /**
   * Views are passed by position, so this order must match the subclass constructor's arguments.
   */
  protected DialogMentionListLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView addContractOut, EditText input, ImageView ivBack,
      ProgressBar loadingProgress, RecyclerView memberList, LinearLayout promptLayout,
      TextView statusDesc, ImageView statusIcon, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addContractOut = addContractOut;
    this.input = input;
    this.ivBack = ivBack;
    this.loadingProgress = loadingProgress;
    this.memberList = memberList;
    this.promptLayout = promptLayout;
    this.statusDesc = statusDesc;
    this.statusIcon = statusIcon;
  }

  /**
   * Accepts null. With no model, the input field shows no text and edits go nowhere.
   */
  public abstract void setViewModel(@Nullable MentionListViewModel viewModel);

  @NonNull
  public static DialogMentionListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent, so the caller must attach the returned root.
    return ViewDataBinding.<DialogMentionListLayoutBinding>inflateInternal(inflater, R.layout.dialog_mention_list_layout, null, false, DataBindingUtil.getDefaultComponent());
  }
}
