/*
 * Tab setup strategy that gives every tab the same text resource and removes the selected-tab
 * indicator from the tab's parent layout.
 */
package com.evernote.payment;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class TabTextConfigurer implements TabLayoutMediator.TabConfigurationStrategy {

    public final int textResId;

    public TabTextConfigurer(int i) {
        this.textResId = i;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        // A resource id of zero means no text, and the tab keeps whatever text it had.
        if (this.textResId != 0) {
            tab.setText(this.textResId);
        }
        // Hide the selected tab indicator
        tab.parent.setSelectedTabIndicator(null);
    }
}
