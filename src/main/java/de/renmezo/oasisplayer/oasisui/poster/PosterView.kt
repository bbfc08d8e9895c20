/*
 * Shows the now-playing poster, center-cropped, with its visibility and grayscale driven by
 * ControlsViewModel state. The view-model comes from the service locator at construction, and its
 * flow is collected only between attach and detach. Emissions that change a poster-relevant field
 * reach render, which loads or clears the image according to shouldShowPoster and grays it while
 * an error is set.
 */
package de.renmezo.oasisplayer.oasisui.poster

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import de.renmezo.oasisplayer.oasisui.ImageViewUtils
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.getNowPlaying
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class PosterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * This scope lives as long as the view. Only its children are cancelled on detach, so a later
     * attach can launch into it again.
     */
    private val scope = MainScope()
    private val controlsViewModel: ControlsViewModel

    init {
        controlsViewModel = context.getServiceLocator().get(ControlsViewModel::class.java)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch {
            // Re-render only when a field relevant to the poster changes
            controlsViewModel.flow
                    .distinctUntilChanged { old, new ->
                        old.isStarted == new.isStarted
                                && old.playlistEnded == new.playlistEnded
                                && old.isChromecast == new.isChromecast
                                && old.error == new.error
                                && old.playlistIndex == new.playlistIndex
                                && old.shouldShowPoster() == new.shouldShowPoster()
                    }
                    .collect {
                        render(it)
                    }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Calling cancelChildren rather than cancel keeps the scope's job active, which
        // onAttachedToWindow needs when the view is re-attached.
        scope.coroutineContext.cancelChildren()
    }

    private fun render(state: ControlsState) {
        if (state.shouldShowPoster()) {
            // shouldShowPoster only returns true when getNowPlaying()?.poster is non-null, which
            // the !! relies on.
            ImageViewUtils.fetchImage(scope, state.getNowPlaying()?.poster!!, this)
            visibility = View.VISIBLE
        } else {
            ImageViewUtils.clearImage(this)
            visibility = View.GONE
        }
        // Grayscale is decided separately from visibility. An error with a poster present also
        // makes shouldShowPoster true, so the poster is then shown grayed.
        if (state.error != null) {
            ImageViewUtils.applyGrayscaleFilter(this)
        } else {
            ImageViewUtils.clearGrayscaleFilter(this)
        }
    }
}
