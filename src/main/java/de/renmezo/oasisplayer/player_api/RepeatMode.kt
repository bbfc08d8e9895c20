/*
 * Off, One and All are the modes accepted by OasisPlayerClient.setRepeatMode.
 */
package de.renmezo.oasisplayer.player_api

enum class RepeatMode {
    Off, One, All
}
