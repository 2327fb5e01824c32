/*
 * Concrete binding for the headphone settings layout. It resolves 25 view ids into array slots and
 * passes the views, cast to their widget types, to the base constructor. No variables are bound,
 * so the only state is a dirty-flag word: set at construction, cleared by executeBindings, and
 * read by hasPendingBindings.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class ActivityEverHeadphoneSettingBindingImpl extends ActivityEverHeadphoneSettingBinding {
    @Nullable
    private static final SparseIntArray idMap;
    private long dirtyFlags;

    static {
        // Ids map to slots 1 to 25 in the array mapBindings returns. Slot 0 is kept for the root
        // ConstraintLayout.
        SparseIntArray sparseIntArray = new SparseIntArray();
        idMap = sparseIntArray;
        sparseIntArray.put(R.id.l1, 1);
        sparseIntArray.put(R.id.back_btn, 2);
        sparseIntArray.put(R.id.l2, 3);
        sparseIntArray.put(R.id.cl_switcher, 4);
        sparseIntArray.put(R.id.tv1, 5);
        sparseIntArray.put(R.id.switcher, 6);
        sparseIntArray.put(R.id.shade, 7);
        sparseIntArray.put(R.id.l3, 8);
        sparseIntArray.put(R.id.touch_introduce, 9);
        sparseIntArray.put(R.id.tv_speaker, 10);
        sparseIntArray.put(R.id.speaker_switcher, 11);
        sparseIntArray.put(R.id.l4, 12);
        sparseIntArray.put(R.id.common_problem, 13);
        sparseIntArray.put(R.id.user_guide, 14);
        sparseIntArray.put(R.id.buy_headphone, 15);
        sparseIntArray.put(R.id.software_version, 16);
        sparseIntArray.put(R.id.version, 17);
        sparseIntArray.put(R.id.check_update, 18);
        sparseIntArray.put(R.id.expired_date, 19);
        sparseIntArray.put(R.id.tv2, 20);
        sparseIntArray.put(R.id.tv_expired_date, 21);
        sparseIntArray.put(R.id.l5, 22);
        sparseIntArray.put(R.id.switch_headphone, 23);
        sparseIntArray.put(R.id.l6, 24);
        sparseIntArray.put(R.id.unbind_headphone, 25);
    }

    public ActivityEverHeadphoneSettingBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 26 covers the root slot plus the 25 entries in idMap. A new id added to idMap needs this
        // size raised to match.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 26, null, idMap));
    }

    @Override
    protected void executeBindings() {
        // With nothing bound, executing bindings only marks the state clean.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings, and true again after each
            // invalidateAll.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        // Marks work pending, then asks the framework to schedule a rebind pass.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i10, Object obj, int i11) {
        // No observable fields exist, so changes never cause a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int i10, @Nullable Object obj) {
        // Accepts any variable id without storing the value.
        return true;
    }

    private ActivityEverHeadphoneSettingBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view, Object[] objArr) {
        // Arguments follow the base constructor's parameter order, not slot order. For example,
        // slot 2 (back_btn) comes first as an ImageView, slot 7 (shade) is passed as a plain View,
        // and slots 6 and 11 are both SwitchCompat. Each cast must match the widget in the layout,
        // or construction throws ClassCastException.
        super(dataBindingComponent, view, 0, (ImageView) objArr[2], (TextView) objArr[15], (TextView) objArr[18], (ConstraintLayout) objArr[4], (TextView) objArr[13], (ConstraintLayout) objArr[19], (ConstraintLayout) objArr[1], (CardView) objArr[3], (CardView) objArr[8], (CardView) objArr[12], (CardView) objArr[22], (CardView) objArr[24], (View) objArr[7], (ConstraintLayout) objArr[16], (SwitchCompat) objArr[11], (TextView) objArr[23], (SwitchCompat) objArr[6], (TextView) objArr[9], (TextView) objArr[5], (TextView) objArr[20], (TextView) objArr[21], (TextView) objArr[10], (TextView) objArr[25], (TextView) objArr[14], (TextView) objArr[17]);
        // -1 makes every bit dirty, so a binding is pending before invalidateAll narrows the word
        // to 1.
        this.dirtyFlags = -1;
        ((ConstraintLayout) objArr[0]).setTag((Object) null);
        // Tags the root view with this binding so the framework can look it up from the view.
        setRootTag(view);
        // Schedules the first executeBindings pass.
        invalidateAll();
    }
}
