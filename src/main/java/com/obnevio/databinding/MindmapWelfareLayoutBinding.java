package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout mindmap_welfare_layout, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class MindmapWelfareLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ImageView closeIcon;

    @NonNull
    public final TextView okButton;

    protected MindmapWelfareLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView closeIcon, TextView okButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeIcon = closeIcon;
        this.okButton = okButton;
    }

    @NonNull
    public static MindmapWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MindmapWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root) {
        return inflate(inflater, root, root != null);
    }

    @NonNull
    public static MindmapWelfareLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<MindmapWelfareLayoutBinding>inflateInternal(inflater, R.layout.mindmap_welfare_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static MindmapWelfareLayoutBinding bind(@NonNull View view) {
        return (MindmapWelfareLayoutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.mindmap_welfare_layout);
    }
}
