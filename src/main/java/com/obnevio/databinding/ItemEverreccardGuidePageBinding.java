package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_everreccard_guide_page, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ItemEverreccardGuidePageBinding extends ViewDataBinding {
    @NonNull
    public final ImageView guideImage;

    @NonNull
    public final TextView tvGuideContent;

    @NonNull
    public final TextView tvGuideTitle;

    protected ItemEverreccardGuidePageBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView guideImage, TextView tvGuideContent, TextView tvGuideTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideImage = guideImage;
        this.tvGuideContent = tvGuideContent;
        this.tvGuideTitle = tvGuideTitle;
    }

    @NonNull
    public static ItemEverreccardGuidePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemEverreccardGuidePageBinding>inflateInternal(inflater, R.layout.item_everreccard_guide_page, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemEverreccardGuidePageBinding bind(@NonNull View view) {
        return (ItemEverreccardGuidePageBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_everreccard_guide_page);
    }
}
