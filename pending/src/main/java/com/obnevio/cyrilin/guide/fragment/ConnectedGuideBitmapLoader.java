package com.obnevio.cyrilin.guide.fragment;

import android.graphics.Bitmap;
import android.view.View;

import androidx.core.view.DragStartHelper;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;
import com.obnevio.task.matrix.view.TaskMatrixItemBinder;

import io.sentry.e6_2;

/**
 * Serves three unrelated callback interfaces. Each method casts target to its own expected type,
 * so an instance only works for the callback matching what it was built with.
 */
public final class ConnectedGuideBitmapLoader implements ImageAssetDelegate,
        DragStartHelper.OnDragStartListener,
        io.sentry.util.h_2.a_2 {

    public final Object target;

    public ConnectedGuideBitmapLoader(Object target) {
        this.target = target;
    }

    @Override
    public Bitmap fetchBitmap(LottieImageAsset asset) {
        // Throws ClassCastException unless target is the guide fragment.
        return CyriLinConnectedGuideFragment.fetchBitmap((CyriLinConnectedGuideFragment) this.target, asset);
    }

    @Override
    public Object d() {
        String value = (String) this.target;
        // Read only for its side effect of initializing the class.
        e6_2 ignored = e6_2.b;
        return value;
    }

    @Override
    public boolean onDragStart(View view, DragStartHelper dragStartHelper) {
        return TaskMatrixItemBinder.TaskMatrixItemHolder.handleDragStart(
                (TaskMatrixItemBinder.TaskMatrixItemHolder) this.target, view, dragStartHelper);
    }
}
