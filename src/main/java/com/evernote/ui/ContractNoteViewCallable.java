/*
 * Opens the note named by a link from a no-UI activity and reports whether it succeeded. A link
 * with no resolved url is first redirect-resolved and, if it is public, handed to the note
 * activity. Otherwise the note attachment is opened under the intent's account or under an account
 * found for the note GUID. When activities have started, a failure shows a toast, and the activity
 * is finished on every path.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;

import com.evernote.client.Account2;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.concurrent.Callable;

import edam.ErrorCode;
import edam.EDAMUserException;

 class ContractNoteViewCallable
  implements Callable
{
  final ContractNoUiActivity activity;
  final EvernoteLinks.NoteLinkInfo noteInfo;
  final Intent intent;

  ContractNoteViewCallable(ContractNoUiActivity paramContractNoUiActivity, EvernoteLinks.NoteLinkInfo paramNoteLinkInfo, Intent paramIntent)
  {
    activity = paramContractNoUiActivity;
    noteInfo = paramNoteLinkInfo;
    intent = paramIntent;
  }
  
  @Override
  public Object call()
    throws Exception
  {
    boolean bool;
    try
    {
      EvernoteLinks.NoteLinkInfo localObject3 = noteInfo;
      if (localObject3.url == null)
      {
        // Only links whose url is null are redirect-resolved. A non-public result falls through to
        // the url check below, which also sees null and skips opening, so it ends in the not-found
        // toast.
        Uri localObject1 = EvernoteLinks.resolveRedirectUri(Uri.parse(localObject3.rawUrl));
        if (PublicNoteUrl.isPublicNoteUrl(localObject1))
        {
          // Copies the incoming intent so its extras carry over while the action, data and target
          // class are replaced.
          Intent localIntent = new Intent(intent);
          localIntent.setAction("android.intent.action.VIEW");
          localIntent.setData(localObject1);
          localIntent.setClass(activity, flags.FeatureFlags.NoteActivityProvider.getActivityClass());
          activity.startActivity(localIntent);
          return Boolean.TRUE;
        }
      }
      String localObject5 = noteInfo.url;
      bool = false;
      Exception localObject2;
      if (localObject5 != null)
      {
        Account2 localAccount2 = AccountUtils.accountManager().getAccountFromIntent(intent);
        if (localAccount2 == null) {
          // With no account in the intent, the account is looked up by note GUID, and on error the
          // activity's own account is used. The call blocks this thread until the lookup ends.
          localAccount2 = NotePermissionHelper.findAccountForNote(noteInfo.guid, activity.getAccount()).onErrorReturnItem(activity.getAccount()).blockingGet();
        }
        try
        {
          bool = activity.openNoteAttachment(localAccount2, noteInfo);
          localObject2 = null;
        }
        catch (Exception localException1)
        {
          // The exception is kept only to choose the toast message and to log it below, and it
          // does not propagate.
          localObject2 = localException1;
        }
      }
      else
      {
        localObject2 = null;
      }
      if ((!bool) && (AccountUtils.visibility().hasStartedActivities()))
      {
        int messageId = R.string.note_not_found_helpful;
        // PERMISSION_DENIED user errors get their own message. Every other failure, including a
        // plain false result with no exception, gets the note-not-found message.
        if (((localObject2 instanceof EDAMUserException)) && (((EDAMUserException)localObject2).getErrorCode() == ErrorCode.PERMISSION_DENIED)) {
          messageId = R.string.permission_denied;
        }
        ToastUtils.show(messageId);
        ContractNoUiActivity.LOG.error("Couldn't view note", localObject2);
      }
    }
    finally
    {
      // Runs even after the early TRUE return, so the activity closes whether or not the note
      // opened.
      activity.finish();
    }
    return bool;
  }
}
