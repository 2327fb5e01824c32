/*
 * Maps the upload-audio dialog's views into an eleven-slot array and hands them to the base class.
 * The static table gives ten ids the slots 1 to 10, for example option_folder to 3 and option_app
 * to 7. Slot 0 is the root ConstraintLayout, which this class keeps privately. There are no
 * variables or observed fields, so the dirty-flag methods only schedule and clear an empty rebind.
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

public class DialogEverreccardUploadAudioBindingImpl extends DialogEverreccardUploadAudioBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers start at 1 because mapBindings stores the root view at slot 0.
        sViewsWithIds.put(R.id.tv_title, 1);
        sViewsWithIds.put(R.id.tv_desc, 2);
        sViewsWithIds.put(R.id.option_folder, 3);
        sViewsWithIds.put(R.id.iv_folder_icon, 4);
        sViewsWithIds.put(R.id.tv_folder_text, 5);
        sViewsWithIds.put(R.id.iv_folder_arrow, 6);
        sViewsWithIds.put(R.id.option_app, 7);
        sViewsWithIds.put(R.id.iv_app_icon, 8);
        sViewsWithIds.put(R.id.tv_app_text, 9);
        sViewsWithIds.put(R.id.iv_app_arrow, 10);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public DialogEverreccardUploadAudioBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root plus the ten mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private DialogEverreccardUploadAudioBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in the base constructor's parameter order; for example, bindings[7] (option_app)
        // goes to optionApp and bindings[3] (option_folder) goes to optionFolder, and 0 local
        // fields are observed.
        super(bindingComponent, root, 0
            , (ImageView) bindings[10]
            , (ImageView) bindings[8]
            , (ImageView) bindings[6]
            , (ImageView) bindings[4]
            , (ConstraintLayout) bindings[7]
            , (ConstraintLayout) bindings[3]
            , (TextView) bindings[9]
            , (TextView) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The tag on the root is cleared before setRootTag records this binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flags with 0x1 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any dirty bit remains, which lasts until executeBindings has run.
     */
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
            return variableSet;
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
    /**
     * Read and written only inside synchronized(this) blocks here.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
