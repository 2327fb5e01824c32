// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageView: shows an image (loaded off the
// main thread) under a CropOverlayView, and saves the part inside the crop window to a Uri, reporting the outcome to
// an OnCropImageCompleteListener on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropImageView extends FrameLayout {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    /** How the saved image is sized: as cropped, or scaled to exactly the requested size. */
    public enum RequestSizeOptions { NONE, RESIZE_EXACT }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a save: the Uri written, or the error that stopped it. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private static final int MAX_SIDE = 2048;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView imageView;
    /** The crop window; AlbumCropImageView reads it by name. */
    private final CropOverlayView cropOverlayView;
    private Bitmap bitmap;
    private OnCropImageCompleteListener completeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cropOverlayView = new CropOverlayView(context);
        addView(cropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGuidelines(Guidelines guidelines) {
        cropOverlayView.setGuidelines(guidelines);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        cropOverlayView.setAspectRatio(aspectRatioX, aspectRatioY);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        completeListener = listener;
    }

    /** Loads the image off the main thread and shows it, with the crop window reset over it. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext();
        WORKER.execute(() -> {
            Bitmap loaded = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
            } catch (Exception e) {
                android.util.Log.w("CropImageView", "can't load " + uri, e);
            }
            final Bitmap result = loaded;
            mainHandler.post(() -> setBitmap(result));
        });
    }

    private void setBitmap(Bitmap image) {
        bitmap = image;
        imageView.setImageBitmap(image);
        if (getWidth() > 0) {
            cropOverlayView.setBounds(imageBounds());
        } else {
            post(() -> cropOverlayView.setBounds(imageBounds()));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(() -> cropOverlayView.setBounds(imageBounds()));
    }

    /** Where the image is drawn, in this view's pixels (empty with no image). */
    private RectF imageBounds() {
        RectF rect = new RectF();
        if (bitmap != null && imageView.getDrawable() != null) {
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix(imageView.getImageMatrix());
            matrix.postTranslate(imageView.getPaddingLeft(), imageView.getPaddingTop());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Saves the part of the image inside the crop window to {@code saveUri} in the given format and quality, scaled to
     * reqWidth x reqHeight for RESIZE_EXACT, and reports the outcome to the listener.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        final Bitmap source = bitmap;
        final RectF shown = imageBounds();
        final RectF window = cropOverlayView.getCropWindowRect();
        final Context context = getContext();
        WORKER.execute(() -> {
            CropResult result;
            try {
                if (source == null || shown.isEmpty() || window.isEmpty()) {
                    throw new IllegalStateException("no image to crop");
                }
                float scale = source.getWidth() / shown.width();
                Rect crop = new Rect(
                        Math.max(0, Math.round((window.left - shown.left) * scale)),
                        Math.max(0, Math.round((window.top - shown.top) * scale)),
                        Math.min(source.getWidth(), Math.round((window.right - shown.left) * scale)),
                        Math.min(source.getHeight(), Math.round((window.bottom - shown.top) * scale)));
                Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
                if (options == RequestSizeOptions.RESIZE_EXACT && reqWidth > 0 && reqHeight > 0) {
                    cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
                }
                try (OutputStream out = context.getContentResolver().openOutputStream(saveUri)) {
                    if (out == null || !cropped.compress(format, quality, out)) {
                        throw new IllegalStateException("can't write " + saveUri);
                    }
                }
                result = new CropResult(saveUri, null);
            } catch (Exception e) {
                result = new CropResult(null, e);
            }
            final CropResult done = result;
            mainHandler.post(() -> {
                if (completeListener != null) {
                    completeListener.onCropImageComplete(this, done);
                }
            });
        });
    }
}
