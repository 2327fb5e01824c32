package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnevio.R;

/**
 * View binding of layout layout_fragment_mobile_bind (written from BindMobileFragment, the shape the
 * view binding generator makes; the layout is in no data binding mapper). Ids are the field names.
 */
public final class LayoutFragmentMobileBindBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText mETMobile;

  @NonNull
  public final EditText mETVerifyCode;

  @NonNull
  public final FrameLayout mFLLoading;

  @NonNull
  public final ImageView mIVClose;

  @NonNull
  public final ImageView mIVDialogClose;

  @NonNull
  public final TextView mTVBindMobileBind;

  @NonNull
  public final TextView mTVErrorTip;

  @NonNull
  public final TextView mTVSendCode;

  private LayoutFragmentMobileBindBinding(@NonNull FrameLayout rootView, @NonNull EditText mETMobile,
      @NonNull EditText mETVerifyCode, @NonNull FrameLayout mFLLoading, @NonNull ImageView mIVClose,
      @NonNull ImageView mIVDialogClose, @NonNull TextView mTVBindMobileBind, @NonNull TextView mTVErrorTip,
      @NonNull TextView mTVSendCode) {
    this.rootView = rootView;
    this.mETMobile = mETMobile;
    this.mETVerifyCode = mETVerifyCode;
    this.mFLLoading = mFLLoading;
    this.mIVClose = mIVClose;
    this.mIVDialogClose = mIVDialogClose;
    this.mTVBindMobileBind = mTVBindMobileBind;
    this.mTVErrorTip = mTVErrorTip;
    this.mTVSendCode = mTVSendCode;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFragmentMobileBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_fragment_mobile_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFragmentMobileBindBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.mETMobile;
      EditText mETMobile = ViewBindings.findChildViewById(rootView, id);
      if (mETMobile == null) {
        break missingId;
      }
      id = R.id.mETVerifyCode;
      EditText mETVerifyCode = ViewBindings.findChildViewById(rootView, id);
      if (mETVerifyCode == null) {
        break missingId;
      }
      id = R.id.mFLLoading;
      FrameLayout mFLLoading = ViewBindings.findChildViewById(rootView, id);
      if (mFLLoading == null) {
        break missingId;
      }
      id = R.id.mIVClose;
      ImageView mIVClose = ViewBindings.findChildViewById(rootView, id);
      if (mIVClose == null) {
        break missingId;
      }
      id = R.id.mIVDialogClose;
      ImageView mIVDialogClose = ViewBindings.findChildViewById(rootView, id);
      if (mIVDialogClose == null) {
        break missingId;
      }
      id = R.id.mTVBindMobileBind;
      TextView mTVBindMobileBind = ViewBindings.findChildViewById(rootView, id);
      if (mTVBindMobileBind == null) {
        break missingId;
      }
      id = R.id.mTVErrorTip;
      TextView mTVErrorTip = ViewBindings.findChildViewById(rootView, id);
      if (mTVErrorTip == null) {
        break missingId;
      }
      id = R.id.mTVSendCode;
      TextView mTVSendCode = ViewBindings.findChildViewById(rootView, id);
      if (mTVSendCode == null) {
        break missingId;
      }
      return new LayoutFragmentMobileBindBinding((FrameLayout) rootView, mETMobile, mETVerifyCode, mFLLoading,
          mIVClose, mIVDialogClose, mTVBindMobileBind, mTVErrorTip, mTVSendCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
