package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.obnevio.R;

/**
 * A round avatar: loads a photo from a url or uri, cropped to a circle, with a placeholder disc
 * while there is none, and an optional ring around it.
 */
public class AvatarImageView extends AppCompatImageView {

    /** When each photo url was last marked changed; copies Glide cached before that are not used. */
    private static final Map<String, Long> photoVersions = new ConcurrentHashMap<>();

    /** The photo at [url] changed: avatars load it anew from now on. */
    public static void photoChanged(String url) {
        photoVersions.put(url, System.currentTimeMillis());
    }

    /** Glide's signature for the photo at [url]: it changes each time the photo is marked changed. */
    public static ObjectKey photoSignature(String url) {
        Long version = photoVersions.get(url);
        return new ObjectKey(version == null ? 0L : version);
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float borderWidth;

    public AvatarImageView(Context context) {
        super(context);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        setImageResource(R.drawable.avatar_placeholder_5b);
    }

    /** Shows the photo at the url; the placeholder when the url is empty. */
    public void loadAvatar(String url) {
        loadAvatar(url, 0);
    }

    /** As loadAvatar(url), decoded at sizePx square when sizePx is above 0. */
    public void loadAvatar(String url, int sizePx) {
        if (TextUtils.isEmpty(url)) {
            reset();
            return;
        }
        load(url, sizePx);
    }

    public void loadAvatar(Uri uri, int sizePx) {
        if (uri == null) {
            reset();
            return;
        }
        load(uri, sizePx);
    }

    private void load(Object source, int sizePx) {
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> request = Glide.with(this)
                .load(source)
                .circleCrop()
                .placeholder(R.drawable.avatar_placeholder_5b)
                .error(R.drawable.avatar_placeholder_5b);
        if (source instanceof String) {
            request = request.signature(photoSignature((String) source));
        }
        if (sizePx > 0) {
            request = request.override(sizePx, sizePx);
        }
        request.into(this);
    }

    /** Drops any photo and shows the placeholder. */
    public void reset() {
        Glide.with(this).clear(this);
        setImageResource(R.drawable.avatar_placeholder_5b);
    }

    /** Width in pixels of the ring drawn around the avatar; 0 draws none. */
    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderWidth > 0) {
            float radius = (Math.min(getWidth(), getHeight()) - borderWidth) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }
}
