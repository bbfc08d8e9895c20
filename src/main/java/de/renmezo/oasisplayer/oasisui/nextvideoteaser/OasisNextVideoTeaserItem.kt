/*
 * Default teaser card for one resource, showing title, subtitle, a metadata line, a thumbnail and
 * a progress bar that tracks the countdown. Image loads run in a private MainScope. Detaching
 * cancels them and marks the item, so the next attach fetches the thumbnail again. Progress
 * updates come from the hosting view through TeaserItem, and the first one is ignored.
 */
package de.renmezo.oasisplayer.oasisui.nextvideoteaser

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.TeaserItemBinding
import de.renmezo.oasisplayer.oasisui.ImageViewUtils
import de.renmezo.oasisplayer.oasisui.formatTimeForVOD
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.thumbnailOrPoster
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

/**
 * A sample implementation of a teaser item.
 */
open class OasisNextVideoTeaserItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    resource: ContentResource
) : FrameLayout(context, attrs, defStyleAttr), TeaserItem {
    private val binding = TeaserItemBinding.inflate(LayoutInflater.from(context), this, true)
    private val scope = MainScope()
    private val thumbnailUrl = resource.thumbnailOrPoster
    private var detached = false
    private var firstTimeUpdate = true

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : this(context, attrs, defStyleAttr, ContentResource())

    init {
        binding.title.text = resource.title
        binding.detail.text = resource.subtitle

        resource.thumbnailOrPoster?.let {
            ImageViewUtils.fetchImage(scope, it, binding.thumbnail, false)
        }

        // Joins the formatted duration and the age label with a bullet when both exist. With only
        // one, that part stands alone. With neither, the result is an empty string and the
        // subtitle view stays as inflated.
        fun concat(ageRestriction: Int?, duration: Double?): String {
            val metadata = StringBuilder()
            if (duration != null) {
                metadata.append(duration.formatTimeForVOD())
            }
            if (ageRestriction != null) {
                if (!metadata.isBlank()) {
                    metadata.append(" \u2022 ")
                }
                metadata.append(resources.getString(R.string.age_restriction_small, ageRestriction.toString()))
            }
            return metadata.toString()
        }

        concat(resource.ageRestriction, resource.duration).let { metadata ->
            if (!metadata.isBlank()) {
                binding.subtitle.isVisible = true
                binding.subtitle.text = metadata
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // init already started a fetch, so only a re-attach after a detach fetches again. That
        // detach may have cancelled the first load.
        if (detached) {
            detached = false
            thumbnailUrl?.let {
                ImageViewUtils.fetchImage(scope, it, binding.thumbnail, false)
            }
        }
    }

    override fun onDetachedFromWindow() {
        detached = true
        // Cancelling children stops in-flight image loads without closing the scope, so
        // onAttachedToWindow can launch again.
        scope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    /**
     * Called by [NextVideoTeaserView] to update the progress of the play timer.
     */
    override fun updateRemainingTime(totalTime: Int, remainingTime: Int) {
        if (firstTimeUpdate) {
            firstTimeUpdate = false
            // Skip the first update
            return
        }
        binding.apply {
            playTimer.isVisible = true
            playIcon.isVisible = true
            // Both values are scaled by 1000. With total 10 and remaining 4, max becomes 10000 and
            // progress animates from its current value to 6000 over 500 ms.
            playTimer.max = totalTime * 1000
            ValueAnimator.ofInt(
                playTimer.progress,
                (totalTime - remainingTime) * 1000
            ).apply {
                duration = 500
                addUpdateListener {
                    playTimer.progress = it.animatedValue as Int
                }
            }.start()
        }
    }
}
