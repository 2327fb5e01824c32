/*
 * Links a chat-invite contact to the signed-in account, either directly or after the user confirms
 * on a screen that shows who sent the invite. onCreate reads the token, invite details, email and
 * flow type from the intent. It then either opens the account picker (request 101, which returns
 * to runFlow through onActivityResult) or calls runFlow at once. For flow types 1, 2 and 3,
 * runFlow uses isLinkRequired to choose between showing the confirmation views and calling
 * linkContact, which claims the contact on a new thread. Results from the invite fetch reach the
 * views through handler, and every posted task checks destroyed first.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.DesktopUtil;
import com.evernote.util.SvgImageCache;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;
import logging2.Logger2;

/**
 * Lets the signed-in user link a contact (email address or phone number) that received a chat
 * invite to their own account.
 */
public class ClaimContactActivity extends EvernoteActivity implements ViewTreeObserver.OnGlobalLayoutListener {
    protected static final Logger2 LOG = Logger2.forClass(ClaimContactActivity.class);

    /**
     * Invite details from the intent extra; may be null, in which case isLinkRequired returns
     * false and showInviteInfo toasts an error and finishes.
     */
    protected volatile MessageInviteInfo inviteInfo;
    /**
     * Token of the invite to claim; finishFlow saves it as consumed, a step that the network-error
     * and inactive-account paths in linkContact skip.
     */
    protected String inviteToken;
    /**
     * Email compared with the invite's contact and shown as the signed-in address; when empty and
     * the account is active, runFlow fills it from the account.
     */
    protected String email;
    private String serviceUrl;
    protected Handler handler;
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy; runnables posted to handler return early when it is true, so they do not
     * touch views of a destroyed activity.
     */
    protected boolean destroyed;

    private View rootView;
    private TextView sentMessageText;
    private TextView joinButton;
    private TextView signedInAsText;
    private TextView dontJoinButton;
    private TextView joinInText;

    private ImageView blueIcon;
    private View blueTop;

    protected interface ResultCallback {
        public void onResult(Object resultObj);
    }

    /**
     * Selects the branch in runFlow and finishFlow: 1 uses the invite info passed in the intent, 2
     * and 3 fetch it first, and 2 also opens MainActivity when finishing; any other value skips
     * linking. The constructor's 0 is replaced from FLOW_TYPE_EXTRA in onCreate.
     */
    private int flowType;

    public ClaimContactActivity() {
        flowType = 0;
    }

