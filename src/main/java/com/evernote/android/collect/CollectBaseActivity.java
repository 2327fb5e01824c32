/*
 * Base activity for collect screens that creates a CollectManager, and takes its image collection,
 * at most once per activity instance.
 */
package com.evernote.android.collect;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.collect.image.CollectImageManager;

public abstract class CollectBaseActivity extends AppCompatActivity {
    protected CollectManager component;
    protected CollectImageManager imageStorage;
    private boolean initialized;

    /**
     * Protected so subclasses can call it before onCreate if they need the fields earlier; the
     * flag turns every later call into a no-op.
     */
    protected final void ensureInitialized() {
        if (!this.initialized) {
            this.component = CollectManager.create(this);
            this.imageStorage = this.component.getImageCollection();
            this.initialized = true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        GpuSizeView.setupForBackground(this);
        // Runs before super.onCreate so that component and imageStorage are already set when the
        // superclass's creation work runs.
        ensureInitialized();
        super.onCreate(bundle);
    }
}
