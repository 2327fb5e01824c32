/*
 * Links the voice-offline screen's outer layout to its included item binding so the child is
 * invalidated, rebound, checked for pending work and given the lifecycle owner together with the
 * parent. The views come from one mapBindings pass over five slots driven by sIncludes and
 * sViewsWithIds, and the constructor then registers the child with setContainedBinding. Bit 0x2
 * marks the whole binding invalid and bit 0x1 records a whole-binding change reported by the
 * child. executeBindings clears both bits and then runs the child's pending bindings.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public class ActivityVoiceOfflineModelBindingImpl extends ActivityVoiceOfflineModelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots in all. setIncludes says the view in slot 1 holds one include of
        // item_voice_offline_model, and that include's binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"item_voice_offline_model"},
            new int[] {2},
            new int[] {R.layout.item_voice_offline_model});
        // The other id'd views take slots 3 and 4, after the root (0), rootLayout (1) and the
        // include (2).
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.iv_left, 3);
        sViewsWithIds.put(R.id.tv_title, 4);
    }

    public ActivityVoiceOfflineModelBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityVoiceOfflineModelBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The single local field, seen as localFieldId 0 in onFieldChange, is the included
        // binding. The text view passed last comes from slot 4.
        super(bindingComponent, root, 1
            , (com.obnevio.databinding.ItemVoiceOfflineModelBinding) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (android.widget.TextView) bindings[4]
            );
        // Registers the included binding as a child so its changes come back through
        // onFieldChange.
        setContainedBinding(this.voiceOfflineItem);
        // Clears rootLayout's tag, and the next statement does the same for the outer root.
        this.rootLayout.setTag(null);
        ((androidx.constraintlayout.widget.ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit in the flag map below, and the child is
                // invalidated on its own just after.
                dirtyFlags = 0x2L;
        }
        voiceOfflineItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The parent counts as pending while the included binding has work of its own, even when
        // dirtyFlags is 0.
        if (voiceOfflineItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the owner so the included binding observes with the same lifecycle as this one.
        voiceOfflineItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVoiceOfflineItem((com.obnevio.databinding.ItemVoiceOfflineModelBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVoiceOfflineItem(com.obnevio.databinding.ItemVoiceOfflineModelBinding VoiceOfflineItem, int fieldId) {
        switch (fieldId) {
            // field id 0 stands for a change of the whole included binding
            case 0: {
                synchronized(this) {
                        // Sets the child bit 0x1 and returns true, which reports the change as one
                        // that needs a rebind. Any other field id falls through to false.
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
        // Runs after the flags are cleared, so each pass also flushes the included binding's
        // pending work.
        executeBindingsOn(voiceOfflineItem);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): voiceOfflineItem
        flag 1 (0x2L): null
    flag mapping end*/
}
