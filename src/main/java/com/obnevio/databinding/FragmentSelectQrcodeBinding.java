package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnevio.R;

/**
 * View binding of layout fragment_select_qrcode (part P17: written from QRCodeSelectorFragment, the shape the view
 * binding generator makes; the layout is in no data binding mapper). Ids are the field names.
 */
public final class FragmentSelectQrcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flAddQrcode;

  @NonNull
  public final FrameLayout flCancelQrcode;

  @NonNull
  public final FrameLayout flSelectedQrcodeSelected;

  @NonNull
  public final FrameLayout flUnselectQrcodeSelected;

  @NonNull
  public final ImageView ivQrcode;

  private FragmentSelectQrcodeBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flAddQrcode,
      @NonNull FrameLayout flCancelQrcode, @NonNull FrameLayout flSelectedQrcodeSelected,
      @NonNull FrameLayout flUnselectQrcodeSelected, @NonNull ImageView ivQrcode) {
    this.rootView = rootView;
    this.flAddQrcode = flAddQrcode;
    this.flCancelQrcode = flCancelQrcode;
    this.flSelectedQrcodeSelected = flSelectedQrcodeSelected;
    this.flUnselectQrcodeSelected = flUnselectQrcodeSelected;
    this.ivQrcode = ivQrcode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectQrcodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.fl_add_qrcode;
      FrameLayout flAddQrcode = ViewBindings.findChildViewById(rootView, id);
      if (flAddQrcode == null) {
        break missingId;
      }
      id = R.id.fl_cancel_qrcode;
      FrameLayout flCancelQrcode = ViewBindings.findChildViewById(rootView, id);
      if (flCancelQrcode == null) {
        break missingId;
      }
      id = R.id.fl_selected_qrcode_selected;
      FrameLayout flSelectedQrcodeSelected = ViewBindings.findChildViewById(rootView, id);
      if (flSelectedQrcodeSelected == null) {
        break missingId;
      }
      id = R.id.fl_unselect_qrcode_selected;
      FrameLayout flUnselectQrcodeSelected = ViewBindings.findChildViewById(rootView, id);
      if (flUnselectQrcodeSelected == null) {
        break missingId;
      }
      id = R.id.iv_qrcode;
      ImageView ivQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcode == null) {
        break missingId;
      }
      return new FragmentSelectQrcodeBinding((LinearLayout) rootView, flAddQrcode, flCancelQrcode,
          flSelectedQrcodeSelected, flUnselectQrcodeSelected, ivQrcode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
