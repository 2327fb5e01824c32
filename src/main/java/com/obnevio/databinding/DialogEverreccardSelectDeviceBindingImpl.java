/*
 * Connects the inflated select-device dialog layout to its binding. The static id table gives each
 * of nine view ids a slot from 1 to 9. mapBindings fills a ten-slot array, with slot 0 holding the
 * root ConstraintLayout, and the private constructor passes the slots to the base class in that
 * class's parameter order. The layout has no variables or observed fields, so invalidateAll,
 * requestRebind and executeBindings only set and clear one dirty bit.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class DialogEverreccardSelectDeviceBindingImpl extends DialogEverreccardSelectDeviceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings has no nested bindings to create.
        sIncludes = null;
        // Each id's value is the slot it gets in the array mapBindings returns; slot 0 is kept for
        // the root view, so numbering starts at 1.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.option_card, 2);
        sViewsWithIds.put(R.id.iv_card_icon, 3);
        sViewsWithIds.put(R.id.tv_card_text, 4);
        sViewsWithIds.put(R.id.iv_card_arrow, 5);
        sViewsWithIds.put(R.id.option_phone, 6);
        sViewsWithIds.put(R.id.iv_phone_icon, 7);
        sViewsWithIds.put(R.id.tv_phone_text, 8);
        sViewsWithIds.put(R.id.iv_phone_arrow, 9);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public DialogEverreccardSelectDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 10 covers the root slot plus the nine mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private DialogEverreccardSelectDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order, so bindings[5]
        // comes first; 0 means the binding observes no local fields.
        super(bindingComponent, root, 0
            , (ImageView) bindings[5]
            , (ImageView) bindings[3]
            , (ImageView) bindings[9]
            , (ImageView) bindings[7]
            , (ConstraintLayout) bindings[2]
            , (ConstraintLayout) bindings[6]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's tag so that setRootTag can store this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets bit 0x1 and schedules the first rebind; the field's all-ones start value is
        // replaced here, because field initializers run before this constructor body.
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
        // True from construction until executeBindings clears the flags, and again after each
        // invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no variables, nothing is stored and every id is reported as set.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to apply, a rebind only clears the flags under the lock.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Every read and write shown holds this binding's monitor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
