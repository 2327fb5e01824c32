/*
 * Confirm handler for the board command switch. It turns both command routers on or off together
 * and stores the choice in a per-user preference. It then relabels the menu item and records which
 * confirmation was made.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;
import android.view.MenuItem;

import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import com.obnevio.coupon.controller.CouponHelperKtKt;
import com.obnevio.ralverix.command.CommandDispatcher;
import com.obnevio.ralverix.command.pro.ProCommandRouter;

import java.util.HashMap;

import app.sync.SyncUtils;

public final class EverBoardCommandToggleListener implements DialogInterface.OnClickListener {
  public final RalveRixNotebookContentFragment fragment;

  public final MenuItem menuItem;

  public final boolean enable;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    MenuItem menuItem = this.menuItem;
    boolean enable = this.enable;
    // Toggle the command switch and remember it per user.
    boolean enabled = !CouponHelperKtKt.isRalveRixPreferred();
    CommandDispatcher.INSTANCE.setEnabled(enabled);
    ProCommandRouter.INSTANCE.setEnabled(enabled);
    // For user 42, the key is 42_ever_board_command_switch in the ever_pen_prefer file.
    AppPreferences.writeBooleanToFile("ever_pen_prefer",
        AccountUtils.accountManager().getAccount().getUserId() + "_ever_board_command_switch", enabled);
    // The title is read back from isRalveRixPreferred() after the preference write.
    menuItem.setTitle(CouponHelperKtKt.isRalveRixPreferred()
        ? R.string.disable_ever_board_command : R.string.enable_ever_board_command);
    // enable only picks the tracking action: true reports more_disable_confirm, false reports
    // more_enable_confirm.
    String action = enable ? "more_disable_confirm" : "more_enable_confirm";
    HashMap map = new HashMap<>();
    SyncUtils.putUserId(map, "user_id");
    Tracker.trackEvent("yx_pen", "notebook_page", action, null, map);
    dialog.dismiss();
  }

  public EverBoardCommandToggleListener(RalveRixNotebookContentFragment fragment, MenuItem menuItem,
      boolean enable) {
    this.fragment = fragment;
    this.menuItem = menuItem;
    this.enable = enable;
  }
}
