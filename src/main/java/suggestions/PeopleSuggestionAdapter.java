package suggestions;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.client.Account2;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import contacts.ContactSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * People to suggest as message recipients, read from the given source off the main thread and shown one row each
 * (avatar and name, in the given row layout). People whose contact id is in the excluded set are left out.
 */
public class PeopleSuggestionAdapter extends BaseAdapter {

    /** One suggested person. */
    public static class Person {
        public final String name;
        public final String contactId;
        public final String photoUrl;
        public final int userId;

        public Person(String name, String contactId, String photoUrl, int userId) {
            this.name = name;
            this.contactId = contactId;
            this.photoUrl = photoUrl;
            this.userId = userId;
        }
    }

    protected final Context context;
    private final ContactSource source;
    private final Set<String> excludedContactIds;
    private final int itemLayout;
    private List<Person> people = Collections.emptyList();
    private Disposable loading;
    /** The notebook whose people come first; null: none; "": no suggestions at all. */
    private String notebookGuid;

    public PeopleSuggestionAdapter(Context context, ContactSource source, Set<String> excludedContactIds, int itemLayout) {
        this.context = context;
        this.source = source;
        this.excludedContactIds = excludedContactIds;
        this.itemLayout = itemLayout;
        reload();
    }

    /**
     * Suggests the people of a notebook first (those its notes are shared with), then the related people; an
     * empty guid empties the suggestions (no note or notebook to suggest people for).
     */
    public void loadForNotebook(String notebookGuid) {
        this.notebookGuid = notebookGuid;
        if (notebookGuid != null && notebookGuid.isEmpty()) {
            if (loading != null) {
                loading.dispose();
            }
            people = Collections.emptyList();
            notifyDataSetChanged();
            return;
        }
        reload();
    }

    /** Reads the suggestions again (after the message sync, say). */
    public void reload() {
        if (loading != null) {
            loading.dispose();
        }
        final Account2 account = AccountUtils.accountManager().getAccount();
        loading = Single.fromCallable(() -> load(account))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    people = list;
                    notifyDataSetChanged();
                }, error -> {
                    people = Collections.emptyList();
                    notifyDataSetChanged();
                });
    }

    private List<Person> load(Account2 account) {
        List<Person> list = new ArrayList<>();
        if (account == null || !account.isLoggedIn()) {
            return list;
        }
        final String nbGuid = notebookGuid;
        if (nbGuid != null && nbGuid.isEmpty()) {
            return list;
        }
        Set<String> seen = new java.util.HashSet<>();
        if (nbGuid != null) {
            // the people the notebook's notes are shared with
            try (Cursor cursor = readable(account).rawQuery(
                    "SELECT i.name, i.contact_id, i.photo_url, i.user_id FROM shared_notes s"
                            + " INNER JOIN identities i ON s.recipient_identity = i.identity_id"
                            + " WHERE s.note_guid IN (SELECT guid FROM notes WHERE notebook_guid = ?"
                            + " UNION SELECT guid FROM linked_notes WHERE linked_notebook_guid = ?)"
                            + " AND i.user_id != ? GROUP BY i.identity_id",
                    new String[]{nbGuid, nbGuid, Integer.toString(account.getUserId())})) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(1);
                    if (contactId != null && (excludedContactIds.contains(contactId) || !seen.add(contactId))) {
                        continue;
                    }
                    list.add(new Person(cursor.getString(0), contactId, cursor.getString(2), cursor.getInt(3)));
                }
            }
        }
        switch (source) {
            case RelatedPeople:
                // the people who sent the user messages, the latest sender first
                try (Cursor cursor = readable(account).rawQuery(
                        "SELECT i.name, i.contact_id, i.photo_url, i.user_id, MAX(m.sent_at) AS last_sent"
                                + " FROM identities i INNER JOIN messages m ON m.sender_id = i.user_id"
                                + " WHERE i.user_id != ? GROUP BY i.user_id ORDER BY last_sent DESC",
                        new String[]{Integer.toString(account.getUserId())})) {
                    while (cursor.moveToNext()) {
                        String contactId = cursor.getString(1);
                        if (contactId != null && (excludedContactIds.contains(contactId) || !seen.add(contactId))) {
                            continue;
                        }
                        list.add(new Person(cursor.getString(0), contactId, cursor.getString(2), cursor.getInt(3)));
                    }
                }
                break;
        }
        return list;
    }

    @Override
    public int getCount() {
        return people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.isEmpty() ? null : people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemLayout, parent, false);
        Person person = people.get(position);
        TextView name = view.findViewById(R.id.name);
        if (name != null) {
            name.setText(person.name);
        }
        AvatarImageView avatar = view.findViewById(R.id.avatar);
        if (avatar != null) {
            avatar.loadAvatar(person.photoUrl);
        }
        return view;
    }

    /** The account's database for reading; an account that was logged out has none left to open. */
    private static android.database.sqlite.SQLiteDatabase readable(Account2 account) {
        try {
            return account.getDatabase().getReadableDatabase();
        } catch (java.io.IOException e) {
            throw new android.database.SQLException("No database for the account", e);
        }
    }
}
