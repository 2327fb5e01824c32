/*
 * Receives callbacks from a push SDK service and turns app messages and data messages into
 * broadcasts inside this app's own package. Each handler first lets the base class process the
 * message. It then picks the broadcast action according to whether a certain service class can be
 * loaded, and sends the content along with fixed numeric extras. Command messages are only passed
 * on to the base class.
 */
package com.tencent.android.oppopush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushMessageService extends PushService {
    public void processMessage(Context context, CommandMessage commandmessage) {
        super.processMessage(context, commandmessage);
    }

    public void processMessage(Context context, AppMessage appmessage) {
        super.processMessage(context, appmessage);
        String message = appmessage.getContent();
        Log.i("XG_OPPOPUSH", "content :" + message + " , appMessage : " + appmessage.toString());
        String strBroadcast = "com.tencent.android.tpush.action.FEEDBACK";
        try {
            // The probe only chooses the action: if the class loads, the vip action replaces the
            // default FEEDBACK action.
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            strBroadcast = "com.tencent.android.xg.vip.action.FEEDBACK";
        } catch (ClassNotFoundException classnotfoundexception) {
        }
        // Any failure while building or sending the broadcast is swallowed, so this callback never
        // throws back into the SDK.
        try {
            Intent intent = new Intent(strBroadcast);
            // The numeric extras are the same for every app message: feedback 5, channel 6, and
            // type 2 as a Long.
            intent.putExtra("TPUSH.FEEDBACK", 5);
            intent.putExtra("PUSH.CHANNEL", 6);
            intent.putExtra("content", message);
            intent.putExtra("title", appmessage.getTitle());
            intent.putExtra("type", Long.valueOf(2L));
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable t) {
        }
    }

    public void processMessage(Context context, SptDataMessage sptdatamessage) {
        // Unlike the other overloads, this one passes the application context to the base class.
        super.processMessage(context.getApplicationContext(), sptdatamessage);
        String strBroadcast = "com.tencent.android.tpush.action.PUSH_MESSAGE";
        String message = sptdatamessage.getContent();
        try {
            Class.forName("com.tencent.android.tpush.service.XGVipPushService");
            strBroadcast = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
        } catch (ClassNotFoundException classnotfoundexception) {

        }
        try {
            Log.i("XG_OPPOPUSH", "onMessage :" + sptdatamessage.toString()
                    + " , processMessage : " + message);
            Intent intent = new Intent(strBroadcast);
            intent.putExtra("PUSH.CHANNEL", 6);
            intent.putExtra("content", message);
            // Data messages always carry an empty custom_content and type 1, which sets them apart
            // from app messages, which use type 2.
            intent.putExtra("custom_content", "");
            intent.putExtra("type", Long.valueOf(1L));
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Throwable th) {

        }
    }
}
