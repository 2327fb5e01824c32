/*
 * Supplies the concrete sync-screen binding. Seven IDs map to slots 1 to 7, and mapBindings fills
 * an eight-slot array from the root ConstraintLayout. The private constructor passes seven views
 * to the parent by position: the loading and empty views, the RecyclerView, three TextViews and
 * the toolbar view. It then clears the root tag, registers the binding on the root and calls
 * invalidateAll. executeBindings only resets the dirty flag and does not write to any view.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

public class LayoutFragmentCyrilinExcerptSyncBindingImpl extends LayoutFragmentCyrilinExcerptSyncBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers are array positions. For example, rv_excerpt_sync at slot 7 is cast to
        // RecyclerView and passed as the third view argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_view_empty, 1);
        sViewsWithIds.put(R.id.widget_toolbar, 2);
        sViewsWithIds.put(R.id.layout_loading, 3);
        sViewsWithIds.put(R.id.tv_action_sync, 4);
        sViewsWithIds.put(R.id.tv_tip_sync, 5);
        sViewsWithIds.put(R.id.tv_count_select, 6);
        sViewsWithIds.put(R.id.rv_excerpt_sync, 7);
    }

    public LayoutFragmentCyrilinExcerptSyncBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is slot 0 for the root plus the seven mapped IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private LayoutFragmentCyrilinExcerptSyncBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments run 3, 1, 7, 4, 6, 5, 2: tv_count_select at slot 6 comes before tv_tip_sync at
        // slot 5. Argument position, not slot number, decides which parent parameter each view
        // fills, and the three TextViews would still compile in any order.
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (View) bindings[1]
            , (RecyclerView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (View) bindings[2]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Comes after the root's tag is cleared, so the tag left on the root belongs to this
        // binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Drops the all-ones initial value to 0x1 under the same lock that
                // hasPendingBindings and executeBindings use.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings resets the flag.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is accepted with true, and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 nothing is observed, so this always returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only ends the pending state; no view is changed by a rebind.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
