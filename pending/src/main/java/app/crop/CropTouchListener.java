/*
 * Forwards every touch on a view to the static crop-touch handler of ImageCropFragment, along with
 * the fragment and crop view this listener was built with.
 */
package app.crop;

import android.view.MotionEvent;
import android.view.View;

import com.obnevio.cyrilin.crop.AlbumCropImageView;
import com.obnevio.cyrilin.crop.ImageCropFragment;

public final class CropTouchListener implements View.OnTouchListener {

    public final ImageCropFragment fragment;
    public final AlbumCropImageView cropView;

    public CropTouchListener(final ImageCropFragment fragment, final AlbumCropImageView cropView) {
        this.fragment = fragment;
        this.cropView = cropView;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        ImageCropFragment.onCropTouch(fragment, cropView, v, event);
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
