/*
 * Concrete binding for smart_pen_notebook_select: a static table maps view ids to slots in a
 * 33-element array, mapBindings walks the inflated hierarchy to fill that array, and the private
 * constructor hands the slots to the abstract superclass in its parameter order. The layout has no
 * variables or expressions, so the dirty-flag machinery only records that a rebind was requested.
 * invalidateAll sets a flag and schedules a pass, executeBindings clears it, and
 * hasPendingBindings reports whether that has happened yet.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.obnevio.R;

public class SmartPenNotebookSelectBindingImpl extends SmartPenNotebookSelectBinding {
  /**
   * Slots 0 to 2 have no entry because those views are located by their binding tags rather than
   * by id; slots 3 to 32 are located by id. A view given a new slot needs an entry here and a
   * matching constructor argument.
   */
  private static final SparseIntArray sViewIdToIndex;

  static {
    sViewIdToIndex = new SparseIntArray();
    sViewIdToIndex.put(R.id.layout_banner_pen, 3);
    sViewIdToIndex.put(R.id.select_pen_tab, 4);
    sViewIdToIndex.put(R.id.cover_empty_view, 5);
    sViewIdToIndex.put(R.id.pen_notebook_refresh, 6);
    sViewIdToIndex.put(R.id.mAppBarLayout, 7);
    sViewIdToIndex.put(R.id.cl_pen_detail, 8);
    sViewIdToIndex.put(R.id.pen_detail_img, 9);
    sViewIdToIndex.put(R.id.cl_pen_info, 10);
    sViewIdToIndex.put(R.id.pen_detail_name, 11);
    sViewIdToIndex.put(R.id.pen_detail_name_edit, 12);
    sViewIdToIndex.put(R.id.pen_detail_battery_remain_title, 13);
    sViewIdToIndex.put(R.id.pen_detail_battery_remain_num, 14);
    sViewIdToIndex.put(R.id.pen_detail_storage_remain_title, 15);
    sViewIdToIndex.put(R.id.pen_detail_storage_remain_num, 16);
    sViewIdToIndex.put(R.id.pen_detail_connect_status, 17);
    sViewIdToIndex.put(R.id.pen_detail_circle, 18);
    sViewIdToIndex.put(R.id.pen_detail_connecting, 19);
    sViewIdToIndex.put(R.id.group_connecting, 20);
    sViewIdToIndex.put(R.id.pen_detail_re_connect, 21);
    sViewIdToIndex.put(R.id.connect_status_barrier, 22);
    sViewIdToIndex.put(R.id.ever_pen_connect_btn, 23);
    sViewIdToIndex.put(R.id.cl_note_card, 24);
    sViewIdToIndex.put(R.id.pen_notebook_viewpager, 25);
    sViewIdToIndex.put(R.id.pen_notebook_selector, 26);
    sViewIdToIndex.put(R.id.ralverix_empty, 27);
    sViewIdToIndex.put(R.id.tv_empty, 28);
    sViewIdToIndex.put(R.id.tv_add_note, 29);
    sViewIdToIndex.put(R.id.recommend_cover_title, 30);
    sViewIdToIndex.put(R.id.tv_more, 31);
    sViewIdToIndex.put(R.id.coverList_container, 32);
  }

  /**
   * Starts with every bit set, so the binding counts as pending even before the constructor calls
   * invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public SmartPenNotebookSelectBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 33 is the highest slot index (32) plus one; a table index at or above this size would point
    // past the array that mapBindings fills.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 33, null, sViewIdToIndex));
  }

  private SmartPenNotebookSelectBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 0 means no observable objects are tracked, which is why onFieldChange
    // never has work to do. Each cast must match the view class in the layout, or construction
    // fails with a ClassCastException.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
        , (androidx.constraintlayout.widget.Barrier) bindings[22]
        , (android.view.View) bindings[5]
        , (android.widget.FrameLayout) bindings[32]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
        , (android.widget.LinearLayout) bindings[27]
        , (androidx.constraintlayout.widget.Group) bindings[20]
        , (android.view.View) bindings[3]
        , (com.google.android.material.appbar.AppBarLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[19]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
        , (com.google.android.material.tabs.TabLayout) bindings[26]
        , (androidx.viewpager.widget.ViewPager) bindings[25]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
        , (android.view.View) bindings[4]
        , (android.widget.TextView) bindings[29]
        , (android.widget.TextView) bindings[28]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
        );
    ((LinearLayoutCompat) bindings[0]).setTag(null);
    ((ConstraintLayout) bindings[1]).setTag(null);
    ((ConstraintLayout) bindings[2]).setTag(null);
    // The views in slots 0 to 2 had their binding tags cleared just above; setRootTag then links
    // root to this binding so DataBindingUtil.getBinding can find it later.
    setRootTag(root);
    // Marks the binding dirty and schedules the first, empty binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Uses the same lock as hasPendingBindings and executeBindings, so the flag is read and
    // written consistently across them.
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    // requestRebind schedules the pass instead of running it immediately.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Returns true from construction until executeBindings has run after the most recent
    // invalidateAll.
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables, so every id is accepted and ignored. The true return tells
    // callers the call succeeded even though nothing was stored.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        // Only clears the flag; no view is updated because there are no binding expressions.
        mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returns false for every field: with zero local fields, no observable change can require a
    // rebind.
    return false;
  }
}
