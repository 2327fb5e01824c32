/*
 * Base for activities that show one banner in a transparent window. onCreate lets the superclass
 * set up the layout from getLayoutId, then asks the subclass for a banner and adds it to the
 * banner container.
 */
package com.evernote.ui.widget;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.R;

abstract class BannerActivity extends EvernoteFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout bannerContainer = findViewById(R.id.banner_container);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner spans the container's full width but takes only the height it needs.
        bannerContainer.addView(createBanner(bannerContainer), layoutParams);
    }

    abstract EvernoteBanner createBanner(ViewGroup container);

    @Override
    protected int getLayoutId() {
        return R.layout.transparent_banner_activity;
    }

    @Override
    public boolean isPinLockable() {
        // Returns false, so these banner screens are not PIN-lockable.
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
