package com.evernote.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * Suggests the device's email contacts matching the text typed in an input field (the share
 * screens' recipient field, set with setInputView). Picking one ends the fragment with RESULT_OK and
 * the contact under "EMAIL_CONTACT" (getResultCode/getResultData, ACTION_FRAGMENT_FINISHED to the
 * host). The listener hears each new suggestion list, so the host can show or hide the panel.
 * Without the contacts permission there are no suggestions.
 */
public class EmailPickerFragment extends EvernoteFragment {
    private static final Logger2 LOG = Logger2.forClass(EmailPickerFragment.class);
    public static final String EXTRA_EMAIL_CONTACT = "EMAIL_CONTACT";
    private static final int MAX_SUGGESTIONS = 50;

    public interface PickerListener {
        void onEmailPickerUpdated();
    }

    /** A contact's name and one of its email addresses. */
    public static class EmailContact implements Parcelable {
        public final String name;
        public final String email;

        public EmailContact(String name, String email) {
            this.name = name;
            this.email = email;
        }

        protected EmailContact(Parcel in) {
            name = in.readString();
            email = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(email);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return TextUtils.isEmpty(name) || name.equals(email) ? email : name + " <" + email + ">";
        }

        public static final Creator<EmailContact> CREATOR = new Creator<EmailContact>() {
            @Override
            public EmailContact createFromParcel(Parcel in) {
                return new EmailContact(in);
            }

            @Override
            public EmailContact[] newArray(int size) {
                return new EmailContact[size];
            }
        };
    }

    private final List<EmailContact> suggestions = new ArrayList<>();
    private ArrayAdapter<EmailContact> adapter;
    private ListView listView;
    private int contentVisibility = View.VISIBLE;
    private TextView inputView;
    private PickerListener pickerListener;
    private Disposable query;

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            search(s.toString());
        }
    };

    @Override
    protected String getFragmentName() {
        return "EmailPickerFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, suggestions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(suggestions.get(position));
            }
        });
        listView.setVisibility(contentVisibility);
        return listView;
    }

    @Override
    public void onDestroyView() {
        if (query != null) {
            query.dispose();
            query = null;
        }
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (inputView != null) {
            inputView.removeTextChangedListener(inputWatcher);
        }
        super.onDestroy();
    }

    public void setContentVisibility(int visibility) {
        contentVisibility = visibility;
        if (listView != null) {
            listView.setVisibility(visibility);
        }
    }

    /** The field whose text is looked up; the previous field is no longer followed. */
    public void setInputView(TextView input) {
        if (inputView != null) {
            inputView.removeTextChangedListener(inputWatcher);
        }
        inputView = input;
        if (input != null) {
            input.addTextChangedListener(inputWatcher);
        }
    }

    public void setPickerListener(PickerListener listener) {
        pickerListener = listener;
    }

    public int getSuggestionCount() {
        return suggestions.size();
    }

    private void pick(EmailContact contact) {
        Intent data = new Intent();
        data.putExtra(EXTRA_EMAIL_CONTACT, contact);
        storeResult(Activity.RESULT_OK, data);
        finishActivity();
    }

    private void search(final String text) {
        if (query != null) {
            query.dispose();
            query = null;
        }
        final Context context = getContext();
        if (context == null || TextUtils.isEmpty(text.trim())
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            showSuggestions(new ArrayList<EmailContact>());
            return;
        }
        final Context appContext = context.getApplicationContext();
        query = Single.fromCallable(() -> queryContacts(appContext, text.trim()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showSuggestions, error -> {
                    LOG.error("search(): contacts lookup failed", error);
                    showSuggestions(new ArrayList<EmailContact>());
                });
    }

    /** Email addresses whose contact name or address matches text (the contacts provider's filter). */
    static List<EmailContact> queryContacts(Context context, String text) {
        List<EmailContact> result = new ArrayList<>();
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(text));
        String[] projection = {
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Email.ADDRESS
        };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return result;
        }
        try {
            List<String> seen = new ArrayList<>();
            while (cursor.moveToNext() && result.size() < MAX_SUGGESTIONS) {
                String email = cursor.getString(1);
                if (TextUtils.isEmpty(email) || seen.contains(email.toLowerCase())) {
                    continue;
                }
                seen.add(email.toLowerCase());
                result.add(new EmailContact(cursor.getString(0), email));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private void showSuggestions(List<EmailContact> contacts) {
        suggestions.clear();
        suggestions.addAll(contacts);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (pickerListener != null) {
            pickerListener.onEmailPickerUpdated();
        }
    }
}
