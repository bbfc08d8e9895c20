package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import android.content.Context
import android.view.View
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * Provides the view shown as teaser for the next video.
 */
interface OasisNextVideoTeaserItemProvider {
    /**
     * Called by the adapter's createView with the parent's context whenever the resource changes.
     */
    fun provideOasisNextVideoTeaserItem(context: Context, contentResource: ContentResource): View
}
