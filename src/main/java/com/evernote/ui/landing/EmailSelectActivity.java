/*
 * Shows the addresses passed in EMAILS_EXTRA, followed by an entry for entering one's own email,
 * and returns the choice to the caller. onCreate builds the list, EmailAdapter puts each string in
 * a row, and the click listener sets RESULT_OK with SELECTED_EMAIL_EXTRA or SELECT_OWN_EMAIL_EXTRA
 * before finishing.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.EvernoteActivity;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging2.Logger2;

public class EmailSelectActivity extends EvernoteActivity {
    static {
        Logger2.forTag("EmailSelectActivity");
    }

    /**
     * Addresses from the intent, with the own-email label appended last; the click handler relies
     * on that last position.
     */
    protected List<String> emails;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the shrink-fade exit animation replaces the default one.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    private class EmailAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;

        public EmailAdapter(Context context, List<String> emails) {
            super(context, 0, emails);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list passes a convertView, so only new rows are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sort_option_list_item, parent, false);
            }
            String email = getItem(position);
            TextView emailText = (TextView)convertView.findViewById(R.id.text);
            emailText.setText(email);

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.email_list_dialog);

        String[] emailArray = intent.getStringArrayExtra("EMAILS_EXTRA");
        if (emailArray != null) {
            // Capacity is one more than the array to hold the appended label; a missing extra
            // still gives a list containing only that label.
            emails = new ArrayList<String>(emailArray.length + 1);
            Collections.addAll(emails, emailArray);
        } else {
            emails = new ArrayList<String>(1);
        }

        // Add "enter your own email" option
        emails.add(getResources().getString(R.string.enter_your_own_email));

        ListView listView = (ListView)findViewById(R.id.list);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.en_light_grey)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();

                // Example: with two addresses the list has three rows, and position 2 means the
                // own-email choice.
                if (position == emails.size() - 1) {
                    // If the last item in the list, then the user chose to enter their own email address
                    result.putExtra("SELECT_OWN_EMAIL_EXTRA", true);
                } else {
                    result.putExtra("SELECTED_EMAIL_EXTRA", emails.get(position));
                }

                setResult(RESULT_OK, result);
                finish();
            }
        });

        listView.setAdapter(new EmailAdapter(this, emails));
    }
}
