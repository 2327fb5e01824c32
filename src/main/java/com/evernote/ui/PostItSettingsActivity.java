package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * The sticky note (Post-it) settings of the camera: for each of the four note colours, the notebook a photographed
 * sticky note of that colour is saved in (kept in the account's "postit" preferences, getPostItPreferences; an upgrade
 * copies the old global "postit" file there). A row opens the notebook picker; the button on top opens the guide.
 */
public class PostItSettingsActivity extends EvernoteActivity {

    public static final Logger2 LOG = Logger2.forClass(PostItSettingsActivity.class);

    /** The progress dialog while the notebook names load; cancelling it leaves the screen (PostItSettingsCancelListener). */
    static final int DIALOG_LOADING = 3;

    private static final int REQUEST_NOTEBOOK = 1;

    /** Number of sticky note colours (rows of post_it_colors). */
    private static final int COLOR_COUNT = 4;

    private final List<String> notebookNames = new ArrayList<>();
    private ColorAdapter adapter;
    private int notebookPickFor = -1;

    /** The account's sticky note settings: "postit_&lt;color&gt;_notebook_guid" and "..._notebook_linked" per colour. */
    public static SharedPreferences getPostItPreferences(Account2 account) {
        return Evernote.getAppContext().getSharedPreferences("postit_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    static String notebookGuidKey(int color) {
        return "postit_" + color + "_notebook_guid";
    }

    static String notebookLinkedKey(int color) {
        return "postit_" + color + "_notebook_linked";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.post_it_getting_started).setOnClickListener(new PostItGettingStartedClickListener(this));
        ListView list = findViewById(R.id.post_it_list);
        adapter = new ColorAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pickNotebook(position));
        if (savedInstanceState != null) {
            notebookPickFor = savedInstanceState.getInt("SI_NOTEBOOK_PICK_FOR", -1);
        }
        reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SI_NOTEBOOK_PICK_FOR", notebookPickFor);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.post_it_settings;
    }

    @Override
    public String getGAName() {
        return "PostItSettingsActivity";
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.post_it_loading));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new PostItSettingsCancelListener(this));
            return dialog;
        }
        return super.buildDialog(id);
    }

    /** Reads the colours' notebook names again and shows them (an unset or vanished notebook shows as the default). */
    private void reload() {
        final Account2 account = getAccount();
        betterShowDialog(DIALOG_LOADING);
        Observable.fromCallable(() -> {
            SharedPreferences prefs = getPostItPreferences(account);
            List<String> names = new ArrayList<>();
            for (int color = 0; color < COLOR_COUNT; color++) {
                String guid = prefs.getString(notebookGuidKey(color), null);
                String name = guid == null ? null
                        : account.getNoteStoreProvider().getNotebookNameOrShareName(guid, prefs.getBoolean(notebookLinkedKey(color), false));
                names.add(name == null ? "" : name);
            }
            return names;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(names -> {
                    betterRemoveDialog(DIALOG_LOADING);
                    notebookNames.clear();
                    notebookNames.addAll(names);
                    adapter.notifyDataSetChanged();
                }, e -> {
                    betterRemoveDialog(DIALOG_LOADING);
                    LOG.error("reload(): couldn't read the sticky note settings", e);
                    com.evernote.util.ToastUtils.show(R.string.smartnb_error, 1, 0);
                });
    }

    private void pickNotebook(int color) {
        notebookPickFor = color;
        Intent intent = new Intent(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", getPostItPreferences(getAccount()).getString(notebookGuidKey(color), null));
        com.evernote.util.AccountUtils.accountManager().putAccountExtra(intent, getAccount());
        startActivityForResult(intent, REQUEST_NOTEBOOK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_NOTEBOOK || resultCode != RESULT_OK || data == null || notebookPickFor < 0) {
            return;
        }
        int color = notebookPickFor;
        notebookPickFor = -1;
        String guid = data.getStringExtra("EXTRA_NB_GUID");
        if (guid == null) {
            return;
        }
        LOG.info("postit: colour " + color + " -> notebook " + guid, null);
        getPostItPreferences(getAccount()).edit()
                .putString(notebookGuidKey(color), guid)
                .putBoolean(notebookLinkedKey(color), data.getBooleanExtra("EXTRA_IS_LINKED_NB", false))
                .apply();
        reload();
    }

    /** A row per colour: its name over the notebook its notes go to. */
    private class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notebookNames.size();
        }

        @Override
        public String getItem(int position) {
            return notebookNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(PostItSettingsActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            String[] labels = getResources().getStringArray(R.array.post_it_colors);
            ((TextView) row.findViewById(android.R.id.text1)).setText(labels[position]);
            String name = getItem(position);
            ((TextView) row.findViewById(android.R.id.text2)).setText(name.isEmpty() ? getString(R.string.post_it_default_notebook) : name);
            return row;
        }
    }
}
