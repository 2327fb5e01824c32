package com.evernote.cardscan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.AppPreferences;
import com.evernote.ui.BusinessCardsPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.obnevio.R;

/**
 * The prompt MagicCardscanActivity shows above the card's fields when a LinkedIn look-up failed for want of a
 * LinkedIn sign-in (or the sign-in was revoked): "Sign in" opens the business card settings, where the LinkedIn
 * entry signs in; "Not now" closes the prompt. Each prompt shown counts in LinkedInBusinessCardLogin, which the
 * activity reads to offer it at most twice.
 */
public class MagicCardscanLinkedInFragment extends Fragment {

    static final String PREF_SHOWN_COUNT = "LinkedInBusinessCardLogin";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            AppPreferences.incrementInt(PREF_SHOWN_COUNT, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cardscan_linked_in_fragment, container, false);
        view.findViewById(R.id.cardscan_linked_in_sign_in).setOnClickListener(v -> {
            new IntentBuilder(EvernotePreferenceActivity.class)
                    .putStringExtra(":android:show_fragment", BusinessCardsPreferenceFragment.class.getName())
                    .start(requireActivity());
            dismiss();
        });
        view.findViewById(R.id.cardscan_linked_in_not_now).setOnClickListener(v -> dismiss());
        return view;
    }

    private void dismiss() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
