/*
 * Hosts the premium education tour: an optional intro card in its own container, followed by a
 * swipeable carousel of cards with a circle page indicator. The intro is shown first unless the
 * launching intent turns it off, and showCarousel hides it and reveals the pager. Each landing and
 * dismissal goes to Tracker with a page number and a name from pageNames. Index 0 there is the
 * intro and 1 onward are the carousel pages, so carousel positions are shifted by one before they
 * are logged.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.CustomViewPager;
import com.evernote.util.StatusBarUtils;
import com.viewpagerindicator.CirclePageIndicator;
import com.obnevio.R;

import java.util.Arrays;
import java.util.List;

public class PremiumEducationActivity extends BetterFragmentActivity {

    private static final String SHOW_INTRO_PAGE_FLAG = "SHOW_INTRO_PAGE_FLAG";

    private FrameLayout introContainer;
    CustomViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private boolean showIntroPage;

    /**
     * Index 0 names the intro page, and index n+1 names carousel item n.
     */
    private List<String> pageNames = Arrays.asList("intro", "devices", "space", "offline", "pdf");

    public static Intent createIntent(Context c, boolean showIntroPage) {
        Intent i = new Intent(c, PremiumEducationActivity.class);
        i.putExtra(SHOW_INTRO_PAGE_FLAG, showIntroPage);
        // Reuse an existing instance of this activity instead of stacking a new one
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_education_activity);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.gray_e0));

        viewPager = (CustomViewPager) this.findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
        introContainer = (FrameLayout) this.findViewById(R.id.intro_page_container);

        // A missing extra defaults to true, so the intro is shown.
        showIntroPage = getIntent().getBooleanExtra(SHOW_INTRO_PAGE_FLAG, true);
        viewPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);

        PremiumPagerAdapter premiumPagerAdapter = new PremiumPagerAdapter(this, getSupportFragmentManager());

        if (showIntroPage) {

            // Add the intro page only if it is not already attached
            if(getSupportFragmentManager().findFragmentById(R.id.intro_page_container) == null) {
                PremiumEducationFragment introPage = PremiumEducationFragment.newInstance(-1, false);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.intro_page_container, introPage)
                        .commit();
            }

            // Position 0 is logged as 1_intro_land.
            logPageView(0, "land");
        } else {

            // This runs before the adapter is attached, so the pager's current item is still 0 and
            // the landing is logged as 2_devices_land.
            showCarousel();
        }

        viewPager.setEnabledSwipe(true);
        viewPager.addOnPageChangeListener(new PagePageChangeListener(this));
        viewPager.setAdapter(premiumPagerAdapter);
        // Keeps four pages alive on each side of the current one, so carousel fragments are not
        // torn down while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        pageIndicator.setViewPager(viewPager, 0);
    }

    public final void showNextPage() {
        int currentPosition = viewPager.getCurrentItem();
        int nextPosition = currentPosition + 1;

        viewPager.setCurrentItem(nextPosition);
    }

    public final void showCarousel() {
        logPageView(viewPager.getCurrentItem() + 1, "land");

        introContainer.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        pageIndicator.setVisibility(View.VISIBLE);

        // ShowViewPagerRunnable is posted only when carouselPref holds 2; posting puts it on the
        // pager's message queue, so it runs after this method returns.
        if (AppPreferences.carouselPref.getValue() == 2) {
            viewPager.post(new ShowViewPagerRunnable(this));
        }
    }

    /**
     * Click handler that logs the dismissal and closes the activity.
     */
    public void finishActivity(View v) {
        // With the pager visible, the carousel item is shifted past the intro, so item 3 is logged
        // as 5_pdf_dismiss; when only the intro is shown, position 0 gives 1_intro_dismiss.
        int itemPosition = viewPager.getVisibility() == View.VISIBLE ? viewPager.getCurrentItem() + 1 : 0;
        logPageView(itemPosition, "dismiss");
        setResult(RESULT_OK);
        finish();
    }

    public final void logPageView(int pagePosition, String action) {
        // pagePosition must be 0 to 4 to index pageNames, and the number in the tag is one-based.
        Tracker.trackEvent("tour", "premium_education_carousel", pagePosition + 1 + "_" + pageNames.get(pagePosition) + "_" + action);
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
