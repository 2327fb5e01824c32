/*
 * Supplies the concrete search-screen binding. Six IDs map to slots 1 to 6, mapBindings fills a
 * seven-slot array from the root ConstraintLayout, and the private constructor casts each slot
 * into the parent's parameter order. It then clears the root tag, registers this binding on the
 * root and calls invalidateAll, which sets the dirty flag and requests a rebind. executeBindings
 * only clears that flag and writes to no view.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

public class LayoutFragmentCyrilinExcerptSearchBindingImpl extends LayoutFragmentCyrilinExcerptSearchBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Worked example: layout_search_result_empty at slot 1 becomes emptyResultLayout, and
        // rv_excerpt_list at slot 6 becomes recyclerView.
        sViewsWithIds.put(R.id.layout_search_result_empty, 1);
        sViewsWithIds.put(R.id.layout_loading, 2);
        sViewsWithIds.put(R.id.iv_back, 3);
        sViewsWithIds.put(R.id.et_input_search, 4);
        sViewsWithIds.put(R.id.iv_input_clear, 5);
        sViewsWithIds.put(R.id.rv_excerpt_list, 6);
    }

    public LayoutFragmentCyrilinExcerptSearchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is slot 0 for the root plus the six mapped IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments run 4, 3, 5, 2, 1, 6 to match etInputSearch, ivBack, ivInputClear, loadingLayout,
     * emptyResultLayout and recyclerView. A view whose class does not match its cast throws
     * ClassCastException here.
     */
    private LayoutFragmentCyrilinExcerptSearchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatEditText) bindings[4]
            , (AppCompatImageView) bindings[3]
            , (AppCompatImageView) bindings[5]
            , (View) bindings[2]
            , (View) bindings[1]
            , (RecyclerView) bindings[6]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Runs after the root tag is cleared, so the tag left on the root points to this binding.
        setRootTag(root);
        // Schedules the first executeBindings instead of running it inside the constructor.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones value set by the field initializer; the same lock guards
                // every read and write of the flag.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a rebind is still pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and keeps nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a change report never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing to 0 is the whole bind step; every view keeps whatever state the caller
            // gave it.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
