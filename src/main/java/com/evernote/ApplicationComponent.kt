/*
 * Combines the app's component, callback, listener and visitor interfaces into one type, so a
 * single implementing object can be passed wherever any of them is expected. It also declares two
 * methods that take a target object, plus read-only accessors for account, sync, tracking,
 * experiment, connectivity, editor, sharing and web view services. An implementation must supply
 * every inherited member as well as these, and callers can only read the accessors.
 */
package com.evernote

import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.arch.rx.binding.ConnectivityStatusSource
import com.evernote.android.ce.EditorController
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import com.evernote.android.ce.webview.WebViewVersionProvider
import com.evernote.android.experiment.ExperimentAllocationTracker
import com.evernote.android.experiment.firebase.FirebaseExperimentComponent
import com.evernote.android.firebase.PlayServicesChecker
import com.evernote.android.log.LogComponent
import com.evernote.android.multishotcamera.magic.MagicCameraComponentCreator
import com.evernote.android.permission.sharing.SharingProviderListener
import com.evernote.android.permission.sharing.SharingUriResolver
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.AccountHolder
import com.evernote.client.AccountManager2
import com.evernote.client.SyncStateManager
import com.evernote.client.gtm.tests.GtmTestComponent
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.messages.EvernoteGCM
import com.evernote.messaging.ClaimContactUriCallback
import com.evernote.note.composer.richtext.ce.CeWebViewListener
import com.evernote.ui.HomeActivityVisitor
import com.evernote.ui.NoteListFragmentVisitor
import com.evernote.ui.NotebookFragmentVisitor
import com.evernote.ui.SplitTestPreferenceActivityVisitor
import com.evernote.ui.landing.LandingCallback
import com.evernote.ui.pinlock.FingerprintFragmentComponent
import com.evernote.ui.pinlock.PinLockComponent
import com.evernote.ui.workspace.detail.WorkspaceDashboardPrefetcher
import com.evernote.util.AuthCookieHelper
import com.evernote.util.CredentialStore
import com.evernote.util.AccountUtils as DefaultLocator
import com.evernote.util.FeatureGate
import com.evernote.util.crash.CrashCallback
import account.AccountHost
import app.collect.gate.StatusSource
import app.preview.PreviewComponentProvider
import services.ServiceComponent
import core.AppComponent

interface ApplicationComponent :
    MagicCameraComponentCreator,
    AppStartComponent,
    PluralFormatterProvider,
    AccountHost,
    AccountHolder,
    CrashCallback,
    ClaimContactUriCallback,
    PinLockComponent,
    FingerprintFragmentComponent,
    AppComponent,
    SharingProviderListener,
    CeWebViewListener,
    LogComponent,
    HomeActivityVisitor,
    LandingCallback,
    NotebookFragmentVisitor,
    NoteListFragmentVisitor,
    FirebaseExperimentComponent,
    SplitTestPreferenceActivityVisitor,
    StatusSource,
    GtmTestComponent,
    PreviewComponentProvider {

    /**
     * Receives the application class itself as its target; what it fills in is decided by the
     * implementation, not by this interface.
     */
    fun inject2(target: Evernote)

    /**
     * The property name and its type differ: callers get a WorkspaceDashboardPrefetcher, not a
     * detail component.
     */
    val workspaceDetailComponent: WorkspaceDashboardPrefetcher

    val sharingPermissions: SharingUriResolver

    val ceComponent: EditorController

    /**
     * Named firebase but typed as PlayServicesChecker, so callers get only what that type
     * declares.
     */
    val firebase: PlayServicesChecker

    val authCookieHelper: AuthCookieHelper

    val gcm: EvernoteGCM

    val credentialStore: CredentialStore

    val featureGate: FeatureGate

    val fingerprint: BiometricAuthenticator

    val accountManager: AccountManager2

    val syncStateManager: SyncStateManager

    /**
     * EventTracker is the import alias for com.evernote.client.tracker.Tracker.
     */
    val tracker: EventTracker

    val experimentConfig: ExperimentAllocationTracker

    val serviceComponent: ServiceComponent

    val rxBinding: ConnectivityStatusSource

    val webViewComponent: WebViewVersionProvider

    /**
     * DefaultLocator is the import alias for AccountUtils, the same utility type that
     * ExternalEditorSettings reads from.
     */
    fun injectInto(keyStore: DefaultLocator)

    /**
     * Has no members, so it can tag a type without adding anything to implement.
     */
    interface ComponentMarker
}
