package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.R;

/**
 * Binding of layout fragment_select_signature (written from SignatureSelectorFragment), as the data binding
 * compiler makes it: one field for each view with an id; its variable viewModel fills each row (see the Impl).
 */
public abstract class FragmentSelectSignatureBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat switchCreateTime;

  @NonNull
  public final SwitchCompat switchNickname;

  @NonNull
  public final SwitchCompat switchNoteCount;

  @NonNull
  public final SwitchCompat switchRegisterDuration;

  @NonNull
  public final TextView textCreateTime;

  @NonNull
  public final TextView textNickname;

  @NonNull
  public final TextView textNoteCount;

  @NonNull
  public final TextView textRegisterDuration;

  @Bindable
  protected SignatureSelectorViewModel mViewModel;

  protected FragmentSelectSignatureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat switchCreateTime, SwitchCompat switchNickname, SwitchCompat switchNoteCount,
      SwitchCompat switchRegisterDuration, TextView textCreateTime, TextView textNickname, TextView textNoteCount,
      TextView textRegisterDuration) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchCreateTime = switchCreateTime;
    this.switchNickname = switchNickname;
    this.switchNoteCount = switchNoteCount;
    this.switchRegisterDuration = switchRegisterDuration;
    this.textCreateTime = textCreateTime;
    this.textNickname = textNickname;
    this.textNoteCount = textNoteCount;
    this.textRegisterDuration = textRegisterDuration;
  }

  public abstract void setViewModel(@Nullable SignatureSelectorViewModel viewModel);

  @Nullable
  public SignatureSelectorViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSelectSignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return ViewDataBinding.<FragmentSelectSignatureBinding>inflateInternal(inflater, R.layout.fragment_select_signature,
        root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSelectSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSelectSignatureBinding bind(@NonNull View view) {
    return (FragmentSelectSignatureBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view,
        R.layout.fragment_select_signature);
  }
}
