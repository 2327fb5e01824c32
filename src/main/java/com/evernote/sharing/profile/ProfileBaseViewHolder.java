package com.evernote.sharing.profile;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.avatar.AvatarImageView;

/**
 * A member or contact row of the sharing pages: the person's avatar, name, owner badge and email, and the spinner of
 * their permission (bound by ProfileBaseFragment.bindPermissionSpinner). Subclasses find the views their row type has;
 * the others stay null.
 */
public class ProfileBaseViewHolder extends RecyclerView.ViewHolder {

    public AvatarImageView avatar;
    public TextView nameText;
    public TextView ownerTypeText;
    public TextView emailText;
    public Spinner permissionSpinner;

    public ProfileBaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
