/*
 * Shows and drives an audio recording screen whose recording runs inside a bound RecordingService.
 * startRecording reads the paywall config to decide whether marks may be added, then binds the
 * service if needed and starts it through startServiceRecording. elapsedMillis is counted locally
 * by timerHandler, one second per message, and is what the mark handling in onClick stamps onto
 * marks. Marks live in marksAdapter, and saveMark either adds a mark or replaces the last one when
 * it has the same second. Pause, resume, stop and release all route through the service, and
 * getState reports IDLE while no service is bound.
 */
package com.evernote.audio.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.ce.javascript.initializers.PeltelioPaywallBlockConfiguration;
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallData;
import com.evernote.audio.RecordingService;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import logging2.Logger2;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.AccountUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.widget.VolumeView;
import com.obnevio.R;
import com.obnevio.peltelio.note.PelteLioFragment;
import app.usestate.UseStatus;
import com.obnevio.peltelio.paywall.model.PaywallInfo;

import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager;

import app.helper.ValueBuilders;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives recording through the bound RecordingService. It counts elapsed time with a handler and
 * lets the user attach text marks. When the fragment is a PelteLioFragment, marking is gated by
 * the paywall.
 */
public class ServiceRecordingController implements RecordingControl, RecordingService.RecordingListener, View.OnClickListener {

    protected static final Logger2 logger = ValueBuilders.newServiceInstance("RecordingController", "tag", "RecordingController", null);

    private LinearLayout rootLayout;
    private VolumeView volumeView;
    private TextView durationView;

    private ImageView markButton;
    private TextView markLabel;
    private TextView markDurationView;
    private ImageView pauseButton;
    private RecyclerView marksList;
    private MarkRecordAdapter marksAdapter;

    private NewNoteFragment fragment;

    /**
     * Kept along with errorCallback and maxFileSize so that pressing ivStart while IDLE can
     * restart recording with the same arguments as the last startRecording call.
     */
    private Runnable infoCallback;

    private RecordingService service;

    private ServiceConnection serviceConnection;

    private Context boundContext;

    private Runnable errorCallback;

    /**
     * Last length passed to startRecording; it is reused when ivStart restarts recording.
     */
    private long maxFileSize;
    /**
     * Elapsed recording time in milliseconds, advanced only by timerHandler in steps of 1000. It
     * is not read back from the service, and it is reset to 0 on start and on stop.
     */
    private int elapsedMillis = 0;
    /**
     * Elapsed milliseconds that the mark being edited belongs to. It stays -1 until a mark is
     * started, is set when a mark is placed while recording, and is set to the pause point when
     * recording pauses.
     */
    private int markTime = -1;
    private EditText markEditText;
    /**
     * True only after a mark has been placed at the pause point while paused; the next mark-button
     * click while still paused withdraws that mark. It is cleared on resume, on start and by any
     * mark placed while recording.
     */
    private AtomicBoolean markPending = new AtomicBoolean(false);
    /**
     * Recomputed from the paywall config on every startRecording. It is only consulted when the
     * fragment is a PelteLioFragment.
     */
    private boolean canAddMark = false;

    /**
     * Each message adds one second and refreshes the duration text. Only message code 101
     * reschedules itself, so removeMessages(101) on pause and stop ends the loop, and
     * sendEmptyMessageDelayed(101, 1000) restarts it.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            elapsedMillis += 1000;
            durationView.setText(TimeFormat.WITH_HOURS.getTimeString(elapsedMillis / 1000));
            if (msg.what == 101) {
                timerHandler.sendEmptyMessageDelayed(101, 1000);
            }
            return true;
        }
    });

    /**
     * Maps a decibel level to the 0..1 range of volumeView. Levels below 10 give 0, and otherwise
     * the distance from 45 is doubled as a percentage. For example, 55 dB gives |55-45|*2 = 20, so
     * 0.2, and 30 dB gives 30, so 0.3.
     */
    public void updateVolume(double db) {
        double volume = 0.0D;
        if (db < 10.0D) {
            volume = 0.0D;
        } else {
            volume = Math.abs(db - (double) 45.0F) * (double) 2.0F;
        }
        volumeView.setVolume((float) (volume / (double) 100.0F));
    }

