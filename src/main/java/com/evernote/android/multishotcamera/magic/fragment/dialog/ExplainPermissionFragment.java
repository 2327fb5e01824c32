package com.evernote.android.multishotcamera.magic.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.evernote.android.multishotcamera.R;

/**
 * Covers the camera screen with the reason a permission is needed. The host activity implements
 * {@link Callback} and hears whether the user went on (ok) or declined; the fragment then removes itself.
 */
public class ExplainPermissionFragment extends Fragment {

    private static final String ARG_EXPLANATION = "ARG_EXPLANATION";
    private static final String ARG_LINK_SETTINGS = "ARG_LINK_SETTINGS";

    public enum Explanation {
        CAMERA(R.string.amsc_permission_explanation_camera_message, false),
        CAMERA_DENIED(R.string.amsc_permission_denied_explanation_camera_message, true),
        LOCATION(R.string.amsc_permission_explanation_location_message, false),
        LOCATION_DENIED(R.string.amsc_permission_denied_explanation_location_message, true);

        @StringRes
        private final int mMessageId;
        private final boolean mDenied;

        Explanation(@StringRes int messageId, boolean denied) {
            mMessageId = messageId;
            mDenied = denied;
        }
    }

    public interface Callback {
        void onPermissionExplained(Explanation explanation, boolean ok);
    }

    /** A denied permission can only be granted in the app's settings, so its positive button leads there. */
    public static ExplainPermissionFragment create(@NonNull Explanation explanation) {
        return create(explanation, explanation.mDenied);
    }

    /** linkSettings: the positive button reads "Settings" (the host opens the app's settings on ok). */
    public static ExplainPermissionFragment create(@NonNull Explanation explanation, boolean linkSettings) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_EXPLANATION, explanation);
        args.putBoolean(ARG_LINK_SETTINGS, linkSettings);
        ExplainPermissionFragment fragment = new ExplainPermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amsc_fragment_explain_permission, container, false);
        final Explanation explanation = (Explanation) requireArguments().getSerializable(ARG_EXPLANATION);

        ((TextView) view.findViewById(R.id.amsc_explain_permission_message)).setText(explanation.mMessageId);

        Button positive = view.findViewById(R.id.amsc_explain_permission_positive);
        positive.setText(requireArguments().getBoolean(ARG_LINK_SETTINGS) ? R.string.settings : android.R.string.ok);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(explanation, true);
            }
        });
        view.findViewById(R.id.amsc_explain_permission_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(explanation, false);
            }
        });
        return view;
    }

    private void answer(Explanation explanation, boolean ok) {
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (getActivity() instanceof Callback) {
            ((Callback) getActivity()).onPermissionExplained(explanation, ok);
        }
    }
}
