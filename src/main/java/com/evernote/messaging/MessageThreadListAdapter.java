package com.evernote.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evernote.messaging.ui.ThreadUserInfoView;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One section of the chat list (MessageThreadListFragment): a title row, then one row per thread
 * with its name (else its participants' names), its last message or change, and when it was sent;
 * unread threads show their name in bold. An empty section has no rows at all.
 */
public class MessageThreadListAdapter extends BaseAdapter {

    private final Context context;
    private final String title;
    private List<ThreadSummary> threads;
    /** The participants other than the user, by thread id. */
    public Map<Long, List<MessagingRecipient>> participants = new HashMap<>();

    public MessageThreadListAdapter(Context context, Object account, List<ThreadSummary> threads, String title) {
        this.context = context;
        this.title = title;
        this.threads = threads == null ? new ArrayList<ThreadSummary>() : threads;
    }

    public void setParticipants(Map<Long, List<MessagingRecipient>> participants) {
        if (participants != null) {
            this.participants = participants;
            notifyDataSetChanged();
        }
    }

    /** Shows these threads (none for null); notify redraws the list at once. */
    public void setThreads(List<ThreadSummary> threads, boolean refresh, boolean notify) {
        this.threads = threads == null ? new ArrayList<ThreadSummary>() : threads;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return threads.isEmpty() ? 0 : threads.size() + 1;
    }

    /** The section title for the title row, else the row's ThreadSummary. */
    @Override
    public Object getItem(int position) {
        return position == 0 ? title : threads.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? -1 : threads.get(position - 1).threadId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (position == 0) {
            View header = convertView != null ? convertView
                    : inflater.inflate(R.layout.message_thread_list_header_item, parent, false);
            ((TextView) header.findViewById(R.id.title)).setText(title);
            header.setBackgroundResource(R.drawable.bg_header_snippet);
            return header;
        }
        View row = convertView != null ? convertView : inflater.inflate(R.layout.message_thread_list_item, parent, false);
        ThreadSummary thread = threads.get(position - 1);

        ThreadUserInfoView name = row.findViewById(R.id.message_thread_title);
        if (!TextUtils.isEmpty(thread.threadName)) {
            name.setText(thread.threadName);
        } else {
            name.setMessageContacts(participants.get(thread.threadId));
        }
        name.setTypeface(null, thread.unread ? Typeface.BOLD : Typeface.NORMAL);

        TextView snippet = row.findViewById(R.id.message_thread_snippet);
        if (thread.isThreadChange()) {
            snippet.setText(thread.changeValue);
        } else {
            snippet.setText(thread.messageBody == null ? null : Html.fromHtml(thread.messageBody, Html.FROM_HTML_MODE_LEGACY).toString().trim());
        }

        TextView time = row.findViewById(R.id.message_thread_time);
        time.setText(thread.sentAt > 0 ? DateUtils.getRelativeTimeSpanString(thread.sentAt) : null);
        return row;
    }
}
