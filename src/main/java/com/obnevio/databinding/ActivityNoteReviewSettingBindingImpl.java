package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_note_review_setting with 23 mapped views, no variables and no observable fields.
 */
public class ActivityNoteReviewSettingBindingImpl extends ActivityNoteReviewSettingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.nrs_toolbar, 1);
        sViewsWithIds.put(R.id.nrs_banner_layout, 2);
        sViewsWithIds.put(R.id.nrs_banner_image, 3);
        sViewsWithIds.put(R.id.nrs_banner_prev, 4);
        sViewsWithIds.put(R.id.nrs_banner_next, 5);
        sViewsWithIds.put(R.id.nrs_one_time_tip, 6);
        sViewsWithIds.put(R.id.nrs_set_rg_all_notes, 7);
        sViewsWithIds.put(R.id.nrs_set_rg_nb, 8);
        sViewsWithIds.put(R.id.nrs_set_rg_nb_select, 9);
        sViewsWithIds.put(R.id.nrs_notebook_summary, 10);
        sViewsWithIds.put(R.id.nrs_set_rg_tag, 11);
        sViewsWithIds.put(R.id.nrs_set_rg_tag_select, 12);
        sViewsWithIds.put(R.id.nrs_tag_summary, 13);
        sViewsWithIds.put(R.id.nrs_set_range, 14);
        sViewsWithIds.put(R.id.nrs_set_range_label, 15);
        sViewsWithIds.put(R.id.nrs_set_range_value, 16);
        sViewsWithIds.put(R.id.nrs_set_count, 17);
        sViewsWithIds.put(R.id.nrs_set_count_label, 18);
        sViewsWithIds.put(R.id.nrs_set_count_value, 19);
        sViewsWithIds.put(R.id.nrs_set_push_time, 20);
        sViewsWithIds.put(R.id.nrs_set_push_time_label, 21);
        sViewsWithIds.put(R.id.nrs_push_switch, 22);
        sViewsWithIds.put(R.id.nrs_mp_switch, 23);
    }

    public ActivityNoteReviewSettingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private ActivityNoteReviewSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (FrameLayout) bindings[2]
            , (ImageView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (RadioButton) bindings[7]
            , (RadioButton) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (RadioButton) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[16]
            , (LinearLayout) bindings[17]
            , (TextView) bindings[18]
            , (TextView) bindings[19]
            , (LinearLayout) bindings[20]
            , (TextView) bindings[21]
            , (SwitchCompat) bindings[22]
            , (SwitchCompat) bindings[23]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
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

    private long mDirtyFlags = 0xffffffffffffffffL;
}
