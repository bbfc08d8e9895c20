/*
 * Collects the view model's state flow while the view is attached and stops when it is detached,
 * putting each state into textOrGone. The view starts as GONE, so nothing shows until a state
 * arrives.
 */
package de.renmezo.oasisplayer.oasisui.disclaimer

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.servicelocator.serviceLocator
import de.renmezo.oasisplayer.oasisui.textOrGone
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Shows the disclaimer of the playing content (its age rating or product placement) while the
 * [DisclaimerViewModel] says it is visible.
 */
class DisclaimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val viewModel = context.serviceLocator.get<DisclaimerViewModel>()
    /**
     * MainScope runs the collection on the main thread, which the view's text updates need.
     */
    private val scope = MainScope()

    init {
        visibility = GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch { viewModel.flow.collect(::render) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the children are cancelled, so the scope stays active and a later attach can launch
        // a new collection.
        scope.coroutineContext.cancelChildren()
    }

    private fun render(state: DisclaimerState) {
        val type = state.disclaimerType
        // An invisible state gives null whatever its type. An AgeRating of 16 with null categories
        // gives just the formatted age string; with categories, they follow it after a space.
        textOrGone = if (!state.isVisible) null else when (type) {
            is DisclaimerType.AgeRating -> listOfNotNull(
                resources.getString(R.string.age_restriction_small, type.age.toString()), type.categories
            ).joinToString(" ")
            DisclaimerType.ProductPlacement -> resources.getString(R.string.product_placement)
            DisclaimerType.None -> null
        }
    }
}
