package com.obnevio.databinding;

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
 * View binding of layout layout_activity_start_ai_preview (part P21: written from StartAiPreviewActivity, the
 * shape the view binding generator makes). Ids are the field names.
 */
public final class LayoutActivityStartAiPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout containerAiPreview;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final FrameLayout rootLayout;

  private LayoutActivityStartAiPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout containerAiPreview, @NonNull ImageView ivClose, @NonNull FrameLayout rootLayout) {
    this.rootView = rootView;
    this.containerAiPreview = containerAiPreview;
    this.ivClose = ivClose;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutActivityStartAiPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutActivityStartAiPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_activity_start_ai_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutActivityStartAiPreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.container_ai_preview;
      FrameLayout containerAiPreview = ViewBindings.findChildViewById(rootView, id);
      if (containerAiPreview == null) {
        break missingId;
      }
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }
      FrameLayout rootLayout = (FrameLayout) rootView;
      return new LayoutActivityStartAiPreviewBinding((FrameLayout) rootView, containerAiPreview, ivClose,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
