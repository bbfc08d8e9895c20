// PLACEHOLDER, not the player's controls: an empty view with the members that the core's PlayerView calls, so the
// core compiles while src/main/java/.../oasisui/controls is kept out of the build. Delete it when the View-based
// controls issue brings the real OasisControlsView in. With it the PlayerView shows no controls.
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.widget.FrameLayout
import de.renmezo.oasisplayer.player_api.OasisPlayer

class OasisControlsView(context: Context) : FrameLayout(context) {
    internal var useCompose = false
    var oasisPlayer: OasisPlayer? = null
    var bottomContainerAdapter: Any? = null

    fun internalExitFullscreen() {}

    internal fun updatePlayerViewDimensionsOnAspectRatioChange(width: Int, height: Int) {}

    internal fun isReadyForPlayback(): Boolean = false
}
