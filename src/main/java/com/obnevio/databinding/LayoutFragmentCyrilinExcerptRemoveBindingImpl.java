/*
 * Supplies the concrete remove-screen binding. Five IDs map to slots 1 to 5, and mapBindings fills
 * a six-slot array from the root ConstraintLayout. The private constructor passes the slots in the
 * parent's parameter order, not in slot order. It then clears the root tag, registers on the root
 * and marks itself dirty; executeBindings only clears that flag.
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

public class LayoutFragmentCyrilinExcerptRemoveBindingImpl extends LayoutFragmentCyrilinExcerptRemoveBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers are array positions, not layout order. For example, layout_view_empty at
        // slot 1 becomes the emptyView argument, and rv_excerpt_remove at slot 5 becomes
        // recyclerView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.layout_view_empty, 1);
        sViewsWithIds.put(R.id.widget_toolbar, 2);
        sViewsWithIds.put(R.id.layout_loading, 3);
        sViewsWithIds.put(R.id.tv_action_remove, 4);
        sViewsWithIds.put(R.id.rv_excerpt_remove, 5);
    }

    public LayoutFragmentCyrilinExcerptRemoveBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is slot 0 for the root plus the five mapped IDs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    /**
     * Arguments run 3, 1, 5, 4, 2 to match loadingLayout, emptyView, recyclerView, tvActionRemove
     * and widgetToolbar. bindings[0] must be a ConstraintLayout, or the cast on the tag-clearing
     * line throws.
     */
    private LayoutFragmentCyrilinExcerptRemoveBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (View) bindings[1]
            , (RecyclerView) bindings[5]
            , (TextView) bindings[4]
            , (View) bindings[2]
            );
        ((ConstraintLayout) bindings[0]).setTag(null);
        // Runs after the root tag is cleared, so the tag left on the root is this binding's own.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the all-ones initial value; 0x1 is the only bit this class uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from invalidateAll until the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id by returning true, and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resets the flag to 0, ending the pending state without touching any view.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
