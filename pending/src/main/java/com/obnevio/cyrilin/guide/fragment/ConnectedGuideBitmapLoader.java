package com.obnevio.cyrilin.guide.fragment;

import android.graphics.Bitmap;
import android.view.View;

import androidx.core.view.DragStartHelper;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;
import com.obnevio.task.matrix.view.TaskMatrixItemBinder;


/**
 * Serves two unrelated callback interfaces. Each method casts target to its own expected type,
 * so an instance only works for the callback matching what it was built with.
 */
public final class ConnectedGuideBitmapLoader implements ImageAssetDelegate,
        DragStartHelper.OnDragStartListener {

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
    public boolean onDragStart(View view, DragStartHelper dragStartHelper) {
        return TaskMatrixItemBinder.TaskMatrixItemHolder.handleDragStart(
                (TaskMatrixItemBinder.TaskMatrixItemHolder) this.target, view, dragStartHelper);
    }
}
