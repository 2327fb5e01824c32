package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverhubConfigManager;

import java.util.ArrayList;
import java.util.List;

import app.net.callback.ResponseHandler;
import httprequest.ApiRequest;
import interceptor.AppEventBusHolder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interest survey a new hub user sees over the recommend feed (inflated from its view stub when the
 * tags-of-interest check answers NOT_INITIALIZED). It offers the configured tags of interest; confirm
 * sends the picked ones to the same tags-of-interest address, then hides the survey and asks the page
 * to refresh its feed; close hides it without sending.
 */
public class EverhubUserSurveyDialog extends FrameLayout {

    /** Told once the picked tags were saved, so the feed can reload with them. */
    public interface OnDialogClickListener {
        void onRefresh();
    }

    private final FlexboxLayout tagsLayout;
    private final View card;
    private OnDialogClickListener listener;

    public EverhubUserSurveyDialog(Context context) {
        this(context, null);
    }

    public EverhubUserSurveyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.everhub_user_survey_dialog, this, true);
        card = findViewById(R.id.survey_card);
        tagsLayout = findViewById(R.id.survey_tags);
        List<String> options = EverhubConfigManager.getInstance().getConfig().tagOfInterestOption;
        if (options != null) {
            for (String option : options) {
                CheckBox tag = (CheckBox) LayoutInflater.from(context).inflate(R.layout.everhub_user_survey_tag, tagsLayout, false);
                tag.setText(option);
                tagsLayout.addView(tag);
            }
        }
        findViewById(R.id.survey_confirm).setOnClickListener(v -> submit());
        findViewById(R.id.survey_close).setOnClickListener(v -> setVisibility(View.GONE));
        onOrientationChanged(getResources().getConfiguration().orientation);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    /** In landscape the card takes 60% of the width, centred; in portrait the whole width. */
    public void onOrientationChanged(int orientation) {
        ViewGroup.LayoutParams params = card.getLayoutParams();
        params.width = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? (int) (getResources().getDisplayMetrics().widthPixels * 0.6f)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        card.setLayoutParams(params);
    }

    private List<String> pickedTags() {
        List<String> picked = new ArrayList<>();
        for (int i = 0; i < tagsLayout.getChildCount(); i++) {
            CheckBox tag = (CheckBox) tagsLayout.getChildAt(i);
            if (tag.isChecked()) {
                picked.add(tag.getText().toString());
            }
        }
        return picked;
    }

    private void submit() {
        List<String> picked = pickedTags();
        // Nothing picked is the same as closing.
        if (picked.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("tagsOfInterest", new JSONArray(picked));
        } catch (org.json.JSONException e) {
            return;
        }
        ApiRequest request = AppEventBusHolder.getInstance().post();
        request.addHeader("auth", AccountUtils.accountManager().getAccount().getInfo().getAuthToken());
        request.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
                + "/third/discovery/client/restful/public/blog-user/tags-of-interest");
        request.json(true);
        request.body(body.toString());
        request.execute(new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                post(() -> {
                    setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String message) {
                post(() -> ToastUtils.show(R.string.net_error_retry_later));
            }
        });
    }
}
