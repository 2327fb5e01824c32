/*
 * Shows a share sheet as an activity: a horizontal row with one entry per ShareChannel constant in
 * declaration order, over a container whose clicks go to a dismiss listener. Callers open it
 * through start, which packs a ShareInfo into the intent; onCreate reads it back before building
 * the views. Each channel icon gets its own click listener built from the adapter and that
 * channel. Any result returned here is passed to ShareManager and the sheet closes, with finish
 * playing the slide-out animation.
 */
package com.evernote.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.share.channel.ShareChannel;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.R;
import share.ShareManager;

/**
 * <p>分享页面</p>
 */
public class ShareDialogActivity extends EvernoteActivity {

    private RelativeLayout containerLayout;

    private RecyclerView shareList;
    private ShareChannelAdapter adapter;

    ShareInfo shareInfo;

    /**
     * The ShareInfo travels as a Serializable extra, so its type must stay Serializable, and the
     * key must match the one read in loadShareInfo.
     */
    public static void start(Context context, ShareInfo shareInfo) {
        Intent intent = new Intent(context, ShareDialogActivity.class);
        intent.putExtra("share_model", shareInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        // Runs before initViews so shareInfo is set before any channel can be clicked.
        loadShareInfo();
        initViews();
    }

    private void loadShareInfo() {
        if (getIntent() != null) {
            // If the intent lacks the "share_model" extra, getSerializableExtra yields null here
            // rather than the empty fallback.
            shareInfo = (ShareInfo) getIntent().getSerializableExtra("share_model");
        } else {
            shareInfo = new ShareInfo();
        }
    }

    private void initViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.rl_share_container);
        shareList = (RecyclerView) findViewById(R.id.rv_share);

        containerLayout.setOnClickListener(new DismissClickListener(this));

        adapter = new ShareChannelAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        shareList.setLayoutManager(layoutManager);
        shareList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand the result of the share target back before closing the dialog
        ShareManager.getInstance().handleActivityResult(data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom_fade_out);
    }

    /**
     * Lists ShareChannel constants by position: with three constants, getItemCount returns 3 and
     * positions 0 to 2 map to values()[0] to values()[2].
     */
    final class ShareChannelAdapter extends RecyclerView.Adapter {

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((ShareChannelViewHolder) holder, position);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(
                ViewGroup parent, int viewType) {
            return createChannelHolder(parent);
        }

        private ShareChannelViewHolder createChannelHolder(final ViewGroup parent) {
            return new ShareChannelViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false));
        }

        /**
         * Only the icon takes clicks; the label is display only. A fresh listener is made on each
         * bind, so a recycled holder's icon always acts for its current channel.
         */
        private void bindChannel(final ShareChannelViewHolder holder, final int position) {
            final ShareChannel shareChannel = ShareChannel.values()[position];
            holder.icon.setImageResource(shareChannel.iconResId);
            holder.label.setText(shareChannel.nameResId);

            final ShareChannelClickListener clickListener = new ShareChannelClickListener(this, shareChannel);

            holder.icon.setOnClickListener(clickListener);
        }

        @Override
        public final int getItemCount() {
            return ShareChannel.values().length;
        }
    }

    /**
     * Caches the icon and label of one share_item row so binding skips findViewById.
     */
    private final class ShareChannelViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView label;

        public ShareChannelViewHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_share_channel);
            label = (TextView) itemView.findViewById(R.id.tv_share_channel);
        }
    }

}
