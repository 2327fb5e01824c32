/*
 * Binds the meeting-note time warning dialog, with a FrameLayout root at slot 0. The static table
 * places eight ids in slots 1 to 8, from menu_container at 1 to tv_continue at 8. The constructor
 * casts each slot to its widget type, with view_indicator passed as a plain View, and hands them
 * to the base class. No variables are bound, so the rebind cycle only sets and clears bit 0x1.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class DialogMeetingNoteTimeWarningBindingImpl extends DialogMeetingNoteTimeWarningBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Numbering begins at 1 since mapBindings reserves slot 0 for the root.
        sViewsWithIds.put(R.id.menu_container, 1);
        sViewsWithIds.put(R.id.view_indicator, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_desc, 4);
        sViewsWithIds.put(R.id.tv_purchase_time, 5);
        sViewsWithIds.put(R.id.tv_upgrade, 6);
        sViewsWithIds.put(R.id.frame_continue, 7);
        sViewsWithIds.put(R.id.tv_continue, 8);
    }
    @NonNull
    private final FrameLayout mboundView0;

    public DialogMeetingNoteTimeWarningBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root FrameLayout plus eight mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private DialogMeetingNoteTimeWarningBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base parameter list: frame_continue at slot 7 comes first, then
        // menu_container at slot 1, and view_indicator at slot 2 comes last as a View.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[7]
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[8]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            , (View) bindings[2]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's tag so that setRootTag can store this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones start value with 0x1 and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true until executeBindings has run after the latest invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variables, so every id is reported as accepted and nothing is kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view data is bound; the pass only clears the flags under the lock.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Guarded by synchronized(this) in each method shown.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
