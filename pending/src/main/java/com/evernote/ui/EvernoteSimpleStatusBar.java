/*
 * Shows a one-line sync status bar (a static or rotating icon plus a text) and starts a manual
 * sync when tapped. While attached to a window it follows account changes and keeps a preference
 * listener on the current account. It also merges several refresh triggers into one stream: an
 * immediate subject, a debounced indexing subject, a 15-second timer and sync events. On the main
 * thread each trigger becomes a SimpleStatusBarProgress built from the account's stored sync
 * status, the live sync service state and the indexing flag, which then sets the icon and text.
 * Detaching disposes every subscription and drops the preference listener.
 */
package com.evernote.ui;

import app.longimage.paint.StringHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.client.SyncEvent2;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.ui.widget.RotatingImageView;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import com.obnevio.material.vip.common.sync.MaterialSyncService;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;
import logging2.Logger2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import schedulers.RxSchedulers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class EvernoteSimpleStatusBar extends LinearLayout {

  protected static final Logger2 LOG = Logger2.forTag("EvernoteSimpleStatusBar");

  /**
   * DEFAULT lets the status mapping replace the stored sync status with live sync service state
   * when the two disagree. IGNORE_INCONSISTENCIES shows the stored status as is and is produced
   * only for finished or failed sync events.
   */
  private enum SyncDisplayMode {
    DEFAULT, IGNORE_INCONSISTENCIES
  }

  /**
   * Immediate refresh trigger. As a BehaviorSubject with a DEFAULT start value it emits once to
   * each new subscriber, so the bar is drawn as soon as it is attached; toSerialized lets onNext
   * be called from different threads without overlapping.
   */
  private final Subject<SyncDisplayMode> statusSubject =
      BehaviorSubject.createDefault(SyncDisplayMode.DEFAULT).toSerialized();
  /**
   * Refresh trigger for account switches and indexing flag changes; it is read only through a 200
   * ms debounce, so a burst of changes causes one refresh.
   */
  private final Subject<SyncDisplayMode> indexingSubject =
      BehaviorSubject.createDefault(SyncDisplayMode.DEFAULT).toSerialized();
  /**
   * Holds every subscription made in onAttachedToWindow; a new one is created on each attach and
   * disposed on detach.
   */
  private CompositeDisposable disposable;
  /**
   * Current account, set by the account stream; it is null until the first attach and stays set
   * after detach.
   */
  private Account2 account;

  private ImageView syncIcon;
  private TextView syncText;
  private RotatingImageView syncProgressIcon;

  public EvernoteSimpleStatusBar(Context context) {
    super(context);
    initView(context);
  }

  public EvernoteSimpleStatusBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  /**
   * Tapping while the account is syncing cancels the sync instead of starting one; task and
   * material syncs are enqueued in both cases.
   */
  private void startManualSync() {
    if (!SyncService.isSyncing(account)) {
      LOG.debug("startManualSync()", null);
      SyncService.startSync(getContext(),
          new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL),
          "manual sync status bar," + this.getClass().getName());
      // Forces an immediate refresh so the bar reflects the new sync without waiting for the timer
      // or sync events.
      statusSubject.onNext(SyncDisplayMode.DEFAULT);
    } else {
      SyncService.cancelSync();
    }
    TaskSyncService.enqueueSync(true, false);
    MaterialSyncService.Companion.startSync();
  }

  private boolean checkAuthNeeded() {
    // An unusable account opens the landing screen with the reauth extra, and returning true makes
    // the click handler skip the sync.
    if (!account.isUsable()) {
      LOG.debug("checkAuthNeeded()::we need new authentication", null);
      Intent i = new Intent(getContext(), LandingActivityV7.class);
      i.putExtra("reauth", true);
      getContext().startActivity(i);
      return true;
    }
    return false;
  }

  private void initView(Context context) {
    LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflate.inflate(R.layout.evernote_simple_status_bar, this, true);

    View root = findViewById(R.id.status_bar);
    View syncIconFrame = root.findViewById(R.id.sync_icon_frame);
    syncIcon = (ImageView) root.findViewById(R.id.sync_icon);
    syncProgressIcon = (RotatingImageView) root.findViewById(R.id.sync_progress_icon);
    syncText = (TextView) root.findViewById(R.id.sync_text);
    View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Both the icon frame and the whole bar run the same auth check and sync; only the tracked
        // label differs.
        switch (v.getId()) {
          case R.id.sync_icon_frame: {
            Tracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncIcon", 0L);
            if (!checkAuthNeeded()) {
              startManualSync();
            }
          }
          break;
          case R.id.status_bar: {
            Tracker.trackEvent("internal_android_click", "EvernoteSimpleStatusBar", "syncBar", 0L);
            if (!checkAuthNeeded()) {
              startManualSync();
            }
          }
          break;
          default:
            break;
        }
      }
    };
    syncIconFrame.setOnClickListener(onClickListener);
    root.setOnClickListener(onClickListener);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Created here rather than in the constructor, so a view that is detached and attached again
    // gets fresh subscriptions.
    disposable = new CompositeDisposable();

    // Starts with the current account, then follows account-change events and skips repeats. The
    // start value is emitted synchronously during subscribe, so account is already set when the
    // status pipeline below is built and its map and filter call getAccount().
    Observable<Account2> accChangeObservable = AccountUtils.accountManager()
        .observeAccountChanges().map(new Function<AppAccountChangedEvent, Account2>() {

          @Override
          public Account2 apply(AppAccountChangedEvent appAccountChangedEvent) throws Exception {
            return appAccountChangedEvent.getAccount();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .startWith(AccountUtils.accountManager().getAccount()).distinctUntilChanged();
    disposable.add(
        accChangeObservable.subscribe(
            new Consumer<Account2>() {

              @Override
              public void accept(Account2 account2) throws Exception {
                // Moves the preference listener from the old account to the new one so only the
                // current account's flag changes are heard, then queues a debounced refresh.
                if (null != account) {
                  account.getAccountInfo().removePrefListener(preferenceListener);
                }
                account = account2;
                account.getAccountInfo().addPrefListener(preferenceListener);
                emitIndexingState(true);
              }
            }, Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
    );

    // Collapses bursts: an emission is passed on only after 200 ms without another.
    Observable<SyncDisplayMode> debouncedObservable = indexingSubject.debounce(200, TimeUnit.MILLISECONDS,
        RxSchedulers.computation());
    // periodic refresh every 15 seconds
    Observable<SyncDisplayMode> tickObservable = Observable
        .interval(15, 15, TimeUnit.SECONDS, RxSchedulers.computation())
        .map(new Function<Long, SyncDisplayMode>
            () {
          @Override
          public SyncDisplayMode apply(Long tick) throws Exception {
            return SyncDisplayMode.DEFAULT;
          }
        });

    // Progress events for the current account. Among those, finished or failed syncs map to
    // IGNORE_INCONSISTENCIES, so the status written by that sync is shown without live sync state
    // overriding it.
    Observable<SyncDisplayMode> classicSyncStartedObservable =
        AccountUtils.syncEventSender().events().filter(new Predicate<SyncEvent2>() {
          @Override
          public boolean test(SyncEvent2 syncEvent) throws Exception {
            return
                syncEvent instanceof SyncEvent2.HasProgress
                    && syncEvent.getAccount().equals(account);
          }
        }).map(new Function<SyncEvent2, SyncDisplayMode>() {
          @Override
          public SyncDisplayMode apply(SyncEvent2 syncEvent) throws Exception {
            if (syncEvent instanceof SyncEvent2.SyncDone || syncEvent instanceof SyncEvent2
                .SyncError) {
              return SyncDisplayMode.IGNORE_INCONSISTENCIES;
            } else {
              return SyncDisplayMode.DEFAULT;
            }
          }

        });

    // Completed-sync events from SyncService trigger a DEFAULT refresh without any account check
    // at this stage.
    Observable<SyncDisplayMode> classicSyncCompletedObservable =
        SyncService.observeEvents(SyncEvent2.AccountSyncCompleted.class).map(
            new Function<SyncEvent2.AccountSyncCompleted, SyncDisplayMode>() {

              @Override
              public SyncDisplayMode apply(SyncEvent2
                                               .AccountSyncCompleted t
              ) throws Exception {
                return SyncDisplayMode.DEFAULT;
              }
            }
        );

    // All triggers are merged and mapped on the main thread, where account is also written, so
    // each emission rebuilds the text from current state; the emitted mode only decides whether
    // inconsistencies are corrected.
    disposable.add(
        Observable.merge(
            Arrays.asList(
                statusSubject,
                debouncedObservable,
                tickObservable,
                classicSyncStartedObservable,
                classicSyncCompletedObservable
            )
        ).observeOn(AndroidSchedulers.mainThread()).map(
            new Function<SyncDisplayMode,
                SimpleStatusBarProgress>() {
              @Override
              public SimpleStatusBarProgress apply(SyncDisplayMode action) throws Exception {
                SimpleStatusBarProgress barProgress;
                Account2 acc = getAccount();
                // An unusable account shows the last-sync text with a static icon, ahead of any
                // indexing or sync state.
                if (!acc.isUsable()) {
                  LOG.warn("Account with userid" + account.getUserId() + " is not logged in", null);
                  barProgress = new SimpleStatusBarProgress(account, getContext().getString(R
                      .string.last_sync_completed_without_time), false);
                } else if (acc.getAccountInfo().isSearchIndexingInProgress()) {
                  barProgress = new SimpleStatusBarProgress(acc, getContext().getString(R.string
                      .search_indexing_started), true);
                } else {
                  SyncStatus syncStatus = acc.getAccountInfo().getSyncStatus();

                  // A stored status code of 0 is treated as syncing; it is compared below with
                  // whether SyncService reports the account as syncing.
                  boolean statusSyncing = syncStatus.getStatus() == 0;
                  boolean syncing = SyncService.isSyncing(acc);
                  int percent = syncStatus.isLowMemory();
                  String statusMsg = syncStatus.getStatusMsg();
                  if (action != SyncDisplayMode.IGNORE_INCONSISTENCIES) {
                    // Service syncing but stored status idle: use the sync-started text if the
                    // account's own sync is running, otherwise keep the stored message, and hide
                    // the percentage either way.
                    if (syncing && !statusSyncing) {
                      if (SyncService.isAccountSyncRunning(acc)) {
                        statusMsg = getContext().getString(R.string.sync_started);
                      }
                      LOG.warn("AccountInfo sync status is inconsistent with actual sync state, " +
                          "probably account is in queue, sync state: " + SyncService.getSyncState(),
                              null);
                      percent = -2;
                    } else if (!syncing && statusSyncing) {
                      statusMsg = getContext().getString(R.string.last_sync_completed_without_time);
                      LOG.warn("AccountInfo sync status is inconsistent with actual sync state", null);
                      percent = -2;
                    }
                  }
                  // add the percentage to the message; -1 and -2 mean there is none to show
                  if (!TextUtils.isEmpty(statusMsg) && percent != -1 && percent != -2) {
                    // Example: message "Syncing" with percent 37 passes "Syncing", " [", 37 and
                    // "%]"; a percent of 0 is passed as 1.
                    statusMsg = StringHelper.concatMixed(statusMsg, " [", percent != 0 ? percent : 1, "%]");
                  }
                  // An empty message from any branch falls back to the last-sync text.
                  String text = TextUtils.isEmpty(statusMsg)
                      ? getContext().getString(R.string.last_sync_completed_without_time) : statusMsg;
                  barProgress = new SimpleStatusBarProgress(acc, text, syncing);
                }
                return barProgress;
              }
            }
        ).filter(new Predicate<SimpleStatusBarProgress>() {

          @Override
          public boolean test(SimpleStatusBarProgress simpleStatusBarProgress) throws Exception {
            // Drops any result built for an account other than the one currently held.
            return getAccount().equals(simpleStatusBarProgress.getAccount());
          }
        }).subscribe(
            new Consumer<SimpleStatusBarProgress>() {

              @Override
              public void accept(SimpleStatusBarProgress barProgress) throws Exception {
                updateSyncIcon(barProgress.isSyncing());
                setSyncText(barProgress.getText());
              }
            }, new Consumer<Throwable>() {

              @Override
              public void accept(Throwable throwable) throws Exception {
                // An error ends this subscription, so the bar stays on the static icon and
                // last-sync text until it is attached again.
                LOG.error("Error while listening to sync changes", throwable);
                updateSyncIcon(false);
                setSyncText(getContext().getString(R.string.last_sync_completed_without_time));
              }
            },
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
    );
  }

  /**
   * Swaps the static icon for the rotating one while running; rotation is stopped before the
   * progress icon is hidden.
   */
  private void updateSyncIcon(boolean running) {
    if (running) {
      syncIcon.setVisibility(View.GONE);
      syncProgressIcon.setVisibility(View.VISIBLE);
      syncProgressIcon.startRotation();
    } else {
      syncIcon.setVisibility(View.VISIBLE);
      syncProgressIcon.stopRotation();
      syncProgressIcon.setVisibility(View.GONE);
    }
  }

  private void setSyncText(String text) {
    syncText.setText(text);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Disposing stops the timer and every event subscription; the preference listener is not part
    // of the disposable and is removed separately.
    disposable.dispose();
    if (null != account) {
      account.getAccountInfo().removePrefListener(preferenceListener);
    }
    super.onDetachedFromWindow();
  }

  private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences
      .OnSharedPreferenceChangeListener() {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      // A null key is ignored; only the indexing-in-progress key triggers a refresh, and it goes
      // through the debounced subject.
      if (key == null) {
        return;
      }
      if (key.equals("SEARCH_INDEXING_IN_PROGRESS")) {
        emitIndexingState(true);
      }
    }
  };

  /**
   * true feeds the debounced indexing subject, false the immediate status subject.
   */
  private void emitIndexingState(boolean emit) {
    if (emit) {
      indexingSubject.onNext(SyncDisplayMode.DEFAULT);
    } else {
      statusSubject.onNext(SyncDisplayMode.DEFAULT);
    }
  }

  /**
   * Returns null before the first account emission.
   */
  private Account2 getAccount() {
    return account;
  }
}
