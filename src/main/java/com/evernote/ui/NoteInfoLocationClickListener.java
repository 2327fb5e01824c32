/*
 * Click handler for a note's location row. Without a stored position, it fetches the location if
 * permission is granted and otherwise requests location permission. With a position, it opens a
 * maps viewer at the coordinates, labelled with the note title. When no app handles the geo URI,
 * it falls back to a maps web URL and picks the China host for China accounts.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.permissions.PermissionExplainLayer;
import com.evernote.util.AccountUtils;

import app.location.LocationUtils;
import logging2.Logger2;

 class NoteInfoLocationClickListener
  implements View.OnClickListener
{
  final NoteInfoFragment fragment;

  NoteInfoLocationClickListener(NoteInfoFragment paramNoteInfoFragment)
  {
    fragment = paramNoteInfoFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    NoteInfoFragment localNoteInfoFragment = fragment;
    if (!localNoteInfoFragment.hasPosition)
    {
      PermissionHelper localPermissionHelper = PermissionHelper.getInstance();
      Permission localPermission = Permission.LOCATION;
      if (localPermissionHelper.hasPermission(localPermission))
      {
        NoteInfoFragment localFragment = fragment;
        // UpdateLocationTask is an inner class, so it is created on the fragment instance.
        localFragment.new UpdateLocationTask().execute(new Void[0]);
      }
      else
      {
        PermissionExplainLayer.setEnabled(true);
        PermissionHelper.getInstance().requestPermission(localPermission);
      }
      return;
    }
    double d = localNoteInfoFragment.position.getLatitude();
    double d1 = fragment.position.getLongitude();
    String str = fragment.noteTitle;
    // Builds a geo URI whose query is the coordinates followed by a label in parentheses.
    // Uri.encode leaves parentheses unescaped, so they are replaced to stop a title from closing
    // the label early. For example, latitude 1.5, longitude 2.0 and title "A (B)" give
    // geo:0,0?q=1.5,2.0(A%20%28B%29). A null title puts the text null inside the parentheses.
    Uri localUri = Uri.parse("geo:0,0?q=" + d + "," + d1 + "(" + (str == null ? null : Uri.encode(str).replace("(", "%28").replace(")", "%29")) + ")");
    Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
    // resolveActivity returns null when no installed app handles the intent, and that result
    // decides between the geo URI and the web fallback.
    if (localIntent.resolveActivity(fragment.mActivity.getPackageManager()) != null)
    {
      fragment.startActivity(localIntent);
    }
    else
    {
      try
      {
        Logger2 localLogger2 = NoteInfoFragment.LOG;
        localLogger2.debug("setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL", null);
        String url;
        // China accounts get the China maps host over plain http, and all others get https.
        if (fragment.mActivity.getAccount().getAccountInfo().isChinaAccount()) {
          url = "http://maps.google.cn/maps?q=loc:" + fragment.position.getLatitude() + "," + fragment.position.getLongitude();
        } else {
          url = "https://maps.google.com/maps?q=loc:" + fragment.position.getLatitude() + "," + fragment.position.getLongitude();
        }
        if (AccountUtils.features().isInternalBuild()) {
          // The full URL, coordinates included, is logged only in internal builds.
          localLogger2.debug("setClickListeners - opening url = " + url + " (INTERNAL BUILD ONLY MESSAGE)", null);
        }
        Intent localMapsIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        fragment.startActivity(localMapsIntent);
      }
      catch (Exception localException)
      {
        // Fallback failures, such as ActivityNotFoundException when nothing can open the URL, are
        // logged and the click does nothing more.
        NoteInfoFragment.LOG.error("setClickListeners - exception thrown trying to open maps url: ", localException);
      }
    }
  }
}
