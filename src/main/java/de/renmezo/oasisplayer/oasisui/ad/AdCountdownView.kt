/*
 * Displays an ad countdown that fades in and out as the view model's state flow emits. The view
 * model comes from the context's service locator, and collection runs in a main scope from attach
 * until detach. Each state drives one shared alpha animator forward or in reverse and, while
 * visible, updates the seconds text.
 */
package de.renmezo.oasisplayer.oasisui.ad

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.AdCountdownBinding
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class AdCountdownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val scope: CoroutineScope
    private val viewModel: AdCountdownViewModel

    private val binding: AdCountdownBinding
    private val fadeAnimator: ObjectAnimator

    init {
        background = ResourcesCompat.getDrawable(resources, R.drawable.ad_preview_bg, null)
        // Starts transparent so the first visible state passes render's zero-alpha check and fades
        // in.
        alpha = 0f
        scope = MainScope()
        viewModel = context.getServiceLocator().get(AdCountdownViewModel::class.java)
        binding = AdCountdownBinding.inflate(LayoutInflater.from(context), this)
        fadeAnimator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)
            .apply {
                duration = 300L
            }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch {
            viewModel.flow.collect { render(it) }
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels only child jobs, keeping the scope usable so a later reattach can launch
        // collection again.
        scope.coroutineContext.cancelChildren()
        super.onDetachedFromWindow()
    }

    private fun render(state: AdCountdownState) {
        if (state.isVisible) {
            // Exact 0 and 1 checks mean a state arriving mid-fade does not restart the animator.
            if (alpha == 0F) {
                fadeAnimator.start()
            }
            binding.adCountdownTime.text = resources.getString(R.string.ad_countdown, state.remainingSeconds)
        } else {
            if (alpha == 1F) {
                fadeAnimator.reverse()
            }
        }
    }
}
