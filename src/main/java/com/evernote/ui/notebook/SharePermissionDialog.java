/*
 * Dialog without a title bar that offers four permission rows, full access, edit, view and stop
 * sharing, each with a radio indicator. Row clicks and selectPrivilege both go through
 * setRadioSelection, which selects one indicator and clears the rest. The id of the clicked row is
 * kept for the caller to read, and the caller supplies the OK and Cancel listeners.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnevio.R;

import app.image.NotebookPermissionType;

public class SharePermissionDialog extends Dialog {

  private View dialogView;
  private View canViewRadio;
  private View canEditRadio;
  private View fullAccessRadio;
  private View stopSharingRadio;
  private View okButton;
  private View cancelButton;
  /**
   * Holds the view id of the last clicked row, or 0 if no row was clicked; selectPrivilege does
   * not change it.
   */
  protected int selectedId;

  public SharePermissionDialog(Context context, String title) {
    super(context);

    dialogView = getLayoutInflater().inflate(R.layout.share_permission_dialog, null);
    TextView titleView = (TextView)dialogView.findViewById(R.id.title);
    titleView.setText(title);
    // requestWindowFeature has to come before setContentView on Android, so the title bar is
    // dropped before the layout is attached.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(dialogView);
    canViewRadio = dialogView.findViewById(R.id.can_view_radio);
    canEditRadio = dialogView.findViewById(R.id.can_edit_radio);
    fullAccessRadio = dialogView.findViewById(R.id.full_access_radio);
    stopSharingRadio = dialogView.findViewById(R.id.stop_sharing_radio);
    okButton = dialogView.findViewById(R.id.ok);
    cancelButton = dialogView.findViewById(R.id.cancel);

    // Listen to clicks
    (dialogView.findViewById(R.id.can_edit_n_invite))
        .setOnClickListener(clickListener);
    (dialogView.findViewById(R.id.can_edit))
        .setOnClickListener(clickListener);
    (dialogView.findViewById(R.id.can_view))
        .setOnClickListener(clickListener);
    (dialogView.findViewById(R.id.stop_sharing))
        .setOnClickListener(clickListener);
  }

  public int getSelectedId() {
    return selectedId;
  }

  public void selectPrivilege(NotebookPermissionType permi) {
    // Full and business full access select the full access row, modify plus activity selects edit,
    // and both read types select view. Any other type leaves the indicators as they were, and a
    // null permi throws in the switch.
    switch (permi) {
    case BUSINESS_FULL_ACCESS:
    case FULL_ACCESS:
      setRadioSelection(true, false, false, false);
      break;
    case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
      setRadioSelection(false, true, false, false);
      break;
    case READ_NOTEBOOK:
    case READ_NOTEBOOK_PLUS_ACTIVITY:
      setRadioSelection(false, false, true, false);
      break;
    default:
      break;
    }
  }

  /**
   * Arguments are in order: full access, edit, view, stop sharing.
   */
  protected void setRadioSelection(boolean b1, boolean b2, boolean b3, boolean b4) {
    fullAccessRadio.setSelected(b1);
    canEditRadio.setSelected(b2);
    canViewRadio.setSelected(b3);
    stopSharingRadio.setSelected(b4);
  }

  private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      selectedId = v.getId();
      switch (selectedId) {
      // The can_edit_n_invite row drives the full access indicator.
      case R.id.can_edit_n_invite:
        setRadioSelection(true, false, false, false);
        break;
      case R.id.can_edit:
        setRadioSelection(false, true, false, false);
        break;
      case R.id.can_view:
        setRadioSelection(false, false, true, false);
        break;
      case R.id.stop_sharing:
        setRadioSelection(false, false, false, true);
        break;
      default:
        break;
      }
    }
  };

  public void setCancelListener(View.OnClickListener listener) {
    cancelButton.setOnClickListener(listener);
  }

  public void setOkListener(View.OnClickListener listener) {
    okButton.setOnClickListener(listener);
  }

  /**
   * Shows or hides any view of the layout by id, for example View.GONE on a row the caller does
   * not offer.
   */
  public void setOptionVisibility(int resId, int visibility) {
    dialogView.findViewById(resId).setVisibility(visibility);
  }
}
