package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.obnevio.R;

/**
 * View binding of layout popup_home_promo, as the view binding generator makes it.
 */
public final class PopupHomePromoBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageView promoteImg;

    private PopupHomePromoBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
            @NonNull FrameLayout container, @NonNull ImageView promoteImg) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.container = container;
        this.promoteImg = promoteImg;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopupHomePromoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopupHomePromoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.popup_home_promo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first view the layout lacks.
     */
    @NonNull
    public static PopupHomePromoBinding bind(@NonNull View rootView) {
        ImageView closeButton = rootView.findViewById(R.id.close_button);
        if (closeButton == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.close_button));
        }
        FrameLayout container = rootView.findViewById(R.id.container);
        if (container == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.container));
        }
        ImageView promoteImg = rootView.findViewById(R.id.promote_img);
        if (promoteImg == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.promote_img));
        }
        return new PopupHomePromoBinding((FrameLayout) rootView, closeButton, container, promoteImg);
    }
}
