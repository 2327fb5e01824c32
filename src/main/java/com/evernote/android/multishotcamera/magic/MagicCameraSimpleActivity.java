package com.evernote.android.multishotcamera.magic;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.fragment.AutoCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraActionsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraCaptureFragment;
import com.evernote.android.multishotcamera.magic.fragment.CameraSettingsFragment;
import com.evernote.android.multishotcamera.magic.fragment.CaptureHintFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleMagicModeFragment;
import com.evernote.android.multishotcamera.magic.fragment.FleTrayFragment;
import com.evernote.android.multishotcamera.magic.fragment.TrayFragment;
import com.evernote.android.multishotcamera.util.ViewUtil;

/**
 * The camera for devices that can't capture automatically (MagicIntent picks it when auto capture
 * isn't possible, or when the simple camera is forced): the user takes each picture; there is no
 * magic mode, no capture hint and no scan type tabs. Images are processed and handed back as in
 * {@link MagicCameraActivity}.
 */
public class MagicCameraSimpleActivity extends BaseMagicCameraActivity {

    private int mTrayHeightPort;
    private int mTrayWidthLand;
    private FleTrayFragment mFleTrayFragment;

    @Override
    protected int getContentView() {
        return R.layout.amsc_activity_magic_camera_simple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.BLACK);

        // the tray takes the navigation bar's place when the bar moves to the side
        int navBarHeightVertical = ViewUtil.getNavBarHeight(this, true);
        int navBarHeightHorizontal = ViewUtil.getNavBarHeight(this, false);
        int height = (int) getResources().getDimension(R.dimen.amsc_magic_tray_height);
        mTrayHeightPort = Math.max(navBarHeightHorizontal, navBarHeightVertical) - navBarHeightVertical + height;
        mTrayWidthLand = Math.max(navBarHeightHorizontal, navBarHeightVertical) - navBarHeightHorizontal + height;

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            mCameraActionsFragment = new CameraActionsFragment.CameraActionsSimpleFragment();
            mCameraCaptureFragment = new CameraCaptureFragment();
            mImagePreviewFragment = new TrayFragment();
            mFleTrayFragment = new FleTrayFragment();

            fm.beginTransaction()
                    .add(R.id.amsc_action_container, mCameraActionsFragment, "CameraActionsFragment")
                    .add(new CameraSettingsFragment(), "CameraSettingsFragment")
                    .add(mCameraCaptureFragment, "CameraCaptureFragment")
                    .add(R.id.amsc_tray_container, mImagePreviewFragment, "ImagePreviewFragment")
                    .add(R.id.amsc_tray_container, mFleTrayFragment, "FleTrayFragment")
                    .commit();
        } else {
            mCameraActionsFragment = (CameraActionsFragment) fm.findFragmentByTag("CameraActionsFragment");
            mFleTrayFragment = (FleTrayFragment) fm.findFragmentByTag("FleTrayFragment");
        }
    }

    @Override
    public AutoCaptureFragment getAutoCaptureFragment() {
        return null;
    }

    @Override
    public CaptureHintFragment getCaptureHintFragment() {
        return null;
    }

    @Override
    public int getTrayWidthLand() {
        return mTrayWidthLand;
    }

    @Override
    public int getTrayHeightPort() {
        return mTrayHeightPort;
    }

    @Override
    public boolean isAutoCaptureEnabled() {
        return false;
    }

    @Override
    public boolean canStartAutoCapture() {
        return false;
    }

    @Override
    protected FleMagicModeFragment createFleMagicModeFragment() {
        // no magic mode on this camera
        return null;
    }

    @Override
    public boolean showFle(boolean isTilt, boolean showSpecificMode) {
        if (mFleTrayFragment == null) {
            return false;
        }
        if (showSpecificMode) {
            mFleTrayFragment.showMode(isTilt ? FleTrayFragment.Mode.TILT : FleTrayFragment.Mode.CONTRAST);
        } else {
            mFleTrayFragment.showModeForState(mState);
        }
        return true;
    }

    @Override
    public TrayFragment getImagePreviewFragment() {
        return (TrayFragment) super.getImagePreviewFragment();
    }
}