    /**
     * Depending on the flow type, either shows the invite to the user or links it to the account directly.
     */
    private void runFlow() {
        // Runs before the switch, so every branch compares and displays the same email.
        if (TextUtils.isEmpty(email) && getAccount().isActive()) {
            // fall back to the signed-in account's email
            email = getAccount().getAccountInfo().getEmail();
        }

        switch (flowType) {
            case 1:
                trackAssociation(inviteInfo);
                if (isLinkRequired(email, inviteInfo)) {
                    showInviteInfo();
                } else {
                    linkContact(inviteToken, new ResultCallback() {
                        @Override
                        public void onResult(Object resultObj) {
                            setResult(Activity.RESULT_OK);
                            finishFlow();
                        }
                    });
                }
                break;
            case 2:
            case 3:
                // Flows 2 and 3 first fetch the invite info for the token on a
                // FetchInviteInfoThread; the progress dialog stays until the callback shows the
                // invite or swaps in the linking message.
                showProgress(getResources().getString(R.string.getting_invite_information), true);
                String token = inviteToken;
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void onResult(Object resultObj) {
                        // The decision below uses the fetched object handed to the callback.
                        MessageInviteInfo inviteInfo = (MessageInviteInfo)resultObj;
                        trackAssociation(inviteInfo);
                        if (isLinkRequired(email, inviteInfo)) {
                            // Posted to the main-looper handler so the view work below runs on the
                            // UI thread, whatever thread invokes the callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    dismissProgress();
                                    showInviteInfo();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (destroyed) {
                                        return;
                                    }
                                    // showProgress dismisses the fetch dialog before showing this
                                    // one, so only one dialog is tracked at a time.
                                    showProgress(getResources().getString(R.string.linking_invite_to_account), true);
                                    linkContact(inviteToken, new ResultCallback() {
                                        @Override
                                        public void onResult(Object resultObj) {
                                            setResult(Activity.RESULT_OK);
                                            finishFlow();
                                        }
                                    });
                                }
                            });
                        }
                    }
                };
                FetchInviteInfoThread thread = new FetchInviteInfoThread(this, token, callback);
                thread.start();
                break;
            default:
                // Unknown flow types: with an expired trial this throws IllegalStateException;
                // otherwise the activity ends with RESULT_OK and claims nothing.
                if (AccountUtils.features().isTrialExpired()) {
                    throw new IllegalStateException("Invalid flow");
                } else {
                    setResult(Activity.RESULT_OK);
                    finishFlow();
                }
                break;
        }
    }

    /**
     * Called from onCreate and on every global layout. Before the first layout rootView's height
     * is 0, so the display height is used; after that, the root height in dp plus 24 is used.
     * Example: a 420 dp root gives 444, which is above 440, so the banner shows; a 416 dp root
     * gives 440 and hides it.
     */
    private void setupLayoutBasedOnScreenSize() {
        int screenHeight;
        if (rootView != null && rootView.getHeight() > 0) {
            screenHeight = DisplayUtils.pxToDp(rootView.getHeight()) + 24;
        } else {
            screenHeight = DisplayUtils.pxToDp(DisplayUtils.getDisplayMetrics().heightPixels);
        }

        // Hide the top banner on short screens
        int minSizePx = 440;
        if (screenHeight <= minSizePx) {
            blueTop.setVisibility(View.GONE);
        } else {
            blueTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ending step for success, decline and error codes 3, 4 and 5. Flow 2 opens MainActivity and
     * requests a sync, and flow 3 only requests the sync. In every case the activity then finishes
     * and the token is stored under CONSUMED_INVITE_TOKEN.
     */
    protected void finishFlow() {
        switch (flowType) {
            case 2:
                Intent intent = new Intent("com.obnevio.action.DUMMY_ACTION");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                SyncService.requestSync(Evernote.getAppContext(), null, "ClaimContactActivity -- syncing to get new messages");
                break;
            case 3:
                SyncService.requestSync(Evernote.getAppContext(), null, "ClaimContactActivity -- syncing to get new messages");
                break;
            default:
        }
        // finish does not stop this method, so the token is still saved after the activity is told
        // to close.
        finish();
        // remember the invite token as consumed
        AppPreferences.getAppPreferences(Evernote.getAppContext()).edit().putString("CONSUMED_INVITE_TOKEN", inviteToken).apply();
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The claim runs on a new thread. The callback runs on that thread only after success; every
     * caught exception finishes in the catch and returns without calling it, as does an
     * inactive account.
     */
    protected void linkContact(final String inviteToken, final ResultCallback callback) {
        // The associate event is tracked before the thread starts, so it is recorded even when the
        // claim later fails.
        trackAssociationAction(inviteInfo, true);
        new Thread() {
            @Override
            public void run() {
                // An inactive account ends the activity with a please-log-in toast, leaving
                // whatever result was set earlier.
                if(!getAccount().isActive()){
                    ToastUtils.show(R.string.please_log_in, 0 ,0);
                    finish();
                    return;
                }
                try {
                    // Claims with the account's auth token; each catch below sets RESULT_CANCELED
                    // with an error code and returns before the callback.
                    EvernoteService.forAccount(getAccount()).claimContact(getAccount().getAccountInfo().getAuthToken(), inviteToken);
                } catch (com.evernote.thrift.TException ex) {
                    LOG.error("linkContactAsync", ex);
                    // When the network is unreachable the code is 2 and only finish is called, so
                    // the token is not saved and no sync is requested; other transport errors use
                    // code 4 and finishFlow.
                    if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                        setErrorResult(RESULT_CANCELED, 2);
                        ToastUtils.show(R.string.error_network_claim_contact, Toast.LENGTH_SHORT, 0);
                        finish();
                    } else {
                        setErrorResult(RESULT_CANCELED, 4);
                        ToastUtils.show(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
                        finishFlow();
                    }
                    return;
                } catch (edam.EDAMNotFoundException ex) {
                    LOG.error("linkContactAsync", ex);
                    setErrorResult(RESULT_CANCELED, 3);
                    ToastUtils.show(R.string.already_linked, Toast.LENGTH_SHORT, 0);
                    finishFlow();
                    return;
                } catch (Exception ex) {
                    LOG.error("linkContactAsync", ex);
                    setErrorResult(RESULT_CANCELED, 4);
                    ToastUtils.show(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
                    finishFlow();
                    return;
                }
                callback.onResult(null);
            }
        }.start();
    }

    /**
     * Error codes attached as ERROR_CODE_RESULT_EXTRA: 1 declined, 2 network unreachable, 3
     * EDAMNotFoundException, 4 any other failure, 5 chat cannot be shown. A result other than
     * RESULT_CANCELED is set without extras, so errorCode is ignored.
     */
    protected void setErrorResult(int result, int errorCode) {
        Intent resultIntent = new Intent();
        if (result == RESULT_CANCELED) {
            resultIntent.putExtra("ERROR_CODE_RESULT_EXTRA", errorCode);
            setResult(RESULT_CANCELED, resultIntent);
        } else {
            setResult(result);
        }
    }

    protected boolean isLinkRequired(String email, MessageInviteInfo inviteInfo) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        if (inviteInfo != null) {
            if (inviteInfo.mContactType == app.image.ContactType.EMAIL.getValue()) {
                return !email.equals(inviteInfo.mContactId);
            } else if (inviteInfo.mContactType == app.image.ContactType.SMS.getValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reveals the hidden root and both buttons. The texts depend on contact type: email and SMS
     * messages include the contact id, while LinkedIn and other types show only the sender's name.
     */
    protected void showInviteInfo() {
        if (inviteInfo == null) {
            ToastUtils.show(R.string.something_went_wrong, Toast.LENGTH_SHORT, 0);
            finish();
            return;
        }


        rootView.setVisibility(View.VISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        dontJoinButton.setVisibility(View.VISIBLE);


        if (inviteInfo.mContactType == app.image.ContactType.EMAIL.getValue()) {
            sentMessageText.setText(getResources().getString(R.string.sent_you_a_chat_at_contact, inviteInfo.mName, inviteInfo.mContactId));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_email ));
        } else if (inviteInfo.mContactType == app.image.ContactType.LINKEDIN.getValue()) {
            sentMessageText.setText(getResources().getString(R.string.sent_you_a_chat, inviteInfo.mName));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_linked_in));
        } else if (inviteInfo.mContactType == app.image.ContactType.SMS.getValue()) {
            sentMessageText.setText(getResources().getString(R.string.sent_you_a_chat_at_contact, inviteInfo.mName, inviteInfo.mContactId));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_number));
        } else {
            sentMessageText.setText(getResources().getString(R.string.sent_you_a_chat, inviteInfo.mName));
            joinInText.setText(getResources().getString(R.string.join_in_to_connect_generic));
        }

        joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // RESULT_OK is set before the claim; if linkContact fails, setErrorResult replaces
                // it with RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                showProgress(getResources().getString(R.string.linking_invite_to_account), true);

                linkContact(inviteToken, new ResultCallback() {
                    @Override
                    public void onResult(Object resultObj) {
                        // Runs on the thread started by linkContact, and only after a successful
                        // claim.
                        dismissProgress();
                        finishFlow();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
            }
        });

        signedInAsText.setText(getResources().getString(R.string.claim_signed_in_as, email));
        // underline the decline button
        dontJoinButton.setPaintFlags(dontJoinButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        dontJoinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Declining tracks the cancel action and finishes with code 1, which still marks
                // the token as consumed.
                trackAssociationAction(inviteInfo, false);
                setErrorResult(RESULT_CANCELED, 1);
                finishFlow();
            }
        });
    }

    /**
     * Any dialog already showing is dismissed first, so progressDialog refers to the latest one
     * and dismissProgress can close it.
     */
    protected void showProgress(String msg, boolean cancellable) {
        dismissProgress();

        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancellable);
        progressDialog.setOnCancelListener(new ClaimContactCancelListener(this));

        this.progressDialog = progressDialog;
        progressDialog.show();
    }

    /**
     * Only email and SMS invites are tracked; other contact types and null produce no page view.
     */
    protected void trackAssociation(MessageInviteInfo invite) {
        if (invite != null && invite.mContactType == app.image.ContactType.EMAIL.getValue()) {
            Tracker.trackPageView("/associate_email");
        } else if (invite != null && invite.mContactType == app.image.ContactType.SMS.getValue()) {
            Tracker.trackPageView("/associate_phone");
        }
    }

    protected void trackAssociationAction(MessageInviteInfo inviteInfo, boolean associate) {
        String action = associate ? "associate" : "cancel";
        if (inviteInfo != null && inviteInfo.mContactType == app.image.ContactType.EMAIL.getValue()) {
            Tracker.trackEvent("workChat", "associate_email", action, 0L);
        } else if (inviteInfo != null && inviteInfo.mContactType == app.image.ContactType.SMS.getValue()) {
            Tracker.trackEvent("workChat", "associate_phone", action, 0L);
        }
    }

    @Override
    public void finish() {
        // 0,0 removes the exit animation; the join path in showInviteInfo calls
        // overridePendingTransition again afterwards to fade instead.
        overridePendingTransition(0,0);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the account picker started in onCreate. If a different account was
        // picked, it becomes active before runFlow, so the claim uses it; runFlow runs whatever
        // the resultCode.
        if (requestCode == 101) {
            if (data != null && AccountUtils.accountManager().isAccountChanged(data, getAccount())) {
                Account2 account = AccountUtils.accountManager().getAccountFromIntent(data);
                AccountUtils.accountManager().setActiveAccount(account);
                setAccount(account, false);
            }
            // Hide all UI elements
            rootView.setVisibility(View.INVISIBLE);

            runFlow();
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Bound to the main looper, so runnables posted from worker threads run on the UI thread.
        handler = new Handler(getMainLooper());

        Intent intent = getIntent();
        inviteToken = intent.getStringExtra("INVITE_TOKEN_EXTRA");
        serviceUrl = intent.getStringExtra("INVITE_SERVICE_URL_EXTRA");
        inviteInfo = intent.getParcelableExtra("MSG_INVITE_INFO_EXTRA");
        email = intent.getStringExtra("REGISTERED_EMAIL_EXTRA");
        int layoutId = getLayoutId();
        setContentView(layoutId);
        rootView = findViewById(R.id.root);

        sentMessageText = (TextView)findViewById(R.id.dude_sent_you_a_chat_at_contact);
        joinButton = (TextView)findViewById(R.id.join_the_chat_button);
        signedInAsText = (TextView)findViewById(R.id.you_signed_in_as);
        dontJoinButton = (TextView)findViewById(R.id.dont_join_button);
        joinInText = (TextView)findViewById(R.id.join_in_to_tv);

        blueIcon = (ImageView)findViewById(R.id.blue_icon);
        blueTop = findViewById(R.id.blue_top);

        SvgImageCache.loadSvgIntoViewLayout(blueIcon, R.raw.ic_workchat_linkid_agf, this);

        // onInitViews runs after every view is looked up, so a subclass overriding it together
        // with getLayoutId can use them.
        onInitViews();
        setupLayoutBasedOnScreenSize();

        // Read here, before runFlow can run below.
        flowType = intent.getIntExtra("FLOW_TYPE_EXTRA", 0);
        // Lets the banner be recomputed once the root has a real height; onDestroy removes the
        // listener.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // With several accounts the picker opens first, posted so it runs after onCreate returns,
        // and the flow continues in onActivityResult; the buttons stay invisible until then.
        if (AccountUtils.accountManager().hasMultipleAccounts()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    dismissProgress();
                    rootView.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.INVISIBLE);
                    dontJoinButton.setVisibility(View.INVISIBLE);
                    AccountPickerActivity.Builder imp = new AccountPickerActivity.Builder();
                    imp.setAccount(getAccount());
                    Intent intent = imp.build();
                    intent.putExtra("EXTRA_SHOW_MODE", 3);
                    startActivityForResult(intent, 101);
                }
            });
        } else {
            // If we aren't going to show the auth dialog, call runFlow directly
            runFlow();
        }

    }

    protected int getLayoutId() {
        return R.layout.claim_contact;
    }

    protected void onInitViews(){}

    @Override
    protected Dialog onCreateDialog(int id) {
        // A service URL containing "obnevio" or "china" names the Chinese service. Otherwise,
        // including a null URL, the international name is used. Both the button and cancel finish
        // with error code 5.
        if (id == 1) {
            final String message;
            if (serviceUrl != null && (serviceUrl.contains("obnevio") || serviceUrl.contains("china"))) {
                String friendlyServiceName = getResources().getString(R.string.yxbj_chinese_service);
                message = getResources().getString(R.string.cant_display_chat_body, friendlyServiceName, serviceUrl);
            } else {
                String friendlyServiceName = getResources().getString(R.string.evernote_international);
                message = getResources().getString(R.string.cant_display_chat_body, friendlyServiceName, serviceUrl);
            }
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.cant_display_chat)
                    .setMessage(message)
                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // removeDialog discards the cached dialog, so a later request for id 1
                            // builds it again.
                            removeDialog(1);
                            setErrorResult(RESULT_CANCELED, 5);
                            finishFlow();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setErrorResult(RESULT_CANCELED, 5);
                            finishFlow();
                        }
                    })
                    .create();
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // destroyed is set last; tasks already queued on handler check it and return.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        destroyed = true;
    }

    @Override
    public void onGlobalLayout() {
        // Runs on each layout pass of the root's tree, so banner visibility follows size changes.
        setupLayoutBasedOnScreenSize();
    }
}
