/*
 * Shows the current playback error by collecting ControlsViewModel's state flow while the view is
 * attached to a window and rendering each emission. The view model comes from the service locator,
 * and the layout is inflated into this view in init. Property initializers and init run in
 * declaration order, so the scope exists before any collection can start.
 */
package de.renmezo.oasisplayer.oasisui.error

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.ErrorViewBinding
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.utils.getColorFromThemeAttribute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

internal class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val scope: CoroutineScope = MainScope()
    private val controlsViewModel: ControlsViewModel
    private val binding: ErrorViewBinding

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope.launch {
            controlsViewModel.flow.collect {
                render(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling only the children stops collection but keeps the MainScope job alive, so the
        // launch in the next onAttachedToWindow still works.
        scope.coroutineContext.cancelChildren()
    }

    fun render(state: ControlsState) {
        // A state without an error returns early, so the previously rendered error text stays in
        // place rather than being cleared.
        val errorState = state.error?.let { ErrorState.getErrorState(context, it) } ?: return
        binding.errorTitle.text = errorState.errorTitle
        binding.errorMessage.text = errorState.errorMessage
    }

    init {
        controlsViewModel = getServiceLocator(context).get(ControlsViewModel::class.java)
        binding = ErrorViewBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundColor(
            context.getColorFromThemeAttribute(
                R.attr.oasisErrorBackgroundColor
            )
        )
    }
}
