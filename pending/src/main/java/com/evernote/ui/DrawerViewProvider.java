/*
 * Supplies the feature prompt's anchor view, resolved through StatusBarUtils from the activity's
 * main container.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.util.StatusBarUtils;
import prompt.FeaturePrompt;

class DrawerViewProvider implements FeaturePrompt.ViewSupplier
{
    final DrawerAbstractActivity activity;

    DrawerViewProvider(DrawerAbstractActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public View getView()
    {
        // Resolved on each call, so it reflects the container's current view tree.
        return StatusBarUtils.getAnchorView(activity.getMainContainer());
    }
}
