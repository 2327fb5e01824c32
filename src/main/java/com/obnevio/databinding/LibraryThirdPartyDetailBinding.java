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
 * Binding of layout library_third_party_detail, as the data binding compiler makes it: one field for each view with an id.
 */
public abstract class LibraryThirdPartyDetailBinding extends ViewDataBinding {
    @NonNull
    public final com.evernote.ui.widget.RoundedFrameLayout basic;

    @NonNull
    public final android.widget.ImageView ivMaterial;

    @NonNull
    public final android.widget.Button saveToLibrary;

    @NonNull
    public final android.widget.Button saveToNote;

    @NonNull
    public final androidx.core.widget.NestedScrollView scrollView;

    @NonNull
    public final android.widget.TextView tvBasic;

    @NonNull
    public final android.widget.TextView tvComplete;

    @NonNull
    public final android.widget.TextView tvMaterialTitle;

    @NonNull
    public final android.widget.TextView tvPaywallTitle;

    @NonNull
    public final android.widget.TextView tvProtocol;

    @NonNull
    public final android.widget.TextView tvSize;

    @NonNull
    public final android.widget.TextView tvSpec;

    protected LibraryThirdPartyDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, com.evernote.ui.widget.RoundedFrameLayout basic, android.widget.ImageView ivMaterial, android.widget.Button saveToLibrary, android.widget.Button saveToNote, androidx.core.widget.NestedScrollView scrollView, android.widget.TextView tvBasic, android.widget.TextView tvComplete, android.widget.TextView tvMaterialTitle, android.widget.TextView tvPaywallTitle, android.widget.TextView tvProtocol, android.widget.TextView tvSize, android.widget.TextView tvSpec) {
        super(_bindingComponent, _root, _localFieldCount);
        this.basic = basic;
        this.ivMaterial = ivMaterial;
        this.saveToLibrary = saveToLibrary;
        this.saveToNote = saveToNote;
        this.scrollView = scrollView;
        this.tvBasic = tvBasic;
        this.tvComplete = tvComplete;
        this.tvMaterialTitle = tvMaterialTitle;
        this.tvPaywallTitle = tvPaywallTitle;
        this.tvProtocol = tvProtocol;
        this.tvSize = tvSize;
        this.tvSpec = tvSpec;
    }

    @NonNull
    public static LibraryThirdPartyDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LibraryThirdPartyDetailBinding>inflateInternal(inflater, R.layout.library_third_party_detail, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static LibraryThirdPartyDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<LibraryThirdPartyDetailBinding>inflateInternal(inflater, R.layout.library_third_party_detail, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static LibraryThirdPartyDetailBinding bind(@NonNull View view) {
        return (LibraryThirdPartyDetailBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.library_third_party_detail);
    }
}
