package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.R;

/**
 * Binding of layout long_image_footer, as the data binding compiler makes it: the views with an id or a
 * binding expression (LongImageFooterBindingImpl passes them in this order) and the signatureViewModel variable.
 */
public abstract class LongImageFooterBinding extends ViewDataBinding {
    @NonNull
    public final CardView cardQrcode;

    @NonNull
    public final ImageView ivDot;

    @NonNull
    public final ImageView ivEverNoteSmall;

    @NonNull
    public final ImageView ivLogo;

    @NonNull
    public final ImageView ivQrcode;

    @NonNull
    public final TextView tvClaim;

    @NonNull
    public final TextView tvCreateTime;

    @NonNull
    public final TextView tvEverNote;

    @NonNull
    public final TextView tvNickname;

    @NonNull
    public final TextView tvNoteCount;

    @NonNull
    public final TextView tvQrCodeEverNote;

    @NonNull
    public final TextView tvRegisterDuration;

    @NonNull
    public final TextView tvScanTip;

    @Bindable
    protected SignatureSelectorViewModel mSignatureViewModel;

    protected LongImageFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView cardQrcode, ImageView ivDot, ImageView ivEverNoteSmall, ImageView ivLogo, ImageView ivQrcode,
            TextView tvClaim, TextView tvCreateTime, TextView tvEverNote, TextView tvNickname, TextView tvNoteCount,
            TextView tvQrCodeEverNote, TextView tvRegisterDuration, TextView tvScanTip) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardQrcode = cardQrcode;
        this.ivDot = ivDot;
        this.ivEverNoteSmall = ivEverNoteSmall;
        this.ivLogo = ivLogo;
        this.ivQrcode = ivQrcode;
        this.tvClaim = tvClaim;
        this.tvCreateTime = tvCreateTime;
        this.tvEverNote = tvEverNote;
        this.tvNickname = tvNickname;
        this.tvNoteCount = tvNoteCount;
        this.tvQrCodeEverNote = tvQrCodeEverNote;
        this.tvRegisterDuration = tvRegisterDuration;
        this.tvScanTip = tvScanTip;
    }

    public abstract void setSignatureViewModel(@Nullable SignatureSelectorViewModel signatureViewModel);

    @Nullable
    public SignatureSelectorViewModel getSignatureViewModel() {
        return mSignatureViewModel;
    }

    @NonNull
    public static LongImageFooterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LongImageFooterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<LongImageFooterBinding>inflateInternal(inflater, R.layout.long_image_footer, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static LongImageFooterBinding bind(@NonNull View view) {
        return (LongImageFooterBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.long_image_footer);
    }
}
