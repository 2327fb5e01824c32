/*
 * Fills the fields of DialogAiPaywallBinding from the ten id'd views of the paywall dialog layout
 * and keeps a single dirty bit, since the layout has no variables or observed fields. A rebind
 * only clears that bit and touches no view. Any change to the texts or images is made by code that
 * holds the binding.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.R;

public class DialogAiPaywallBindingImpl extends DialogAiPaywallBinding {

    /**
     * Slots 1 to 10 belong to the ids, and slot 0 is the ConstraintLayout root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.close, 1);
        sViewsWithIds.put(R.id.logo, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.desc, 4);
        sViewsWithIds.put(R.id.detail, 5);
        sViewsWithIds.put(R.id.buy, 6);
        sViewsWithIds.put(R.id.iv_action_logo, 7);
        sViewsWithIds.put(R.id.tv_action_title, 8);
        sViewsWithIds.put(R.id.tv_action_desc, 9);
        sViewsWithIds.put(R.id.other_buy, 10);
    }

    public DialogAiPaywallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots are the root plus ten ids, with no includes.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, sViewsWithIds));
    }
    private DialogAiPaywallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Superclass order differs from slot order: buy (slot 6) is passed first and cast to a
        // rounded frame layout type, close (slot 1) second, and desc (slot 4) third. Each cast
        // must match the view class in the layout, or construction throws ClassCastException.
        super(bindingComponent, root, 0
            , (com.evernote.ui.widget.RoundedFrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            );
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Narrows dirtyFlags from all ones to 0x1 and asks for the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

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
        // Clearing the bit is the whole pass, because with no variables there is nothing to write
        // into the views.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
