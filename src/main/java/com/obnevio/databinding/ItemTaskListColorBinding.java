package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_task_list_color, as the data binding compiler makes it: one field for each view with an id (v_color).
 */
public abstract class ItemTaskListColorBinding extends ViewDataBinding {
    @NonNull
    public final android.view.View vColor;

    protected ItemTaskListColorBinding(Object _bindingComponent, View _root, int _localFieldCount, android.view.View vColor) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vColor = vColor;
    }

    @NonNull
    public static ItemTaskListColorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemTaskListColorBinding>inflateInternal(inflater, R.layout.item_task_list_color, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemTaskListColorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemTaskListColorBinding bind(@NonNull View view) {
        return (ItemTaskListColorBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_task_list_color);
    }
}
