/*
 * Hosts a BaseMessageCard inside a dialog. The constructor hands the dialog to the card so the
 * card's dismiss button can close it, and onCreate builds the card view into the root of the
 * holder layout.
 */
package com.evernote.messages;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.AccountInfo2;
import com.obnevio.R;

public class MessageCardDialog extends Dialog
{

    public MessageCardDialog(Activity activity, AccountInfo2 session, BaseMessageCard card)
    {
        super(activity, R.style.MessageCardDialog);
        this.card = card;
        // A card with no card type depends on this link, because its dismiss click falls through
        // to dialog.dismiss().
        card.setDialog(this);
        this.activity = activity;
        this.session = session;
    }

    @Override
    public Bundle onSaveInstanceState()
    {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.msg_card_dialog_card_holder);
        rootView = (ViewGroup)findViewById(R.id.root);
        View cardView = card.createView(activity, session, rootView);
        rootView.addView(cardView);
        // Set after createView, so it replaces the message_card_bg background the card applied
        // during inflation.
        cardView.setBackgroundResource(R.drawable.dialog_material_background);
    }

    protected BaseMessageCard card;
    protected Activity activity;
    protected AccountInfo2 session;
    protected ViewGroup rootView;
}
