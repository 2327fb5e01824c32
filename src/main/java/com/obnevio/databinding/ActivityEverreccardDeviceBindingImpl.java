package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout activity_everreccard_device with 16 mapped views, no variables and no observable fields.
 */
public class ActivityEverreccardDeviceBindingImpl extends ActivityEverreccardDeviceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_device_name, 10);
        sViewsWithIds.put(R.id.tv_mac_address, 12);
        sViewsWithIds.put(R.id.tv_model, 13);
        sViewsWithIds.put(R.id.view_status_dot, 16);
        sViewsWithIds.put(R.id.iv_status_loading, 5);
        sViewsWithIds.put(R.id.tv_connection_status, 9);
        sViewsWithIds.put(R.id.tv_battery_level, 7);
        sViewsWithIds.put(R.id.tv_battery_percent, 8);
        sViewsWithIds.put(R.id.tv_firmware_version, 11);
        sViewsWithIds.put(R.id.tv_storage_used, 14);
        sViewsWithIds.put(R.id.tv_storage_value, 15);
        sViewsWithIds.put(R.id.storage_progress, 6);
        sViewsWithIds.put(R.id.btn_device_info, 2);
        sViewsWithIds.put(R.id.btn_storage, 3);
        sViewsWithIds.put(R.id.btn_connect, 1);
        sViewsWithIds.put(R.id.btn_unbind, 4);
    }

    public ActivityEverreccardDeviceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityEverreccardDeviceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (ImageView) bindings[5]
            , (ProgressBar) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (View) bindings[16]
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
