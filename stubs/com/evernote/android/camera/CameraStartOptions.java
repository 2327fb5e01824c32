// Stand-in for the camera library's CameraStartOptions (com.evernote.android.camera, the maker's
// camera library): which camera to open; Default is the back camera.
package com.evernote.android.camera;

public class CameraStartOptions {

    private final CameraHolder.Facing mFacing;

    protected CameraStartOptions(CameraHolder.Facing facing) {
        mFacing = facing;
    }

    public CameraHolder.Facing getFacing() {
        return mFacing;
    }

    public static class Default extends CameraStartOptions {
        public Default() {
            super(CameraHolder.Facing.BACK);
        }
    }
}
