package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obnevio.R;

/**
 * View binding of layout layout_activity_bind_sample (written from BindSampleActivity, the shape the
 * view binding generator makes). container_bind is where the activity adds BindMobileFragment.
 */
public final class LayoutActivityBindSampleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout bindContainer;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final FrameLayout containerBind;

  @NonNull
  public final FrameLayout maskLayout;

  private LayoutActivityBindSampleBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout bindContainer,
      @NonNull ImageView closeIcon, @NonNull FrameLayout containerBind, @NonNull FrameLayout maskLayout) {
    this.rootView = rootView;
    this.bindContainer = bindContainer;
    this.closeIcon = closeIcon;
    this.containerBind = containerBind;
    this.maskLayout = maskLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_activity_bind_sample, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActivityBindSampleBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bind_container;
      FrameLayout bindContainer = ViewBindings.findChildViewById(rootView, id);
      if (bindContainer == null) {
        break missingId;
      }
      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }
      id = R.id.container_bind;
      FrameLayout containerBind = ViewBindings.findChildViewById(rootView, id);
      if (containerBind == null) {
        break missingId;
      }
      id = R.id.mask_layout;
      FrameLayout maskLayout = ViewBindings.findChildViewById(rootView, id);
      if (maskLayout == null) {
        break missingId;
      }
      return new LayoutActivityBindSampleBinding((FrameLayout) rootView, bindContainer, closeIcon, containerBind,
          maskLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
