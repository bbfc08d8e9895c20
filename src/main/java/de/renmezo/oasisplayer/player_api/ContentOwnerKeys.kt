/*
 * String constants equal to the property names of ContentOwner.
 */
package de.renmezo.oasisplayer.player_api

/** @suppress */
object ContentOwnerKeys {
    const val name = "name"
    const val url = "url"
    const val logo = "logo"
}
