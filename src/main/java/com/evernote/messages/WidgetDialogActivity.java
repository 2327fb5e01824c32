/*
 * Runs when a home-screen widget is added. It resolves the widget id, shows an illustrated
 * explanation with a single button, and on dismissal saves the widget settings, returns OK with
 * the id and asks the widget list service to refresh. The widgetDialogShown preference limits the
 * illustration to the first time. On later launches onCreate goes straight to dismissDialog, so
 * the widget is still set up without any UI.
 */
package com.evernote.messages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.evernote.AppPrefs;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.AccountUtils;
import com.evernote.widget.EvernoteWidgetListService;
import com.evernote.widget.BridgeNotification;
import com.evernote.widget.WidgetSettingsManager;
import com.evernote.widget.WidgetUtils;
import com.obnevio.R;
import logging2.Logger2;

public class WidgetDialogActivity extends MaterialLargeDialogActivity
{
    protected static final Logger2 LOGGER = Logger2.forClass(WidgetDialogActivity.class);
    protected int appWidgetId;
    protected BridgeNotification widgetInfo;
    /**
     * Computed once when the class loads, from the display density at that moment.
     */
    private static final int PADDING = DisplayUtils.dpToPx(12.0F);

    public WidgetDialogActivity()
    {
        appWidgetId = 0;
        widgetInfo = null;
    }

    @Override
    protected void dismissDialog()
    {
        // widgetInfo is created in onCreate after the id check, so this depends on onCreate having
        // got that far.
        WidgetSettingsManager.saveSettings(this, widgetInfo);
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", appWidgetId);
        // -1 is RESULT_OK, and the id extra tells the widget host which widget was confirmed.
        setResult(-1, intent);
        LOGGER.debug("widget-analytics widget 4x2 has been added", null);
        Tracker.trackEvent("widget", "add_widget", "widget_4x2");
        
        // A failed refresh is only logged, so the dialog is still dismissed.
        try
        {
            EvernoteWidgetListService.dispatch((new Intent("android.intent.action.RUN")).putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED").putExtra("WIDGET_ID", widgetInfo.widgetId).putExtra("EXTRA_NOTIFY_DATA_CHANGED", true).putExtra("EXTRA_BUTTON_UPDATE", true));
        }
        catch(Exception ex)
        {
            LOGGER.error("Error updating widgets", ex);
        }
        
        super.dismissDialog();
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent()
    {
        return null;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // 0 is RESULT_CANCELED, which stays the result if the activity closes before dismissDialog
        // runs.
        setResult(0);
        
        appWidgetId = WidgetUtils.getAppWidgetId(getIntent());
        // Falls back to the raw extra, which defaults to 0; only an explicit -1 in that extra
        // leads to finish.
        if(appWidgetId == -1)
            appWidgetId = getIntent().getIntExtra("appWidgetId", 0);

        if(appWidgetId == -1)
        {
            finish();
            return;
        }
        widgetInfo = new BridgeNotification(this, appWidgetId, 3, 13);
        AppPrefs.BooleanPref booleanpref = AppPrefs.widgetDialogShown;
        if(booleanpref.getValue().booleanValue())
        {
            LOGGER.debug("Already shown dialog activity, skipping.", null);
            dismissDialog();
            return;
        }

        // The flag is set before the UI is built, so leaving this screen without pressing the
        // button still counts as shown.
        booleanpref.setValue(Boolean.TRUE);
        setCoverBackground(getResources().getColor(R.color.widget_dialog_background));
        coverContainer.setPadding(PADDING, PADDING, PADDING, 0);
        // Inflates the cover image stub the first time and clears the stub reference so it is not
        // inflated twice.
        if(coverImage == null && coverStub != null)
        {
            coverImage = (SvgImageView)coverStub.inflate();
            coverStub = null;
        }

        coverImage.setCorners(DisplayUtils.dpToPx(4F), true, false);
        coverImage.setAdjustHeight(true);
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)coverImage.getLayoutParams();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. With adjust-height on, the image spans the
        // full width, its height follows, and it has no margins.
        layoutparams.width = -1;
        layoutparams.height = -2;
        layoutparams.rightMargin = 0;
        layoutparams.leftMargin = 0;
        layoutparams.bottomMargin = 0;
        layoutparams.topMargin = 0;
        setCoverImageResource(R.raw.widget_dialog);
        // The multiple-accounts text is used only when more than one account exists and the
        // current account info reports isAppWidgetNear.
        if(AccountUtils.accountManager().hasMultipleAccounts() && getAccount().getAccountInfo().isAppWidgetNear())
            setMessage(R.string.evernote_widget_dialog_msg_multiple_context);
        else
            setMessage(R.string.evernote_widget_dialog_msg);
        setContentPadding(12);
        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                dismissDialog();
            }
        });
    }

    /**
     * Reports that this screen needs no login; isPinLockable below likewise reports false.
     */
    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

}
