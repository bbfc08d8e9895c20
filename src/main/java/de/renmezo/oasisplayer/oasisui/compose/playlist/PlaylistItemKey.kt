/*
 * Turns a key function that takes an index and its item into the index-only form a lazy list
 * takes, reading the item from items.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import de.renmezo.oasisplayer.player_api.ContentResource

private class PlaylistItemKey(
    private val key: (Int, ContentResource) -> Any,
    private val items: List<ContentResource>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
