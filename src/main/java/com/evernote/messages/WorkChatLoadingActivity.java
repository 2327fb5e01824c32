/*
 * Shows a looping video while a message sync runs, and closes only after the sync has finished and
 * at least four seconds have passed, whichever happens last. The nested producer decides when to
 * launch it: only at activity trigger points, and only while the allowWorkChatLoadingScreen
 * preference is on. The broadcast receiver sets syncDone and the timer sets timerElapsed, and each
 * checks the other's flag, so whichever arrives second starts the dismissal task. Back presses are
 * ignored, and onDestroy unregisters the receiver and cancels the timer.
 */
package com.evernote.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.MessageSyncService;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.obnevio.R;
import logging2.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class WorkChatLoadingActivity extends MaterialDialogActivity
{
    public static class WorkChatLoadingDialogProducer implements MessageTrigger
    {

        @Override
        public boolean showDialog(Context context, Account2 account2, MessageCard.CardShowContext.CardShowInfo cardshowinfo)
        {
            // Starts the activity and always reports the dialog as shown.
            context.startActivity(new Intent(context, WorkChatLoadingActivity.class));
            return true;
        }

        @Override
        public boolean wantToShow(Context context, Account2 account2, MessageTrigger.TriggerPoint triggerpoint)
        {
            // Any trigger point outside ACTIVITY_TRIGGERS is rejected before the preference is
            // read.
            if (!MessageTrigger.ACTIVITY_TRIGGERS.contains(triggerpoint))
            {
                return false;
            }
            if (AppPrefs.allowWorkChatLoadingScreen.getValue().booleanValue())
            {
                return true;
            } else
            {
                return false;
            }
        }

        @Override
        public void updateStatus(MessageManager messagemanager, Account2 account2, MessageCard.CardKey cardkey, Context context)
        {
        }

        public WorkChatLoadingDialogProducer()
        {
        }
    }


    protected static final Logger2 LOGGER;
    /**
     * True whenever the app is not in offline mode, as set in the static block below.
     */
    protected static final boolean DEBUG;
    protected boolean syncDone;
    protected boolean timerElapsed;
    private BroadcastReceiver syncReceiver;
    private Timer timer;

    @Override
    protected void dismissDialog()
    {
        super.dismissDialog();
        // The state is set after the base dismissal, marking the loading screen COMPLETE.
        MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.WORK_CHAT_LOADING, MessageCard.CardState.COMPLETE, false);
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent()
    {
        return MessageCard.CardShowContext.WORK_CHAT_LOADING;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.work_chat_loading_activity);
        final VideoView videoView = (VideoView)findViewById(R.id.video_view);
        videoView.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaplayer)
            {
                // Looping is turned on once the player is ready, so the clip repeats until the
                // activity closes.
                mediaplayer.setLooping(true);
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse((new StringBuilder("android.resource://")).append(getPackageName()).append("/2131820683").toString()));
        videoView.requestFocus();
        syncReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (DEBUG)
                {
                    LOGGER.debug("message sync done, dismissing", null);
                }
                // If the sync finishes before the timer, only the flag is set, and the timer
                // callback later sees it and starts the dismissal.
                syncDone = true;
                if (timerElapsed)
                {
                    (new Thread(new DismissWorkChatLoadingTask(WorkChatLoadingActivity.this))).start();
                }
            }
        };
        (timer = new Timer()).schedule(new TimerTask() {

            @Override
            public void run()
            {
                // The flag update is posted to mParentHandler instead of running on the Timer's
                // own thread.
                mParentHandler.post(new Runnable() {

                    @Override
                    public void run()
                    {
                        timerElapsed = true;
                        if (syncDone)
                        {
                            (new Thread(new DismissWorkChatLoadingTask(WorkChatLoadingActivity.this))).start();
                        }
                    }
                });
            }
        }, 4000L);
        // The receiver is registered before the sync is started, so a completion broadcast that
        // comes quickly is still received.
        IntentFilter intentfilter = new IntentFilter("com.obnevio.action.MESSAGE_SYNC_DONE");
        registerReceiver(syncReceiver, intentfilter);
        MessageSyncService.startSync(getAccount().getAccountInfo().getAccount());
    }

    /**
     * Empty on purpose in effect: the back button cannot close the screen while it waits.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This pairs with the registration in onCreate. Cancelling the timer drops the four-second
        // task if it has not run yet, so it cannot post after the activity is destroyed.
        unregisterReceiver(syncReceiver);
        timer.cancel();
    }

    static 
    {
        LOGGER = Logger2.forClass(com.evernote.messages.WorkChatLoadingActivity.class);
        boolean flag;
        if (!Evernote.isOfflineMode())
        {
            flag = true;
        } else
        {
            flag = false;
        }
        DEBUG = flag;
    }

}
