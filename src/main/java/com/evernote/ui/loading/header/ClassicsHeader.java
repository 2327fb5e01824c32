/*
 * Pull-to-refresh header that inflates yx_classics_header into itself and drives the YxLoadingView
 * it finds there. The animation starts when the refresh is released or when refreshing begins.
 * stopLoading resets it, and the base class calls stopLoading on finish and on detach.
 */
package com.evernote.ui.loading.header;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.evernote.ui.loading.YxLoadingView;
import com.obnevio.R;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public class ClassicsHeader extends ClassicsAbstract<ClassicsHeader> implements RefreshHeader {
    private final YxLoadingView loadingView;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        inflate(context, R.layout.yx_classics_header, this);
        // Every method uses loadingView without a null check, so the inflated layout must contain
        // this id.
        loadingView = findViewById(R.id.srl_classics_center);
    }


    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success){
        // super.onFinish then calls stopLoading, which resets the same view again before returning the
        // finish duration.
        loadingView.resetAnimations();
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState)
    {
        // Only these two states start the animation, and every other state is ignored, so nothing
        // here stops it before onFinish or detach.
        switch (newState)
        {
            case Refreshing:
                loadingView.startAnimation();
                break;
            case RefreshReleased:
                loadingView.startAnimation();
                break;
        }
    }

    @Override
    protected void stopLoading(){
        loadingView.resetAnimations();
    }
}
