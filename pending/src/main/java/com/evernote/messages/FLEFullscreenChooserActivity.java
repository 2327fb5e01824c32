/*
 * Builds a full-screen chooser that lists three inspiration card types, each as a row with a
 * title, a subtext, an SVG icon and a checkbox. The dismiss button and the go button share one
 * click handler. On dismiss it records that the card step was skipped. On go, each checked card
 * type is reset and shown for the current account. Either way the handler opens the main activity
 * and sets finishOnStop, so onStop closes the chooser once the new screen covers it. While the
 * chooser is started, message cards are hidden, and onStart lets the message manager show any
 * BEFORE_FLE dialog in front of it.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.messages.MessageCard.CardState;
import com.evernote.messages.MessageCard.CardType;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.SvgImageCache;
import com.evernote.util.TabletUtils;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * This class controls the dialog which asks the user to select the inspiration card they would like to start with
 * in the first launch experience.
 */
public class FLEFullscreenChooserActivity extends EvernoteActivity {

    /**
     * Icon raw resource per card type. The static block fills all three maps for the same three
     * types, so every entry in cards has a value in each; a missing icon id would throw when it is
     * unboxed in onCreate.
     */
    private static Map<CardType, Integer> rawResources = new HashMap<CardType, Integer>();
    private static Map<CardType, Integer> subtextResources = new HashMap<CardType, Integer>();
    protected static Map<CardType, String> selectionPrefs = new HashMap<CardType, String>();
    /**
     * The order of this array sets the row order and which row starts checked (index 0,
     * INSPIRE_1).
     */
    final CardType[] cards = {CardType.INSPIRE_1, CardType.INSPIRE_2, CardType.INSPIRE_3};

    static {
        rawResources.put(CardType.INSPIRE_1, R.raw.go_paperless);
        subtextResources.put(CardType.INSPIRE_1, R.string.card_inspire_1_subtext);
        selectionPrefs.put(CardType.INSPIRE_1, "selected_paperless");

        rawResources.put(CardType.INSPIRE_2, R.raw.collect_inspiration);
        subtextResources.put(CardType.INSPIRE_2, R.string.card_inspire_2_subtext);
        selectionPrefs.put(CardType.INSPIRE_2, "selected_collect");

        rawResources.put(CardType.INSPIRE_3, R.raw.work_together);
        subtextResources.put(CardType.INSPIRE_3, R.string.card_inspire_3_subtext);
        selectionPrefs.put(CardType.INSPIRE_3, "selected_collaborate");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the window background drawable, so only the layout's own background is drawn
        // behind the chooser.
        getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if (!TabletUtils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.fle_green_full_screen);
        final LayoutInflater inflater = getLayoutInflater();

        final ViewGroup itemContainer = (ViewGroup) findViewById(R.id.item_container);
        // ix serves both as the insert index in itemContainer and as the test for the first row;
        // it rises by one per card, so rows land at positions 0, 1, 2 in cards order, ahead of any
        // children the layout already holds.
        int ix = 0;
        final Map<CardType, CheckBox> checkboxMap = new HashMap<CardType, CheckBox>();

        for (final CardType cardType : cards) {
            // attachToRoot is false, so the row takes layout params from itemContainer but is
            // added only by the explicit addView at the chosen index.
            final View itemView = inflater.inflate(R.layout.inspire_menu_item_dark, itemContainer, false);

            final TextView textView = (TextView) itemView.findViewById(R.id.main_text);
            textView.setText(getString(cardType.getTitle()));

            ((TextView) itemView.findViewById(R.id.sub_text))
                    .setText(getString(subtextResources.get(cardType)));

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.icon);

            final int iconRaw = rawResources.get(cardType);
            // The SVG is loaded only when the inflated layout supplied no drawable and the
            // resource id is positive.
            if (imageView.getDrawable() == null && iconRaw > 0) {
                SvgImageCache.loadSvgIntoViewLayout(imageView, iconRaw, this);
            }

            final CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            checkboxMap.put(cardType, checkBox);
            checkBox.setVisibility(View.VISIBLE);

            // Only INSPIRE_1 starts checked, so pressing go without touching any row picks that
            // card.
            if (ix == 0) {
                checkBox.setChecked(true);
            }

            // A tap anywhere on the row toggles its checkbox; any number of rows can be checked,
            // including none.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            itemContainer.addView(itemView, ix++);
        }

        final View dismiss = findViewById(R.id.dismiss);
        // One listener serves both buttons and tells them apart by comparing the clicked view with
        // dismiss.
        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                MessageManager msgManager = MessageManager.getInstance();
                msgManager.setCardsVisible(true);
                if (dismiss == button) {

                    InspirationalCards.setPrefCardFleSkipped(FLEFullscreenChooserActivity.this);

                } else {
                    // Default on any other button
                    for (final CardType card : cards) {
                        // With nothing checked, no card is saved or shown, yet the main activity
                        // still opens.
                        if (checkboxMap.get(card).isChecked()) {
                            // Saves the card as NOT_SHOWN with both numeric arguments zeroed
                            // before showCard is called for the account.
                            msgManager.saveMessageState(card, CardState.NOT_SHOWN, 0, 0L);
                            msgManager.showCard(card, getAccount());
                        }
                    }
                }

                // Open the main activity
                final Intent intent = new Intent();
                intent.setClass(FLEFullscreenChooserActivity.this, MainActivity.class);
                intent.putExtra("FRAGMENT_ID", 2100);
                FLEFullscreenChooserActivity.this.startActivity(intent);
                // The chooser is not finished here; onStop finishes it after the main activity has
                // covered it.
                finishOnStop = true;
            }
        };
        dismiss.setOnClickListener(onClick);

        final View ok = findViewById(R.id.great_lets_go);

        int padding = getResources().getDimensionPixelOffset(R.dimen.fle_green_full_screen_button_padding_vert);
        int paddingHorizontal = getResources().getDimensionPixelOffset(R.dimen.fle_green_full_screen_button_padding_horiz);
        ok.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);

        ok.setVisibility(View.VISIBLE);
        ok.setOnClickListener(onClick);

    }

    /**
     * Held per instance, so each new chooser starts with it cleared.
     */
    private boolean finishOnStop = false;

    @Override
    protected void onStart() {
        super.onStart();
        // let the message manager show its dialog in front of this
        MessageManager.getInstance().showDialog(this, getAccount(), null,
                MessageTrigger.TriggerPoint.BEFORE_FLE);
        // Cards stay hidden while the chooser is on screen; onStop and the click handler make them
        // visible again.
        MessageManager.getInstance().setCardsVisible(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageManager.getInstance().setCardsVisible(true);
        // Finishes only after a button was pressed; if the user leaves another way, the chooser
        // stays on the back stack to return to.
        if (finishOnStop) {
            finish();
        }
    }
}
