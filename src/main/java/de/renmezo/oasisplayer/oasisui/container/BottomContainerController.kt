/*
 * Drives a bottom-sheet container for a player UI: it ties together a player, an adapter that
 * builds views, and the container view, and it starts work only once all three are present. While
 * that holds, it collects the combined screen-breakpoint/theme, controls and recommendation flows,
 * asks the adapter for a view and swaps it into the container. Requested visibility is turned into
 * BottomSheetBehavior peek height, hideability and state once the relevant views are laid out.
 * Bottom sheet callbacks flow back into a StateFlow and into the adapter's onStateChanged. Public
 * mutators check that they run on the main thread.
 */
package de.renmezo.oasisplayer.oasisui.container

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.google.android.material.bottomsheet.BottomSheetBehavior
import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.StateHolder
import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.ScreenBreakpointThemeProducer
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import de.renmezo.oasisplayer.player_api.OasisPlayer
import de.renmezo.oasisplayer.utils.getDimensionFromThemeAttribute
import de.renmezo.oasisplayer.utils.Quadruple
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@InternalOasisApi
class BottomContainerController(
    private val screenBreakpointThemeProducer: ScreenBreakpointThemeProducer,
    private val controlsViewModel: ControlsViewModel,
    private val recommendationViewModel: RecommendationViewModel,
    viewPlayerHolder: ViewPlayerHolder,
    adapter: BottomContainerAdapter?
) : ViewPlayerHolder.Listener {

    private var bottomContainerView: BottomContainerView? = null
    private var bottomSheetBehavior: BottomSheetBehavior<BottomContainerView>? = null
    private var player: OasisPlayer? = null
    internal var currentView: View? = null
    /**
     * The setter first detaches the old adapter (stopping collection, removing its view, detaching
     * the player) and then attaches the new one, which may restart view production. The identity
     * check keeps a reassignment of the same adapter from tearing down its current view.
     */
    var adapter: BottomContainerAdapter? = null
        set(value) {
            Utils.checkMainThread()
            if (field === value) return
            onAdapterDetached(field)
            field = value
            onAdapterAttached(value)
        }

    /**
     * The state starts as Detached, and the delegated state property reads the holder's current
     * value.
     */
    private val stateHolder = StateHolder<BottomContainerState>(BottomContainerState.Detached)
    private val state: BottomContainerState by stateHolder
    val flow: StateFlow<BottomContainerState>
        get() = stateHolder.flow

    /**
     * This is read from the theme each time the screen breakpoint changes, and it is handed to the
     * behavior only for Collapsed and Expanded; Hidden uses a peek height of 0.
     */
    internal var peekHeight = 0

    /**
     * This is what the client asked for, while visibility is what was last applied or reported by
     * the sheet. Each assignment runs updateVisibility, which applies the request only once an
     * adapter, a behavior and a current view exist.
     */
    private var requestedVisibility = BottomContainerController.Visibility.Hidden
        set(value) {
            field = value
            updateVisibility()
        }

    var visibility = BottomContainerController.Visibility.Hidden
        private set

    var useCompose = false

    enum class Visibility {
        Hidden,
        Collapsed,
        Expanded
    }

    /**
     * Collection runs on the main dispatcher. stopProducingViews cancels only the children, so the
     * scope stays usable for a later launch.
     */
    private val scope = MainScope()
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            updateVisibilityStateFromBottomSheetState(newState)
        }

        // A slide during a user drag keeps the Dragging state, and any other slide is reported as
        // Settling; both carry the new offset.
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            updateState { oldState ->
                if (oldState is BottomContainerState.Dragging) {
                    BottomContainerState.Dragging(slideOffset)
                } else {
                    BottomContainerState.Settling(slideOffset)
                }
            }
        }
    }
    private val defaultAdapterClass: Class<out BottomContainerAdapter>?

    init {
        // Assigning through the property runs the setter, which sets the adapter's controller. No
        // player is attached yet, so view production does not start here.
        this.adapter = adapter
        this.defaultAdapterClass = adapter?.javaClass //grab the class as further .setAdapter calls in the client may override it
        viewPlayerHolder.addListener(this)
    }

    /**
     * The holder is written, and the adapter notified, only when the updater returns a state that
     * is not equal to the old one. The adapter hears about it only after a container view has been
     * set.
     */
    private inline fun updateState(updater: (BottomContainerState) -> BottomContainerState) {
        val oldState = stateHolder.value
        val newState = updater(oldState)
        if (oldState != newState) {
            stateHolder.value = newState
            bottomContainerView ?: return
            adapter?.onStateChanged(newState)
        }
    }

    override fun onPlayerAttached(player: OasisPlayer) {
        this.player = player
        adapter?.onPlayerAttached(player)
        maybeStartProducingViews()
    }

    /**
     * Collection is cancelled before the adapter is told, so it gets no further createView calls
     * for a player that is gone.
     */
    override fun onPlayerDetached(player: OasisPlayer) {
        this.player = null
        stopProducingViews()
        adapter?.onPlayerDetached(player)
    }

    private fun onAdapterAttached(adapter: BottomContainerAdapter?) {
        adapter ?: return
        player?.let { adapter.onPlayerAttached(it) }
        adapter.controller = this
        maybeStartProducingViews()
    }

    /**
     * The order matters: cancelling first stops a pending emission from creating a view for this
     * adapter. Its view is removed and destroyed before the player is detached. With currentView
     * cleared, updateVisibility then hides the sheet.
     */
    private fun onAdapterDetached(adapter: BottomContainerAdapter?) {
        adapter ?: return
        stopProducingViews()
        val player = this@BottomContainerController.player
        val container = bottomContainerView?.container
        currentView?.let { view ->
            container?.removeView(view)
            adapter.onViewDestroyed(view)
        }
        player?.let { adapter.onPlayerDetached(it) }
        currentView = null
        adapter.controller = null
        updateVisibility()
    }

    /**
     * Setting the same view again does nothing, and a different view throws. The first call hooks
     * the sheet callback, starts hidden and may start producing views.
     */
    internal fun setContainerView(containerView: BottomContainerView) {
        check(bottomContainerView == null || bottomContainerView == containerView) {
            "BUG: Reattaching a different container view is not supported"
        }
        if (bottomContainerView != null) return

        bottomContainerView = containerView
        bottomSheetBehavior = BottomSheetBehavior.from(containerView).apply {
            addBottomSheetCallback(bottomSheetCallback)
        }
        changeVisibility(Visibility.Hidden)

        maybeStartProducingViews()
    }

    private fun stopProducingViews() {
        scope.coroutineContext.cancelChildren()
    }

    // The default Compose bottom container is used only while Compose is enabled and the adapter
    // is still of the class passed at construction.
    fun shouldUseDefaultComposeBottomContainer(): Boolean =
        useCompose && adapter?.javaClass == defaultAdapterClass

    /**
     * All four of player, behavior, adapter and container view must be set, or nothing is
     * launched. oldScreenBreakpoint is local to this launch, so the first emission always reads
     * the peek height from the theme.
     */
    private fun maybeStartProducingViews() {
        player ?: return
        bottomSheetBehavior ?: return
        val adapter = adapter ?: return
        val containerView = bottomContainerView ?: return

        var oldScreenBreakpoint: OasisControlsView.ScreenBreakpoint? = null
        scope.launch {
            combine(
                screenBreakpointThemeProducer.flow,
                controlsViewModel.flow,
                recommendationViewModel.flow
            ) { screenBreakpointAndThemeState, playerUiState, recommendationState ->
                val controlsType = OasisControlsView.ControlsType.fromState(playerUiState, recommendationState)
                val (screenBreakpoint, context) = screenBreakpointAndThemeState
                Quadruple(context, screenBreakpoint, controlsType, playerUiState)
            }.collect { (context, screenBreakpoint, controlsType, playerUiState) ->
                when (controlsType) {
                    // Only these three controls types show an adapter view. Any other type hides
                    // the container view but leaves currentView in place.
                    OasisControlsView.ControlsType.Loading,
                    OasisControlsView.ControlsType.VoD,
                    OasisControlsView.ControlsType.Live -> {
                        if (oldScreenBreakpoint != screenBreakpoint) {
                            peekHeight = context.getDimensionFromThemeAttribute(
                                R.attr.oasisBottomContainerPeekHeight
                            ).toInt()
                            oldScreenBreakpoint = screenBreakpoint
                        }
                        // When the default Compose container applies, the native container is
                        // hidden and no adapter view is requested, so updateView(null) removes any
                        // view shown before.
                        containerView.visibility = if (shouldUseDefaultComposeBottomContainer()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }

                        val newView = if (!shouldUseDefaultComposeBottomContainer()) {
                            // currentView is passed in so the adapter can return the same
                            // instance. updateView then treats it as unchanged.
                            adapter.createView(
                                context,
                                screenBreakpoint,
                                playerUiState,
                                currentView
                            )
                        } else null

                        updateView(newView)
                    }
                    else -> {
                        containerView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * If the adapter returns the same view, only currentView is stored. If it returns a new one,
     * the old view is removed and destroyed before the new one is added and reported.
     */
    private fun updateView(newView: View?) {
        val oldView = currentView
        currentView = newView
        if (oldView === newView) return
        val adapter = adapter ?: error("BUG: adapter not set in updateView")
        val bottomContainerView = bottomContainerView ?: error("BUG: bottomContainerView not set in updateView")
        if (oldView != null) {
            bottomContainerView.container.removeView(oldView)
            adapter.onViewDestroyed(oldView)
        }
        if (newView != null) {
            bottomContainerView.container.addView(newView)
            adapter.onViewCreated(newView)
        }
        updateVisibility()
    }

    /**
     * For example, expand() called before any view exists leaves the sheet hidden. When updateView
     * later adds a view, this call applies Expanded because visibility still differs from the
     * request.
     */
    private fun updateVisibility() {
        if (adapter != null && bottomSheetBehavior != null && currentView != null) {
            if (visibility != requestedVisibility) {
                changeVisibility(requestedVisibility)
            }
            return
        }
        bottomSheetBehavior?.isHideable = true
        changeVisibility(Visibility.Hidden)
    }

    /**
     * visibility is updated at once, even when no container is set, but the behavior change is
     * deferred. Three views are awaited here (the coordinator, its first child and the current
     * view), or two if currentView is null. Say one of three is not laid out: the loop leaves the
     * counter at 1, and that view's layout callback brings it to 0 and posts the change.
     */
    private fun changeVisibility(newVisibility: Visibility) {
        visibility = newVisibility
        val containerView = bottomContainerView ?: return
        val bottomSheetBehavior = this.bottomSheetBehavior ?: return
        val coordinatorLayout = containerView.parent as? CoordinatorLayout ?: error(
            "BUG: container view is null or parent isn't a CoordinatorLayout"
        )
        // This throws if the coordinator has no children.
        val peekView = coordinatorLayout.children.first()
        val viewsToWaitForLayout = arrayOf(coordinatorLayout, peekView, currentView)
        var remainingViews = viewsToWaitForLayout.count { it != null }
        val applyVisibility = Runnable {
            when (newVisibility) {
                Visibility.Hidden -> {
                    bottomSheetBehavior.apply {
                        peekHeight = 0
                        isHideable = true
                        state = BottomSheetBehavior.STATE_HIDDEN
                    }
                }
                Visibility.Collapsed -> {
                    bottomSheetBehavior.apply {
                        peekHeight = this@BottomContainerController.peekHeight
                        isHideable = false
                        state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                }
                Visibility.Expanded -> {
                    bottomSheetBehavior.apply {
                        peekHeight = this@BottomContainerController.peekHeight
                        isHideable = false
                        state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
        // The bottom sheet state is applied once every relevant view has been laid out.
        for (view in viewsToWaitForLayout) {
            if (view == null) continue
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                remainingViews -= 1
                if (remainingViews == 0) {
                    coordinatorLayout.post(applyVisibility)
                }
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself, so each view lowers the counter only once.
                        view.removeOnLayoutChangeListener(this)
                        remainingViews -= 1
                        if (remainingViews == 0) {
                            coordinatorLayout.post(applyVisibility)
                        }
                    }
                })
            }
        }
    }

    fun expand() {
        Utils.checkMainThread()
        requestedVisibility = Visibility.Expanded
    }

    fun collapse() {
        Utils.checkMainThread()
        requestedVisibility = Visibility.Collapsed
    }

    fun hide() {
        Utils.checkMainThread()
        requestedVisibility = Visibility.Hidden
    }

    /**
     * Back is consumed only while the sheet is expanded; it collapses the sheet and returns true.
     */
    fun onBackPressed(): Boolean = if (visibility == Visibility.Expanded) {
        collapse()
        true
    } else {
        false
    }

    /**
     * Dragging and Settling keep the previous slide offset until onSlide supplies a new one.
     * Bottom sheet states not listed here are reported as Hidden.
     */
    private fun updateVisibilityStateFromBottomSheetState(bottomSheetState: Int) {
        val oldState = stateHolder.value
        val newState = when (bottomSheetState) {
            BottomSheetBehavior.STATE_DRAGGING -> BottomContainerState.Dragging(oldState.slideOffset)
            BottomSheetBehavior.STATE_EXPANDED -> BottomContainerState.Expanded
            BottomSheetBehavior.STATE_COLLAPSED -> BottomContainerState.Collapsed
            BottomSheetBehavior.STATE_HIDDEN -> BottomContainerState.Hidden
            BottomSheetBehavior.STATE_SETTLING -> BottomContainerState.Settling(oldState.slideOffset)
            else -> BottomContainerState.Hidden
        }

        if (oldState != newState) {
            stateHolder.value = newState
            if (bottomContainerView != null) {
                adapter?.onStateChanged(newState)
            }
        }

        // Only settled states change visibility; during drag or settle the previous value stays.
        // requestedVisibility is left alone, so a later updateVisibility can move the sheet back
        // to the request.
        visibility = when (state) {
            BottomContainerState.Hidden -> Visibility.Hidden
            BottomContainerState.Collapsed -> Visibility.Collapsed
            BottomContainerState.Expanded -> Visibility.Expanded
            else -> visibility
        }
    }
}
