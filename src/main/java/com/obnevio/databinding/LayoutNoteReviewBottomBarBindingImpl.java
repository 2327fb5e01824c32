/*
 * Concrete binding for the bottom bar. It maps five view ids to slots 1 to 5, with the root in
 * slot 0, and passes the views to the parent in its parameter order. It runs the ViewDataBinding
 * pending-flag cycle with no view updates, guarding dirtyFlags with the instance lock.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class LayoutNoteReviewBottomBarBindingImpl extends LayoutNoteReviewBottomBarBinding {
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * -1 marks the binding pending from the start.
   */
  private long dirtyFlags = -1L;

  static {
    // For example, R.id.nrb_action_index_tv maps to slot 3, and the constructor passes bindings[3]
    // as the TextView actionIndexText.
    viewIdMap.put(R.id.nrb_action_list, 1);

    viewIdMap.put(R.id.nrb_action_previous, 2);

    viewIdMap.put(R.id.nrb_action_index_tv, 3);

    viewIdMap.put(R.id.nrb_action_next, 4);

    viewIdMap.put(R.id.nrb_action_edit, 5);
  }

  public LayoutNoteReviewBottomBarBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Size 6 covers root slot 0 and the five mapped slots.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, viewIdMap));
  }

  private LayoutNoteReviewBottomBarBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The parameter order is edit, index, list, next, previous, so the slots are passed as 5, 3,
    // 1, 4, 2.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.ImageView) bindings[2]
        );
    // Clears the root tag read by mapBindings, then records this binding on the root.
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single flag bit, then requests a rebind.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Pending while the flag is nonzero.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns true for any id and stores nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields, so never a change.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Executing only clears the pending flag.
      this.dirtyFlags = 0;
    }
  }
}
