/*
 * Renders one premium education card: either the intro card, built inline, or a carousel card
 * taken by position from a shared unmodifiable DefaultCards list. The position passed to
 * newInstance travels through the arguments bundle and decides in onCreate whether this fragment
 * is the intro. onCreateView binds the title, description and icon and sets the button label, and
 * button clicks go to a GotItClickListener holding this fragment.
 */
package com.evernote.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.AppPreferences;
import com.evernote.ui.BetterFragment;
import com.evernote.premium.PremiumCard;
import com.obnevio.R;

import java.util.Collections;
import java.util.List;

public class PremiumEducationFragment extends BetterFragment {

    private static final String VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION";
    private static final String IS_INTRO_CARD = "IS_INTRO_CARD";
    /**
     * Shared by every instance; viewPagerPosition indexes into it for carousel cards.
     */
    private static List<PremiumCard> cards = Collections.unmodifiableList(new DefaultCards());

    int viewPagerPosition;
    boolean isIntroCard;

    /**
     * A position of -1 marks the intro card, while carousel cards pass their pager index.
     */
    public static PremiumEducationFragment newInstance(int position, boolean isIntroCard) {
        PremiumEducationFragment fragment = new PremiumEducationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(VIEW_PAGER_POSITION, position);
        bundle.putBoolean(IS_INTRO_CARD, false);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getFragmentName() {
        return "PremiumEducationFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPagerPosition = getArguments().getInt(VIEW_PAGER_POSITION);
        // Intro mode is derived only from the sentinel position -1.
        isIntroCard = viewPagerPosition == -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = View.inflate(mActivity, R.layout.premium_education_fragment, null);

        if (isIntroCard) {
            // The intro card has a null key, so bindCard's quota check is skipped for it.
            bindCard(fragmentView, new PremiumCard(null,
                    R.string.premium_education_intro_title,
                    R.string.premium_education_intro_desc,
                    R.drawable.ic_premium_education_person
            ));

        } else {
            // viewPagerPosition must be a valid index into cards.
            bindCard(fragmentView, cards.get(viewPagerPosition));
        }

        final Button button = (Button)fragmentView.findViewById(R.id.button);
        button.setOnClickListener(new GotItClickListener(this));

        // The intro gets the start label, position 3 gets got_it, and the other cards keep the
        // layout's default text.
        if (isIntroCard) {
            button.setText(R.string.start_premium_education);
        } else if (isLastCard()) {
            button.setText(R.string.got_it);
        }
        return fragmentView;
    }

    private void bindCard(View v, PremiumCard card) {

        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(card.titleRes);

        TextView description = (TextView)v.findViewById(R.id.description);
        // The null check lets keyless cards such as the intro through; a QUOTA_LEVEL card's
        // description string takes the formatted upload limit for ServiceLevel.PREMIUM as its
        // format argument.
        if (card.key != null && card.key.equals("QUOTA_LEVEL")) {
            description.setText(getString(card.descRes, AppPreferences.AccountLimitsCache.formatUploadLimit(app.image.ServiceLevel.PREMIUM)));
        } else {
            description.setText(card.descRes);
        }

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        imageView.setImageResource(card.iconRes);
    }

    final boolean isLastCard() {
        // Position 3 is treated as the final carousel card, which matches the four carousel names
        // after the intro in the activity's page list.
        return viewPagerPosition == 3;
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
