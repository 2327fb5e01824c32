package com.evernote.sharing.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;
import com.obnevio.rxbus.RxBus;
import com.obnevio.websocket.bean.WebSocketBadgeBean;
import com.obnevio.websocket.bean.WebSocketReceiveBean;
import com.obnevio.websocket.db.WebSocketDb;
import com.obnevio.websocket.service.WebSocketService;

import java.util.ArrayList;

import logging2.Logger2;

/**
 * The notifications tab of the my-messages screen (ProfileMyMessageContainerFragment): the messages the
 * web socket delivered and stored (WebSocketDb), newest as stored. A row can be opened (its link, shared
 * note or space, see MessageActionCallbackImpl), an invitation accepted or declined, its detail shown, or
 * deleted; the unread badge follows the list.
 */
public class ProfileMyMessageListFragment extends EvernoteFragment {

    public static final Logger2 LOGGER = Logger2.forClass(ProfileMyMessageListFragment.class);

    /** The position of this list in the my-messages pager (ProfileMyMessageContainerFragment.TabAdapter). */
    public static final int DEFAULT_INDEX = 0;

    /** The rows shown, in the order loaded. */
    public final ArrayList<WebSocketReceiveBean> messages = new ArrayList<>();

    final MyMessagePresenter presenter = new MyMessagePresenter(this);
    private ProfileMyMessagesAdapter adapter;
    private TextView emptyView;

    @Override
    protected String getFragmentName() {
        return "ProfileMyMessageListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.profile_my_message_list_fragment, container, false);
        RecyclerView list = root.findViewById(R.id.my_message_list);
        emptyView = root.findViewById(R.id.my_message_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ProfileMyMessagesAdapter(this);
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadMessages();
    }

    /** The stored messages were loaded: they replace the rows. */
    public void showMessages(ArrayList<WebSocketReceiveBean> loaded) {
        updateMessages(loaded);
    }

    public void updateMessages(ArrayList<WebSocketReceiveBean> loaded) {
        messages.clear();
        if (loaded != null) {
            messages.addAll(loaded);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            ProfileMyMessagesAdapter.refreshUnreadCount(adapter);
        }
        if (emptyView != null) {
            emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens a note shared with the user, by its guid and the shard it is kept on. */
    public static void openSharedNote(ProfileMyMessageListFragment fragment, String guid, String shardId) {
        fragment.presenter.sendMessage(fragment.getAccount(), guid, shardId, null);
    }

    /** As openSharedNote, the message's custom data going along as the link's resolved form. */
    public static void openSharedNoteWithData(ProfileMyMessageListFragment fragment, String guid, String shardId, String customData) {
        fragment.presenter.sendMessage(fragment.getAccount(), guid, shardId, customData);
    }

    /** One message row. */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final View unreadDot;
        public final TextView title;
        public final TextView content;
        public final TextView time;
        public final View delete;
        public final View operationLayout;
        public final View agree;
        public final View refuse;
        /** Shown while the row's answer is being stored. */
        public final View actionLayout;
        /** Shown once the invitation was answered (accepted or declined). */
        public final View statusLayout;
        public final TextView statusText;
        public final View viewDetail;
        public final View loadingView;
        public final View errorView;

        MessageViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.message_container);
            unreadDot = itemView.findViewById(R.id.message_unread_dot);
            title = itemView.findViewById(R.id.message_title);
            content = itemView.findViewById(R.id.message_content);
            time = itemView.findViewById(R.id.message_time);
            delete = itemView.findViewById(R.id.message_delete);
            operationLayout = itemView.findViewById(R.id.message_operation);
            agree = itemView.findViewById(R.id.message_agree);
            refuse = itemView.findViewById(R.id.message_refuse);
            actionLayout = itemView.findViewById(R.id.message_action_progress);
            statusLayout = itemView.findViewById(R.id.message_status);
            statusText = itemView.findViewById(R.id.message_status_text);
            viewDetail = itemView.findViewById(R.id.message_view_detail);
            loadingView = itemView.findViewById(R.id.message_loading);
            errorView = itemView.findViewById(R.id.message_error);
        }
    }

