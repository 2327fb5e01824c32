/*
 * Loads a business-card note for display in a NoteViewFragment and hands the result to the card
 * view. call first makes sure the note's content is stored locally, fetching it under a per-note
 * draft lock if needed. It then opens a DraftNoteEditor to collect the note's attachments and
 * simple rich text into the task's fields. onPostExecute reads those fields together with the
 * returned editor and either fills the business-card view or reports the failure. The fields are
 * written in call and read in onPostExecute, so call must finish before onPostExecute uses them.
 */
package com.evernote.ui;

import com.evernote.asynctask.CallableTask;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ResourceProvider;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import lock.DraftLockManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class BizCardLoaderTask implements CallableTask
{
    /**
     * Attachments keyed by their hex hash; setRichText receives this map along with the content.
     */
    Map<String, Attachment> attachments;
    /**
     * Stays null until call reaches getSimpleRichText; onPostExecute treats null as "nothing to
     * show".
     */
    String content;
    final NoteViewFragment fragment;

    BizCardLoaderTask(NoteViewFragment fragment)
    {
        this.fragment = fragment;
        attachments = new HashMap<String, Attachment>();
        content = null;
    }

    @Override
    public Object call() throws Exception
    {
        // Fetches only when the note helper reports no stored content for this note and linked
        // notebook.
        if (!fragment.getAccount().noteHelper().hasContent(fragment.getNoteGuid2(), fragment.linkedNotebookGuid))
        {
            try
            {
                // The lock is held only for the fetch, and the finally block releases it even if
                // fetchResource throws.
                DraftLockManager.getInstance().lock(fragment.getNoteGuid2());
                ResourceProvider.fetchResource(fragment.getAccount(), fragment.getNoteGuid2(), fragment.linkedNotebookGuid);
            }
            finally
            {
                DraftLockManager.getInstance().unlock(fragment.getNoteGuid2());
            }
        }
        DraftNoteEditor editor = new DraftNoteEditor(fragment.mActivity, fragment.getNoteGuid2(), fragment.contentSource, fragment.linkedNotebookGuid, 0, null, fragment.getAccount(), -1, fragment.getSelectionHelper(), fragment.bizCardData, false);
        try
        {
            // The map is recreated on each call, so entries from an earlier run are never carried
            // over.
            attachments = new HashMap<String, Attachment>();
            for (DraftResource draftResource : editor.getResources(false))
            {
                Resource attachment = new Attachment(fragment.mActivity, 0, null, draftResource, true);
                String hexHash = attachment.getHashHex();
                // Duplicates are dropped by hash and the first resource wins; two draft resources
                // with equal hashes yield one map entry.
                if (attachments.get(hexHash) == null)
                {
                    ((Map) attachments).put(hexHash, attachment);
                }
            }
            content = editor.getSimpleRichText();
            // The editor becomes the task result, and onPostExecute casts it back to
            // DraftNoteEditor.
            return editor;
        }
        catch (IOException e)
        {
            NoteViewFragment.LOG.error("Error loading biz card note content", e);
            // Rethrown so that onPostExecute receives it as err.
            throw e;
        }
    }

    @Override
    public void onPostExecute(Exception err, Object result)
    {
        DraftNoteEditor editor = (DraftNoteEditor) result;
        // Any of the four conditions skips displaying; only a non-null err leads to reporting.
        if (err != null || editor == null || content == null || fragment.mbIsExited)
        {
            if (err != null)
            {
                CrashReporter.reportException(err);
                NoteViewFragment.LOG.error("loadBizCardNoteView(): error:", err);
                // When the fragment is still active, a failure toast is shown and the activity is
                // closed; after exit, the error is only reported and logged.
                if (!fragment.mbIsExited)
                {
                    ToastUtils.show(R.string.operation_failed, 1, 17);
                    fragment.finishActivity();
                    return;
                }
            }
        }
        else
        {
            ((CardscanBizCardView) fragment.bizCardView).setRichText(content, attachments, null, true);
            // Runs only on full success: it marks the note loaded, refreshes the edit control,
            // clears the focus progress and reveals the content.
            fragment.noteLoaded = true;
            fragment.updateEditSkittle();
            fragment.setProgressWhenFocused(false);
            fragment.showWebViewContent();
        }
    }

    @Override
    public void onPreExecute()
    {
        // Turns off the focus progress before call starts; the success branch clears it again.
        fragment.setProgressWhenFocused(false);
    }
}
