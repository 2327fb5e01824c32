package com.evernote.ui.widgetfle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.AppPreferences;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.R;

/**
 * The widget intro: four pages (WidgetFleFragment) that show the home screen widgets, the last one
 * leading to WidgetFleShowMeHowActivity. Also holds the flags of when the intro is due.
 */
public class WidgetFleActivity extends EvernoteFragmentActivity {

    /** The preference file that AppUpgrader marks an upgrade from a build without widgets in. */
    private static final String PREFS_NAME = "WidgetFle.pref";
    private static final String KEY_SHOULD_SHOW = "should_show_widget_fle";
    private static final String KEY_REGISTERED_OR_LOGGED_IN = "USER_NEW_LANDING_REGISTERED_OR_LOGGED_IN";
    /** The width, in dp, that the page mock-ups are drawn for. */
    private static final float MOCKUP_WIDTH_DP = 360f;

    /** How much the pages scale their mock-up views for this screen. */
    float scaleFactor = 1f;
    TextView titleText;
    TextView subtitleText;
    private ViewPager viewPager;
    private WidgetFlePagerAdapter pagerAdapter;
    private boolean firstPagePlayed;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Marks the intro as due (after a login, a registration or an upgrade) or as no longer due. */
    public static void setShouldShowWidgetFle(Context context, boolean shouldShow) {
        prefs(context).edit().putBoolean(KEY_SHOULD_SHOW, shouldShow).apply();
    }

    /** Records that the user has registered or logged in (NeverRegisteredNotificationProducer reads it). */
    public static void setRegisteredOrLoggedIn(Context context, boolean value) {
        AppPreferences.getAppPreferences(context).edit().putBoolean(KEY_REGISTERED_OR_LOGGED_IN, value).apply();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_widget_fle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float widthDp = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
        scaleFactor = widthDp / MOCKUP_WIDTH_DP;

        titleText = findViewById(R.id.widget_fle_title);
        subtitleText = findViewById(R.id.widget_fle_subtitle);
        viewPager = findViewById(R.id.widget_fle_pager);
        pagerAdapter = new WidgetFlePagerAdapter(this, getSupportFragmentManager());
        // The first page plays once the pager has made it; later pages play as they are selected.
        pagerAdapter.setPageReadyListener(new EvernoteFragmentPagerAdapter.PageChangeListener() {
            @Override
            public void onItemInstantiated(int position, Fragment fragment) {
            }

            @Override
            public void onDataSetChanged() {
            }

            @Override
            public void onPageReady() {
                if (!firstPagePlayed && playPage(viewPager.getCurrentItem())) {
                    firstPagePlayed = true;
                }
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                playPage(position);
            }
        });

        // Seen once: the intro is no longer due.
        setShouldShowWidgetFle(this, false);
    }

    private boolean playPage(int position) {
        Fragment fragment = pagerAdapter.getExistingFragment(position);
        if (fragment instanceof WidgetFleFragment && fragment.getView() != null) {
            ((WidgetFleFragment) fragment).playPageAnimation();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WidgetFleShowMeHowActivity answers 1 when the user went to the home screen: the intro is done.
        if (requestCode == 0 && resultCode == 1) {
            finish();
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
