/*
 * Builds the classic Android view that draws the player controls for a given controls type, with
 * one view class per type. The caller gets back the requested type paired with that view. The
 * swappable useCompose lambda decides whether any view is built; when it returns true, the pair
 * holds null. Each view that is built is sized to fill its parent before it is returned.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.view.View
import android.view.ViewGroup
import de.renmezo.oasisplayer.oasisui.ad.AdUiView
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.Ad
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.Audio
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.Error
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.Live
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.Loading
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.Recommendations
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView.ControlsType.VoD
import de.renmezo.oasisplayer.oasisui.error.ErrorView
import de.renmezo.oasisplayer.oasisui.live.LiveUiView
import de.renmezo.oasisplayer.oasisui.loading.LoadingView
import de.renmezo.oasisplayer.oasisui.radio.AudioUiView
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationsUiView
import de.renmezo.oasisplayer.oasisui.vod.VodUiView

class MobileControlsViewFactory : ControlsViewFactory {
    /**
     * This is evaluated again on every createView call, so reassigning it affects only later
     * calls; the default means views are always built.
     */
    override var useCompose: () -> Boolean = { false }

    override fun createView(
        context: Context,
        controlsType: OasisControlsView.ControlsType
    ): Pair<OasisControlsView.ControlsType, View?> {
        // No view is created when the controls are rendered with Compose
        return when (controlsType) {
            // The when has no else branch, so any new controls type needs its own branch here
            // before the code compiles.
            Audio -> controlsType to
                if (!useCompose()) AudioUiView(context) else null
            VoD -> controlsType to
                if (!useCompose()) VodUiView(context) else null
            Live -> controlsType to
                if (!useCompose()) LiveUiView(context) else null
            Ad -> controlsType to
                if (!useCompose()) AdUiView(context) else null
            Error -> controlsType to
                if (!useCompose()) ErrorView(context) else null
            Loading -> controlsType to
                if (!useCompose()) LoadingView(context) else null
            Recommendations -> controlsType to
                if (!useCompose()) RecommendationsUiView(context) else null
        }.also {
            // -1 is MATCH_PARENT for both width and height, and a null view is left untouched.
            it.second?.layoutParams = ViewGroup.LayoutParams(-1, -1)
        }
    }
}
