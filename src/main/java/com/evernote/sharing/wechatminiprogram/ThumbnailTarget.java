/*
 * Glide target that turns the fetched share picture into thumbnail bytes and hands them to
 * sendToWeChat, together with the pre-share reply it was built with. Each callback first closes
 * the progress dialog and stops there if the activity is gone. A failed or cleared load still
 * sends the card using the default thumbnail. Any exception inside a callback is passed to
 * reportFailure.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

import java.io.ByteArrayOutputStream;

class ThumbnailTarget extends CustomTarget {
    final /* synthetic */ WeChatMiniProgramShare this$0;
    final /* synthetic */ WeChatMiniProgramPreShareBean val$response;

    ThumbnailTarget(WeChatMiniProgramShare wechatminiprogramshare, WeChatMiniProgramPreShareBean weChatMiniProgramPreShareBean) {
        this.this$0 = wechatminiprogramshare;
        this.val$response = weChatMiniProgramPreShareBean;
    }

    public void onResourceReady(@NonNull Object thumbnail, @Nullable com.bumptech.glide.request.transition.Transition transition) {
        try {
            this.this$0.dismissProgress();
            if (this.this$0.context != null && !((Activity) this.this$0.context).isDestroyed()) {
                // The resource must be a BitmapDrawable; another type throws ClassCastException,
                // which the catch below reports as a failure.
                Bitmap thumb = ((BitmapDrawable) thumbnail).getBitmap();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // Example: a PNG of 200000 bytes exceeds 131072, so the bitmap is recycled and the
                // default thumbnail is sent; a PNG of 100000 bytes is sent as is.
                if (baos.toByteArray().length > 131072) {
                    thumb.recycle();
                    this.this$0.sendToWeChat(this.val$response, this.this$0.loadDefaultThumbnail());
                } else {
                    this.this$0.sendToWeChat(this.val$response, baos.toByteArray());
                }
            }
        } catch (Exception e) {
            this.this$0.reportFailure(e.toString());
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Failure and clearing share one path, so a failed load also sends the default thumbnail.
        onLoadCleared(errorDrawable);
    }

    /**
     * When the load is cleared, the card is still sent, with the default thumbnail.
     */
    public void onLoadCleared(@Nullable Drawable placeholder) {
        try {
            this.this$0.dismissProgress();
            if (this.this$0.context != null && !((Activity) this.this$0.context).isDestroyed()) {
                this.this$0.sendToWeChat(this.val$response, this.this$0.loadDefaultThumbnail());
            }
        } catch (Exception e) {
            this.this$0.reportFailure(e.toString());
        }
    }

}
