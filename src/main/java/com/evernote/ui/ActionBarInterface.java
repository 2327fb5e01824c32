package com.evernote.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

/**
 * A screen or fragment that owns a toolbar: it gives the toolbar, takes clicks on its menu items
 * and says whether the toolbar draws a shadow under it.
 */
public interface ActionBarInterface {

    Toolbar getToolbar();

    boolean onMenuItemClick(MenuItem item);

    boolean shouldToolbarCastShadow();
}
