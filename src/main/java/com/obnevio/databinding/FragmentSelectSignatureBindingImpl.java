package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.BR;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Binding of layout fragment_select_signature with 8 mapped views and the variable viewModel. The value texts and the
 * switches follow the view model's values while the view is attached (the lifecycle owner of the view tree, the
 * fragment's view).
 */
public class FragmentSelectSignatureBindingImpl extends FragmentSelectSignatureBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.switch_create_time, 1);
    sViewsWithIds.put(R.id.switch_nickname, 2);
    sViewsWithIds.put(R.id.switch_note_count, 3);
    sViewsWithIds.put(R.id.switch_register_duration, 4);
    sViewsWithIds.put(R.id.text_create_time, 5);
    sViewsWithIds.put(R.id.text_nickname, 6);
    sViewsWithIds.put(R.id.text_note_count, 7);
    sViewsWithIds.put(R.id.text_register_duration, 8);
  }

  public FragmentSelectSignatureBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentSelectSignatureBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (SwitchCompat) bindings[1]
        , (SwitchCompat) bindings[2]
        , (SwitchCompat) bindings[3]
        , (SwitchCompat) bindings[4]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        );
    ((View) bindings[0]).setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x3L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((SignatureSelectorViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable SignatureSelectorViewModel viewModel) {
    mViewModel = viewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SignatureSelectorViewModel viewModel = mViewModel;
    if ((dirtyFlags & 0x1L) == 0 || viewModel == null) {
      return;
    }
    View root = getRoot();
    LifecycleOwner attachedOwner = root.isAttachedToWindow() ? ViewTreeLifecycleOwner.get(root) : null;
    if (attachedOwner != null) {
      observe(attachedOwner, viewModel);
      return;
    }
    root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        v.removeOnAttachStateChangeListener(this);
        LifecycleOwner owner = ViewTreeLifecycleOwner.get(v);
        if (owner == null || mViewModel != viewModel) {
          return;
        }
        observe(owner, viewModel);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
      }
    });
  }

  private void observe(LifecycleOwner owner, SignatureSelectorViewModel viewModel) {
    for (Runnable removal : mObserverRemovals) {
      removal.run();
    }
    mObserverRemovals.clear();
    bindText(owner, viewModel.getSignatureText(), textNickname);
    bindText(owner, viewModel.getCreateTimeText(), textCreateTime);
    bindText(owner, viewModel.getUseDurationText(), textRegisterDuration);
    bindText(owner, viewModel.getNoteCountText(), textNoteCount);
    bindChecked(owner, viewModel.getNicknameEnabled(), switchNickname);
    bindChecked(owner, viewModel.getCreateTimeEnabled(), switchCreateTime);
    bindChecked(owner, viewModel.getRegisterDurationEnabled(), switchRegisterDuration);
    bindChecked(owner, viewModel.getNoteCountEnabled(), switchNoteCount);
  }

  private void bindText(LifecycleOwner owner, LiveData<String> data, TextView view) {
    Observer<String> observer = view::setText;
    data.observe(owner, observer);
    mObserverRemovals.add(() -> data.removeObserver(observer));
  }

  private void bindChecked(LifecycleOwner owner, LiveData<Boolean> data, SwitchCompat view) {
    Observer<Boolean> observer = checked -> {
      boolean value = checked != null && checked;
      if (view.isChecked() != value) {
        view.setChecked(value);
      }
    };
    data.observe(owner, observer);
    mObserverRemovals.add(() -> data.removeObserver(observer));
  }

  private final List<Runnable> mObserverRemovals = new ArrayList<>();

  private long mDirtyFlags = 0xffffffffffffffffL;
}
