/*
 * Creates the note's draft and then posts a step to the fragment's handler. That step releases the
 * rich-text latch, hides the progress dialog and decides how the editor goes on. It exits when
 * draft creation threw or left no draft. Otherwise it builds the header, fills an automatic title
 * if the title is still empty, and sends message 207.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.util.ToastUtils;

class DraftCreationRunnable implements Runnable {

	final NewNoteFragment fragment;

	DraftCreationRunnable(NewNoteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		String msg = null;
		try {
			fragment.createDraftObject(true);
		} catch (Exception e) {
			NewNoteFragment.LOGGER.error(new StringBuilder("Draft creation failure").append(e.toString()).toString(), e);
			// The exception text is kept so the UI step can show it in a toast before discarding
			// the note and leaving.
			msg = e.toString();
		}

		// Continue on the UI thread only when the note is loaded and has a draft.
		final boolean skipLoad = !(fragment.isNoteLoaded(false) && fragment.hasDraft());

		final String errorMsg = msg;
		fragment.mHandler.post(new Runnable() {
			@Override
			public void run() {
				NewNoteFragment.LOGGER.debug("initNewNoteFromSavedInstance(): done! rich text countDown!", null);
				// The latch is counted down before the skip check, so anything waiting on
				// richTextLatch is released in every case, including failures.
				fragment.richTextLatch.countDown();
				fragment.hideProgressDialog();

				if (skipLoad) {
					return;
				}

				// Once detached from its activity, the fragment exits drafts instead of touching
				// views that may no longer be shown.
				if (!fragment.isAttachedToActivity()) {
					fragment.exitDrafts2(true);
				} else {
					if (!TextUtils.isEmpty(errorMsg)) {
						ToastUtils.Builder taskResultSuccess = new ToastUtils.Builder(errorMsg, 1);
						taskResultSuccess.build();
						taskResultSuccess.show();

						NewNoteFragment self = DraftCreationRunnable.this.fragment;
						self.discardUnsavedNoteAndExit();
						self.finishActivity();
					} else if (fragment.noteDraft == null) {
						NewNoteFragment self = DraftCreationRunnable.this.fragment;
						self.discardUnsavedNoteAndExit();
						self.finishActivity();
					} else {
						fragment.initNoteHeaderView();
						NewNoteFragment self = DraftCreationRunnable.this.fragment;
						// An automatic title is applied only when one exists and the title field
						// is still empty, so a typed title is never overwritten.
						if (!TextUtils.isEmpty(self.autoTitleText) && TextUtils.isEmpty(self.noteHeader.titleView.getText())) {
							NewNoteFragment self2 = DraftCreationRunnable.this.fragment;
							self2.noteHeader.fillTitle(self2.getAccount(), null, self.autoTitleText, self.autoTitleExtra, self.autoTitleHints, 1);
						}
						self.mHandler.sendEmptyMessage(207);
					}
				}
			}
		});
	}
}
