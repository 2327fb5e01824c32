/*
 * Deprecated contract for Glide modules that both set options on the GlideBuilder and register
 * components in the Registry.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;

@Deprecated
public interface LegacyGlideModule {

  void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.GlideBuilder builder);

  void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.Glide glide, @NonNull Registry registry);

}
