/*
 * Drawer-based home screen that hosts MessageThreadListFragment. Its title comes from the
 * EXTRA_TITLE intent extra, or falls back to the work chat string. On creation it selects drawer
 * item 16, locks the selection, and hides item 15.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.HomeDrawerFragment;
import com.evernote.util.TabletUtils;
import com.obnevio.R;

import logging2.Logger2;

public class MessagesHomeActivity extends DrawerAbstractActivity{
  protected static final Logger2 LOG = Logger2.forClass(MessagesHomeActivity.class);
  private String titleText;



  @Override
  public EvernoteFragment createFragment() {
    return new MessageThreadListFragment();
  }

  @Override
  protected int getLayoutId() {
    // Phones and tablets use different drawer shell layouts.
    return (!TabletUtils.isTablet()) ? R.layout.fragment_shell_drawer : R.layout.fragment_shell_drawer_tablet;
  }

  @Override
  public String getTitleText() {
    return titleText;
  }

  @Override
  public String getGAName() {
    return "MessagesHomeActivity";
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // disabling animations for backward transitions
    overridePendingTransition(0,0);
  }

  @Override
  protected void onCreate(Bundle icicle) {
    LOG.debug("onCreate()", null);
    super.onCreate(icicle);
    // Read after super.onCreate; getTitleText returns null until this line runs.
    titleText = getIntent().getStringExtra("EXTRA_TITLE");
    if (titleText == null) {
      titleText = getResources().getString(R.string.work_chat);
    }
    // The selection is made before it is locked so the drawer still shows item 16 as current.
    drawerFragment.selectItem(16, null, false);
    drawerFragment.setSelectionEnabled(false);
    drawerFragment.setItemFilter(new HomeDrawerFragment.ItemFilter() {
      @Override
      public boolean shouldHide(final int itemId) {
        return 15 == itemId;
      }
    });
  }


}
