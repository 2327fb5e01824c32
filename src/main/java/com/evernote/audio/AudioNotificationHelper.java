/*
 * Builds and swaps the foreground notification of the audio player service as playback state
 * arrives. The constructor prepares two notification builders up front. Each has a stop action and
 * a tap target that reopens the home screen, and they differ only in their play/pause toggle
 * action. Each state change picks the builder that matches the playing flag, fills in title, time
 * text and progress, and posts it through startForeground. Once no track remains, the foreground
 * status and the notification are dropped.
 */
package com.evernote.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.clj.fastble.utils.GeneralUtils;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.obnevio.R;

/**
 * An {@link AudioPlayerService.PlaybackStateCallback} for creating notifications from
 * the current audio playback state.
 */
class AudioNotificationHelper implements AudioPlayerService.PlaybackStateCallback {
    private final Service service;
    /**
     * Shown while audio plays, so its toggle action reads pause.
     */
    private final ENNotificationsBuilder pauseNotification;
    /**
     * Shown while audio is paused, so its toggle action reads resume.
     */
    private final ENNotificationsBuilder playNotification;

    public AudioNotificationHelper(Service service) {
        this.service = service;

        // Each PendingIntent uses its own resource id as the request code, so the stop and toggle
        // intents, which target the same service class, stay separate instead of one replacing the
        // other.
        PendingIntent stopIntent = createServicePendingIntent(
                "com.evernote.audio.STOP",
                R.id.notification_audio_stop);
        PendingIntent togglePlayIntent = createServicePendingIntent(
                "com.evernote.audio.TOGGLE_PLAY",
                R.id.notification_audio_toggle);
        PendingIntent backToAppIntent = PendingIntent.getActivity(
                service,
                R.id.notification_audio_back_to_app,
                new Intent(service, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER),
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true));

        // The stop action is added inside buildNotification, so in both builders it comes before
        // the toggle action.
        pauseNotification = buildNotification(stopIntent, backToAppIntent);
        pauseNotification.addAction(
                R.drawable.btn_media_pause_notif,
                service.getText(R.string.notification_audio_pause),
                togglePlayIntent);

        playNotification = buildNotification(stopIntent, backToAppIntent);
        playNotification.addAction(
                R.drawable.btn_media_play_notif,
                service.getText(R.string.notification_audio_resume),
                togglePlayIntent);
    }

    private ENNotificationsBuilder buildNotification(PendingIntent stopIntent, PendingIntent backToAppIntent) {
        int color = service.getResources().getColor(R.color.v6_green);
        ENNotificationsBuilder notification = new ENNotificationsBuilder(service);
        notification.setChannelId("audioId");
        notification
                .setAutoCancel(false)
                .setLocalOnly(true)
                .setSmallIcon(R.drawable.ic_notification_normal)
                .setColor(color)
                .setShowWhen(false)
                .setContentIntent(backToAppIntent)
                .addAction(
                        R.drawable.btn_media_stop_notif,
                        service.getText(R.string.notification_audio_stop),
                        stopIntent);

        return notification;
    }

    private PendingIntent createServicePendingIntent(String action, int code) {
        Intent intent = new Intent(service, AudioPlayerService.class)
                .setAction(action);
        return PendingIntent.getService(
                service,
                code,
                intent,
                GeneralUtils.addFlagsForSdk(PendingIntent.FLAG_UPDATE_CURRENT, true));
    }

    @Override
    public boolean onStateChanged(AudioPlayerState state) {
        if (state.hasTrack) {
            // The same notification id is used on every update, so each call replaces the previous
            // notification instead of adding another; the chosen builder is mutated and rebuilt
            // each time.
            service.startForeground(
                    R.id.notification_audio,
                    (state.playing ? pauseNotification : playNotification)
                            .setContentTitle(state.title)
                            .setContentInfo(TimeFormat.of(state.duration).getTimeString(state.position))
                            .setProgress(state.duration, state.position, false)
                            .build()
            );
        } else {
            // Passing true also removes the notification, not just the foreground status.
            service.stopForeground(true);
        }

        // Mirrors hasTrack: true while a notification is shown, false once it has been removed.
        return state.hasTrack;
    }
}
