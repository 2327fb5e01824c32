/*
 * Shows the "saving as" control with the current ImageMode. Tapping it opens
 * ImageModePickerFragment over the activity content, seeded with that mode. On first creation the
 * mode comes from the arguments; after recreation it comes from the saved state. setImageMode can
 * be called before the view exists. It then only stores the mode, and onViewCreated applies it
 * later. The PROCESSING mode disables the control and hides its label.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.ui.SpinnerImitation;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.AnimatorCompat;

public class GallerySavingAsFragment extends Fragment {

    public static final String EXTRA_INITIAL_MODE = "EXTRA_INITIAL_MODE";
    private static final String EXTRA_MODE = "EXTRA_MODE";

    public static GallerySavingAsFragment create(ImageMode initialMode) {
        GallerySavingAsFragment fragment = new GallerySavingAsFragment();
        fragment.setArguments(createArgs(initialMode));
        return fragment;
    }

    /**
     * Public so the same argument bundle can be built without creating the fragment.
     */
    public static Bundle createArgs(ImageMode initialMode) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_INITIAL_MODE, initialMode);
        return args;
    }

    private ImageMode mImageMode;

    private SpinnerImitation mSpinnerImitation;
    private TextView mTextViewSavingAs;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.amsc_fragment_gallery_saving_as, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // After recreation the mode saved by onSaveInstanceState replaces the arguments; if
            // none was saved it stays null.
            mImageMode = savedInstanceState.getParcelable(EXTRA_MODE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mImageMode != null) {
            outState.putParcelable(EXTRA_MODE, mImageMode);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mSpinnerImitation = view.findViewById(R.id.amsc_spinnerImitation);
        mSpinnerImitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded with the mode at the time of the click, and it is added
                // over the activity content.
                ImageModePickerFragment f = ImageModePickerFragment.create(mImageMode);
                ActivityVisibilityHelper.get(getActivity())
                        .addFragment(android.R.id.content, f, 0, "ImageModePickerFragment");
            }
        });

        mTextViewSavingAs = view.findViewById(R.id.amsc_textView_saving_as);

        // Arguments are read only on first creation and only if setImageMode has not already set a
        // mode, so an earlier call wins.
        if (mImageMode == null && savedInstanceState == null) {
            mImageMode = getArguments().getParcelable(EXTRA_INITIAL_MODE);
        }

        if (mImageMode != null) {
            setImageMode(mImageMode);
        }
    }

    public void setImageMode(ImageMode imageMode) {
        if (mSpinnerImitation != null) {
            mSpinnerImitation.setImageMode(imageMode);

            // PROCESSING disables the control and makes the label invisible while keeping its
            // space in the layout.
            boolean enabled = imageMode != ImageMode.PROCESSING;
            mSpinnerImitation.setEnabled(enabled);
            AnimatorCompat.visibility(mTextViewSavingAs, enabled ? View.VISIBLE : View.INVISIBLE);
        }

        // Stored even without a view, so onViewCreated and onSaveInstanceState see the latest
        // mode.
        mImageMode = imageMode;
    }
}
