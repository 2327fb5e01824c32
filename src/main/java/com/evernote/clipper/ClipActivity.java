/*
 * Takes text shared to the app and either runs the web clip flow for a URL or hands the content to
 * the full note composer. onCreate picks the account, sets clipUrl (with HTML added to the intent
 * for short text that contains a URL), and chooses a path: the launcher, HCController export, the
 * composer, or the quick-send fragment. The fragment opens once auth for clipUrl is resolved, and
 * it may first wait on DefaultBusinessNotebookActivity (request code 2). onNotebookChosen then
 * either opens the composer (request code 1, which finishes this activity) or builds a
 * ClipDraftThread clip. clipIntent, subject and clipUrl are set in onCreate and read by the later
 * callbacks.
 */
package com.evernote.clipper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.TutorialCards;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.FeatureGate;
import com.evernote.util.TimeUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UsageTracker;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import com.obnevio.everreccard.helper.EverRecCardNoteHelper;
import com.obnevio.honorCollect.HCController;

import auth.AuthCallback;
import app.callback2.SelectionListener;
import logging2.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ClipActivity extends EvernoteFragmentActivity implements QuickSendFragment.Callback, SelectionListener {
    
    protected static final Logger2 logger = Logger2.forTag("ClipActivity");
    
    /**
     * The launching intent, which may have an EXTRA_HTML_TEXT extra added in onCreate;
     * onNotebookChosen passes it to startNewNote so the composer gets the same extras.
     */
    protected Intent clipIntent;
    protected String subject;
    /**
     * Set only when the shared text is a URL or short text containing one; otherwise it stays null
     * but is still passed to the auth resolver and the clip builder.
     */
    protected String clipUrl;
    
    /**
     * Guarded by the lock on this activity in onNotebookChosen, so a repeated full-page choice
     * does not start a second clip; nothing in this class resets it.
     */
    private boolean sharing;
    /**
     * One hour in milliseconds, assigned just before it is compared with the stored start-dialog
     * time.
     */
    private int dialogCheckTime;

    /**
     * Stores the clipper keys CLIPPER_LAST_NOTEBOOK_GUID, CLIPPER_LAUNCH_COUNT and
     * lastShareClipped between launches.
     */
    private SharedPreferences prefs = AppPreferences.getAppPreferences(Evernote.getAppContext());
    
    /**
     * Resolves an auth cookie for clipUrl before openQuickSendFragment goes further.
     */
    private ClipAuthHelper authResolver = new ClipAuthHelper(this, null);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prefer the account saved by onNotebookChosen if it is still active; only the fallback to
        // the current account requires a signed-in user.
        int clipperAccountSortKey = AppPrefs.clipperLastUsedId.getValue();
        Account2 clipperAccount = AccountUtils.accountManager().getAccountById(clipperAccountSortKey);
        if (clipperAccount != null && clipperAccount.isActive()) {
            setAccount(clipperAccount, false);
        } else {
            if (!getAccount().isLoggedIn()) {
                logger.debug("User not signed in", null);
                // User not signed in
                ToastUtils.show(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, 0);
                finish();
                return;
            }
        }
        
        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.show(R.string.clip_type_not_supported, Toast.LENGTH_SHORT, 0);
            finish();
            return;
        }
        clipIntent = intent;
        
        subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        
        String type = intent.getType();
        boolean clipTypeSupported = true;
        // Only plain text (or no MIME type) with a non-null EXTRA_TEXT can be a supported clip;
        // every other share goes to the composer.
        if ((type == null || "text/plain".equals(type)) && text != null) {
            Matcher m = Patterns.WEB_URL.matcher(text);
            // matches() needs the whole text to be one URL, and URLs accepted by
            // GoogleDriveAuth.isDriveUrl are not clipped as pages.
            if (m.matches() && !GoogleDriveAuth.isDriveUrl(text.toString())) {
                clipUrl = text.toString();

                if (clipUrl.toLowerCase().contains("/webclipper/android/") && !clipUrl.contains("hide=true")) {
                    clipUrl = clipUrl + (clipUrl.contains("?") ? "&hide=true" : "?hide=true");
                }
            } else if (text.length() < 280 && m.find()) {
                clipUrl = m.group();
                // convert text to html and inject link with clip url
                String ogHtml = text.toString();
                String clipUrlFinal = clipUrl;
                StringBuilder htmlTextBuilder = new StringBuilder();
                for (String line : ogHtml.split("\n")) {
                    htmlTextBuilder.append("<div>").append(line).append("</div>");
                }

                String html = htmlTextBuilder.toString();

                html = html.replace(clipUrlFinal, "<a href=\"" + clipUrlFinal + "\">" + clipUrlFinal + "</a>");
                // Stored on the intent so that startNewNote, which copies this intent, passes the
                // HTML to the composer.
                intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
            } else {
                clipTypeSupported = false;
            }
        } else {
            clipTypeSupported = false;
        }

        // Checked before the supported/unsupported split: if the helper returns true, the app's
        // launch activity is started and the clip flow is skipped.
        if (EverRecCardNoteHelper.createNoteFromIntent(intent)) {
            Context context = Evernote.getAppContext();
            Intent mLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            context.startActivity(mLaunchIntent);
            finish();
            return;
        }
        
        if (!clipTypeSupported) {
            // An unsupported share with a non-empty exportContent JSON goes to HCController; an
            // empty or missing one falls through to the composer with no notebook or tags.
            if (intent.hasExtra("exportContent")) {
                String exportJson = intent.getStringExtra("exportContent");
                if (!TextUtils.isEmpty(exportJson)) {
                    HCController.INSTANCE.startFromJson(exportJson);
                    finish();
                    return;
                }
            }
            startNewNote(intent, null, null);
        } else {
            UsageTracker.getInstance().recordLoginEvent(getAccount());
            String existingNoteGuid = intent.getStringExtra("NOTE_GUID");
            // With a NOTE_GUID extra the quick-send fragment is never opened from here.
            if (existingNoteGuid != null) {
                boolean isLinked = intent.getBooleanExtra("IS_LINKED", false);
                String os = intent.getStringExtra("REASON");
                ClipDraftThread.ClipBuilder builder = new ClipDraftThread.ClipBuilder(this, getAccount());
                builder.setSourceName(subject);
                builder.setNotebook(existingNoteGuid, isLinked, os);
                builder.clipUrl(clipUrl);
            } else {
                Tracker.trackEvent("web_clipper", "clip_button", "show_clip_button", 0L);

                // Only on first creation; after a recreation the fragment added earlier is
                // restored by the fragment manager, so adding it again would stack a second copy.
                if (savedInstanceState == null) {
                    Account2 account = getAccount();

                    String defaultNotebookGuid;
                    if (account.isBusiness()) {
                        defaultNotebookGuid = account.getInfo().getBusinessNotebookGuid();
                    } else {
                        defaultNotebookGuid = account.getInfo().getDefaultNotebookGuid();
                    }

                    // The notebook last chosen in the clipper wins, and the account default is
                    // used only when none was saved.
                    String lastNotebookGuid = prefs.getString("CLIPPER_LAST_NOTEBOOK_GUID", defaultNotebookGuid);

                    // An empty GUID means no notebook is known, so the user is sent to pick a
                    // default business notebook unless the test preference bypasses that; the
                    // result comes back as request code 2.
                    if (!TextUtils.isEmpty(lastNotebookGuid) || AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.getValue()) {
                        openQuickSendFragment(lastNotebookGuid);
                    } else {
                        Intent i = new Intent(ClipActivity.this, DefaultBusinessNotebookActivity.class);

                        AccountUtils.accountManager().putAccountExtra(i, account);
                        startActivityForResult(i, 2);
                    }
                }
            }
        }
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tracker.trackEvent("url_drag", "drag_to_clipper_suc", "", null);
    }

    @Override
    public Dialog buildDialog(int id) {
        logger.debug("buildDialog id=" + id, null);
        switch (id) {
            case 1:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.clip_device_not_supported_title)
                        .setMessage(R.string.clip_device_not_supported_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(1);
                            }
                        })
                        .create();
            case 324:
                return new ENAlertDialogBuilder(this)
                        .setMessage(R.string.hooks_and_triggers_trigger_2_step_3_dialog_text)
                        .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(324);
                                finish();
                            }
                        })
                        .create();
        }
        return null;
    }
    
    /**
     * Copies the incoming intent so its text, subject and HTML extras reach NewNoteAloneActivity.
     * setFlags(0) drops the flags the share arrived with. The notebook GUID goes under the linked
     * or the regular key, and the tags are copied into an ArrayList when needed because the extra
     * overload only takes ArrayList. Request code 1 makes onActivityResult finish this activity.
     */
    private void startNewNote(Intent intent, QuickSendFragment.NotebookInfo notebookInfo, List<String> tagList) {
        final Intent noteCompose = new Intent(intent);
        noteCompose.setClass(this, NewNoteAloneActivity.class);
        noteCompose.setFlags(0);

        if (notebookInfo != null) {
            if (notebookInfo.isLinked()) {
                noteCompose.putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.getGuid());
            } else {
                noteCompose.putExtra("NOTEBOOK_GUID", notebookInfo.getGuid());
            }
        }

        if (tagList != null && !tagList.isEmpty()) {
            if (tagList instanceof ArrayList) {
                noteCompose.putExtra("TAG_NAME_LIST", (ArrayList<String>) tagList);
            } else {
                noteCompose.putExtra("TAG_NAME_LIST", new ArrayList<String>(tagList));
            }
        }

        startActivityForResult(noteCompose, 1);
    }

    private void openQuickSendFragment(final String defaultNotebookGuid) {
        // continue once authentication for the URL is resolved
        if (!authResolver.resolveAuthCookieForUrl(clipUrl, new AuthCallback() {
            @Override
            public void onSuccess() {
                logger.debug("openQuickSendFragment onAuthResolved", null);
                openQuickSendFragment(defaultNotebookGuid);
            }

            @Override
            public void onFailure() {
                finish();
            }
        })) {
            return;
        }

        // Counted on every opening that gets past auth: a stored 2 becomes 3, so the education
        // text shows on exactly the third opening.
        int launchCount = prefs.getInt("CLIPPER_LAUNCH_COUNT", 0) + 1;
        // Defaults to true, so the full-page checkbox starts checked until onNotebookChosen stores
        // a choice.
        boolean saveFullPage = prefs.getBoolean("lastShareClipped", true);

        prefs.edit().putInt("CLIPPER_LAUNCH_COUNT", launchCount).apply();

        // Without WEB_CLIPPER feature access the checkbox starts unchecked whatever was stored.
        if (!AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.WEB_CLIPPER, getAccount())) {
            // disable full page saving if not available
            saveFullPage = false;
        }

        QuickSendFragment.FragmentBuilder builder = new QuickSendFragment.FragmentBuilder();

        if (launchCount == 3) {
            builder.setEducation(getString(R.string.clipper_education_title),
                    getString(R.string.clipper_education_text));

            Tracker.trackEvent("web_clipper", "clip_button", "open_clip_menu", 0L);
            Tracker.trackPageView("/webclipper_menu");
        }

        builder.setCheckBox(getString(R.string.clip_full_article), saveFullPage);
        builder.setNotebookGuid(defaultNotebookGuid);
        builder.setToast(getString(R.string.saving_full_article), true);
        builder.setToast(getString(R.string.creating_new_note_with_text), false);
        // hide the share button
        builder.setShowShareButton(false);

        // The subclass adds tracking to the tag editor and notebook picker; see
        // QuickSendFragmentExtension.
        builder.setFragmentClass(QuickSendFragmentExtension.class);

        QuickSendFragment quickSendFragment = builder.build();

        // Added over the activity's root content view, as this activity sets no layout of its own.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, quickSendFragment).commit();
    }

    @Override
    public String getGAName() {
        return "ClipActivity";
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    @Override
    public void onSelectionChanged(@Nullable final Boolean inTextSelectMode, @Nullable Boolean inImageEditMode, @Nullable final Boolean inMultiSelectMode) {
        // Only the multi-select flag is passed on; the runnable runs on the UI thread because this
        // callback may come from elsewhere.
        runOnUiThread(new ClipActionRunnable(this, inMultiSelectMode, 0));
    }

    @Override
    public void onNotebookChosen(QuickSendFragment.NotebookInfo notebookInfo, ArrayList<String> tagList,
            boolean saveFullPage, boolean shareAfterSaving) {
        SharedPreferences.Editor edit = prefs.edit().putBoolean("lastShareClipped", saveFullPage);
        if (notebookInfo != null && !TextUtils.isEmpty(notebookInfo.getGuid())) {
            edit.putString("CLIPPER_LAST_NOTEBOOK_GUID", notebookInfo.getGuid());
        }
        edit.apply();

        // Save last account used
        AppPrefs.clipperLastUsedId.setValue(com.evernote.client.AccountUtils.getAccountSortKey(getAccount()));

        synchronized (this) {
            // A missing notebook is resolved from the account's business notebook GUID.
            if (notebookInfo == null) {
                Account2 account = getAccount();
                String defaultNotebookGuid = account.getInfo().getBusinessNotebookGuid();
                
                notebookInfo = QuickSendFragment.NotebookInfo.resolve(defaultNotebookGuid, account);
            }
            // Without full-page saving, the note is composed from the original intent, and the
            // later composer result finishes the activity.
            if (!saveFullPage) {
                startNewNote(clipIntent, notebookInfo, tagList);
                return;
            }
            if (sharing) {
                // NOOP
                return;
            }
            sharing = true;

            ClipDraftThread.ClipBuilder builder = new ClipDraftThread.ClipBuilder(this, getAccount());
            builder.setSourceName(subject);
            builder.setNotebookInfo(notebookInfo);
            builder.setTags(tagList);
            builder.setShareAfterSave(shareAfterSaving);
            builder.setAppId("system.appclip.android");
            builder.clipUrl(clipUrl);

            TutorialCards.updateFeatureUsed(this, TutorialCards.Feature.WEB_CLIPPER, true);

            // PREFS_LAST_WEB_CLIP_TIME is 0 only before the first full-page clip, so the satisfied
            // event is logged at most once; the timestamp is written straight after.
            if (AppPreferences.getLong("PREFS_LAST_WEB_CLIP_TIME", 0L) == 0) {
                if (HvaCards.isCardSeriesActive()) {
                    HvaCards.logEvent("clip", "satisfied");
                }
            }
            AppPreferences.writeLong("PREFS_LAST_WEB_CLIP_TIME", System.currentTimeMillis());

            dialogCheckTime = TimeUtils.hoursToMillis(1);

            // Dialog 324 shows only when CLIP_ACTIVITY_START_DIALOG_SHOW_TIME is within the last
            // hour. Removing the key keeps the next clip from showing it again for the same
            // timestamp; when the key is absent, the default 0 is compared.
            if (!TimeUtils.isOlderThan(AppPreferences.getLong("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", 0L), dialogCheckTime)) {
                AppPreferences.removeKeys("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME");
                betterShowDialog(324);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The composer started by startNewNote has returned, whatever its result code.
            case 1:
                finish();
                break;
            // Returned from DefaultBusinessNotebookActivity. The notebook GUID is reread as in
            // onCreate, and if it is still empty the clip is abandoned.
            case 2:
                String defaultNotebookGuid = getAccount().isBusiness()
                        ? getAccount().getInfo().getBusinessNotebookGuid()
                        : getAccount().getInfo().getDefaultNotebookGuid();

                if (!TextUtils.isEmpty(defaultNotebookGuid)) {
                    openQuickSendFragment(defaultNotebookGuid);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Records a tracker event each time the tag editor or notebook picker is opened, then keeps
     * the base behaviour.
     */
    public static class QuickSendFragmentExtension extends QuickSendFragment {
        @Override
        protected void openTagEditor() {
            Tracker.trackEvent("web_clipper", "clip_menu", "add_tag", 0L);
            super.openTagEditor();
        }

        @Override
        protected void openNotebookPicker() {
            Tracker.trackEvent("web_clipper", "clip_menu", "change_notebook", 0L);
            super.openNotebookPicker();
        }
    }
}
