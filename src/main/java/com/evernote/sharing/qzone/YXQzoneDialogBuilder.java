package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnevio.R;

/**
 * Builds the Qzone share dialog: who may see the shared note (public, friends or only me, one
 * check mark at a time, the list folding under the picked entry), a share button that hands the
 * pick to the presenter, and a cancel button.
 */
public class YXQzoneDialogBuilder {
    final Context context;

    /** Hears the choice: the QzonePresenter that asked for the dialog. */
    final Object callback;

    /** The visibility picked: 1 public, 2 friends, 4 only me; public until another is picked. */
    int permission = 1;

    public YXQzoneDialogBuilder(Context context, Object callback) {
        this.context = context;
        this.callback = callback;
    }

    public Dialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_qzone_share, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        TextView selected = view.findViewById(R.id.qzone_permission_selected);
        View options = view.findViewById(R.id.qzone_permission_options);
        View publicCheck = view.findViewById(R.id.qzone_permission_public_check);
        View privateCheck = view.findViewById(R.id.qzone_permission_private_check);
        View friendCheck = view.findViewById(R.id.qzone_permission_friend_check);

        selected.setText(R.string.qzone_permission_public);
        selected.setOnClickListener(new ToggleVisibilityClickListener(this, options, selected));
        view.findViewById(R.id.qzone_permission_public).setOnClickListener(
                new PublicPermissionClickListener(this, publicCheck, privateCheck, friendCheck, selected));
        view.findViewById(R.id.qzone_permission_friend).setOnClickListener(
                new FriendPermissionClickListener(this, publicCheck, privateCheck, friendCheck, selected));
        view.findViewById(R.id.qzone_permission_private).setOnClickListener(
                new PrivatePermissionClickListener(this, publicCheck, privateCheck, friendCheck, selected));
        view.findViewById(R.id.qzone_share).setOnClickListener(new ShareSelectClickListener(this));
        view.findViewById(R.id.qzone_cancel).setOnClickListener(new DialogDismissClickListener(this, dialog));
        return dialog;
    }
}
