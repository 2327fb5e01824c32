/*
 * Passes a CropImageView's crop-complete callback on to the held fragment through
 * ImageCropFragment's static onCropImageComplete handler.
 */
package com.evernote.sharing.profile;

import com.evernote.ui.EvernoteFragment;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.cyrilin.crop.ImageCropFragment;

public final class CropCompleteListener
    implements CropImageView.OnCropImageCompleteListener {
  public final Object fragment;

  public CropCompleteListener(EvernoteFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
    // The held fragment must be an ImageCropFragment here, or the cast throws ClassCastException.
    ImageCropFragment.onCropImageComplete((ImageCropFragment)this.fragment, cropImageView, result);
  }

  public void onCropReady(int value) {
    ProfileMyMessageListFragment listFragment = (ProfileMyMessageListFragment)this.fragment;
    int defaultIndex = ProfileMyMessageListFragment.DEFAULT_INDEX;
  }
}
