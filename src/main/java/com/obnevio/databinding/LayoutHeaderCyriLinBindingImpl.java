/*
 * Concrete binding for the header layout. It maps seventeen view ids to slots 1 through 17, with
 * the root ConstraintLayout in slot 0, and passes the views positionally to the parent. It follows
 * the ViewDataBinding pending-flag cycle, but executeBindings writes nothing because the binding
 * keeps no variables or observed fields. The dirty flag is read and written only while holding the
 * instance lock.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class LayoutHeaderCyriLinBindingImpl extends LayoutHeaderCyriLinBinding {
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();

  /**
   * -1 sets every bit, so the binding reports pending work until the first bind.
   */
  private long dirtyFlags = -1L;

  static {
    // Each entry gives the slot that the constructor casts from. For example,
    // R.id.tv_name_ever_marker maps to 2 and becomes tvNameCyriLin, and R.id.iv_connecting maps to
    // 8 and becomes ivConnecting.
    viewIdMap.put(R.id.layout_name_ever_marker, 1);

    viewIdMap.put(R.id.tv_name_ever_marker, 2);

    viewIdMap.put(R.id.iv_marker_switch, 3);

    viewIdMap.put(R.id.iv_marker_setting, 4);

    viewIdMap.put(R.id.layout_state_connect, 5);

    viewIdMap.put(R.id.tv_status_connected, 6);

    viewIdMap.put(R.id.layout_action_reconnect, 7);

    viewIdMap.put(R.id.iv_connecting, 8);

    viewIdMap.put(R.id.tv_action_reconnect, 9);

    viewIdMap.put(R.id.tv_label_color_marker, 10);

    viewIdMap.put(R.id.v_color_mark_one, 11);

    viewIdMap.put(R.id.v_color_mark_two, 12);

    viewIdMap.put(R.id.v_color_mark_three, 13);

    viewIdMap.put(R.id.tv_label_battery_remain_marker, 14);

    viewIdMap.put(R.id.tv_battery_remain, 15);

    viewIdMap.put(R.id.tv_label_storage_remain_marker, 16);

    viewIdMap.put(R.id.tv_storage_remain, 17);
  }

  public LayoutHeaderCyriLinBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The size of 18 is the root slot 0 plus the seventeen mapped slots. It must exceed the
    // largest slot number in viewIdMap.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, viewIdMap));
  }

  private LayoutHeaderCyriLinBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The slots are not passed in numeric order. The parent constructor's parameter order governs,
    // so, for example, bindings[8] goes first as ivConnecting. The color marks are passed as 11,
    // 13, then 12 to match the One, Three, Two order of the parameters.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (androidx.appcompat.widget.LinearLayoutCompat) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (android.widget.FrameLayout) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
        , (android.view.View) bindings[11]
        , (android.view.View) bindings[13]
        , (android.view.View) bindings[12]
        );
    ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
    // The root is reached through bindings[0], since the parent has no root field, and its tag is
    // cleared before setRootTag stores this binding on it. invalidateAll then queues the first
    // bind.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Narrows the flag to its single bit, then requests the rebind.
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any nonzero value means a bind is outstanding.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Always returns true, storing nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Never reports a change, since nothing is observed.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag is the whole bind, because no expressions are attached.
      this.dirtyFlags = 0;
    }
  }
}
