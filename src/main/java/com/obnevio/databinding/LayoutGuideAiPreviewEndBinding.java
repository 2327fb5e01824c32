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
 * Binding of layout layout_guide_ai_preview_end, as the data binding compiler makes it: one field for each view with an id (tv_acknowledge).
 */
public abstract class LayoutGuideAiPreviewEndBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView tvAcknowledge;

    protected LayoutGuideAiPreviewEndBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView tvAcknowledge) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvAcknowledge = tvAcknowledge;
    }

    @NonNull
    public static LayoutGuideAiPreviewEndBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutGuideAiPreviewEndBinding>inflateInternal(inflater, R.layout.layout_guide_ai_preview_end, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LayoutGuideAiPreviewEndBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutGuideAiPreviewEndBinding bind(@NonNull View view) {
        return (LayoutGuideAiPreviewEndBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_guide_ai_preview_end);
    }
}