    /**
     * root must be a LinearLayout holding every view looked up here. The mark label and the mark
     * button share onClick, and the Done key of etMark is handled by editorActionListener.
     */
    public ServiceRecordingController(NewNoteFragment fragment, View root) {
        super();
        this.fragment = fragment;
        this.rootLayout = (LinearLayout) root;
        this.volumeView = root.findViewById(R.id.volumeView);
        this.durationView = root.findViewById(R.id.tvDuration);
        this.markButton = root.findViewById(R.id.ivRecordMark);
        this.markLabel = root.findViewById(R.id.tvRecordMark);

        markButton.setOnClickListener(this);
        markLabel.setOnClickListener(this);

        this.markDurationView = root.findViewById(R.id.tvMarkDuration);
        this.markEditText = root.findViewById(R.id.etMark);
        markEditText.setOnEditorActionListener(editorActionListener);
        root.findViewById(R.id.ivStart).setOnClickListener(this);
        this.pauseButton = root.findViewById(R.id.ivPause);
        pauseButton.setOnClickListener(this);

        this.marksList = root.findViewById(R.id.recyclerView);

        marksList.setLayoutManager(new LinearLayoutManager(fragment.getContext(), LinearLayoutManager.VERTICAL, false));
        marksAdapter = new MarkRecordAdapter();
        marksList.setAdapter(marksAdapter);
    }

    /**
     * On the IME Done action, commits the typed mark text, hides the input and briefly shows a
     * finished label. The handler returns true for every action, so other editor actions are
     * consumed too.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (fragment instanceof PelteLioFragment) {
                    ((PelteLioFragment) fragment).trackBlockClick("audio_recoding_click_entertext");
                }
                // Must run before the text is cleared, because saveMark reads the mark text from
                // markEditText.
                saveMark(markTime);
                markEditText.setText("");
                markEditText.setVisibility(View.GONE);
                markDurationView.setText("");
                Drawable drawCompleteBtn = rootLayout.getResources().getDrawable(R.drawable.ic_recording_mark_finish);
                markLabel.setCompoundDrawablesWithIntrinsicBounds(drawCompleteBtn, null, null, null);
                markLabel.setText(fragment.getContext().getResources().getString(R.string.recording_mark_finish));
                markLabel.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(fragment.getContext(), markEditText);

                // Restores the hint label 500 ms later. The runnable is posted without message
                // code 101, so pausing or stopping does not cancel it.
                timerHandler.postDelayed(() -> {
                    markLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    markLabel.setText(fragment.getContext().getResources().getString(R.string.recording_text_hint));
                }, 500);
            }
            return true;
        }
    };


    /**
     * Stores a mark at time/1000 whole seconds with the current text of markEditText. If the last
     * mark already has that second it is replaced in place; otherwise a new mark is appended. This
     * lets a mark saved empty at the pause point be overwritten when its text is confirmed.
     */
    private void saveMark(int time) {
        logger.info(ValueBuilders.newBuilderFrom("RecordActivity onEditorAction = ").append(markEditText.getText().toString()).toString(), null);
        if (getMarks() != null && getMarks().size() > 0) {
            RecordMark mark = getMarks().get(getMarks().size() - 1);
            RecordMark recordMark = new RecordMark(time / 1000, markEditText.getText().toString());
            // Example: time 12000 gives second 12; a last mark at 12 matches because 12*1000 ==
            // 12000, so it is replaced. A time of 12500 would not match and would append.
            if (mark.getTime() * 1000 == time) {
                // 删除此项，重新存入
                getMarks().set(getMarks().size() - 1, recordMark);
                marksAdapter.notifyDataSetChanged();
            } else {
                marksAdapter.addMark(recordMark);
            }
        } else {
            RecordMark recordMark = new RecordMark(time / 1000, markEditText.getText().toString());
            marksAdapter.addMark(recordMark);
        }
    }

