/*
 * Concrete binding for layout_guide_mobile_bind_ai_preview. It maps view ids to array slots,
 * collects every view in one mapBindings pass, and hands them to the abstract parent. It follows
 * the ViewDataBinding dirty-flag cycle: the constructor marks it dirty and requests a rebind, and
 * executeBindings clears the flag. No view is ever written, because the binding holds no variables
 * or observed fields. Every read or write of dirtyFlags takes the instance lock.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class LayoutGuideMobileBindAiPreviewBindingImpl extends LayoutGuideMobileBindAiPreviewBinding {
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * Starts with every bit set (-1), so the binding counts as pending until executeBindings first
   * runs.
   */
  private long dirtyFlags = -1L;

  static {
    viewIdMap.put(R.id.tv_title_mobile_bind, 1);

    viewIdMap.put(R.id.et_input_mobile, 2);

    viewIdMap.put(R.id.et_input_sms_code, 3);

    viewIdMap.put(R.id.tv_state_send, 4);

    viewIdMap.put(R.id.tv_tip_mobile_bind, 5);

    viewIdMap.put(R.id.tv_bind_mobile, 6);

    viewIdMap.put(R.id.layout_progress, 7);

    viewIdMap.put(R.id.widget_progress, 8);

    viewIdMap.put(R.id.tv_tip_error, 9);
  }

  public LayoutGuideMobileBindAiPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array size of 10 holds the root in slot 0 plus the nine mapped views in slots 1 to 9. It
    // must stay larger than the highest slot number in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, viewIdMap));
  }

  private LayoutGuideMobileBindAiPreviewBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Each cast picks the slot that viewIdMap assigned. For example, bindings[0] is the root
    // ConstraintLayout, bindings[9] is tvTipError and bindings[8] is the ProgressBar.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (android.widget.ProgressBar) bindings[8]
        );
    // Clears the root's tag once mapBindings has read it. setRootTag then records this binding on
    // the root view.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single flag bit this binding uses. requestRebind then schedules
        // executeBindings.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero value, including the initial -1, means a rebind is still due.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Keeps no variable, yet reports true for every id passed in.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so a field change never asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // With nothing to bind, running the bindings only clears the pending state.
      this.dirtyFlags = 0;
    }
  }
}
