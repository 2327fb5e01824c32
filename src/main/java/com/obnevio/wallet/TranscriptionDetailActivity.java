/*
 * Shows the details of one transcription trade read from the launching intent, and finishes at
 * once if the bundle or trade is missing. Status, trade number and start time are formatted
 * through OrderFormatter. Failed or in-progress trades show dashes for quota and result. For other
 * trades, the quota duration is shown, and a one-time pre-draw listener looks up the linked note's
 * title, shortens it to the laid-out width, and makes it a blue link that opens the note.
 */
package com.obnevio.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Trade;
import wallet.OrderFormatter;

public class TranscriptionDetailActivity extends EvernoteFragmentActivity {
    public static final int DEFAULT_VALUE = 0;
    private TextView statusView, tradeNumberView, startTimeView, quotaUsedView, resultView, resultDescView;
    @Override
    protected int getLayoutId() {
        return R.layout.transcription_detail_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trade comes from a Parcelable stored under "TRADE_DATA" inside the "BUNDLE_KEY"
        // bundle extra; when either is absent, the activity finishes before any view is looked up.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE_KEY");
        if (bundle != null) {
            Trade trade = bundle.getParcelable("TRADE_DATA");
            if (trade == null) {
                finish();
                return;
            }
            statusView = (TextView) findViewById(R.id.trans_status_desc);
            tradeNumberView = (TextView) findViewById(R.id.transcriptions_number_desc);
            startTimeView = (TextView) findViewById(R.id.start_time_desc);
            quotaUsedView = (TextView) findViewById(R.id.transcribe_quota_used_desc);
            resultView = (TextView) findViewById(R.id.transcriptions_result);
            resultDescView = (TextView) findViewById(R.id.transcriptions_result_desc);
            statusView.setText(OrderFormatter.getConvertStatusText(trade.convertStatus));
            statusView.setTextColor(OrderFormatter.getConvertStatusColor(trade.convertStatus));
            tradeNumberView.setText(trade.tradeNumber);
            startTimeView.setText(OrderFormatter.formatDateTime(trade.createTime));
            // A noteGuid of "-" hides both result rows, but the status branches below still run.
            if (trade.noteGuid.equals("-")) {
                resultDescView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
            }
            // For failed or converting trades, both fields show four em dashes in dark grey, and
            // no click listener is attached.
            if (trade.convertStatus == ConvertStatus.CONVERT_FAILED.converStatus ||
                    trade.convertStatus == ConvertStatus.CONVERTING.converStatus)
            {
                quotaUsedView.setText("\u2014\u2014\u2014\u2014");
                resultDescView.setText("\u2014\u2014\u2014\u2014");
                resultDescView.setTextColor(Color.parseColor("#333333"));
            } else {
                // convertTime is cast to int before formatting.
                quotaUsedView.setText(OrderFormatter.formatDuration((int) trade.convertTime));
                // The title is fitted to resultDescView.getWidth(), which is only meaningful after
                // layout, so the work waits until just before the first draw.
                resultDescView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the body run once, even though setText
                        // below triggers another layout and draw.
                        resultDescView.getViewTreeObserver().removeOnPreDrawListener(this);
                        try {
                            String title = AccountUtils.accountManager().getCurrentAccount().getNoteHelper().getNoteTitle(trade.noteGuid,
                                    AccountUtils.accountManager().getCurrentAccount().getNoteHelper().isLinkedNote(trade.noteGuid));
                            if (!TextUtils.isEmpty(title)) {
                                float length = resultDescView.getPaint().measureText(title);
                                // result is the share of the title that fits; a ratio above 1
                                // means the whole title fits.
                                float result = (float) resultDescView.getWidth() / length;
                                if (result > 1) {
                                    resultDescView.setText(title + " >");
                                } else {
                                    // Keeps the same share of characters minus three to make room
                                    // for "...": a 40-character title measuring 600 px in a 300 px
                                    // view gives 0.5, so 20 - 3 = 17 characters, then "... >".
                                    resultDescView.setText(title.substring(0,(int)(result * title.length())-3) + "..." + " >");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resultDescView.setTextColor(Color.parseColor("#2D7BFF"));
                        resultDescView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.trackEvent("transcriptions_details", "result", "click", null);
                                // The click logs an event, then asks the current account's note
                                // helper for a view intent; if none comes back, a long toast is
                                // shown instead of navigating.
                                Intent notes = AccountUtils.accountManager().getCurrentAccount().getNoteHelper().getViewNoteIntent(trade.noteGuid, true);
                                if (notes == null) {
                                    ToastUtils.makeText(R.string.transcription_not_found, Toast.LENGTH_LONG).show();
                                } else {
                                    TranscriptionDetailActivity.this.startActivity(notes);
                                }
                            }
                        });
                        // Returning true lets the current draw pass go ahead.
                        return true;
                    }
                });
            }


            // The back button behaves the same as the system back action.
            findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            finish();
        }
    }
}
