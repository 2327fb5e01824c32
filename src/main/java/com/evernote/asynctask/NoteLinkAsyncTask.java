/*
 * Loads a linked notebook's link info by GUID on a background thread and hands it, or the failure,
 * to an optional callback on the main thread. When the stored owner user id is 0, it also fetches
 * the owner's id by username through the service session. It then writes that id back to the local
 * provider row for the GUID.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.publicinterface.ProviderContract;

import app.auth.rpc.PublicUserInfo;
import logging2.Logger2;

public class NoteLinkAsyncTask {

	protected static final Logger2 LOG = Logger2.forClass(NoteLinkAsyncTask.class);

	protected Account2 account;
	protected LinkedNotebookInfo info;
	protected TaskCallback<LinkedNotebookInfo> callback;
	protected String guid;
	protected Exception exception;

	/**
	 * Passing a null account or guid throws IllegalArgumentException. The callback may be null, in
	 * which case the outcome is simply not reported.
	 */
	public NoteLinkAsyncTask(Account2 account, String guid, TaskCallback<LinkedNotebookInfo> callback) {
		if (account == null || guid == null) {
			throw new IllegalArgumentException();
		}
		this.account = account;
		this.guid = guid;
		this.callback = callback;
	}

	/**
	 * Loads the linked notebook info and, if the owner's user id is not set yet, fetches it
	 * from the service and stores it.
	 */
	public Void fetchLinkedNotebookInfo() {
		try {

			info = account.getNoteStoreProvider().getLinkedNotebookLinkInfo(guid);

			// A failure in this lookup is only logged: info keeps ownerUserId 0 and exception
			// stays null, so the callback still sees a success.
			if (info.ownerUserId == 0) {
				try {
					PublicUserInfo userInfo = EvernoteService.getSession(Evernote.getAppContext(), account.getAccountInfo()).getPublicUserInfo(info.linkedNotebook.getUsername());
					info.ownerUserId = userInfo.getUserId();
					ContentValues values = new ContentValues();
					values.put("user_id", info.ownerUserId);
					// Only rows whose guid column matches are updated. The count is logged, and
					// zero rows is not treated as an error.
					int rows = account.getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, values, "guid=?", new String[]{guid});

					LOG.debug("getLinkedNotebookInfo: rows updated:" + rows + " for notebook guid = " + guid, null);
				}
				catch (Exception e) {
					LOG.error("getLinkedNotebookInfo guid:" + guid, e);
				}
			}
		} catch (Exception e) {
			// A stored failure reaches the callback through onPostExecute. info may be null in
			// that case.
			this.exception = e;
		}
		return null;
	}

	public Exception getException() {
		return exception;
	}

	public LinkedNotebookInfo getLinkedNotebookRecord() {
		return info;
	}

	/**
	 * The callback gets onPreExecute on the calling thread, then onPostExecute after the
	 * background fetch. If creating or starting the AsyncTask throws, the callback instead gets
	 * that exception with null info straight away.
	 */
	public void executeAsync() {

		try {

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					if (callback != null) {
						callback.onPreExecute();
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					fetchLinkedNotebookInfo();
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					if (callback != null) {
						callback.onPostExecute(exception, info);
					}
				}
			}.execute();
		} catch (Exception e) {
			if (callback != null) {
				callback.onPostExecute(e, null);
			}
		}

	}
}