    /**
     * Logs the caller's label and returns false while no service is bound, so callers can skip
     * service calls.
     */
    private boolean isServiceReady(String message) {
        if (service == null) {
            logger.warn(message + " called while service is null", null);
            return false;
        }
        return true;
    }

    @Override
    public List<RecordMark> getMarks() {
        return marksAdapter.getMarks();
    }


    /**
     * Stops recording first, then unbinds using the context that created the binding. Clearing
     * both fields makes the next startRecording bind again.
     */
    @Override
    public void release() {
        stopRecording(fragment.getContext());
        if (serviceConnection != null) {
            boundContext.unbindService(serviceConnection);
            serviceConnection = null;
            service = null;
        }
    }

    /**
     * Saves a mark whose text is still being edited before hiding, so its text is not lost.
     */
    @Override
    public void hide() {
        if (markEditText.getVisibility() == View.VISIBLE) {
            saveMark(markTime);
        }
        rootLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing here; the duration display is driven by timerHandler.
     */
    @Override
    public void refreshTimer() {

    }

    /**
     * Resets the mark state and UI on every call, then starts at once if the service is bound. If
     * not bound and no connection exists, it binds and starts from onServiceConnected. If a
     * connection exists but the service is not yet bound, nothing is started by this call.
     */
    @Override
    public void startRecording(final Context context, final Runnable errorCallback, final Runnable infoCallback, long length) {
        try {
            PaywallConfigManager paywallManager = PaywallConfigManager.getInstance();
            PaywallInfo paywallInfo = paywallManager.loadConfig();
            int serviceLevel = AccountUtils.accountManager().getAccount().getInfo().getServiceLevel().getValue();
            // An active free trial allows marks regardless of service level.
            if (paywallInfo.getFreeTrialStatus() == UseStatus.USING.getCode()) {
                canAddMark = true;
            } else {
                PeltelioPaywallData paywallData = null;
                List<PeltelioPaywallData> paywallDataList = paywallInfo.getPaywallData();
                // Picks the paywall entry for the account's service level, then the block with
                // code recording.mark, whose flag decides canAddMark.
                for (PeltelioPaywallData paywallDatum : paywallDataList) {
                    if (paywallDatum.getServiceLevel() == serviceLevel) {
                        paywallData = paywallDatum;
                        break;
                    }
                }
                List<PeltelioPaywallBlockConfiguration> configurationList = paywallData.getBlockDataList();
                for (PeltelioPaywallBlockConfiguration conf : configurationList) {
                    if (TextUtils.equals(conf.getCode(), "recording.mark")) {
                        canAddMark = conf.getCanUseModel();
                        break;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while reading the config leaves canAddMark at its previous value, which
            // is false before the first successful read.
            logger.error("correctCanAddMarkStatus()::Got an error: " + e, null);
        }
        this.errorCallback = errorCallback;
        this.infoCallback = infoCallback;
        this.maxFileSize = length;
        elapsedMillis = 0;
        markTime = -1;
        // Clears marks from any earlier recording, because the adapter's list is reused across
        // recordings.
        marksAdapter.getMarks().clear();
        marksAdapter.notifyDataSetChanged();
        volumeView.reset();
        resetMarkInput();
        markPending.set(false);
        markButton.setImageResource(R.drawable.ic_recording_mark);
        if (service != null) {
            startServiceRecording(errorCallback, infoCallback, length);
        } else if (serviceConnection == null) {
            logger.info("Starting service", null);
            boundContext = context;
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder binder) {
                    // The binder is cast to RecordingBinder and the service is taken from it
                    // before recording starts.
                    ServiceRecordingController.this.service = ((RecordingService.RecordingBinder) binder).getService();
                    startServiceRecording(errorCallback, infoCallback, length);
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // Clearing service and connection makes getState report IDLE and lets a later
                    // startRecording bind afresh.
                    service = null;
                    context.unbindService(this);
                    serviceConnection = null;
                }
            };
            // BIND_AUTO_CREATE creates the service if it is not running; recording then begins in
            // onServiceConnected.
            context.bindService(new Intent(context, RecordingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns the mark area to its idle look: keyboard hidden, input cleared and gone, and the
     * label showing the hint.
     */
    private void resetMarkInput() {
        KeyboardUtils.hideKeyboard(fragment.getContext(), markEditText);
        markEditText.setText("");
        markEditText.setVisibility(View.GONE);
        markDurationView.setText("");
        markLabel.setVisibility(View.VISIBLE);
        markLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        markLabel.setText(fragment.getContext().getResources().getString(R.string.recording_text_hint));
    }

    @Override
    public void attachTo(ViewGroup parentView) {
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always resets the local timer, even when no service is bound. In that case it returns null
     * instead of a file.
     */
    @Override
    public File stopRecording(Context context) {
        elapsedMillis = 0;
        timerHandler.removeMessages(101);
        return isServiceReady("stop()") ? service.stopRecording() : null;
    }

    @Override
    public void onClick(View v) {

        // The tvRecordMark case has no break, so a label click runs its own tracking and paywall
        // check and then the full ivRecordMark handling, including a second tracking event.
        switch (v.getId()) {
            case R.id.tvRecordMark:
                if (fragment instanceof PelteLioFragment) {
                    PelteLioFragment pelteLioFragment = (PelteLioFragment) fragment;
                    pelteLioFragment.trackBlockClick("audio_recoding_click_entertext");
                    if (!canAddMark) {
                        pelteLioFragment.showPaywall("recording.mark");
                        return;
                    }
                }

                // While paused with a pending mark, a label click does nothing, whereas the mark
                // button would withdraw the mark.
                if (getState() == RecordState.PAUSE) {
                    if (markPending.get()) {
                        return;
                    }
                }
                // the label continues with the same mark handling as the mark button
            case R.id.ivRecordMark: {
                // Without mark rights, a PelteLioFragment shows the paywall and the click stops
                // here; other fragments skip this check.
                if (fragment instanceof PelteLioFragment) {
                    PelteLioFragment pelteLioFragment = (PelteLioFragment) fragment;
                    pelteLioFragment.trackBlockClick("audio_recoding_click_tagbutton");
                    if (!canAddMark) {
                        pelteLioFragment.showPaywall("recording.mark");
                        return;
                    }
                }
                // While paused, clicks alternate between placing a mark at the pause point and
                // withdrawing it.
                if (getState() == RecordState.PAUSE) {
                    if (markPending.get()) {
                        // a second click while paused withdraws the pending mark
                        markButton.setImageResource(R.drawable.ic_recording_mark);
                        markPending.set(false);
                        if (markEditText.getVisibility() == View.VISIBLE) {
                            resetMarkInput();
                        }

                        try {
                            // Removes the last mark, which is the one saved when the mark was
                            // placed. A failure such as an empty list is only logged.
                            volumeView.removeMark();
                            getMarks().remove(getMarks().size() - 1);
                            marksAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Logger2.logDebug(ValueBuilders.newBuilderFrom("remove mark at last position Exception = ").append(e.toString()).toString());
                        }
                    } else {
                        // Saves the mark at once, at the pause point markTime, with the current
                        // text, normally empty after resetMarkInput. Done or hide later replaces
                        // it, because saveMark matches the same second.
                        markButton.setImageResource(R.drawable.ic_recording_mark_pause);
                        markPending.set(true);
                        saveMark(markTime);
                        volumeView.addMark();
                        KeyboardUtils.showKeyboard(fragment.getContext(), markEditText);
                        markEditText.setVisibility(View.VISIBLE);
                        markDurationView.setText(TimeFormat.WITH_HOURS.getTimeString(markTime / 1000));
                        markEditText.setText("");
                        markEditText.setFocusable(true);
                        markEditText.requestFocus();
                        markLabel.setVisibility(View.GONE);
                    }
                } else {
                    // While recording, a mark already being edited is saved first, and then a new
                    // mark starts at the current elapsed time.
                    markButton.setImageResource(R.drawable.ic_recording_mark);
                    markPending.set(false);
                    if (markEditText.getVisibility() == View.VISIBLE) {
                        saveMark(markTime);
                    }
                    KeyboardUtils.showKeyboard(fragment.getContext(), markEditText);
                    markEditText.setVisibility(View.VISIBLE);
                    volumeView.addMark();
                    // Set after saving the previous mark, so that mark keeps its own time. For
                    // example, after 65 ticks markTime is 65000 and 00:01:05 would be shown,
                    // assuming TimeFormat.WITH_HOURS renders h:mm:ss.
                    markTime = elapsedMillis;
                    markDurationView.setText(TimeFormat.WITH_HOURS.getTimeString(markTime / 1000));
                    markEditText.setText("");
                    markEditText.setFocusable(true);
                    markEditText.requestFocus();
                    markLabel.setVisibility(View.GONE);
                }

            }
            break;
            case R.id.ivStart: {
                if (fragment instanceof PelteLioFragment) {
                    ((PelteLioFragment) fragment).trackBlockClick("audio_recoding_click_finish");
                }
                // From IDLE this restarts recording with the stored callbacks and size. In any
                // other state it asks the fragment to stop.
                if (getState() == RecordState.IDLE) {
                    markPending.set(false);
                    markButton.setImageResource(R.drawable.ic_recording_mark);
                    startRecording(fragment.getContext(), errorCallback, infoCallback, maxFileSize);
                } else {
                    fragment.stopAudioRecording();

                }
            }
            break;
            case R.id.ivPause: {
                if (fragment instanceof PelteLioFragment) {
                    ((PelteLioFragment) fragment).trackBlockClick("audio_recoding_click_stop");
                }
                // Pausing saves any mark being edited and pins markTime to the pause point, so
                // marks placed while paused use it. The timer stops even when no service is bound.
                if (getState() != RecordState.PAUSE) {
                    pauseButton.setImageResource(R.drawable.ic_recording_pause);
                    if (isServiceReady("pause()")) {
                        service.pauseRecording();
                        volumeView.pause();
                        if (markEditText.getVisibility() == View.VISIBLE) {
                            saveMark(markTime);
                            resetMarkInput();
                        }
                        markTime = elapsedMillis;
                    }
                    timerHandler.removeMessages(101);
                } else {
                    // Resuming drops any pending pause mark state and restarts the one-second
                    // timer loop.
                    markPending.set(false);
                    markButton.setImageResource(R.drawable.ic_recording_mark);
                    pauseButton.setImageResource(R.drawable.ic_recording_start);
                    if (isServiceReady("pause()")) {
                        service.resumeRecording();
                        volumeView.resume();
                    }
                    timerHandler.sendEmptyMessageDelayed(101, 1000);

                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Does nothing here; the timer is started by startServiceRecording and on resume.
     */
    @Override
    public void startTimer() {

    }

    /**
     * The state comes from the service, and IDLE is reported while unbound, which makes ivStart
     * start a new recording.
     */
    public RecordState getState() {
        if (isServiceReady("status()")) {
            return service.getState();
        } else {
            return RecordState.IDLE;
        }
    }

    /**
     * Resets the displayed duration to zero and schedules the first tick before the service
     * starts. The listener is registered after the service call, and an IOException from the start
     * is only logged.
     */
    protected void startServiceRecording(Runnable errorCallback, Runnable infoCallback, long length) {
        try {
            pauseButton.setImageResource(R.drawable.ic_recording_start);
            elapsedMillis = 0;
            durationView.setText(TimeFormat.WITH_HOURS.getTimeString(0));
            timerHandler.sendEmptyMessageDelayed(101, 1000);
            service.startRecording(errorCallback, infoCallback, length);
            service.setRecordingListener(this);
        } catch (IOException e) {
            logger.info(ValueBuilders.newBuilderFrom("playInService e = ").append(e.toString()).toString(), null);
            e.printStackTrace();
        }
    }
}
