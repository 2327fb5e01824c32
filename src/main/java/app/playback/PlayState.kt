/*
 * Lists the states of playback, from start through to error or empty.
 */
package app.playback

enum class PlayState {
    START_PLAY,
    PROGRESS,
    PROGRESS_MAX,
    PAUSE,
    LOADING,
    COMPLETE,
    CHANGE_SPEED,
    ERROR,
    EMPTY,
}
