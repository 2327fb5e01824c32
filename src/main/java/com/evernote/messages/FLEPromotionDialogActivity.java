/*
 * Shows a large dialog that invites the user to take the first-launch tour. The nested producer
 * acts as a MessageTrigger. It agrees to show only at activity trigger points, and only while the
 * FIRST_LAUNCH_SKITTLE tutorial exists and has not been shown, and while the account's stats mark
 * the promotion enabled and not dismissed. Its showDialog then starts this activity. Both buttons
 * end in dismissDialog, which sets the dismissed flag and marks FLE_PROMOTION complete, so the
 * producer stops offering the dialog afterwards.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.MessageCard.CardState;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;

import logging2.Logger2;

/**
 * Prompts the user to take the first launch tour.
 */
public class FLEPromotionDialogActivity extends MaterialLargeDialogActivity {

    /**
     * Name of a boolean intent extra; when it is true, onCreate uses the post-chat-reply wording,
     * and when it is absent the default is false.
     */
    public static String postChatReplyExtra = "EXTRA_POST_WORK_CHAT_REPLY";

    static {
        Logger2.forClass(FLEPromotionDialogActivity.class);
        Evernote.isOfflineMode();
    }


    public static class FLEPromotionDialogProducer implements MessageTrigger {

        @Override
        public boolean wantToShow(Context context, Account2 account, MessageTrigger.TriggerPoint data) {
            // Trigger points outside ACTIVITY_TRIGGERS are rejected before any tutorial or stats
            // lookup is made.
            if (!MessageTrigger.ACTIVITY_TRIGGERS.contains(data)) {
                return false;
            }

            final Tutorial tutorial = TutorialManager.INSTANCE.getTutorial(TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);
            // A null tutorial yields false. Otherwise all three remaining checks must pass: not
            // yet shown, promotion enabled, and not dismissed.
            return tutorial != null && !tutorial.isShown()
                    && account.getStatsTracker().flePromotionEnabled.getValue()
                    && !account.getStatsTracker().flePromotionDismissed.getValue();
        }

        @Override
        public boolean showDialog(Context context, Account2 account, MessageCard.CardShowContext.CardShowInfo data) {
            // Starts this activity from the given context and reports success unconditionally.
            context.startActivity(new Intent(context, FLEPromotionDialogActivity.class));
            return true;
        }

        @Override
        public void updateStatus(MessageManager manager, Account2 account, MessageCard.CardKey message, Context context) {
        }
    }

    @Override
    protected void dismissDialog() {
        super.dismissDialog();
        // wantToShow reads this flag, so once it is set the producer no longer offers this dialog
        // for the account.
        getAccount().getStatsTracker().flePromotionDismissed.setValue(true);
        MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.FLE_PROMOTION, CardState.COMPLETE, false);
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return MessageCard.CardShowContext.FLE_PROMOTION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCoverBackground(getResources().getColor(R.color.en_enabled_green));
        setCoverImageResource(R.raw.power_of_evernote_illo);
        setCoverWidth(getResources().getDimensionPixelOffset(R.dimen.fle_promotion_image_width));

        setDialogTitle(R.string.fle_promotion_title);

        Intent intent = getIntent();
        // Chooses between the two message strings; everything else in the dialog is the same in
        // both cases.
        boolean showPostChatReply = intent.getBooleanExtra(postChatReplyExtra, false);
        if (showPostChatReply) {
            setMessage(R.string.fle_promotion_description_post_chat_reply);
        } else {
            setMessage(R.string.fle_promotion_description);
        }

        setNegativeButton(R.string.no_thanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        setPositiveButton(R.string.take_tour, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(FLEPromotionDialogActivity.this, MainActivity.class);
                // CLEAR_TOP removes any activities above an existing MainActivity, so the tour
                // opens on the main screen rather than on top of leftover screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("FRAGMENT_ID", 2100);
                FLEPromotionDialogActivity.this.startActivity(intent);

                // the tour: the first-launch tutorial runs over the main screen
                TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.TutorialType.FIRST_LAUNCH_SKITTLE);

                // Taking the tour also dismisses, so the promotion is marked complete and will not
                // be offered again.
                dismissDialog();
            }
        });
    }
}
