/*
 * Shows the recommendation row and its countdown timer, driven by the RecommendationViewModel
 * taken from the service locator. While the view is attached, it collects the view model's state
 * on the main thread and passes each state to render. render updates the timer on every tick but
 * builds a new adapter only when the recommendation list changes. Dragging the list dispatches
 * CancelCountdown and the close button dispatches Close. render leaves the views untouched for
 * hidden states.
 */
package de.renmezo.oasisplayer.oasisui.recommendation

import android.content.Context
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.RecommendationViewBinding
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class RecommendationsUiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = RecommendationViewBinding.inflate(LayoutInflater.from(context), this)
    private val scope = MainScope()
    /**
     * The adapter receives this same view model and scope.
     */
    private val viewModel = getServiceLocator(this.context).get(RecommendationViewModel::class.java)
    /**
     * Lets render compare each state with the one before it, so it can skip rebuilding the
     * adapter.
     */
    private var previousState: RecommendationState? = null

    init {
        binding.recommendationList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recommendationList.setHasFixedSize(false)
        binding.recommendationList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the start of a user drag cancels the countdown. Settling or programmatic
                // scrolls do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    viewModel.dispatch(RecommendationAction.CancelCountdown)
                }
            }
        })
        binding.closeRecommendations.setOnClickListener {
            viewModel.dispatch(RecommendationAction.Close)
            // Animates the layout change in the parent that follows Close, when the parent is a
            // ViewGroup.
            TransitionManager.beginDelayedTransition(parent as? ViewGroup)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each attach starts a new collector, so the previous one must be cancelled on detach.
        scope.launch {
            viewModel.flow.collect {
                render(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // cancelChildren, rather than cancel, keeps the scope alive so a later attach can launch
        // into it again. It also stops the coroutines that the adapter launched in this scope.
        scope.coroutineContext.cancelChildren()
    }

    internal fun render(state: RecommendationState) {
        // The old value is captured before the field is overwritten, because the comparison below
        // needs it.
        val previousState = previousState

        this.previousState = state

        when {
            state.isVisible == false -> {
                // Nothing to do
            }

            else -> {
                if (state.countdownActive) {
                    binding.timerText.visibility = VISIBLE
                    // Adding 999 before the integer division rounds up, which keeps the timer from
                    // showing 0 while it runs: 7950 ms left shows 8, 8000 ms shows 8, and 950 ms shows 1.
                    binding.timerText.text = resources.getString(R.string.recommendation_timer, (state.countdownMsLeft + 999) / 1000)
                } else {
                    binding.timerText.visibility = GONE
                }

                // Lists are compared with equals. Tick and CancelCountdown states copy the same
                // list, so ticking never recreates the adapter.
                if (state.recommendations != previousState?.recommendations) {
                    val adapter = RecommendationAdapter(scope, viewModel, state.recommendations)
                    binding.recommendationList.adapter = adapter
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Reassign the adapter when the orientation has changed since the last layout.
        cachedOrientation?.run {
            if (this != resources.configuration.orientation) {
                // Setting the same adapter again makes RecyclerView discard its item views and
                // bind them anew for the new orientation.
                binding.recommendationList.adapter = binding.recommendationList.adapter
            }
        }

        // On the first layout there is nothing to compare, so the orientation is only recorded.
        cachedOrientation = resources.configuration.orientation
    }

    private var cachedOrientation: Int? = null
}
