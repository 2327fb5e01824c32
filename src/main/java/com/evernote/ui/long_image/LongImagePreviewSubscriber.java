/*
 * Adapts LongImagePreviewActivity.renderLongImage to RxJava's SingleOnSubscribe. On subscription,
 * a Single runs it with the stored activity and FooterPainter and the subscriber's emitter.
 */
package com.evernote.ui.long_image;

import app.longimage.paint.FooterPainter;
import android.graphics.Bitmap;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;


/**
 * The constructor arguments must suit the callback, or its casts throw ClassCastException.
 */
public final class LongImagePreviewSubscriber implements SingleOnSubscribe<Bitmap> {

    public final Object first;
    public final Object second;

    /**
     * arg1 becomes the activity and arg2 becomes the FooterPainter.
     */
    public LongImagePreviewSubscriber(Object arg1, Object arg2) {
        this.first = arg1;
        this.second = arg2;
    }

    @Override
    public final void subscribe(SingleEmitter<Bitmap> arg0) {
        LongImagePreviewActivity.renderLongImage((LongImagePreviewActivity) this.first, (FooterPainter) this.second, arg0);
    }
}
