// Stand-in for the camera library's BaseCameraActivity (com.evernote.android.camera.ui, the maker's
// camera library): an activity whose window is the camera preview (an AutoFitTextureView filling it)
// with the subclass's content layout on top; it holds the CameraHolder and the CameraAdapter that the
// subclass makes (createCameraAdapter), and tells the adapter when it resumes.
package com.evernote.android.camera.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.camera.CameraHolder;

public abstract class BaseCameraActivity extends AppCompatActivity {

    protected CameraHolder mCameraHolder;
    protected CameraAdapter mCameraAdapter;
    protected AutoFitTextureView mTextureView;

    @LayoutRes
    protected abstract int getContentView();

    protected CameraAdapter createCameraAdapter() {
        return new CameraAdapter(mCameraHolder);
    }

    public CameraAdapter getCameraAdapter() {
        return mCameraAdapter;
    }

    public AutoFitTextureView getTextureView() {
        return mTextureView;
    }

    /** Subclasses may set mCameraHolder before this runs; else it is taken here. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCameraHolder == null) {
            CameraHolder.initialize(this);
            mCameraHolder = CameraHolder.getInstance();
        }
        FrameLayout root = new FrameLayout(this);
        mTextureView = new AutoFitTextureView(this);
        root.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getLayoutInflater().inflate(getContentView(), root, true);
        setContentView(root);
        mCameraAdapter = createCameraAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCameraAdapter.onResume();
    }
}
