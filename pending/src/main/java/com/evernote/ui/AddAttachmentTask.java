/*
 * Adds an attachment to the note once the editor is ready. It waits until the fragment reports the
 * note loaded, then secures URI access and builds the scaled bitmap. It then starts an
 * asynchronous copy of the given files and calls the fragment's endAction when that copy ends.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;
import io.reactivex.functions.Action;
import rx.android.AndroidSchedulers;

class AddAttachmentTask implements Runnable {

	final NewNoteFragment fragment;
	final Attachment attachment;
	final String[] filePaths;
	final String[] mimeTypes;

	AddAttachmentTask(NewNoteFragment fragment, Attachment attachment, String[] filePaths, String[] mimeTypes) {
		this.fragment = fragment;
		this.attachment = attachment;
		this.filePaths = filePaths;
		this.mimeTypes = mimeTypes;
	}

	@Override
	public void run() {

		// Wait until the note has finished loading if it hasn't already.
		try {
			NewNoteFragment.LOGGER.debug("addAttachment(): Wait for note to load. countDown:" + fragment.mInitLatch.getCount()
					+ "/" + fragment.richTextLatch.getCount(), null);
			fragment.waitForNoteReady();
			NewNoteFragment.LOGGER.debug("addAttachment(): Note loaded!! countDown:" + fragment.mInitLatch.getCount()
					+ "/" + fragment.richTextLatch.getCount(), null);
		} catch (InterruptedException e) {
			// An interrupt is only logged, and the attachment is still processed below even though
			// the note may not have finished loading.
			NewNoteFragment.LOGGER.error("addAttachment(): error encountered waiting for note to load", e);
		}

		fragment.secureUriAccess2(attachment);
		attachment.getScaledBitmap(false);
		fragment.copyAttachmentAsync(attachment, filePaths, mimeTypes)
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorComplete()
				.subscribe(new Action() {
					@Override
					public void run() throws Exception {
						fragment.endAction();
					}
				});
	}
}
