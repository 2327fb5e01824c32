package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel;

/**
 * Binding of layout activity_everhub_all_channel with 16 mapped views and the variable viewModel: the
 * edit button toggles the view model's edit mode, the close button saves (or drops) the changes and
 * leaves the channel list.
 */
public class ActivityEverhubAllChannelBindingImpl extends ActivityEverhubAllChannelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.everhub_channel, 1);
        sViewsWithIds.put(R.id.scroll_view, 2);
        sViewsWithIds.put(R.id.group, 3);
        sViewsWithIds.put(R.id.text_header, 4);
        sViewsWithIds.put(R.id.tv_drag_tip, 5);
        sViewsWithIds.put(R.id.recycler_first, 6);
        sViewsWithIds.put(R.id.recycler_second, 7);
        sViewsWithIds.put(R.id.text_first, 8);
        sViewsWithIds.put(R.id.text_first_label, 9);
        sViewsWithIds.put(R.id.text_second, 10);
        sViewsWithIds.put(R.id.text_second_label, 11);
        sViewsWithIds.put(R.id.text_third, 12);
        sViewsWithIds.put(R.id.text_third_label, 13);
        sViewsWithIds.put(R.id.text_fourth, 14);
        sViewsWithIds.put(R.id.iv_close, 15);
        sViewsWithIds.put(R.id.net_error, 16);
    }

    @NonNull
    private final TextView editButton;
    @NonNull
    private final TextView closeButton;

    public ActivityEverhubAllChannelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityEverhubAllChannelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[1]
            , (NestedScrollView) bindings[2]
            , (Group) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (RecyclerView) bindings[6]
            , (RecyclerView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            );
        this.editButton = (TextView) bindings[10];
        this.closeButton = (TextView) bindings[15];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /** The id of the variable viewModel, as the module's variables are numbered. */
    private static final int VARIABLE_VIEW_MODEL = 5;

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (VARIABLE_VIEW_MODEL == variableId) {
            setViewModel((AllChannelViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable AllChannelViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final AllChannelViewModel model = viewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            // With no view model both buttons do nothing.
            editButton.setOnClickListener(model == null ? null : v -> model.toggleEditMode());
            closeButton.setOnClickListener(model == null ? null : v -> model.saveChannelChanges());
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
