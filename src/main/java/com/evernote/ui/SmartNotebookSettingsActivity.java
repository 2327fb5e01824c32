package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;
import note.category.NoteCategory;

/**
 * The smart notebook stickers: for each of the six stickers the camera recognises on a page, the tag and the notebook
 * a photographed page gets (smart_tags_table of the account, filled with the default tags by AccountDbHelper). A row
 * opens the choice of changing the sticker's tag (typed; an existing tag of that name is used, else one is created)
 * or its notebook (NotebookPickerActivity). StickerIds hands the sticker tag names to the camera (MultiShotCameraService).
 */
public class SmartNotebookSettingsActivity extends EvernoteActivity {

    public static final Logger2 LOG = Logger2.forClass(SmartNotebookSettingsActivity.class);

    /** The progress dialog while the stickers load; cancelling it leaves the screen. */
    private static final int DIALOG_LOADING = 3;

    private static final int REQUEST_NOTEBOOK = 1;

    /** Set when the user cancelled the running step (SmartNotebookCancelListener2). */
    volatile boolean cancelled;

    /** True while a step runs. */
    volatile boolean inProgress;

    private final List<SmartTagInfo> stickers = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private StickerAdapter adapter;
    private NoteCategory notebookPickFor;

    /** One sticker's settings. */
    public static class SmartTagInfo {
        public final NoteCategory stickerId;
        public String tagGuid;
        public String tagName;
        public boolean tagLinked;
        public String notebookGuid;
        public String notebookName;
        public boolean notebookLinked;

        public SmartTagInfo(NoteCategory stickerId) {
            this.stickerId = stickerId;
        }
    }

    /**
     * The stickers and, per account, the tag name each one stands for, read from the account's database by update()
     * (on the calling thread) or prefetch() (in the background); toBundle() gives the camera the names keyed by
     * sticker (its name), from the last read.
     */
    public static class StickerIds {
        /** The six stickers, in the order of the default tags (R.array.amsc_smartnb_sticker_default_tag). */
        public static final NoteCategory[] ALL = NoteCategory.values();

        /** Their values as stored in smart_tags_table.sticker_id. */
        public static final int[] ids = new int[ALL.length];

        static {
            for (int i = 0; i < ALL.length; i++) {
                ids[i] = ALL[i].getValue();
            }
        }

        private static final Map<String, StickerIds> BY_ACCOUNT = new java.util.HashMap<>();

        private final Account2 account;
        private volatile Map<NoteCategory, String> tagNames = new EnumMap<>(NoteCategory.class);

        private StickerIds(Account2 account) {
            this.account = account;
        }

        /** The stickers of the account (kept per account). */
        public static synchronized StickerIds forAccount(Account2 account) {
            String key = String.valueOf(account.getUserId());
            StickerIds stickerIds = BY_ACCOUNT.get(key);
            if (stickerIds == null) {
                stickerIds = new StickerIds(account);
                BY_ACCOUNT.put(key, stickerIds);
            }
            return stickerIds;
        }

        /** As forAccount, or null for no account or one that can't be used. */
        public static StickerIds findForAccount(Account2 account) {
            if (account == null || !account.isUsable()) {
                return null;
            }
            return forAccount(account);
        }

        /** Reads the names in the background (the camera is about to open). */
        public void prefetch() {
            Schedulers.io().scheduleDirect(this::update);
        }

        /** Reads the sticker tag names again from the account's database. */
        public void update() {
            Map<NoteCategory, String> names = new EnumMap<>(NoteCategory.class);
            try {
                for (SmartTagInfo info : load(account)) {
                    if (!TextUtils.isEmpty(info.tagName)) {
                        names.put(info.stickerId, info.tagName);
                    }
                }
            } catch (Exception e) {
                LOG.error("update(): couldn't read the sticker tags", e);
                return;
            }
            tagNames = names;
        }

