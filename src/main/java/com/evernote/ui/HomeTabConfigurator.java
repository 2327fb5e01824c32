/*
 * Builds the custom view for each tab of the home page. Each tab inflates its own item layout.
 * Position 0 gets the visible indicator and the publish title, and position 1 gets the clipper
 * title. Both titles are filled with a count of "0".
 */
package com.evernote.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obnevio.R;

class HomeTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    final HomePageActivity activity;
    HomeTabConfigurator(HomePageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Inflated without a parent; the tab holds the view through setCustomView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_tab_home_page, null, false);
        TextView titleTv = view.findViewById(R.id.tv_tab_title);
        View indicator = view.findViewById(R.id.indicator);
        tab.setCustomView(view);
        // Positions other than 0 and 1 keep the inflated layout's defaults.
        switch (position) {
            case 0:
                indicator.setVisibility(View.VISIBLE);
                titleTv.setText(activity.getString(R.string.home_page_publish, "0"));
                break;
            case 1:
                titleTv.setText(activity.getString(R.string.home_page_clipper, "0"));
                break;
        }
    }
}
