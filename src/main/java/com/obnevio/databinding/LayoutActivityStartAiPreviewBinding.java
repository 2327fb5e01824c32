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
 * Binding of layout layout_activity_start_ai_preview, as the data binding compiler makes it: one field for each view with an id (container_ai_preview, iv_close, root_layout on the root).
 */
public abstract class LayoutActivityStartAiPreviewBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout containerAiPreview;

    @NonNull
    public final android.widget.ImageView ivClose;

    @NonNull
    public final android.widget.FrameLayout rootLayout;

    protected LayoutActivityStartAiPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout containerAiPreview, android.widget.ImageView ivClose, android.widget.FrameLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.containerAiPreview = containerAiPreview;
        this.ivClose = ivClose;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static LayoutActivityStartAiPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutActivityStartAiPreviewBinding>inflateInternal(inflater, R.layout.layout_activity_start_ai_preview, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutActivityStartAiPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutActivityStartAiPreviewBinding bind(@NonNull View view) {
        return (LayoutActivityStartAiPreviewBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_activity_start_ai_preview);
    }
}
