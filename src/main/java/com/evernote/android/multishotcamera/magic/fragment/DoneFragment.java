/*
 * Shows, hides and enables the button that finishes capture, re-checking its state whenever an
 * image is added or deleted, the preview is hidden or shown, processing finishes, the fragment
 * resumes or the camera state changes. Every one of these paths ends in checkDoneVisibility, which
 * moves itself onto the main thread before it touches the view. A click records a tracking event.
 * For an OCR intent with more than 9 images it then switches to the manual state and shows a limit
 * dialog; otherwise it exits the activity. The container listener is added in onCreate and removed
 * in onDestroy.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.magic.ui.DoneButton;

public class DoneFragment extends BaseMagicFragment {

    public static final String TAG = "DoneFragment";

    private DoneButton mDoneButton;

    /**
     * Only the add and delete callbacks are overridden. Both re-run the visibility check, which
     * works whichever thread the container calls them on.
     */
    private MagicImageContainer.ImageChangeListener mImageChangeListener = new MagicImageContainer.ImageChangeAdapter() {
        @Override
        public void onImageAdded(MagicImage addedImage, int addedIndex, int size, boolean checkPendingExists) {
            checkDoneVisibility();
        }

        @Override
        public void onImageDeleted(MagicImage deletedImage, int size, int index) {
            checkDoneVisibility();
        }
    };

    private void checkDoneVisibility() {
        // Off the main thread the check is posted to the UI thread and this call returns, so the
        // button is only read and changed on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkDoneVisibility();
                }
            });
            return;
        }

        // Events can arrive before onViewCreated has looked up the button; the check then does
        // nothing.
        if (mDoneButton == null) {
            return;
        }

        int processingImages = mActivity.getProcessingImageCount();

        boolean visible;
        boolean enabled = false;
        // The flag is true when the button is to be hidden. It is hidden when there are no images,
        // when the fullscreen first-launch hint is up, when the only image is a business card, or
        // when every image is still processing. For example, 3 images with 1 processing shows the
        // button, while 3 images with 3 processing hides it.
        if (!mImageContainer.isEmpty(false) && !mActivity.isFullscreenFleShowing()) {
            int size = mImageContainer.getSize(false);
            if (size == 1 && mImageContainer.getLastImage(false).getImageMode() == ImageMode.BUSINESS_CARD) {
                visible = true;
                showAlbumTextView(visible);
            } else if (size == processingImages) {
                visible = true;
                showAlbumTextView(visible);
            } else {
                visible = false;
                showAlbumTextView(visible);
            }
        } else {
            visible = true;
            showAlbumTextView(visible);
        }

        if (visible) {
            mDoneButton.hide();
        } else {
            mDoneButton.show();
        }

        // Visibility and enablement are decided separately. The button is enabled only in a
        // preview state with nothing left processing, so it can be shown but disabled while images
        // are still being processed.
        if (mState.isPreviewState() && processingImages == 0) {
            enabled = true;
        }

        mDoneButton.setEnabled(enabled);

    }

    private void showAlbumTextView(boolean show) {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_done, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mDoneButton = view.findViewById(R.id.amsc_done_button);

        if (mActivity.getMagicIntent().isFromOCR()) {
            mDoneButton.setImageResource(R.drawable.vd_ocr);
        } else {
            mDoneButton.setImageResource(R.drawable.amsc_cam_checkmark);
        }

        mDoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tracking event is sent on every click, whether or not the intent came from
                // OCR.
                mActivity.getEvernoteAppHelper().getTrackingHelper().trackEvent("ocr", "click_ocr_save", "taking_photo", 0L);
                // This counts images through MagicImageContainer.instance() rather than
                // mImageContainer. With 10 or more images, an OCR capture does not exit but
                // switches to the manual state and warns.
                if (mActivity.getMagicIntent().isFromOCR() && MagicImageContainer.instance().getSize(false) > 9) {
                    mActivity.changeState(State.MANUAL);
                    showMax9Dialog(mActivity);
                } else {
                    mActivity.exit(true, true);
                }
            }
        });

        checkDoneVisibility();
    }

    /**
     * Static so any Activity can show the limit dialog. Its only button just dismisses it, and it
     * can also be cancelled.
     */
    public static void showMax9Dialog(Activity activity) {
        new AlertDialog.Builder(activity).setCancelable(true)
            .setTitle(R.string.amsc_dialog_max_9_per_title)
            .setMessage(R.string.amsc_dialog_max_9_per_message)
            .setPositiveButton(R.string.amsc_dialog_max_9_per_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();
                }
            })
            .create()
            .show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so the container keeps no reference to a destroyed
        // fragment.
        mImageContainer.addImageChangeListener(mImageChangeListener);
    }

    @Override
    public void onDestroy() {
        mImageContainer.removeImageChangeListener(mImageChangeListener);
        super.onDestroy();
    }

    @Override
    public void onPreviewHidden(boolean hidden) {
        checkDoneVisibility();
    }

    @Override
    public void onProcessingFinished() {
        checkDoneVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkDoneVisibility();
    }

    @Override
    public void onStateChangeExtension(State oldState, State newState) {
        super.onStateChangeExtension(oldState, newState);
        checkDoneVisibility();
    }
}
