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
 * Binding of layout smart_pen_notebook_multi, as the data binding compiler makes it: one field for each view with an id (cl_root, pen_notebook_style, pen_notebook_name, pen_notebook_time, pen_notebook_page, ll_ralverix_binding, pen_notebook_bind).
 */
public abstract class SmartPenNotebookMultiBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout clRoot;

    @NonNull
    public final android.widget.ImageView penNotebookStyle;

    @NonNull
    public final android.widget.TextView penNotebookName;

    @NonNull
    public final android.widget.TextView penNotebookTime;

    @NonNull
    public final android.widget.TextView penNotebookPage;

    @NonNull
    public final android.widget.LinearLayout llRalverixBinding;

    @NonNull
    public final android.widget.TextView penNotebookBind;

    protected SmartPenNotebookMultiBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.LinearLayout clRoot, android.widget.ImageView penNotebookStyle, android.widget.TextView penNotebookName, android.widget.TextView penNotebookTime, android.widget.TextView penNotebookPage, android.widget.LinearLayout llRalverixBinding, android.widget.TextView penNotebookBind) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clRoot = clRoot;
        this.penNotebookStyle = penNotebookStyle;
        this.penNotebookName = penNotebookName;
        this.penNotebookTime = penNotebookTime;
        this.penNotebookPage = penNotebookPage;
        this.llRalverixBinding = llRalverixBinding;
        this.penNotebookBind = penNotebookBind;
    }

    @NonNull
    public static SmartPenNotebookMultiBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<SmartPenNotebookMultiBinding>inflateInternal(inflater, R.layout.smart_pen_notebook_multi, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static SmartPenNotebookMultiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SmartPenNotebookMultiBinding bind(@NonNull View view) {
        return (SmartPenNotebookMultiBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.smart_pen_notebook_multi);
    }
}
