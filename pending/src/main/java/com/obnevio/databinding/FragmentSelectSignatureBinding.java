package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.R;

/**
 * Binding of layout fragment_select_signature (part P17: written from SignatureSelectorFragment; the layout is in no
 * data binding mapper). Ids are the field names. Its variable viewModel fills each row: the value text and the
 * switch follow the view model's values while the view is attached (the lifecycle owner of the view tree, the
 * fragment's view).
 */
public final class FragmentSelectSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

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

  @Nullable
  private SignatureSelectorViewModel mViewModel;

  private FragmentSelectSignatureBinding(@NonNull LinearLayout rootView, @NonNull SwitchCompat switchCreateTime,
      @NonNull SwitchCompat switchNickname, @NonNull SwitchCompat switchNoteCount,
      @NonNull SwitchCompat switchRegisterDuration, @NonNull TextView textCreateTime, @NonNull TextView textNickname,
      @NonNull TextView textNoteCount, @NonNull TextView textRegisterDuration) {
    this.rootView = rootView;
    this.switchCreateTime = switchCreateTime;
    this.switchNickname = switchNickname;
    this.switchNoteCount = switchNoteCount;
    this.switchRegisterDuration = switchRegisterDuration;
    this.textCreateTime = textCreateTime;
    this.textNickname = textNickname;
    this.textNoteCount = textNoteCount;
    this.textRegisterDuration = textRegisterDuration;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @Nullable
  public SignatureSelectorViewModel getViewModel() {
    return mViewModel;
  }

  public void setViewModel(@Nullable SignatureSelectorViewModel viewModel) {
    mViewModel = viewModel;
    if (viewModel == null) {
      return;
    }
    rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        LifecycleOwner owner = ViewTreeLifecycleOwner.get(v);
        if (owner == null || mViewModel != viewModel) {
          return;
        }
        bindText(owner, viewModel.getSignatureText(), textNickname);
        bindText(owner, viewModel.getCreateTimeText(), textCreateTime);
        bindText(owner, viewModel.getUseDurationText(), textRegisterDuration);
        bindText(owner, viewModel.getNoteCountText(), textNoteCount);
        bindChecked(owner, viewModel.getNicknameEnabled(), switchNickname);
        bindChecked(owner, viewModel.getCreateTimeEnabled(), switchCreateTime);
        bindChecked(owner, viewModel.getRegisterDurationEnabled(), switchRegisterDuration);
        bindChecked(owner, viewModel.getNoteCountEnabled(), switchNoteCount);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
      }
    });
  }

  private static void bindText(LifecycleOwner owner, LiveData<String> data, TextView view) {
    data.observe(owner, view::setText);
  }

  private static void bindChecked(LifecycleOwner owner, LiveData<Boolean> data, SwitchCompat view) {
    data.observe(owner, checked -> {
      boolean value = checked != null && checked;
      if (view.isChecked() != value) {
        view.setChecked(value);
      }
    });
  }

  @NonNull
  public static FragmentSelectSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectSignatureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.switch_create_time;
      SwitchCompat switchCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (switchCreateTime == null) {
        break missingId;
      }
      id = R.id.switch_nickname;
      SwitchCompat switchNickname = ViewBindings.findChildViewById(rootView, id);
      if (switchNickname == null) {
        break missingId;
      }
      id = R.id.switch_note_count;
      SwitchCompat switchNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (switchNoteCount == null) {
        break missingId;
      }
      id = R.id.switch_register_duration;
      SwitchCompat switchRegisterDuration = ViewBindings.findChildViewById(rootView, id);
      if (switchRegisterDuration == null) {
        break missingId;
      }
      id = R.id.text_create_time;
      TextView textCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (textCreateTime == null) {
        break missingId;
      }
      id = R.id.text_nickname;
      TextView textNickname = ViewBindings.findChildViewById(rootView, id);
      if (textNickname == null) {
        break missingId;
      }
      id = R.id.text_note_count;
      TextView textNoteCount = ViewBindings.findChildViewById(rootView, id);
      if (textNoteCount == null) {
        break missingId;
      }
      id = R.id.text_register_duration;
      TextView textRegisterDuration = ViewBindings.findChildViewById(rootView, id);
      if (textRegisterDuration == null) {
        break missingId;
      }
      return new FragmentSelectSignatureBinding((LinearLayout) rootView, switchCreateTime, switchNickname,
          switchNoteCount, switchRegisterDuration, textCreateTime, textNickname, textNoteCount, textRegisterDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
