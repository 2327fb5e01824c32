/*
 * Handles the result of a QQ login through the Tencent SDK listener. On completion it logs and
 * tracks the success, then copies the access token and openid from the JSON result into the
 * presenter and saves both to app preferences. After that it either fetches a share token or
 * shares right away. The cancel, warning and error callbacks do nothing.
 */
package com.evernote.sharing.qzone;

import com.evernote.AppPreferences;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.util.AccountUtils;

import app.helper.ValueBuilders;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QqLoginListener implements IUiListener {
    final /* synthetic */ QzonePresenter presenter;

    QqLoginListener(QzonePresenter qzonepresenter) {
        this.presenter = qzonepresenter;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Object obj) {
        QzonePresenter.logger.debug(ValueBuilders.newBuilderFrom("qqLogin: complete with:").append(obj.toString()).toString(), null);
        if (AccountUtils.features().isEnabled()) {
            QzonePresenter.logger.debug(ValueBuilders.newBuilderFrom("qqLogin: complete with:").append(obj.toString()).toString(), null);
        }
        AnalyticsTracker.trackEvent("share", "authorized_qq_success", "share_qzone", 1L);
        // The SDK result is cast to JSONObject outside the try, so a result of another type throws
        // ClassCastException here.
        JSONObject json = (JSONObject) obj;
        try {
            presenter.accessToken = json.getString("access_token");
            json.optLong("expires_in");
            presenter.openId = json.getString("openid");
            AppPreferences.writeStringValue("QZONE_OPENID_KEY", presenter.openId);
            AppPreferences.writeStringValue("QZONE_OPENKEY_KEY", presenter.accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When the presenter's token is not valid, a share token is fetched instead of sharing;
        // otherwise share runs at once with the presenter's context.
        if (!QzonePresenter.isTokenValid(this.presenter)) {
            QzonePresenter.fetchShareToken(this.presenter);
            return;
        } else {
            presenter.share(presenter.context);
            return;
        }
    }

    @Override
    public void onWarning(int arg0) {
    }

    @Override
    public void onError(UiError arg0) {
    }
}
