package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.i_2;

/**
 * Both methods are abstract here; implementers get no default bodies.
 */
@Deprecated
public interface LegacyGlideModule {

  void applyOptions(@NonNull Context context, @NonNull com.bumptech.glide.d_2 builder);

  void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull i_2 registry);

}
