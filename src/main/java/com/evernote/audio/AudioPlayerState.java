package com.evernote.audio;

/**
 * Contains the current state of an {@link AudioPlayerService}.
 */
public class AudioPlayerState {
    /**
     * Only this instance has hasTrack false, because the private constructor is the sole way to
     * set it. It has a null title and -1 for position and duration.
     */
    public static final AudioPlayerState EMPTY = new AudioPlayerState(false, null, false, -1, -1);

    /**
     * True if a track is available.
     */
    public final boolean hasTrack;
    /**
     * The title of the currently available track. Null if no track is available.
     */
    public final String title;
    /**
     * True if the player is currently playing. False if it is paused or no track is available.
     */
    public final boolean playing;
    /**
     * The current position within the playing track. -1 if no track is available.
     */
    public final int position;
    /**
     * The total duration of the playing track. -1 if no track is available.
     */
    public final int duration;

    /**
     * Always reports a track. Use EMPTY for the no-track state.
     */
    public AudioPlayerState(String title, boolean playing, int position, int duration) {
        this(true, title, playing, position, duration);
    }

    private AudioPlayerState(boolean hasTrack, String title, boolean playing, int position, int duration) {
        this.hasTrack = hasTrack;
        this.title = title;
        this.playing = playing;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public String toString() {
        // Fields are omitted when there is no track, since they hold only placeholders then.
        return "AudioPlayerState{" + (
                hasTrack
                    ? "title=" + title + ",playing=" + playing + ",position=" + position + ",duration=" + duration
                    : "no track")
                + "}";
    }
}
