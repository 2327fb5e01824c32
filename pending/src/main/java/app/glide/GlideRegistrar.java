package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.i_2;

public abstract class GlideRegistrar {
    /**
     * Default no-op for subclasses that register nothing.
     */
    public void registerComponents(@NonNull Context context, @NonNull com.bumptech.glide.c_2 glide, @NonNull i_2 registry) {
    }
}
