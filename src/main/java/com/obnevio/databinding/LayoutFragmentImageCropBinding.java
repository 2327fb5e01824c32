package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.obnevio.cyrilin.crop.AlbumCropImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout layout_fragment_image_crop, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class LayoutFragmentImageCropBinding extends ViewDataBinding {
    @NonNull
    public final AlbumCropImageView cropImageView;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final TextView tvConfirm;

    protected LayoutFragmentImageCropBinding(Object _bindingComponent, View _root, int _localFieldCount, AlbumCropImageView cropImageView, ImageView ivBack, TextView tvConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cropImageView = cropImageView;
        this.ivBack = ivBack;
        this.tvConfirm = tvConfirm;
    }

    @NonNull
    public static LayoutFragmentImageCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LayoutFragmentImageCropBinding>inflateInternal(inflater, R.layout.layout_fragment_image_crop, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LayoutFragmentImageCropBinding bind(@NonNull View view) {
        return (LayoutFragmentImageCropBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.layout_fragment_image_crop);
    }
}
