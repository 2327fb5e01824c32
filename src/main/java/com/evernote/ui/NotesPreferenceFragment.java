package com.evernote.ui;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.evernote.ui.helper.NoteListCursor.SortOrder;
import com.obnevio.R;

/**
 * Notes settings: the order the note list sorts its notes in, saved under the note list's own
 * key ("NoteListFragment"), so the list opens in that order.
 */
public class NotesPreferenceFragment extends EvernotePreferenceFragment {

    /** The orders offered, in the note list's sort dialog order. */
    private static final SortOrder[] ORDERS = {SortOrder.BY_DATE_UPDATED_91, SortOrder.BY_DATE_CREATED_91,
            SortOrder.BY_TITLE_AZ, SortOrder.BY_NOTEBOOK_AZ, SortOrder.BY_NOTE_SIZE};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        CharSequence[] labels = {getString(R.string.date_updated), getString(R.string.date_created),
                getString(R.string.title), getString(R.string.notebook), getString(R.string.note_size)};
        CharSequence[] values = new CharSequence[ORDERS.length];
        int current = 0;
        SortOrder saved = SortOrder.load("NoteListFragment", SortOrder.BY_DATE_UPDATED_91);
        for (int i = 0; i < ORDERS.length; i++) {
            values[i] = String.valueOf(i);
            if (ORDERS[i] == saved) {
                current = i;
            }
        }

        final ListPreference sortOrder = new ListPreference(getActivity());
        sortOrder.setPersistent(false);
        sortOrder.setTitle(R.string.sort_options);
        sortOrder.setDialogTitle(R.string.sort_options);
        sortOrder.setEntries(labels);
        sortOrder.setEntryValues(values);
        sortOrder.setValueIndex(current);
        sortOrder.setSummary(labels[current]);
        sortOrder.setOnPreferenceChangeListener((preference, newValue) -> {
            int index = Integer.parseInt(newValue.toString());
            SortOrder.save("NoteListFragment", ORDERS[index]);
            sortOrder.setSummary(labels[index]);
            return true;
        });
        screen.addPreference(sortOrder);

        setPreferenceScreen(screen);
    }
}
