/*
 * Supplies the concrete edit-screen binding. A static table maps 22 view IDs to slots 1 to 22. The
 * public constructor has mapBindings walk the root tree into a 23-slot array, and the private
 * constructor casts each slot and passes it up to the abstract parent. It then clears the root's
 * tag, registers itself on the root and marks itself dirty. The rebind cycle only tracks that
 * dirty flag: executeBindings clears it and writes to no view.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class LayoutFragmentCyrilinExcerptEditBindingImpl extends LayoutFragmentCyrilinExcerptEditBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is not listed here; the private constructor reads the root ConstraintLayout from
        // that slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.widget_toolbar, 1);
        sViewsWithIds.put(R.id.layout_loading, 2);
        sViewsWithIds.put(R.id.tv_entry_report, 3);
        sViewsWithIds.put(R.id.tv_sync_marker, 4);
        sViewsWithIds.put(R.id.tv_create, 5);
        sViewsWithIds.put(R.id.guide_bottom, 6);
        sViewsWithIds.put(R.id.root_content_container, 7);
        sViewsWithIds.put(R.id.layout_excerpt_cover, 8);
        sViewsWithIds.put(R.id.tv_add, 9);
        sViewsWithIds.put(R.id.iv_excerpt_cover, 10);
        sViewsWithIds.put(R.id.v_border, 11);
        sViewsWithIds.put(R.id.widget_progress, 12);
        sViewsWithIds.put(R.id.tv_label_book_name, 13);
        sViewsWithIds.put(R.id.et_name_book, 14);
        sViewsWithIds.put(R.id.layout_extra_info, 15);
        sViewsWithIds.put(R.id.tv_label_author, 16);
        // Worked example of the mapping: et_author_book goes to slot 17, and the private
        // constructor casts bindings[17] to AppCompatEditText and passes it as the first view
        // argument, etAuthorBook.
        sViewsWithIds.put(R.id.et_author_book, 17);
        sViewsWithIds.put(R.id.tv_label_publisher_book, 18);
        sViewsWithIds.put(R.id.et_publisher_book, 19);
        sViewsWithIds.put(R.id.tv_label_time_publish, 20);
        sViewsWithIds.put(R.id.et_time_publish, 21);
        sViewsWithIds.put(R.id.layout_time_publish, 22);
    }

    public LayoutFragmentCyrilinExcerptEditBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array length, slot 0 for the root plus the 22 mapped IDs. Any smaller count
        // could not hold slot 22.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments are positional: the order of the bindings[...] casts, not their index numbers,
     * decides which parent parameter each view fills. A view of the wrong class throws
     * ClassCastException here. A local field count of 0 means no observable fields are tracked.
     */
    private LayoutFragmentCyrilinExcerptEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatEditText) bindings[17]
            , (AppCompatEditText) bindings[14]
            , (AppCompatEditText) bindings[19]
            , (AppCompatEditText) bindings[21]
            , (Barrier) bindings[6]
            , (AppCompatImageView) bindings[10]
            , (FrameLayout) bindings[8]
            , (ConstraintLayout) bindings[15]
            , (View) bindings[2]
            , (FrameLayout) bindings[22]
            , (ConstraintLayout) bindings[7]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[3]
            , (AppCompatTextView) bindings[16]
            , (AppCompatTextView) bindings[13]
            , (AppCompatTextView) bindings[18]
            , (AppCompatTextView) bindings[20]
            , (AppCompatTextView) bindings[4]
            , (FrameLayout) bindings[11]
            , (ProgressBar) bindings[12]
            , (View) bindings[1]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // This runs after the root's tag has been cleared. It stores this binding on the root view
        // so that later lookups from that view find it.
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind through requestRebind, so the first
        // executeBindings happens later, not inside the constructor.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with 0x1. The write is under
                // synchronized(this) because hasPendingBindings and executeBindings use the same
                // lock for the same field.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, so a fresh binding reports true until its first
            // executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable id is handled: every id returns true and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is observed, so every change report returns false
        // and no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Setting the flag to 0 ends the pending state; no view is written, so a rebind leaves
            // every view as it was.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
