/*
 * Handles the ink editing toolbar. Clicks switch the ink page controller between modes 1, 2 and 3,
 * move between pages, undo, redo, clear the page or open the pen popup. onPrepareMenu then brings
 * each item's icon, enabled state and visibility in line with the controller's current mode, pen
 * and history. Page navigation runs one at a time through composer.inkNavigationEnabled, which a
 * click turns off and the page view's completion callback turns back on. The pen popup is stored
 * on the composer, and its views are wired up only once.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.eninkcontrol.InkEvents;
import com.evernote.eninkcontrol.config.InkFeatureToggle;
import com.evernote.eninkcontrol.pageview.InkPageController;
import com.evernote.eninkcontrol.pageview.InkPageTransaction;
import com.evernote.util.MenuItemUtils;
import com.obnevio.R;

import app.ext.ContextExtKt;

class InkMenuCallback extends RichTextEditorHelper.ToolbarCallback {
  final RichTextComposer composer;

  InkMenuCallback(RichTextComposer composer) {
    this.composer = composer;
  }

  @Override
  public boolean onMenuItemClicked(MenuItem item) {
    // Without an ink control no click is handled here, and returning false reports it unhandled.
    if (composer.inkControl == null) return false;
      
    final int id = item.getItemId();

    switch (id) {
      case R.id.nav_up_button: {
        // While a navigation is still running, the click is swallowed: it returns true but does
        // nothing.
        if (!composer.inkNavigationEnabled.get()) {
          return true;
        }

        // Turned off before navigation starts; only onDone turns it back on, so further navigation
        // stays blocked until the page view runs it.
        composer.inkNavigationEnabled.set(false);

        AnalyticsTracker.trackEvent("note", "ink",
            "redo", 0L);

        Context context = composer.getContext();
        Runnable onDone = new Runnable() {
          @Override
          public void run() {
            composer.inkNavigationEnabled.set(true);
          }
        };
        InkPageController controller = (InkPageController) composer.inkControl;
        // A new View that is never shown carries only the id, up_navbutton_id here, into
        // onNavigationButtonClicked as the pressed button.
        View navButton = new View(context);
        navButton.setId(R.id.up_navbutton_id);
        controller.pageView.onNavigationButtonClicked(navButton, onDone);

        return true;
      }

      case R.id.nav_down_button: {
        if (!composer.inkNavigationEnabled.get()) {
          return true;
        }

        composer.inkNavigationEnabled.set(false);

        AnalyticsTracker.trackEvent("note", "ink",
            "undo", 0L);

        Context context = composer.getContext();
        Runnable onDone = new Runnable() {
          @Override
          public void run() {
            composer.inkNavigationEnabled.set(true);
          }
        };
        boolean isLastPage = composer.isLastPage;
        InkPageController controller = (InkPageController) composer.inkControl;
        View navButton = new View(context);
        // On the last page the down button adds a new page
        if (isLastPage) {
          navButton.setId(R.id.add_navbutton_id);
        } else {
          navButton.setId(R.id.down_navbutton_id);
        }
        // Takes the same path as the up button, using the add or down id chosen above.
        controller.pageView.onNavigationButtonClicked(navButton, onDone);

        return true;
      }

      case R.id.btn_ink_erase: {
        AnalyticsTracker.trackEvent("note", "ink",
            "erase", 0L);
        // Mode 3 is set only when it is not already active, so tapping erase again leaves the mode
        // unchanged.
        if (((InkPageController) composer.inkControl).getMode() != 3) {
            ((InkPageController) composer.inkControl).setMode(3);
        }
        return true;
      }

      case R.id.btn_ink_erase_page: {
        AnalyticsTracker.trackEvent("note", "ink",
            "erase_page", 0L);
        InkPageController controller = (InkPageController) composer.inkControl;
        // With no current transaction nothing is cleared, but the controller is still put back
        // into mode 1 after this block.
        InkPageTransaction transaction = controller.getCurrentTransaction();
        if (transaction != null) {
          // Strokes and selection are cleared, the revision is reset to 0 and the page is marked
          // dirty, all inside one edit. The finally makes sure endEdit runs even if a step throws.
          transaction.beginEdit();
          try {
            transaction.page.clearStrokes();
            transaction.page.clearSelection();
            transaction.setRevision(0L);
            transaction.markDirty();
            controller.refreshView();
          } finally {
            transaction.endEdit();
          }
        }

        ((InkPageController) composer.inkControl).setMode(1);


        return true;
      }

      case R.id.btn_ink_pen:
        // In mode 1 a pen tap opens the pen popup; in any other mode it only switches to mode 1,
        // so a second tap is needed to reach the popup.
        if (((InkPageController) composer.inkControl).getMode() == 1) {
          // createPopup runs on every tap, but the popup is stored and its views wired only while
          // penSelectorPopup is still null.
          PopupWindow popup = this.composer.popupHelper.createPopup(R.layout.ink_pen_selector_layout);
          if (this.composer.penSelectorPopup == null) {
            this.composer.penSelectorPopup = popup;
            View contentView = popup.getContentView();

            ImageView colorOne = (ImageView) contentView.findViewById(R.id.color_one);
            colorOne.setOnClickListener(this.composer.penSelectorClickListener);
            // Each of the four swatches is tinted with its colour resource and tagged with that
            // same int under ink_selected_color_id. The swatches and the three stroke views share
            // one click listener.
            int colorOneValue = this.composer.appContext.getResources().getColor(R.color.ink_color_one);
            colorOne.setColorFilter(colorOneValue);
            colorOne.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorOneValue));

            ImageView colorTwo = (ImageView) contentView.findViewById(R.id.color_two);
            colorTwo.setOnClickListener(this.composer.penSelectorClickListener);
            int colorTwoValue = this.composer.appContext.getResources().getColor(R.color.ink_color_two);
            colorTwo.setColorFilter(colorTwoValue);
            colorTwo.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorTwoValue));

            ImageView colorThree = (ImageView) contentView.findViewById(R.id.color_three);
            colorThree.setOnClickListener(this.composer.penSelectorClickListener);
            int colorThreeValue = this.composer.appContext.getResources().getColor(R.color.ink_color_three);
            colorThree.setColorFilter(colorThreeValue);
            colorThree.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorThreeValue));

            ImageView colorFour = (ImageView) contentView.findViewById(R.id.color_four);
            colorFour.setOnClickListener(this.composer.penSelectorClickListener);
            int colorFourValue = this.composer.appContext.getResources().getColor(R.color.ink_color_four);
            colorFour.setColorFilter(colorFourValue);
            colorFour.setTag(R.id.ink_selected_color_id, Integer.valueOf(colorFourValue));

            ((ImageView) contentView.findViewById(R.id.stroke_one)).setOnClickListener(this.composer.penSelectorClickListener);
            ((ImageView) contentView.findViewById(R.id.stroke_two)).setOnClickListener(this.composer.penSelectorClickListener);
            ((ImageView) contentView.findViewById(R.id.stroke_three)).setOnClickListener(this.composer.penSelectorClickListener);

            // Marks the current pen choice in the freshly wired popup.
            this.composer.updatePenSelection();
          }
          // The popup is anchored to the activity view whose id equals the clicked item's id.
          this.composer.popupHelper.showPopup(this.composer.activity.findViewById(item.getItemId()));
        } else {
          ((InkPageController) composer.inkControl).setMode(1);
        }
        return true;

      case R.id.btn_ink_cut:
        // Cut toggles: from any other mode it logs the event and enters mode 2, and from mode 2 it
        // returns to mode 1 without logging.
        if (((InkPageController) composer.inkControl).getMode() != 2) {
          AnalyticsTracker.trackEvent("note", "ink",
              "cut", 0L);
          ((InkPageController) composer.inkControl).setMode(2);
        } else {
          ((InkPageController) composer.inkControl).setMode(1);
        }
        return true;

      case R.id.btn_ink_undo:
        AnalyticsTracker.trackEvent("note", "ink",
            "undo", 0L);
        ((InkPageController) composer.inkControl).undo();
        return true;

      case R.id.btn_ink_redo:
        AnalyticsTracker.trackEvent("note", "ink",
            "redo", 0L);
        ((InkPageController) composer.inkControl).redo();
        return true;

      default:
        // Any other item asks the popup helper to dismiss its popup and is reported unhandled.
        composer.popupHelper.dismissPopup();
        return false;
    }
  }

  @Override
  public void onSaveClicked(View view) {
    // Save acts only while an ink attachment is being edited, meaning a position of 0 or more and
    // a non-null attachment.
    if (composer.editedInkPosition < 0 || composer.editedInkAttachment == null) {
      return;
    }
    AnalyticsTracker.trackEvent("note", "note_editor_action",
        "save_ink", 0L);

    composer.finishInkEditing(InkEvents.InkSaveReason.ReasonSave);
  }

  @Override
  public void onPrepareMenu(Menu menu) {
    if (menu == null) return;

    for (MenuItem item : MenuItemUtils.getItems(menu)) {
      // Without an ink control every item is disabled and the rest of the loop body is skipped, so
      // icons keep their last state.
      if (composer.inkControl == null) {
        item.setEnabled(false);
        continue;
      } else {
        item.setEnabled(true);
      }

      int id = item.getItemId();

      switch (id) {
        case R.id.btn_ink_pen: {
          item.setVisible(true);

          // Thickness values 0, 1 and 2 each pick their own active pen icon; any other value only
          // logs a warning and keeps the current icon.
          int thickness = ((InkPageController) composer.inkControl).getPenThickness();
          if (thickness == 0) {
            item.setIcon(R.drawable.ab_ink_pen_thin_active);
          } else if (1 == thickness) {
            item.setIcon(R.drawable.ab_ink_pen_medium_active);
          } else if (2 == thickness) {
            item.setIcon(R.drawable.ab_ink_pen_thick_active);
          } else {
            RichTextComposer.LOGGER.warn("Unrecognized pen thickness!", null);
          }

          // The pen colour tint and spinner indicator apply only in mode 1; otherwise the tint
          // list is cleared so the icon draws untinted.
          if (((InkPageController) composer.inkControl).getMode() == 1) {
            int color = ((InkPageController) composer.inkControl).getPenColor();

            Drawable icon = item.getIcon();
            DrawableCompat.setTint(icon, color);
            MenuItemUtils.setSpinnerIndicator(item, composer.getResources().getDrawable(R.drawable.spinner_ink_action));
          } else {
            Drawable icon = item.getIcon();
            DrawableCompat.setTintList(icon, null);
          }

          // The feature toggle is checked last, so a hidden item still has its icon and tint
          // updated.
          if (InkFeatureToggle.shouldHideInkTools()) {
            item.setVisible(false);
          }
          break;
        }
        case R.id.btn_ink_cut: {
          item.setVisible(true);

          if (((InkPageController) composer.inkControl).getMode() == 2) {
            item.setIcon(R.drawable.vd_ink_cut_active);
          } else {
            item.setIcon(R.drawable.vd_ink_cut);
          }
          if (InkFeatureToggle.shouldHideInkTools()) {
            item.setVisible(false);
          }
          break;
        }
        case R.id.btn_ink_erase: {
          item.setVisible(true);

          // In mode 3 the eraser icon turns active, gets a spinner tinted with the theme's
          // accentGreen, and shows erase page in its submenu. In other modes erase page is hidden.
          // getSubMenu is used without a null check, so this item needs a submenu.
          if (((InkPageController) composer.inkControl).getMode() == 3) {
            item.setIcon(R.drawable.vd_ink_eraser_active);

            Drawable d = ContextCompat.getDrawable(composer.appContext, R.drawable.vd_spinner_ink);
            if (d != null) {
              int color = ContextExtKt.getThemeColor(composer.activity, R.attr.accentGreen);
              d.setTint(color);
            }
            MenuItemUtils.setSpinnerIndicator(item, d);
            item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(true);
          } else {
            item.setIcon(R.drawable.vd_ink_eraser);
            item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(false);
          }

          if (InkFeatureToggle.shouldHideInkTools()) {
            item.setVisible(false);
          }
          break;
        }
        // Both navigation items are always hidden here, even though onMenuItemClicked still
        // handles them.
        case R.id.nav_up_button: {
          item.setVisible(false);
          break;
        }

        case R.id.nav_down_button: {
          item.setVisible(false);
          break;
        }

        case R.id.btn_ink_undo: {
          // Overrides the setEnabled(true) from the top of the loop with the controller's undo and
          // redo availability.
          item.setEnabled(((InkPageController) composer.inkControl).canUndo());
          break;
        }
        case R.id.btn_ink_redo: {
          item.setEnabled(((InkPageController) composer.inkControl).canRedo());
          break;
        }
      }
    }
  }
}
