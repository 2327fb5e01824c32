/*
 * Wires the expunge-user balance confirmation dialog to its base binding through a 21-slot array
 * built by mapBindings. Twenty ids get slots 1 to 20 and the root ConstraintLayout takes slot 0.
 * The private constructor casts four of those slots to Group, four to ImageView and twelve to
 * TextView before passing them on. No variables or observed fields exist, so the rebind cycle
 * carries no data and only clears the dirty flags.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class DialogExpungeUserConfirmBalanceBindingImpl extends DialogExpungeUserConfirmBalanceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No include tags are handled for this layout.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids come in four icon, text, description and Group runs (balance at 2 to 5, transfer
        // time at 6 to 9, service level at 10 to 13, AI member at 14 to 17), then the renewal text
        // and the cancel and confirm buttons at 18 to 20.
        sViewsWithIds.put(R.id.tv_expunge_user_confirm_balance_title, 1);
        sViewsWithIds.put(R.id.iv_balance, 2);
        sViewsWithIds.put(R.id.tv_balance, 3);
        sViewsWithIds.put(R.id.tv_balance_desc, 4);
        sViewsWithIds.put(R.id.group_balance, 5);
        sViewsWithIds.put(R.id.iv_trans_time, 6);
        sViewsWithIds.put(R.id.tv_trans_time, 7);
        sViewsWithIds.put(R.id.tv_trans_time_desc, 8);
        sViewsWithIds.put(R.id.group_trans_time, 9);
        sViewsWithIds.put(R.id.iv_service_level, 10);
        sViewsWithIds.put(R.id.tv_service_level, 11);
        sViewsWithIds.put(R.id.tv_service_level_desc, 12);
        sViewsWithIds.put(R.id.group_service_level, 13);
        sViewsWithIds.put(R.id.iv_ai_member, 14);
        sViewsWithIds.put(R.id.tv_ai_member, 15);
        sViewsWithIds.put(R.id.tv_ai_member_desc, 16);
        sViewsWithIds.put(R.id.group_ai_member, 17);
        sViewsWithIds.put(R.id.tv_auto_renewal_desc, 18);
        sViewsWithIds.put(R.id.tv_expunge_user_confirm_balance_cancel, 19);
        sViewsWithIds.put(R.id.tv_expunge_user_confirm_balance_confirm, 20);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public DialogExpungeUserConfirmBalanceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots hold the root at 0 and the twenty mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private DialogExpungeUserConfirmBalanceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows the base constructor's parameters, so the Groups come first (slots 17, 5,
        // 13, 9), then the ImageViews and TextViews; slot 0 is handled separately below.
        super(bindingComponent, root, 0
            , (Group) bindings[17]
            , (Group) bindings[5]
            , (Group) bindings[13]
            , (Group) bindings[9]
            , (ImageView) bindings[14]
            , (ImageView) bindings[2]
            , (ImageView) bindings[10]
            , (ImageView) bindings[6]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (TextView) bindings[18]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (TextView) bindings[1]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag on the root before setRootTag stores this binding there.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // At this point mDirtyFlags still holds its all-ones initializer; invalidateAll narrows it
        // to 0x1 and schedules the first executeBindings.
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
        // The check is made under the same lock that executeBindings uses to reset the flags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // There are no variable ids to match, so nothing is stored and true is returned for any
        // input.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No view values are set; clearing the flags is the whole pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Only touched while holding this object's monitor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
