/*
 * Lists the playback states used for Cast media, from Unknown through Loading.
 */
package de.renmezo.oasisplayer.cast

enum class OasisCastPlaybackState {
    Unknown,
    Idle,
    Playing,
    Paused,
    Buffering,
    Loading
}
