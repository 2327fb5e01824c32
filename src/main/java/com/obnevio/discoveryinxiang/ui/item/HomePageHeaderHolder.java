/*
 * Holds the header views of a user's home page and wires its toolbar. The constructor looks up the
 * header views, hides the empty-state logo, sets a white back icon and inflates the page menu.
 * Toolbar navigation, menu items and this holder's own onClick all go through proxyClickListener.
 * They read that field at click time, so it can be set after construction with
 * setProxyClickListener. While it is null, those clicks do nothing.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton;

public class HomePageHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private AvatarImageView avatarImage;
    private ImageView backgroundImage;
    private TextView changeBackgroundText;
    private Context context;
    /**
     * The toolbar listeners cast this to HomePageActivity, so whenever toolbar clicks can happen
     * it must be that activity; any other implementation throws ClassCastException there.
     */
    private ProxyClickListener proxyClickListener;
    private TextView introductionText;
    private CardView cardView;
    private TextView accountLevelText;
    private TextView openNotesTitle;
    private TextView nickNameText;
    private ImageView commentSwitchImage;
    private EverHubFollowButton followButton;
    private ImageView emptyStateLogo;
    private TextView emptyStateDesc;
    private TextView selfEmptyStateDesc;
    private TextView focusTitle;
    private TextView focusNum;
    private TextView fansTitle;
    private TextView fansNum;
    private TextView likeNum;
    Toolbar toolbar;
    private TextView ipAddressText;

    public HomePageHeaderHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.context = context;
        this.backgroundImage = (ImageView) itemView.findViewById(R.id.background);
        this.toolbar = (Toolbar) itemView.findViewById(R.id.scrollable_toolbar);
        this.avatarImage = (AvatarImageView) itemView.findViewById(R.id.user_img);
        ImageView avatarForegroundImageView = (ImageView) itemView.findViewById(R.id.avatar_foreground);
        this.nickNameText = (TextView) itemView.findViewById(R.id.nick_name);
        this.changeBackgroundText = (TextView) itemView.findViewById(R.id.change_background);
        this.introductionText = (TextView) itemView.findViewById(R.id.introduction);
        this.cardView = (CardView) itemView.findViewById(R.id.carView);
        this.accountLevelText = (TextView) itemView.findViewById(R.id.account_level);
        this.openNotesTitle = (TextView) itemView.findViewById(R.id.open_notes_title);
        this.commentSwitchImage = (ImageView) itemView.findViewById(R.id.comment_switch);
        this.followButton = (EverHubFollowButton) itemView.findViewById(R.id.btn_follow);
        this.emptyStateLogo = (ImageView) itemView.findViewById(R.id.empty_state_logo);
        // Starts hidden, whatever the layout declares.
        this.emptyStateLogo.setVisibility(8);
        this.emptyStateDesc = (TextView) itemView.findViewById(R.id.empty_state_desc);
        this.selfEmptyStateDesc = (TextView) itemView.findViewById(R.id.user_self_empty_state_desc);
        this.focusTitle = (TextView) itemView.findViewById(R.id.tv_focus_title);
        this.focusNum = (TextView) itemView.findViewById(R.id.tv_focus_num);
        this.fansTitle = (TextView) itemView.findViewById(R.id.tv_fans_title);
        this.fansNum = (TextView) itemView.findViewById(R.id.tv_fans_num);
        this.likeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
        this.ipAddressText = (TextView) itemView.findViewById(R.id.ip_address);
        // The icon is loaded through a static application-context accessor, not through the
        // constructor's context parameter.
        Drawable drawable = Evernote.getAppContext().getDrawable(R.drawable.ic_back_white);
        this.toolbar.setNavigationIcon(drawable);
        this.toolbar.inflateMenu(R.menu.home_page_menu);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Navigation closes the hosting activity only once a listener has been set.
                if (HomePageHeaderHolder.this.proxyClickListener != null) {
                    ((HomePageActivity) HomePageHeaderHolder.this.proxyClickListener).finish();
                }
            }
        });
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
            public boolean onMenuItemClick(MenuItem item) {
                if (HomePageHeaderHolder.this.proxyClickListener != null) {
                    ((HomePageActivity) HomePageHeaderHolder.this.proxyClickListener).handleMenuItem(item);
                }
                // Returning true marks every menu click as handled, even when no listener is set
                // yet.
                return true;
            }
        });
    }

    /**
     * Passing null turns the toolbar clicks and the forwarded clicks into no-ops.
     */
    public void setProxyClickListener(ProxyClickListener clickListener) {
        this.proxyClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        ProxyClickListener listener = this.proxyClickListener;
        // The clicked view is passed on unchanged, so the listener can tell which header view was
        // tapped.
        if (listener != null) {
            listener.onProxyClick(v);
        }
    }

    /**
     * Receives the header clicks that onClick forwards, together with the view that was clicked.
     */
    public interface ProxyClickListener {
        void onProxyClick(View view);
    }
}
