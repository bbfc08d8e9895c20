/*
 * Binds a fixed list of recommendations to RecyclerView rows and dispatches a Play action to the
 * view model when a row is tapped. Only the row for the item with index 0 shows the autoplay
 * countdown. Its holder collects the view model's flow in the shared scope and animates a progress
 * bar toward the elapsed time. Each bind cancels the holder's previous collection before it starts
 * again.
 */
package de.renmezo.oasisplayer.oasisui.recommendation

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import de.renmezo.oasisplayer.databinding.RecommendationItemBinding
import de.renmezo.oasisplayer.oasisui.ImageViewUtils
import de.renmezo.oasisplayer.oasisui.formatTimeForVOD

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RecommendationAdapter(
    private val scope: CoroutineScope,
    private val viewModel: RecommendationViewModel,
    private val items: List<Recommendation>
) : RecyclerView.Adapter<RecommendationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = RecommendationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding, scope, viewModel)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    class ViewHolder(
        val binding: RecommendationItemBinding,
        val scope: CoroutineScope,
        val viewModel: RecommendationViewModel
    ): RecyclerView.ViewHolder(binding.root) {

        /**
         * Keeps the running flow collection so a rebind can cancel it; otherwise a recycled row
         * would keep updating a timer for a different item.
         */
        var progressJob: Job? = null

        fun bind(recommendation: Recommendation) {
            progressJob?.cancel()
            progressJob = null

            val playTimer = binding.playTimer
            val playRecommendation = binding.playRecommendation

            // Only the first recommendation shows the autoplay countdown
            if (recommendation.index == 0) {
                playTimer.visibility = View.VISIBLE
                playRecommendation.visibility = View.VISIBLE

                playTimer.progress = 100
                progressJob = scope.launch {
                    viewModel.flow.collect {
                        // When the countdown stops, the timer and play icon are hidden.
                        // return@collect skips only this emission, and collection goes on.
                        if (!it.countdownActive) {
                            playTimer.visibility = View.GONE
                            playRecommendation.visibility = View.GONE
                            return@collect
                        }
                        // The bar shows elapsed time and animates over 100 ms from its current
                        // value. For example, countdownMs 10000 and countdownMsLeft 7000 give max
                        // 10000 and target 3000.
                        playTimer.max = it.countdownMs.toInt()
                        val animation = ObjectAnimator.ofInt(
                            playTimer,
                            "progress",
                            playTimer.progress,
                            (playTimer.max - it.countdownMsLeft.toInt()),
                        )
                        animation.duration = 100
                        animation.start()
                    }
                }
            } else {
                playTimer.visibility = View.GONE
                playRecommendation.visibility = View.GONE

            }

            binding.title.text = recommendation.title
            // With a subtitle, the title is limited to one line. Without one, the title gets two
            // lines and the subtitle view is hidden.
            if (recommendation.subtitle != null) {
                binding.title.setSingleLine()
                binding.subtitle.text = recommendation.subtitle
                binding.subtitle.visibility = View.VISIBLE

            } else {
                binding.title.setLines(2)
                binding.subtitle.visibility = View.GONE
            }
            // Each optional field sets its view's visibility in both branches, because a recycled
            // row may still show the previous item's value.
            if (recommendation.duration != null) {
                binding.duration.visibility = View.VISIBLE
                binding.duration.text = recommendation.duration.formatTimeForVOD()
            } else {
                binding.duration.visibility = View.GONE
            }
            if (recommendation.ageRestriction != null) {
                binding.ageRestrictionTag.visibility = View.VISIBLE
                binding.ageRestrictionTag.text = recommendation.ageRestriction.toString()
            } else {
                binding.ageRestrictionTag.visibility = View.GONE
            }
            // A missing URL clears the image so the previous item's thumbnail does not remain.
            if (recommendation.thumbnailUrl != null) {
                ImageViewUtils.fetchImage(scope, recommendation.thumbnailUrl, binding.thumbnail, false)
            } else {
                ImageViewUtils.clearImage(binding.thumbnail)
            }
            // Every row dispatches Play for its own item, whether or not it shows the countdown.
            binding.root.setOnClickListener{
                viewModel.dispatch(RecommendationAction.Play(recommendation))
            }
        }
    }


}
