/*
 * Lets the user pick one tag from a dialog list and returns the choice to the caller as an
 * activity result. onCreate reads the current tag, business id and linked notebook guid from the
 * launch intent, shows a progress dialog and starts TagsTask, which loads a cursor-backed list off
 * the main thread. onPostExecute turns that list into an adapter of tag names, works out which row
 * to preselect, and shows the single-choice dialog. tagHelper and selectedIndex are the state the
 * dialog callbacks share with the task. Confirming returns the chosen row's guid, name and a
 * linked flag with RESULT_OK, while the chooser's other exits go through cancel().
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AbstractCursorList;
import com.evernote.ui.helper.NotebookCountHelper;
import com.evernote.ui.helper.TagNoteCountHelper;
import com.evernote.util.DialogFactory;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import java.util.ArrayList;

import logging2.Logger2;

public class SimpleTagSelectionActivity extends EvernoteFragmentActivity
{
    protected static final Logger2 LOG = Logger2.forClass(SimpleTagSelectionActivity.class);
    /**
     * Cursor list the chooser reads guids and names from; it is assigned only after the task has
     * loaded at least one row, and it is reset when the chooser closes.
     */
    protected AbstractCursorList tagHelper;
    protected ArrayAdapter<CharSequence> tagAdapter;
    /**
     * Tag name passed in as SELECTED_TAG; it is compared against row subtitles to decide which row
     * starts checked.
     */
    protected String selectedTag;
    /**
     * A positive value switches loading to business tags; it is -1 when the extra is absent.
     */
    protected int businessId;
    protected String linkedNotebookGuid;
    /**
     * Row checked in the chooser, with -1 meaning none; it is saved in onSaveInstanceState so the
     * choice is kept when the activity is recreated.
     */
    protected int selectedIndex;
    /**
     * Kept so onDestroy can cancel a load that is still running.
     */
    private TagsTask tagsTask;
    private ProgressDialog progressDialog;

    /**
     * Checks for a null or already hidden dialog, so repeated calls do nothing once it is gone.
     */
    protected void dismissProgressDialog()
    {
        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public Dialog buildDialog(int i)
    {
        // Id 1 is the loading indicator shown from onCreate and id 2 is the tag chooser shown once
        // the task finishes; any other id gets no dialog.
        switch (i)
        {
            case 1:
                // A still-visible indicator from an earlier build is dismissed before the field is
                // replaced, so it does not stay on screen unreferenced.
                if (progressDialog != null)
                {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                progressDialog = new ProgressDialog(this);
                final ProgressDialog progressDialog = this.progressDialog;
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                // Back or an outside touch cancels the indicator and runs
                // TagSelectionCancelListener while the tags are still loading.
                progressDialog.setOnCancelListener(new TagSelectionCancelListener(this));
                return progressDialog;

            case 2:
                // Built only after onPostExecute has set tagAdapter and tagHelper; selectedIndex
                // decides the initially checked row.
                Dialog selectTagDialog = DialogFactory.createPaddedDialogBuilder(this)
                                                       .setTitle(R.string.select_tag)
                                                       .setCancelable(true)
                                                       .setSingleChoiceItems(this.tagAdapter, selectedIndex, new DialogInterface.OnClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int position)
                                                           {
                                                               // Tracked on every tap so onSaveInstanceState can
                                                               // keep the choice.
                                                               selectedIndex = position;
                                                           }
                                                       })
                                                       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which)
                                                           {
                                                               Intent result = new Intent();
                                                               ListView lv = ((android.app.AlertDialog) dialog).getListView();
                                                               // Reads the checked row from the list itself;
                                                               // INVALID_POSITION means nothing was picked, and
                                                               // that is treated as a cancel.
                                                               int selectedPosition = lv.getCheckedItemPosition();
                                                               if (selectedPosition == AdapterView.INVALID_POSITION)
                                                               {
                                                                   if (tagHelper != null)
                                                                   {
                                                                       tagHelper.reset();
                                                                       tagHelper = null;
                                                                   }
                                                                   cancel();
                                                                   return;
                                                               }
                                                               // The section name goes back as TAG_GUID and the
                                                               // subtitle as TAG_NAME; list positions line up with
                                                               // cursor rows because onPostExecute added one entry
                                                               // per row.
                                                               String tagGuid = tagHelper.getSectionName(selectedPosition);
                                                               String tagName = tagHelper.getSubtitle(selectedPosition);
                                                               // A row shown blank because its subtitle was null or
                                                               // empty is refused and handled as a cancel.
                                                               if (TextUtils.isEmpty(tagName))
                                                               {
                                                                   if (tagHelper != null)
                                                                   {
                                                                       tagHelper.reset();
                                                                       tagHelper = null;
                                                                   }
                                                                   cancel();
                                                                   return;
                                                               }
                                                               // The helper is released before finishing because
                                                               // the result needs only the two strings already
                                                               // read.
                                                               if (tagHelper != null)
                                                               {
                                                                   tagHelper.reset();
                                                                   tagHelper = null;
                                                               }
                                                               // Same test the task used to choose
                                                               // NotebookCountHelper, so the caller learns which
                                                               // kind of tag list the choice came from.
                                                               boolean isLinked = (businessId > 0) || (
                                                                       !TextUtils.isEmpty(linkedNotebookGuid)) ? true : false;
                                                               // Removes the chooser from the activity's managed
                                                               // dialogs before finishing so it is not re-created.
                                                               removeDialog(2);
                                                               result.putExtra("TAG_GUID", tagGuid);
                                                               result.putExtra("TAG_NAME", tagName);
                                                               result.putExtra("TAG_IS_LINKED", isLinked);
                                                               setResult(Activity.RESULT_OK, result);
                                                               finish();
                                                           }
                                                       })
                                                       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which)
                                                           {
                                                               if (tagHelper != null)
                                                               {
                                                                   tagHelper.reset();
                                                                   tagHelper = null;
                                                               }
                                                               cancel();
                                                           }
                                                       })
                                                       .setOnCancelListener(new DialogInterface.OnCancelListener()
                                                       {
                                                           @Override
                                                           public void onCancel(DialogInterface dialog)
                                                           {
                                                               // Reached by back or an outside touch; the helper is
                                                               // reset before cancel() finishes the activity.
                                                               if (tagHelper != null)
                                                               {
                                                                   tagHelper.reset();
                                                               }
                                                               cancel();
                                                           }
                                                       })
                                                       .create();
                return selectTagDialog;
        }
        return null;
    }

    /**
     * Common exit for the chooser's no-selection paths: it drops dialog 2, reports RESULT_CANCELED
     * and closes.
     */
    protected void cancel()
    {
        removeDialog(2);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            selectedTag = intent.getStringExtra("SELECTED_TAG");
            businessId = intent.getIntExtra("BUSINESS_ID", -1);
            linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            // Reset here and then overwritten by saved state below, so a restored choice wins over
            // the fresh default.
            selectedIndex = -1;
        }
        if (savedInstanceState != null)
        {
            selectedIndex = savedInstanceState.getInt("SI_SELECTED_INDEX", -1);
        }
        // The indicator is shown first so it covers the load. A new task starts on every creation,
        // including after recreation.
        betterShowDialog(1);
        tagsTask = new TagsTask();
        tagsTask.execute();
    }

    @Override
    protected void onDestroy()
    {
        if (tagsTask != null)
        {
            // Passing true lets the running load be interrupted; its result then goes to
            // onCancelled, which resets it instead of building a dialog.
            tagsTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public String getGAName()
    {
        return "SimpleTagSelectionActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Tracker.trackPageView("/simpleTagPicker");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("SI_SELECTED_INDEX", selectedIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the tag list on a background thread and hands it to the main thread. Whichever path
     * drops the returned helper is responsible for resetting it.
     */
    class TagsTask extends AsyncTask<Void, Void, AbstractCursorList>
    {
        @Override
        protected AbstractCursorList doInBackground(Void[] values)
        {
            TagNoteCountHelper tagAndNoteCountHelper;
            // Business or linked-notebook context uses NotebookCountHelper, a TagNoteCountHelper
            // subtype, with the matching filter; otherwise the account's own tags are loaded. A
            // failed load is only logged, and the helper is still returned.
            if ((businessId > 0) || (!TextUtils.isEmpty(linkedNotebookGuid)))
            {
                NotebookCountHelper notebookCountHelper = new NotebookCountHelper(getAccount());
                tagAndNoteCountHelper = notebookCountHelper;
                if (businessId > 0)
                {
                    // The filter uses the business id from the account info; the BUSINESS_ID extra
                    // only decides that this branch runs.
                    notebookCountHelper.setBusinessFilter(true, getAccount().getAccountInfo().getBusinessId());
                    if (!notebookCountHelper.loadNoteCursor(1, null))
                    {
                        LOG.error("createEntityHelper()::Some problem in DB creation", null);
                    }
                }
                else if (!notebookCountHelper.loadLinkedNotebook(1, linkedNotebookGuid))
                {
                    LOG.error("createEntityHelper()::Some problem in DB creation", null);
                }
            }
            else
            {
                tagAndNoteCountHelper = new TagNoteCountHelper(getAccount());
                if (!tagAndNoteCountHelper.loadNoteCursor(1, null))
                {
                    LOG.error("createEntityHelper()::Some problem in DB creation", null);
                }
            }
            return tagAndNoteCountHelper;
        }

        @Override
        protected void onCancelled(AbstractCursorList cursorHelper)
        {
            if (cursorHelper != null)
            {
                cursorHelper.reset();
            }
        }

        @Override
        protected void onPostExecute(AbstractCursorList cursorHelper)
        {
            // A result that arrives after the activity is already finishing is released and not
            // shown.
            if (SimpleTagSelectionActivity.this.isFinishing())
            {
                LOG.info("activity has already finished", null);
                if (cursorHelper != null)
                {
                    cursorHelper.reset();
                }
                dismissProgressDialog();
                finish();
                return;
            }
            if (cursorHelper == null)
            {
                ToastUtils.show(R.string.smartnb_error, Toast.LENGTH_LONG, 0);
                dismissProgressDialog();
                finish();
                return;
            }
            dismissProgressDialog();
            int sectionsTotal = cursorHelper.getCount();
            // An empty list closes the picker with a toast instead of opening an empty chooser.
            if (sectionsTotal < 1)
            {
                ToastUtils.show(R.string.smartnb_no_tags, Toast.LENGTH_LONG, 0);
                cursorHelper.reset();
                dismissProgressDialog();
                finish();
                return;
            }
            // A restored row can be past the end if the list shrank, for example row 5 when there
            // are now 3 rows; setting it to -1 lets the name match below choose again.
            if (selectedIndex >= sectionsTotal)
            {
                selectedIndex = -1;
            }
            // Rows with a null subtitle are shown blank so list positions match cursor rows.
            ArrayList<CharSequence> tags = new ArrayList<>();
            for (int i = 0; i < sectionsTotal; i++)
            {
                String title = cursorHelper.getSubtitle(i);
                if (title != null)
                {
                    tags.add(title);
                }
                else
                {
                    tags.add("");
                }
                // The name match runs only while no row is set and keeps the first hit. For
                // example, selectedTag "Work" with rows ["Home","Work","Work"] and selectedIndex
                // -1 selects row 1.
                if ((selectedTag != null) && (selectedTag.equals(title)) && (selectedIndex == -1))
                {
                    selectedIndex = i;
                }
            }
            // From here on, the chooser's callbacks hold the helper and reset it when they close.
            tagHelper = cursorHelper;
            CharSequence[] tagsArray = new CharSequence[tags.size()];
            tags.toArray(tagsArray);
            // The platform single-choice row layout gives each entry a radio-style check.
            tagAdapter = new ArrayAdapter<CharSequence>(SimpleTagSelectionActivity.this, android.R.layout.select_dialog_singlechoice,
                                                        android.R.id.text1, tagsArray)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    // Use the super class to create the views
                    View v = super.getView(position, convertView, parent);

                    // Keep every item enabled; the list view handles the clicks
                    v.setEnabled(true);
                    v.setClickable(false);

                    return v;
                }
            };

            // The indicator was dismissed above, so the chooser takes its place on screen.
            betterShowDialog(2);
        }
    }
}
