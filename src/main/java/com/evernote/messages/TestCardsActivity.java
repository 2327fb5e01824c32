/*
 * Builds a test screen that stacks, in one vertical column, a card for each message card type the
 * current account may be shown. onCreate first builds a BaseMessageCard for each type. It then
 * asks each card for its view and adds the views with fixed margins. A card that throws at either
 * step is logged and left out. Activity results go to GoogleDriveAuth before normal handling.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.R;

import app.ext.ContextExtKt;

import java.util.ArrayList;

import logging2.Logger2;

/**
 * Shows every showable message card, for testing.
 */
public class TestCardsActivity extends EvernoteActivity
{

    protected static final Logger2 LOGGER = Logger2.forClass(TestCardsActivity.class);

    private ViewGroup cardContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOGGER.debug("onActivityResult - requestCode = " + requestCode +
                "; resultCode = " + resultCode, null);
        // Every result goes to GoogleDriveAuth whatever its request code, before the superclass
        // handles it.
        GoogleDriveAuth.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_cards);
        cardContainer = findViewById(R.id.scroll_view);

        // Light theme gets the divider drawable as backdrop; dark theme uses the theme's bgPrimary
        // colour instead.
        if (!AppPrefs.useDarkTheme.getValue()) {
            cardContainer.setBackgroundResource(R.drawable.card_grey_divider);
        } else {
            cardContainer.setBackgroundColor(ContextExtKt.getThemeColor(this, R.attr.bgPrimary));
        }

        // The returned manager is not kept; the call only makes sure the singleton is obtained
        // before any card is built.
        MessageManager.getInstance();
        Account2 account = getAccount();

        // Build every card that can be shown for this account
        ArrayList<BaseMessageCard> cards = new ArrayList<>();
        for (MessageCard.CardType card : MessageCard.CardType.getShowableCards(account))
        {
            // A card type whose construction throws is logged and skipped, so the remaining cards
            // still appear.
            try
            {
                BaseMessageCard messageCard = new BaseMessageCard(this, account, card);
                cards.add(messageCard);
            }
            catch (Exception e)
            {
                MessageManager.LOG.error("Couldn't create message card for " + card.name(), e);
            }
        }

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        cardContainer.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int top = (int) getResources().getDimension(R.dimen.message_card_margin_top);
        int side = (int) getResources().getDimension(R.dimen.message_card_margin_sides);

        for(BaseMessageCard card : cards)
        {
            // Dismissal is turned off so every card stays on the test screen.
            card.setDismissible(false);
            try{
                View view = card.createView(this, getAccount().getAccountInfo(), container);
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The cast holds because addView on a LinearLayout gives the child LinearLayout
                // params; margins are side on left and right, top above and none below.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
                params.setMargins(side,top,side,0);
            }catch(Exception e){
                LOGGER.error("Couldn't build card: " + card.message.name(), null);
            }
        }
    }
}
