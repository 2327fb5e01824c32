/*
 * Binds the suggestion layout, mapping seven id-bearing views to slots 2 through 8 behind a
 * LinearLayout root in slot 0 and a FrameLayout in slot 1. The constructor hands them to the
 * parent in its parameter order, records this binding on the root and schedules one rebind.
 * executeBindings only clears the dirty flag, and setVariable routes id 6 to setViewModel while
 * rejecting other ids.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.R;

public class LibraryFragmentSuggestBindingImpl extends LibraryFragmentSuggestBinding  {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers index the bindings array and must match the constructor's casts: slot 3,
        // empty_layout, becomes emptyLayout and slot 2, error_layout, becomes errorLayout, the
        // reverse of their order in the argument list.
        sViewsWithIds.put(R.id.error_layout, 2);
        sViewsWithIds.put(R.id.empty_layout, 3);
        sViewsWithIds.put(R.id.view_hot_words, 4);
        sViewsWithIds.put(R.id.rv_hot_search, 5);
        sViewsWithIds.put(R.id.library_filter_list, 6);
        sViewsWithIds.put(R.id.rv_water_fall, 7);
        sViewsWithIds.put(R.id.ylx_suggest_loading, 8);
    }

    public LibraryFragmentSuggestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root, the FrameLayout and the seven mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private LibraryFragmentSuggestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.LinearLayout) bindings[4]
            , (com.evernote.ui.loading.YxLoadingView) bindings[8]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        ((android.widget.FrameLayout) bindings[1]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value keeps hasPendingBindings true until executeBindings runs and
                // zeroes it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 6 is taken; it goes to setViewModel and any other id returns false.
        if (6 == variableId) {
            setViewModel((com.obnevio.library.viewmodel.LibraryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.obnevio.library.viewmodel.LibraryViewModel ViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
