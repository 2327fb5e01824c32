/*
 * Concrete binding for a menu layout whose root is a NestedScrollView holding a LinearLayout
 * container and ten TextView menu entries. It maps eleven view ids to slots 1 through 11, collects
 * them with mapBindings, and forwards them positionally to its parent. The pending-flag cycle
 * matches ViewDataBinding's invalidate, rebind request, then execute and clear, with no views
 * written. dirtyFlags is accessed only under the instance lock.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class LayoutMnEditorMenuDialogBindingImpl extends LayoutMnEditorMenuDialogBinding {
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * All bits set at first, so a bind is pending right after construction.
   */
  private long dirtyFlags = -1L;

  static {
    // Slot 1 is the container, and slots 2 to 11 are the menu entries. For example, R.id.delete
    // maps to 10 and R.id.expunge_note maps to 11.
    viewIdMap.put(R.id.menu_container, 1);

    viewIdMap.put(R.id.copy_note_link, 2);

    viewIdMap.put(R.id.search_in_note, 3);

    viewIdMap.put(R.id.create_shortcut, 4);

    viewIdMap.put(R.id.remove_shortcut, 5);

    viewIdMap.put(R.id.reai, 6);

    viewIdMap.put(R.id.save_audio, 7);

    viewIdMap.put(R.id.note_info_button, 8);

    viewIdMap.put(R.id.restore_note, 9);

    viewIdMap.put(R.id.delete, 10);

    viewIdMap.put(R.id.expunge_note, 11);
  }

  public LayoutMnEditorMenuDialogBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Array size 12 holds root slot 0 plus slots 1 through 11. It must stay above the highest slot
    // number in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, viewIdMap));
  }

  private LayoutMnEditorMenuDialogBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The arguments follow the parent's parameter order rather than slot order. The LinearLayout
    // from bindings[1] sits fifth, among the TextViews. The root from slot 0 is not passed to the
    // parent; its tag is cleared directly through a NestedScrollView cast.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[11]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[3]
        );
    ((androidx.core.widget.NestedScrollView) bindings[0]).setTag(null);
    // Stores this binding on the root view, then queues the first bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets the single flag bit, and requestRebind schedules executeBindings.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // True for any nonzero flag, including the initial -1.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Reports every variable id as set without keeping the value.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so this returns false for any field.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // The bind does no view work and only resets the flag.
      this.dirtyFlags = 0;
    }
  }
}