        /** The tag name of each sticker that has one, keyed by the sticker's name. */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            for (Map.Entry<NoteCategory, String> entry : tagNames.entrySet()) {
                bundle.putString(entry.getKey().name(), entry.getValue());
            }
            return bundle;
        }
    }

    /** The stickers' rows of smart_tags_table, with the names of their tags and notebooks. */
    static List<SmartTagInfo> load(Account2 account) throws java.io.IOException {
        List<SmartTagInfo> list = new ArrayList<>();
        SQLiteDatabase db = account.getDatabase().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT sticker_id, tag_guid, tag_linked, notebook_guid, notebook_linked FROM smart_tags_table", null);
        try {
            Map<Integer, SmartTagInfo> byId = new java.util.HashMap<>();
            while (cursor.moveToNext()) {
                NoteCategory sticker = NoteCategory.Companion.getLookup().get(cursor.getInt(0));
                if (sticker == null) {
                    continue;
                }
                SmartTagInfo info = new SmartTagInfo(sticker);
                info.tagGuid = cursor.getString(1);
                info.tagLinked = cursor.getInt(2) != 0;
                info.notebookGuid = cursor.getString(3);
                info.notebookLinked = cursor.getInt(4) != 0;
                if (info.tagGuid != null) {
                    info.tagName = account.getDataProvider().getTagName(info.tagGuid, info.tagLinked);
                }
                if (info.notebookGuid != null) {
                    info.notebookName = account.getNoteStoreProvider().getNotebookNameOrShareName(info.notebookGuid, info.notebookLinked);
                }
                byId.put(sticker.getValue(), info);
            }
            for (NoteCategory sticker : StickerIds.ALL) {
                SmartTagInfo info = byId.get(sticker.getValue());
                list.add(info != null ? info : new SmartTagInfo(sticker));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = findViewById(R.id.smart_sticker_list);
        adapter = new StickerAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> showStickerActions(stickers.get(position)));
        if (savedInstanceState != null) {
            String pending = savedInstanceState.getString("SI_NOTEBOOK_PICK_FOR");
            notebookPickFor = pending == null ? null : NoteCategory.valueOf(pending);
        }
        reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (notebookPickFor != null) {
            outState.putString("SI_NOTEBOOK_PICK_FOR", notebookPickFor.name());
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.smart_notebook_settings;
    }

    @Override
    public String getGAName() {
        return "SmartNotebookSettingsActivity";
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.smart_sticker_loading));
            dialog.setIndeterminate(true);
            dialog.setOnCancelListener(new SmartNotebookCancelListener(this));
            return dialog;
        }
        return super.buildDialog(id);
    }

    /** Reads the stickers' settings again and shows them. */
    private void reload() {
        final Account2 account = getAccount();
        inProgress = true;
        cancelled = false;
        betterShowDialog(DIALOG_LOADING);
        disposables.add(Observable.<List<SmartTagInfo>>fromCallable(() -> load(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    inProgress = false;
                    betterRemoveDialog(DIALOG_LOADING);
                    stickers.clear();
                    stickers.addAll(list);
                    adapter.notifyDataSetChanged();
                    StickerIds.forAccount(account).prefetch();
                }, e -> {
                    inProgress = false;
                    betterRemoveDialog(DIALOG_LOADING);
                    LOG.error("reload(): couldn't read the sticker settings", e);
                    com.evernote.util.ToastUtils.show(R.string.smartnb_error, 1, 0);
                }));
    }

    private void showStickerActions(final SmartTagInfo info) {
        String[] actions = {getString(R.string.smart_sticker_change_tag), getString(R.string.smart_sticker_change_notebook)};
        new AlertDialog.Builder(this)
                .setTitle(stickerLabel(info.stickerId))
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        showTagInput(info);
                    } else {
                        notebookPickFor = info.stickerId;
                        Intent intent = new Intent(this, NotebookPickerActivity.class);
                        intent.putExtra("EXTRA_SELECTED_NB_GUID", info.notebookGuid);
                        com.evernote.util.AccountUtils.accountManager().putAccountExtra(intent, getAccount());
                        startActivityForResult(intent, REQUEST_NOTEBOOK);
                    }
                })
                .show();
    }

    private void showTagInput(final SmartTagInfo info) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(info.tagName);
        new AlertDialog.Builder(this)
                .setTitle(R.string.smart_sticker_change_tag)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        setStickerTag(info.stickerId, name);
                    }
                })
                .show();
    }

    /** The sticker gets the tag of that name: an existing personal tag (any case), else a new one, as the defaults. */
    private void setStickerTag(final NoteCategory sticker, final String name) {
        final Account2 account = getAccount();
        Observable.fromCallable(() -> {
            SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            String guid = null;
            Cursor cursor = db.rawQuery("select guid from tags_table where (name =? COLLATE NOCASE)", new String[]{name});
            try {
                if (cursor.moveToFirst()) {
                    guid = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
            if (guid == null) {
                guid = Evernote.randomUuid();
                db.execSQL("INSERT INTO tags_table VALUES ( ?,NULL,?,0,1);", new Object[]{guid, name});
            }
            ContentValues values = new ContentValues();
            values.put("tag_guid", guid);
            values.put("tag_linked", 0);
            db.update("smart_tags_table", values, "sticker_id=?", new String[]{String.valueOf(sticker.getValue())});
            return guid;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(guid -> reload(), e -> {
                    LOG.error("setStickerTag(): failed", e);
                    com.evernote.util.ToastUtils.show(R.string.smartnb_error, 1, 0);
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_NOTEBOOK || resultCode != RESULT_OK || data == null || notebookPickFor == null) {
            return;
        }
        final NoteCategory sticker = notebookPickFor;
        notebookPickFor = null;
        final String guid = data.getStringExtra("EXTRA_NB_GUID");
        final boolean linked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
        if (guid == null) {
            return;
        }
        final Account2 account = getAccount();
        Observable.fromCallable(() -> {
            ContentValues values = new ContentValues();
            values.put("notebook_guid", guid);
            values.put("notebook_linked", linked ? 1 : 0);
            values.put("notebook_business", account.getNoteStoreProvider().isBusinessNotebook(guid) ? 1 : 0);
            return account.getDatabase().getWritableDatabase().update("smart_tags_table", values, "sticker_id=?",
                    new String[]{String.valueOf(sticker.getValue())});
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rows -> reload(), e -> {
                    LOG.error("onActivityResult(): couldn't set the sticker's notebook", e);
                    com.evernote.util.ToastUtils.show(R.string.smartnb_error, 1, 0);
                });
    }

    private String stickerLabel(NoteCategory sticker) {
        String[] labels = getResources().getStringArray(R.array.smart_sticker_labels);
        return labels[sticker.ordinal()];
    }

    /** A row per sticker: its label over "tag · notebook". */
    private class StickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public SmartTagInfo getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(SmartNotebookSettingsActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            SmartTagInfo info = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(stickerLabel(info.stickerId));
            String tag = TextUtils.isEmpty(info.tagName) ? getString(R.string.smartnb_no_tags) : info.tagName;
            String notebook = info.notebookName == null ? "" : " \u00b7 " + info.notebookName;
            ((TextView) row.findViewById(android.R.id.text2)).setText(tag + notebook);
            return row;
        }
    }
}
