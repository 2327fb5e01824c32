/*
 * Receives a VIEW intent and turns it into a launch of the claim-contact screen, using the tablet
 * or phone variant. It accepts two URI forms. A messaging-scheme URI containing "invite" carries
 * the service in query parameter "s" and the token in "m", and launches with flow type 3. An http
 * or https link whose first path segment is "i" supplies its host as the service and its second
 * segment as the token, and launches with flow type 2. Both forms block a tutorial message card
 * and need a logged-in user, disabling launchGate otherwise. This activity finishes in every case.
 */
package com.evernote.messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.component.ComponentResolver;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.landing.ClaimContactActivity;
import com.evernote.ui.landing.TabletClaimContactActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.TabletUtils;
import logging2.Logger2;

import java.util.List;

/**
 * Handles invitation URIs and starts the Claim Contact Activity with an intent.
 */
public class ClaimContactUriBrokerActivity extends EvernoteActivity {

    protected static final Logger2 LOG = Logger2.forClass(ClaimContactUriBrokerActivity.class);

    /**
     * Its disable() is called by both URI paths when no user is logged in, instead of launching
     * anything.
     */
    public PostRunnable launchGate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The resolved callback is notified before super.onCreate, so it runs before any of this
        // activity's own setup.
        final ClaimContactUriCallback callback = ComponentResolver.INSTANCE.getFromContext(this, ClaimContactUriCallback.class);
        callback.onClaimContactUri(this);

        super.onCreate(savedInstanceState);

        Intent claimContactUriIntent = getIntent();
        if (claimContactUriIntent != null
                && Intent.ACTION_VIEW.equals(claimContactUriIntent.getAction())) {
            Uri data = claimContactUriIntent.getData();

            // "invite" may appear anywhere in the full URI string, so a match in the host, path or
            // query all count.
            if ((data.getScheme().equals("evernotemsg")
                    && data.toString().contains("invite"))) {

                // The tutorial card for this context is blocked before the claim screen opens.
                MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.BLOCKED, false);
                LOG.debug("################ Cookie response received at :"
                        + System.currentTimeMillis()
                        + "############################", null);

                //parameters
                String inviteService = data.getQueryParameter("s");
                // Either parameter is null when absent from the query.
                String inviteCookie = data.getQueryParameter("m");
                if (inviteService != null && !inviteService.contains("://")) {
                    inviteService = "https://" + inviteService;
                }

                LOG.debug("MessageInviteServiceUrl:" + inviteService, null);
                // The token is logged only when this feature check passes; the service URL is
                // always logged.
                if (AccountUtils.features().isEnabled()) {
                    LOG.debug("MessageInviteToken:" + inviteCookie, null);
                }

                // This only decides which tracking label is sent. The launch below still happens
                // with null or empty extras.
                if (TextUtils.isEmpty(inviteService) || TextUtils.isEmpty(inviteCookie)) {
                    Tracker.trackEvent("workChat", "onboarding_attempt", "failure", null);
                } else {
                    Tracker.trackEvent("workChat", "onboarding_attempt", "success", null);
                }

                // Without a logged-in user, launchGate is disabled and no screen is started.
                if (!AccountUtils.accountManager().hasLoggedInUser()) {
                    LOG.error("This Activity shouldn't be launched if no users are logged in!!! Disabling this Activity", null);
                    launchGate.disable();
                } else {
                    Intent launchClaimContactActivity = new Intent(this, TabletUtils.isTablet() ?
                            TabletClaimContactActivity.class : ClaimContactActivity.class);
                    launchClaimContactActivity.putExtra("INVITE_SERVICE_URL_EXTRA", inviteService);
                    launchClaimContactActivity.putExtra("INVITE_TOKEN_EXTRA", inviteCookie);
                    launchClaimContactActivity.putExtra("FLOW_TYPE_EXTRA", 3);
                    startActivity(launchClaimContactActivity);
                    // The deep-link hook is told about the current account after the claim screen
                    // starts.
                    Evernote.onDeepLink(getAccount());
                    if (AccountUtils.features().isEnabled()) {
                        LOG.debug(("ClaimContactActivity started with:" + inviteCookie + "," + inviteService), null);
                    } else {
                        LOG.debug(("ClaimContactActivity started with:" + inviteService), null);
                    }
                }
                // Finishing here covers both outcomes of the invite branch, so this activity never
                // stays on screen.
                finish();
                return;
            }
        }

        // Any non-null intent that is not a matching invite ends up here, whatever its action.
        if (claimContactUriIntent != null) {
            Uri evernoteNoteInvitationUri = claimContactUriIntent.getData();

            if (evernoteNoteInvitationUri == null) {
                finish();
                return;
            }

            String notePath = evernoteNoteInvitationUri.toString();
            // Only plain http or https strings go on; any other scheme finishes quietly.
            if (!(notePath.startsWith("https://") || notePath.startsWith("http://"))) {
                finish();
                return;
            }

            List<String> pathSegments = evernoteNoteInvitationUri.getPathSegments();
            String host = evernoteNoteInvitationUri.getHost();

            if (pathSegments == null || pathSegments.size() <= 1
                    || !"i".equalsIgnoreCase(pathSegments.get(0))) {
                // This is not a note share
                finish();
                return;
            }

            MessageManager.getInstance().setMessageState(MessageCard.CardShowContext.WC_TUTORIAL_EXISTING, MessageCard.CardState.BLOCKED, false);
            LOG.debug("URIBrokerActivity:onCreate: evernoteNoteInvitationUri = "
                    + evernoteNoteInvitationUri, null);
            if (!AccountUtils.accountManager().hasLoggedInUser()) {
                LOG.error("This Activity shouldn't be launched if no users are logged in!!! Disabling this Activity", null);
                launchGate.disable();
                finish();
            } else {
                Intent launchClaimContactActivity = new Intent(this, TabletUtils.isTablet() ?
                        TabletClaimContactActivity.class : ClaimContactActivity.class);
                // Unlike the invite branch, the service extra here is the bare host with no scheme
                // added.
                launchClaimContactActivity.putExtra("INVITE_SERVICE_URL_EXTRA", host);
                launchClaimContactActivity.putExtra("INVITE_TOKEN_EXTRA", pathSegments.get(1));
                launchClaimContactActivity.putExtra("FLOW_TYPE_EXTRA", 2);
                startActivity(launchClaimContactActivity);
                Evernote.onDeepLink(getAccount());
                finish();
            }
            return;
        }

        // Reached only when the intent is null.
        finish();
    }

}
