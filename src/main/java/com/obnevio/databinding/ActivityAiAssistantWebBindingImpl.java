/*
 * Concrete binding for the AI assistant web layout. It maps the view tree into an array indexed by
 * idMap and passes those views to the base constructor. A single dirty-flag word tracks whether
 * bindings are pending. The layout binds no variables, so executeBindings only clears the flag and
 * setVariable stores nothing.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class ActivityAiAssistantWebBindingImpl extends ActivityAiAssistantWebBinding {
    @Nullable
    private static final SparseIntArray idMap;
    private long dirtyFlags;

    static {
        // Each view id maps to its slot in the array mapBindings returns. Slot 0 is reserved for
        // the root, so the ids here take slots 1 to 8.
        SparseIntArray sparseIntArray = new SparseIntArray();
        idMap = sparseIntArray;
        sparseIntArray.put(R.id.ai_assistant_navigation_bar, 1);
        sparseIntArray.put(R.id.ai_assistant_nav_back, 2);
        sparseIntArray.put(R.id.ai_assistant_navigation_title, 3);
        sparseIntArray.put(R.id.ai_assistant_nav_actions, 4);
        sparseIntArray.put(R.id.ai_assistant_nav_new_chat, 5);
        sparseIntArray.put(R.id.ai_assistant_nav_action_spacing, 6);
        sparseIntArray.put(R.id.ai_assistant_nav_chat_history, 7);
        sparseIntArray.put(R.id.ai_assistant_web_container, 8);
    }

    public ActivityAiAssistantWebBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view) {
        // 9 is the array size: the root in slot 0 plus the eight mapped slots.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 9, null, idMap));
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so running bindings just marks the state clean, and hasPendingBindings
        // then reports false.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        // Marks work pending under the same lock the other methods use, then asks the framework to
        // schedule executeBindings.
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int i10, Object obj, int i11) {
        // Returning false means no observed field change ever causes a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int i10, @Nullable Object obj) {
        // Reports every variable id as accepted, although no value is kept.
        return true;
    }

    private ActivityAiAssistantWebBindingImpl(@Nullable DataBindingComponent dataBindingComponent, @NonNull View view, Object[] objArr) {
        // Slots are cast to the type each view must have. For example, slot 2
        // (ai_assistant_nav_back) becomes navBack, and slot 1, the navigation bar, fills the
        // ConstraintLayout parameter.
        super(dataBindingComponent, view, 0, (Space) objArr[6], (LinearLayout) objArr[4], (ImageButton) objArr[2], (ImageButton) objArr[7], (ImageButton) objArr[5], (ConstraintLayout) objArr[1], (TextView) objArr[3], (FrameLayout) objArr[8]);
        // -1 sets every bit, so a binding is pending from construction. invalidateAll then sets
        // the word to 1, and it stays nonzero until the first executeBindings.
        this.dirtyFlags = -1;
        ((LinearLayout) objArr[0]).setTag((Object) null);
        // Stores this binding on the root view so the framework can find it from the view. The
        // root's previous tag was cleared just before this.
        setRootTag(view);
        invalidateAll();
    }
}
