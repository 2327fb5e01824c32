// Stand-in for android-state's Bundler (com.evernote.android.state): puts a value of a type that a
// Bundle cannot hold by itself into a Bundle and gets it back, for a @State field of that type.
package com.evernote.android.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Bundler<T> {
    void put(@NonNull String key, @NonNull T value, @NonNull Bundle bundle);

    @Nullable
    T get(@NonNull String key, @NonNull Bundle bundle);
}
