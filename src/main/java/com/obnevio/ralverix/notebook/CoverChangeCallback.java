/*
 * Handles the server reply to changing a notebook's cover. A reply succeeds only when its JSON
 * holds a commonResponse object whose code is 0. On success the new cover image is shown, and the
 * cover code is stored on the bean and in the local database. An event is then tracked and a
 * success toast is shown. Every failure path goes through one handler that logs, shows a toast and
 * dismisses the progress dialog.
 */
package com.obnevio.ralverix.notebook;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.ralverix.bean.CoverDetailInfo;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.database.RalveRixNotebookDatabase;
import com.obnevio.ralverix.util.ProgressDialogHelper;

import java.util.HashMap;
import java.util.Map;

import app.net.callback.ResponseHandler;
import org.json.JSONObject;

class CoverChangeCallback extends ResponseHandler {
    final CoverDetailInfo coverInfo;
    final ImageView coverView;
    final RalveRixNoteBookBean noteBook;
    final String noteId;

    CoverChangeCallback(RalveRixNotebookFragment ralveRixNotebookFragment, ImageView imageView, CoverDetailInfo coverDetailInfo, RalveRixNoteBookBean ralveRixNoteBookBean, String str) {
        super();
        this.coverView = imageView;
        this.coverInfo = coverDetailInfo;
        this.noteBook = ralveRixNoteBookBean;
        this.noteId = str;
    }

    /**
     * This handler serves a server failure, a non-zero code and any thrown exception, so the
     * progress dialog is dismissed on every failing exit. exc is null when no exception exists.
     */
    private void handleChangeCoverError(Exception exc) {
        RalveRixNotebookFragment.getLogger().error("RALVERIX changeCover error ", exc);
        ToastUtils.show(R.string.change_cover_failed);
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
    }

    @Override // network.Callback
    public void onFailure(int i, String str) {
        handleChangeCoverError(null);
    }

    @Override // network.Callback
    public void onSuccess(int i, String str) {
        try {
            JSONObject optJSONObject = new JSONObject(str).optJSONObject("commonResponse");
            // optInt yields 0 when code is absent, so a commonResponse without a code counts as
            // success.
            if (optJSONObject == null || optJSONObject.optInt("code") != 0) {
                handleChangeCoverError(null);
                return;
            }
            ImageView imageView = this.coverView;
            // The view and the bean are optional, but a null coverInfo throws here and lands in
            // the catch block.
            if (imageView != null) {
                Glide.with(imageView).load(this.coverInfo.getImageUrl().getLightHigh()).placeholder(R.mipmap.icon_ralverix_cover_placeholder).error(R.mipmap.icon_ralverix_cover_placeholder).into(this.coverView);
            }
            RalveRixNoteBookBean ralveRixNoteBookBean = this.noteBook;
            if (ralveRixNoteBookBean != null) {
                ralveRixNoteBookBean.setCover(this.coverInfo.getCoverCode());
            }
            RalveRixNotebookDatabase.INSTANCE.updateNoteBookCover(this.noteId, this.coverInfo.getCoverCode());
            String str2 = this.noteId;
            Map map = new HashMap<>();
            map.put("user_id", String.valueOf(AccountUtils.accountManager().getAccount().getUserId()));
            // note_id is added only when noteId is non-null; user_id is always sent.
            if (str2 != null) {
                map.put("note_id", str2);
            }
            Tracker.trackEvent("yx_pen", "homepage", "change_cover_save", null, map);
            ToastUtils.show(R.string.change_cover_success);
            ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        } catch (Exception e) {
            handleChangeCoverError(e);
        }
    }
}
