// Stand-in for the XG/TPNS push SDK's com.tencent.android.tpush.XGPushBaseReceiver. A plain stand-in: no push service
// delivers to it; a pass-through message broadcast (as the app's own OPPO relay sends) reaches onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.endsWith(".action.PUSH_MESSAGE")) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onQueryTagsResult(Context context, int errorCode, String tags, String extra);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);

    public abstract void onSetAccountResult(Context context, int errorCode, String message);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String message);

    public abstract void onSetAttributeResult(Context context, int errorCode, String message);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String message);
}
