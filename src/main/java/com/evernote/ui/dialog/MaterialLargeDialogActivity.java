/*
 * Large dialog variant that uses its own layout. In onCreate it inflates a cover area from a view
 * stub into coverContainer and coverImage. The cover setters rely on onCreate having found the
 * stub; if the stub is missing, both cover fields stay null.
 */
package com.evernote.ui.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtil2;
import com.obnevio.R;
import logging2.Logger2;

/**
 * A large dialog-styled activity with an optional cover image.
 * 
 * subclass can set view content and dialog buttons, or just do all
 * stuff oneself.
 *
 */
public abstract class MaterialLargeDialogActivity extends MaterialDialogActivity{
  protected static final Logger2 log2 = Logger2.forClass(MaterialLargeDialogActivity.class); 

  protected FrameLayout coverContainer;
  protected ViewStub coverStub;
  protected SvgImageView coverImage;

  @Override
  protected int getLayoutId() {
    return R.layout.material_large_dialog_layout;
  }

  /**
   * The container first gets a plain background color, then a rounded background from ViewUtil2,
   * built from the same argument and 4 dp converted to pixels.
   */
  protected void setCoverBackground(int colorId) {
    coverContainer.setBackgroundColor(colorId);
    ViewUtil2.setRoundedBackground(coverContainer, colorId, DisplayUtils.dpToPx(4.0F));
  }

  protected void setCoverImageResource(int resId) {
    coverImage.setVisibility(View.VISIBLE);
    coverImage.setRawResourceId(resId);
  }

  /**
   * Only the layout params object is changed, so the new width applies at the next layout pass.
   */
  protected void setCoverWidth(int width) {
    ViewGroup.LayoutParams params = coverImage.getLayoutParams();
    if (params != null) {
      params.width = width;
    } else {
      log2.debug("Unable to set dialog cover image width as layout param is null", null);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    coverStub = (ViewStub) findViewById(R.id.dialog_cover_stub);
    if (coverStub != null) {
      coverContainer = (FrameLayout) coverStub.inflate();
      coverImage = (SvgImageView) coverContainer.findViewById(R.id.dialog_cover_image);
      ImageView coverImageIv = coverContainer.findViewById(R.id.dialog_cover_image_iv);
      // The reference is cleared once the stub is inflated, because a ViewStub can inflate only
      // once.
      coverStub = null;
    }
  }
}