    /** The rows of the fragment's messages. */
    public static class ProfileMyMessagesAdapter extends RecyclerView.Adapter<MessageViewHolder> {

        public final ProfileMyMessageListFragment listFragment;

        ProfileMyMessagesAdapter(ProfileMyMessageListFragment fragment) {
            this.listFragment = fragment;
        }

        public ProfileMyMessageListFragment getFragment() {
            return listFragment;
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_my_message_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            WebSocketReceiveBean bean = listFragment.messages.get(position);
            WebSocketReceiveBean.Data data = bean.getData();
            holder.title.setText(data.getTitle());
            holder.content.setText(data.getContent());
            holder.time.setText(data.getTime());
            holder.unreadDot.setVisibility(data.isRead() ? View.INVISIBLE : View.VISIBLE);
            holder.actionLayout.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.GONE);
            holder.errorView.setVisibility(View.GONE);

            // An invitation not answered yet shows accept and decline; an answered one its answer.
            holder.operationLayout.setVisibility(data.showOperation() ? View.VISIBLE : View.GONE);
            if (data.showAgreed() || data.showRefused()) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                holder.statusText.setText(data.showAgreed() ? R.string.profile_message_agreed : R.string.profile_message_refused);
            } else {
                holder.statusLayout.setVisibility(View.GONE);
            }
            holder.viewDetail.setVisibility(data.showViewDetail() ? View.VISIBLE : View.GONE);

            holder.agree.setOnClickListener(new MessageAgreeClickListener(this, holder, bean, position));
            holder.refuse.setOnClickListener(new ProfileMessageClickListener(this, holder, bean, position));
            holder.viewDetail.setOnClickListener(new DetailClickListener(this, bean, position));
            holder.content.setOnClickListener(new MessageDetailClickListener(this, bean, position));
            holder.delete.setOnClickListener(new MyMessageDeleteListener(this, bean, position));
            if (data.showOperation()) {
                // The answer is given with the buttons; a tap elsewhere shows the invitation in full.
                holder.container.setOnClickListener(new MessageContainerClickListener(this, bean, position));
            } else if (data.showAgreed() || data.showRefused()) {
                // An answered invitation is only marked read.
                holder.container.setOnClickListener(new MessageClickListener(this, position, bean));
            } else {
                holder.container.setOnClickListener(new ProfileActionClickListener(this, position, ProfileActionClickListener.TYPE_MESSAGE));
            }
        }

        @Override
        public int getItemCount() {
            return listFragment.messages.size();
        }

        /** Shows the message in full and marks it read. */
        public void showMessageDetail(WebSocketReceiveBean bean, int position) {
            if (listFragment.getContext() == null) {
                return;
            }
            new AlertDialog.Builder(listFragment.getContext())
                    .setTitle(bean.getData().getTitle())
                    .setMessage(bean.getData().getContent())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            if (!bean.getData().isRead()) {
                WebSocketService.resetCounters();
                WebSocketDb.INSTANCE.markRead(bean.getId(), new WebSocketDb.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        bean.getData().setRead(true);
                        notifyItemChanged(position);
                        refreshUnreadCount(ProfileMyMessagesAdapter.this);
                    }

                    @Override
                    public void onError() {
                        LOGGER.error("showMessageDetail: could not mark read " + bean.getId(), null);
                    }
                });
            }
        }

        /** Posts the unread count of the list as the messages badge. */
        public static void refreshUnreadCount(ProfileMyMessagesAdapter adapter) {
            int unread = 0;
            for (WebSocketReceiveBean bean : adapter.listFragment.messages) {
                if (!bean.getData().isRead()) {
                    unread++;
                }
            }
            WebSocketBadgeBean badge = new WebSocketBadgeBean();
            badge.setBadgeCount(WebSocketService.Companion.getBaseBadgeCount() + unread);
            RxBus.getDefault().post(badge);
        }

        public static void updateUnreadBadge(ProfileMyMessagesAdapter adapter) {
            refreshUnreadCount(adapter);
        }
    }
}
