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
 * Binding of layout smart_pen_new_notebook_multity, as the data binding compiler makes it: one field for each view with an id (tv_new_favorite).
 */
public abstract class SmartPenNewNotebookMultityBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView tvNewFavorite;

    protected SmartPenNewNotebookMultityBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvNewFavorite) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvNewFavorite = tvNewFavorite;
    }

    @NonNull
    public static SmartPenNewNotebookMultityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SmartPenNewNotebookMultityBinding>inflateInternal(inflater, R.layout.smart_pen_new_notebook_multity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SmartPenNewNotebookMultityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SmartPenNewNotebookMultityBinding bind(@NonNull View view) {
        return (SmartPenNewNotebookMultityBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.smart_pen_new_notebook_multity);
    }
}
