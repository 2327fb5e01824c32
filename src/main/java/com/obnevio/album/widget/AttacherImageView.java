package com.obnevio.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The album preview's image: a plain ImageView that a PhotoViewAttacher zooms and pans. Whenever
 * the picture changes (it is loaded after the attacher is made), the attacher is told to measure
 * it again, so the new picture starts fitted and the touch handling follows it.
 */
public class AttacherImageView extends AppCompatImageView {

    private PhotoViewAttacher attacher;

    public AttacherImageView(Context context) {
        super(context);
    }

    public AttacherImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttacherImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The attacher that handles this view's touches (zoom, pan, taps). */
    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateAttacher();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateAttacher();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateAttacher();
    }

    private void updateAttacher() {
        if (attacher != null) {
            attacher.update();
        }
    }
}
