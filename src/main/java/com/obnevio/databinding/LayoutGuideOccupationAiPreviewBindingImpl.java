/*
 * Concrete binding for layout_guide_occupation_ai_preview. It resolves nine view ids to slots 1
 * through 9, with the root in slot 0, and forwards the views to the parent constructor. The dirty
 * flag follows the ViewDataBinding cycle of invalidate, request rebind, then execute and clear,
 * but no view is written because the binding keeps no variables. Access to dirtyFlags is
 * synchronized on the instance.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class LayoutGuideOccupationAiPreviewBindingImpl extends LayoutGuideOccupationAiPreviewBinding {
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * Every bit set (-1) until the first bind, so hasPendingBindings is true right after
   * construction.
   */
  private long dirtyFlags = -1L;

  static {
    // Slot numbers here are what the constructor's casts index by. For example,
    // R.id.v_decorate_guide_ai maps to 1 and becomes guideDecor, and R.id.tv_next_step maps to 6
    // and becomes tvNextStep.
    viewIdMap.put(R.id.v_decorate_guide_ai, 1);

    viewIdMap.put(R.id.tv_tip_guide_ai, 2);

    viewIdMap.put(R.id.et_entry_set_occupation, 3);

    viewIdMap.put(R.id.iv_entry_occupation_list, 4);

    viewIdMap.put(R.id.tv_entry_occupation_list, 5);

    viewIdMap.put(R.id.tv_next_step, 6);

    viewIdMap.put(R.id.layout_progress, 7);

    viewIdMap.put(R.id.widget_progress, 8);

    viewIdMap.put(R.id.tv_tip_error, 9);
  }

  public LayoutGuideOccupationAiPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size of 10 covers root slot 0 plus slots 1 to 9 from viewIdMap. It must exceed the
    // largest slot number in that map.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, viewIdMap));
  }

  private LayoutGuideOccupationAiPreviewBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // The cast order mirrors the parent constructor. For example, bindings[3] is the
    // AppCompatEditText etEntrySetOccupation and bindings[1] is the View guideDecor.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (android.view.View) bindings[1]
        , (android.widget.ProgressBar) bindings[8]
        );
    // Drops the root tag that mapBindings consumed, then attaches this binding to the root.
    // invalidateAll queues the first bind.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Marks the one bit in use and then asks the framework to run executeBindings.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Nonzero means a bind has been requested but has not yet run.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Accepts any variable id and returns true without storing the value.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so this always reports no change.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Binding work is empty, so executing it just resets the flag to 0.
      this.dirtyFlags = 0;
    }
  }
}
