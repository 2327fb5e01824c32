/*
 * Background task that imports a clipped web article into a notebook, requests a sync and posts a
 * saved toast through the activity's handler. When saveToNotebook is set, the import goes through
 * the linked notebook session and the given guid is mapped to a notebook guid. Otherwise the guid
 * is used as given. A failure is logged with its EDAM details, and an error toast is posted
 * instead.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.obnevio.R;

import edam.EDAMNotFoundException;
import edam.EDAMUserException;
import logging2.Logger2;

 class WebSaveArticleRunnable
  implements Runnable
{
  final WebActivity activity;
  final boolean saveToNotebook;
  final String notebookGuid;
  final String title;

  WebSaveArticleRunnable(WebActivity paramWebActivity, boolean paramBoolean, String paramString1, String paramString2)
  {
    activity = paramWebActivity;
    saveToNotebook = paramBoolean;
    notebookGuid = paramString1;
    title = paramString2;
  }
  
  @Override
  public void run()
  {
    // Failure flag. It starts at 1 and is cleared only after every step succeeds, so any caught
    // exception leaves it set and triggers the error toast.
    int i = 1;
    try
    {
      Account2 localAccount2 = activity.getAccount();
      EvernoteSession localEvernoteSession = EvernoteService.getSession(Evernote.getAppContext(), localAccount2.getAccountInfo());
      BaseSession localBaseSession = localEvernoteSession;
      String localObject2;
      if (saveToNotebook)
      {
        localBaseSession = localEvernoteSession.getLinkedNotebookSession(notebookGuid);
        localObject2 = localAccount2.getNoteStoreProvider().getNotebookGuidOf(notebookGuid);
      }
      else
      {
        localObject2 = notebookGuid;
      }
      localBaseSession.importNotesFromEnex(activity.clipUrl, localObject2, true, true, false);
      // A sync is requested only after the import returns without throwing, with the article title
      // in its description text.
      SyncService.requestSync(Evernote.getAppContext(), null, "After save article to notebook: " + title);
      String localObject1 = String.format(activity.getString(R.string.saved_into), title);
      // Toasts go through the activity's handler so they run on that handler's thread rather than
      // this background thread.
      activity.handler.post(new WebToastRunnable(activity, localObject1, 0));
      i = 0;
    }
    catch (EDAMUserException localEDAMUserException)
    {
      // User exceptions also log the rejected parameter, and not-found exceptions log the
      // identifier and key.
      WebActivity.LOG.error(new StringBuilder("saveArticle() error=").append(localEDAMUserException.toString())
          .append("\nparameter=").append(localEDAMUserException.getParameter()).toString(), localEDAMUserException);
    }
    catch (EDAMNotFoundException localEDAMNotFoundException)
    {
      WebActivity.LOG.error(new StringBuilder("saveArticle() error=").append(localEDAMNotFoundException.toString())
          .append("\nidentifier=").append(localEDAMNotFoundException.getIdentifier()).append("\nkey=").append(localEDAMNotFoundException.getKey()).toString(),
          localEDAMNotFoundException);
    }
    catch (Exception localException)
    {
      Logger2 localLogger1 = WebActivity.LOG;
      localLogger1.error(new StringBuilder("saveArticle() error=").append(localException).toString(), localException);
    }
    // Reached after any caught exception. Throwables outside Exception are not caught here, so
    // they skip this toast.
    if (i != 0)
    {
      String str = activity.getString(R.string.error_while_saving_the_article);
      activity.handler.post(new WebToastRunnable(activity, str, 0));
    }
  }
}
