/*
 * Concrete binding for layout_guide_start_ai_preview. It resolves six view ids to slots 1 to 6,
 * with the root in slot 0, and passes the seven views to the parent. The dirty flag cycles through
 * the ViewDataBinding steps of invalidate, rebind request, then execute and clear, with no view
 * updates because the binding keeps no variables. dirtyFlags is guarded by the instance lock.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class LayoutGuideStartAiPreviewBindingImpl extends LayoutGuideStartAiPreviewBinding {
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * Starts at -1 so a rebind is pending from construction until the first executeBindings.
   */
  private long dirtyFlags = -1L;

  static {
    // For example, R.id.tv_tip_error maps to slot 5, and the constructor passes bindings[5] as
    // tvTipError.
    viewIdMap.put(R.id.v_decorate_guide_ai, 1);

    viewIdMap.put(R.id.tv_tip_guide_ai, 2);

    viewIdMap.put(R.id.tv_entry_start_ai_preview, 3);

    viewIdMap.put(R.id.tv_entry_detail_preview, 4);

    viewIdMap.put(R.id.tv_tip_error, 5);

    viewIdMap.put(R.id.layout_progress, 6);
  }

  public LayoutGuideStartAiPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Array size 7 holds root slot 0 and the six mapped slots. It has to stay above the highest
    // slot number in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, viewIdMap));
  }

  private LayoutGuideStartAiPreviewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The order follows the parent signature. bindings[4] becomes tvEntryDetailPreview and
    // bindings[3] becomes tvEntryStartAiPreview, so swapping them would flip the two fields.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (android.view.View) bindings[1]
        );
    // Clears the root tag that mapBindings read, then registers this binding on the root.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Keeps one flag bit and schedules executeBindings via requestRebind.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True whenever the flag is nonzero, including the initial -1.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Ignores both arguments and reports success.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No field is observed, so this never requests a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No expressions to evaluate, so only the pending flag is reset.
      this.dirtyFlags = 0;
    }
  }
}
