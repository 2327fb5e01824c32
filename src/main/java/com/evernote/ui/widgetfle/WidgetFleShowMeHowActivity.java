/*
 * Shows step-by-step instructions for adding a home-screen widget, and is started by
 * ShowMeHowClickListener with request code 0. Of its two buttons, the close button just finishes
 * the activity. The home button opens the launcher home screen and finishes with result code 1.
 * Each button writes a log line and sends its own analytics event.
 */
package com.evernote.ui.widgetfle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.helper.ValueBuilders;

import com.evernote.client.analytics.AnalyticsTracker;
import logging2.Logger2;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ActivityUtils;
import com.obnevio.R;

public class WidgetFleShowMeHowActivity extends EvernoteActivity {
    protected static final Logger2 logger;

    static {
        String simpleName = WidgetFleShowMeHowActivity.class.getSimpleName();
        logger = Logger2.forTag(simpleName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The page view is tracked only on a fresh start, not when the activity is recreated from
        // saved state, for example after rotation.
        if (savedInstanceState == null) {
            AnalyticsTracker.trackPageView("/widget_fle/showmehow");
        }

        ActivityUtils.applyPreferredOrientation(this);
        setContentView(R.layout.activity_widget_show_me_how);

        // When isSamsungDevice() is true, the four step texts are replaced with the matching
        // device-specific strings.
        if (DisplayUtils.isSamsungDevice()) {
            ((TextView) findViewById(R.id.description_text1)).setText(getString(R.string.widget_fle_howto_step1_samsung));
            ((TextView) findViewById(R.id.description_text2)).setText(getString(R.string.widget_fle_howto_step2_samsung));
            ((TextView) findViewById(R.id.description_text3)).setText(getString(R.string.widget_fle_howto_step3_samsung));
            ((TextView) findViewById(R.id.description_text4)).setText(getString(R.string.widget_fle_howto_step4_samsung));
        }
        View close = findViewById(R.id.widget_showmehow_close_button);
        View home = findViewById(R.id.go_to_home_screen_button);
        // Closing returns to the caller without setting a result.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("User clicked on the x button to exit the ShowMeHow activity", null);
                finish();
                AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_show_me_how_close_button", 0);
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.info("User clicked on 'Go to Home Screen'", null);
                // ACTION_MAIN with CATEGORY_HOME opens the home screen. Result code 1 is set
                // before finish, so the activity that started this one with request code 0
                // receives it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                setResult(1);
                finish();

                AnalyticsTracker.trackEvent("widget", "FLE", "widget_fle_go_to_home_screen_button", 0);
            }
        });
    }
}
