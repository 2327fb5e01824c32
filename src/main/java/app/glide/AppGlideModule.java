/*
 * Base for the app's Glide modules, with an empty applyOptions; manifest parsing stays on for
 * every subclass except SvgModule ones.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.obnevio.album.util.svg.SvgModule;

public abstract class AppGlideModule extends GlideRegistrar {

    public boolean isManifestParsingEnabled() {
        return !(this instanceof SvgModule);
    }

    public void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder) {
    }
}
