package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context

import de.renmezo.oasisplayer.oasisui.nextvideoteaser.OasisNextVideoTeaserItem
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.OasisNextVideoTeaserItemProvider
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * Provides the next video teaser item for a content resource.
 *
 * Returns a new [OasisNextVideoTeaserItem] with default attributes and style.
 */
class NextVideoTeaserItemProviderImpl : OasisNextVideoTeaserItemProvider {
    override fun provideOasisNextVideoTeaserItem(context: Context, contentResource: ContentResource): OasisNextVideoTeaserItem {
        // Builds a new item on every call; only contentResource is set, so every other attribute
        // keeps the constructor's default.
        return OasisNextVideoTeaserItem(context, resource = contentResource)
    }
}
