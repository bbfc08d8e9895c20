/*
 * Hosts the player controls as a FrameLayout whose content comes from a per-instance service
 * locator built during construction, from which every view model field is resolved. Once attached,
 * two coroutines run on a main-thread scope: one forwards changes in controls visibility to a
 * ControlsStateCollector, the other receives each controls emission and swaps the single child of
 * the inflated container, either to a supplied View or to one reused ComposeView. Detaching
 * cancels those coroutines so attaching again restarts them. Touch dispatch shows or hides the
 * controls, and each layout pass recomputes a width breakpoint that Compose content reads.
 */
package de.renmezo.oasisplayer.oasisui.controls

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

import de.renmezo.oasisplayer.InternalOasisApi
import de.renmezo.oasisplayer.databinding.OasisControlsViewBinding
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.OasisUiDebugOptionsHolder
import de.renmezo.oasisplayer.oasisui.applyOasisThemeIfNeeded
import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.ViewPlayerHolder
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarViewModel
import de.renmezo.oasisplayer.oasisui.ad.AdCountdownViewModel
import de.renmezo.oasisplayer.oasisui.ad.AdUiView
import de.renmezo.oasisplayer.oasisui.compose.Dimensions
import de.renmezo.oasisplayer.oasisui.compose.utils.ComposeBottomContainerControlsHelper
import de.renmezo.oasisplayer.oasisui.container.BottomContainerAdapter
import de.renmezo.oasisplayer.oasisui.container.BottomContainerController
import de.renmezo.oasisplayer.oasisui.disclaimer.DisclaimerViewModel
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserAdapter
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserViewModel
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.OasisNextVideoTeaserItemProvider
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarViewModel
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarViewModelImpl
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.loadOasisTvUiPlugin
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocatorContextWrapper
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsViewModel
import de.renmezo.oasisplayer.oasisui.vod.PlaylistViewModel
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.OasisPlayer
import timber.log.Timber
import de.renmezo.oasisplayer.utils.Utils
import de.renmezo.oasisplayer.widget.control.FocusCatcher
import de.renmezo.oasisplayer.widget.control.PlayPauseViewModel
import de.renmezo.oasisplayer.widget.control.TvPlayPauseViewModel

import java.util.concurrent.CopyOnWriteArraySet

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.launch

class OasisControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Evaluated once at construction; it decides whether the TV play/pause view model is resolved,
     * pins the breakpoint to TV in onLayout and triggers focus catching after a View child is
     * swapped in.
     */
    internal val isTv: Boolean = Utils.isTV(context)

    /**
     * Properties initialize in declaration order, so this locator must be created before every
     * serviceLocator.get call below; each OasisControlsView gets its own locator and its own view
     * model instances.
     */
    @InternalOasisApi
    val serviceLocator: ServiceLocator = createUiServiceLocator(context)
    private val viewPlayerHolder = serviceLocator.get<ViewPlayerHolder>()
    internal val controlsViewModel = serviceLocator.get<ControlsViewModel>()
    internal val actionBarViewModel = serviceLocator.get<ActionBarViewModel>()
    internal val playPauseViewModel = serviceLocator.get<PlayPauseViewModel>()
    /**
     * Stays null on non-TV devices because the lookup is only made when isTv is true.
     */
    internal val tvPlayPauseViewModel = if (isTv) serviceLocator.get<TvPlayPauseViewModel>() else null
    internal val seekbarViewModel = serviceLocator.get<SeekbarViewModel>()
    internal val jumpControlsViewModel = serviceLocator.get<JumpControlsViewModel>()
    internal val configurationViewHolder = serviceLocator.get<OasisUiConfigurationHolder>()
    internal val playlistViewModel = serviceLocator.get<PlaylistViewModel>()
    internal val bottomContainerController = serviceLocator.get<BottomContainerController>()
    internal val nextVideoTeaserViewModel = serviceLocator.get<NextVideoTeaserViewModel>()
    internal val thumbnailViewModel = serviceLocator.get<ThumbnailViewModel>()

    private val controlsViewProducer = serviceLocator.get<ControlsViewProducer>()
    private val controlsViewFactory = serviceLocator.get<ControlsViewFactory>()
    private val focusCatcher = serviceLocator.get<FocusCatcher>()
    private val screenBreakpointThemeProducer = serviceLocator.get<ScreenBreakpointThemeProducer>()
    internal val adCountdownViewModel = serviceLocator.get<AdCountdownViewModel>()
    internal val disclaimerViewModel = serviceLocator.get<DisclaimerViewModel>()
    internal val recommendationViewModel = serviceLocator.get<RecommendationViewModel>()
    /**
     * Only its children are cancelled on detach, never the scope itself, so onAttachedToWindow can
     * launch new collectors after a reattach.
     */
    internal val scope = MainScope()

    /**
     * The factory receives a lambda capturing the value passed to this setter, and the bottom
     * container controller gets the plain flag; both are updated before the backing field is
     * stored.
     */
    internal var useCompose = false
        set(useCompose) {
            controlsViewFactory.useCompose = { useCompose }
            bottomContainerController.useCompose = useCompose
            field = useCompose
        }

    /**
     * Replacing the helper, including setting it to null, first detaches the previous one; a new
     * helper is not attached here, only in onAttachedToWindow.
     */
    internal var bottomContainerControlsHelper: ComposeBottomContainerControlsHelper? = null
        set(helper) {
            field?.onDetachedFromWindow()
            field = helper
        }

    /**
     * Inflated with the locator's Context, which createUiServiceLocator re-registers with the
     * Oasis theme applied, instead of the constructor context, and attached directly to this
     * FrameLayout.
     */
    internal val binding = OasisControlsViewBinding.inflate(LayoutInflater.from(serviceLocator.get<Context>()), this)
    /**
     * Delegated to controlsViewModel, so every read returns that view model's current state rather
     * than a snapshot.
     */
    internal val controlsState by controlsViewModel
    /**
     * A set ignores a second add of the same listener, and copy-on-write iteration lets listeners
     * add or remove themselves during a callback.
     */
    internal var listeners = CopyOnWriteArraySet<OasisUiViewListener>()

    private val configurationDelegate: OasisUiConfigurationHolder = serviceLocator.get()
    /**
     * The holder behind this delegate is the same instance passed to the disclaimer, action bar
     * and playlist view models, so assigning a new Configuration is visible to them.
     */
    var configuration: Configuration by configurationDelegate

    private val debugOptionsDelegate: OasisUiDebugOptionsHolder = serviceLocator.get()
    var debugOptions: DebugOptions by debugOptionsDelegate

    /**
     * ViewPlayerHolder is the instance given to ControlsViewModelImpl, so setting the player here
     * is how that view model receives it.
     */
    var oasisPlayer: OasisPlayer?
        get() = viewPlayerHolder.player
        set(oasisPlayer) {
            viewPlayerHolder.player = oasisPlayer
        }

    var bottomContainerAdapter: BottomContainerAdapter?
        get() = bottomContainerController.adapter
        set(adapter) {
            bottomContainerController.adapter = adapter
        }

    var nextVideoTeaserAdapter: NextVideoTeaserAdapter
        get() = nextVideoTeaserViewModel.adapter
        set(adapter) {
            nextVideoTeaserViewModel.adapter = adapter
        }

    /**
     * Written only by updatePlayerViewDimensionsOnAspectRatioChange.
     */
    internal var playerViewHeight = 0

    /**
     * Horizontal overflow of the player beyond this view's width, in pixels; 0 when the player
     * fits.
     */
    internal var scrollSpaceAdjustment = 0

    /**
     * Stays SMALL until the first layout pass; Compose content reads it when setContent composes.
     */
    private var currentBreakpoint = ScreenBreakpoint.SMALL

    /**
     * The single child currently shown in binding.container; used to skip re-adding the same View,
     * to reuse a ComposeView and to gate touch handling.
     */
    private var currentView: View? = null

    init {
        // Runs after binding is inflated, since init blocks execute in declaration order with the
        // properties above.
        focusCatcher.view = binding.focusCatcher
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only visibility flips reach the collector: states with isVisible true, true, false, true
        // are delivered as true, false, true.
        scope.launch {
            controlsViewModel
                .flow
                .distinctUntilChangedBy { it.isVisible }
                .collect(ControlsStateCollector(this@OasisControlsView))
        }

        // Each emission may replace the container's child, so this collector drives every switch
        // between control layouts.
        scope.launch {
            controlsViewProducer
                .flow
                .collect { controls ->
                    updateCurrentView(controls)
                }
        }
        // The helper is attached only after both collectors are launched; a helper set while
        // detached is first attached here.
        bottomContainerControlsHelper?.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops both collectors; because the scope's job survives, a later attach can launch them
        // again.
        scope.coroutineContext.cancelChildren()
        // The helper field is kept, so the same helper is re-attached on the next
        // onAttachedToWindow.
        bottomContainerControlsHelper?.onDetachedFromWindow()
    }


    /**
     * Children get the event first through super, and its result is returned unchanged. Ad and
     * Compose children are skipped because they handle visibility themselves. For other children
     * every touch event, not only the first, dispatches an action: Hide when no child consumed it
     * while the controls are visible, Show in all other cases.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val isDispatched = super.dispatchTouchEvent(ev)

        if (currentView !is AdUiView && currentView !is ComposeView) {
            if (!isDispatched && controlsState.isVisible) {
                controlsViewModel.dispatch(ControlsAction.Hide)
            } else if (controlsState.isVisible) {
                controlsViewModel.dispatch(ControlsAction.Show)
            } else {
                controlsViewModel.dispatch(ControlsAction.Show)
            }
        }

        return isDispatched
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // A non-TV breakpoint is recomputed on every layout pass and pushed to the theme producer;
        // on TV it is pinned and nothing is pushed.
        if (!isTv) {
            currentBreakpoint = getScreenBreakpoint()
            screenBreakpointThemeProducer.updateScreenBreakpoint(currentBreakpoint)
        } else {
            currentBreakpoint = ScreenBreakpoint.TV
        }
    }

    @InternalOasisApi
    fun internalExitFullscreen() {
        controlsViewModel.dispatch(ControlsAction.ExitFullscreen)
    }

    /**
     * Converts the pixel width to dp and picks the first bucket it falls under. Example: 1080 px
     * at density 3.0 gives 360 dp, which is SMALL; 900 dp or more is LARGE. Before the first
     * measure the width is 0, which gives TINY.
     */
    private fun getScreenBreakpoint(): ScreenBreakpoint {
        val widthInDp = width / resources.displayMetrics.density
        return when {
            widthInDp < 350f -> ScreenBreakpoint.TINY
            widthInDp < 500f -> ScreenBreakpoint.SMALL
            widthInDp < 900f -> ScreenBreakpoint.MEDIUM
            else -> ScreenBreakpoint.LARGE
        }
    }

    /**
     * The new listener is told at once whether this view is VISIBLE, so it does not wait for a
     * change; adding an already present listener still triggers that call.
     */
    fun addListener(listener: OasisUiViewListener) {
        listeners.add(listener)
        listener.onVisibilityChanged(visibility == View.VISIBLE)
    }

    fun removeListener(listener: OasisUiViewListener) {
        listeners.remove(listener)
    }

    /**
     * Applies one controls emission; the ControlsType in the triple is ignored here. A non-null
     * View replaces the current child unless it is already shown. A null View selects the Compose
     * path, which reuses an existing ComposeView or replaces the child with a new one, then sets
     * its content again.
     */
    private fun updateCurrentView(controls: Triple<ControlsType, Context, View?>) {
        val (_, context, view) = controls

        if (view != null) {
            // View based implementation

            if (currentView == view) {
                // Already added
                return
            }

            // Detach the Compose bottom container helper
            bottomContainerControlsHelper = null

            // Only one controls child is ever kept, so the previous View or ComposeView is removed
            // before the new one is added.
            val viewToRemove = currentView
            if (viewToRemove != null) {
                binding.container.removeView(viewToRemove)
            }

            binding.container.addView(view)
            currentView = view

            // On TV, focus is handed to the focus catcher after the swap so remote-control input
            // has a target.
            if (isTv) focusCatcher.`catch`()
        } else {
            // Compose based implementation

            val oldView = currentView

            // Reusing the ComposeView keeps it in the container; only its content is replaced
            // below.
            val composeView = if (oldView is ComposeView) {
                // Reuse existing view
                oldView
            } else {
                // Clean xml controls view and create new ComposeView
                if (oldView != null) {
                    binding.container.removeView(oldView)
                }
                ComposeView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
                    binding.container.addView(this)

                    // If setting the strategy throws, the error is logged and the ComposeView
                    // stays in the container with whatever strategy it already had.
                    try {
                        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                    } catch (e: Exception) {
                        Timber.e("An error occurred while setting view composition strategy: ${e.message}")
                    }
                }
            }

            currentView = composeView

            // Runs for every Compose emission, reused view or not, so the new triple replaces the
            // previous content.
            composeView.setContent {
                // currentBreakpoint is a plain field, not Compose state, so its value is read when
                // this content composes, and a later change does not by itself trigger
                // recomposition.
                CompositionLocalProvider(
                    LocalDimensions provides Dimensions.instance(currentBreakpoint),
                    LocalScreenBreakpoint provides currentBreakpoint
                ) {
                    // Here this is the OasisControlsView, because the setContent lambda has no
                    // receiver of its own.
                    OasisControlsContent(
                        context = context,
                        oasisControlsView = this,
                        controls = controls,
                    )
                }
            }
        }
    }

    /**
     * Example: a player 1200 px wide in a 1080 px view gives an adjustment of 120; 1000 px gives
     * 0. The height is stored as given.
     */
    internal fun updatePlayerViewDimensionsOnAspectRatioChange(width: Int, height: Int) {
        scrollSpaceAdjustment = if (width > this.width) {
            width - this.width
        } else {
            0
        }

        playerViewHeight = height
    }

    /**
     * Reads the current controls state from controlsViewModel each time it is called.
     */
    internal fun isReadyForPlayback(): Boolean = controlsState.isReadyForPlayback

    /**
     * Two properties are var, so they can be changed on an existing instance without assigning a
     * new Configuration.
     */
    data class Configuration(
        val hideFullscreenButton: Boolean = false,
        val hideActionBar: Boolean = false,
        val showCloseButton: (() -> Unit)? = null,
        val disclaimerDuration: Int = 3,
        var shareCallback: ((ContentResource) -> Unit)? = null,
        val showPlaylistButtons: Boolean = true,
        val nextVideoTeaserDuration: Int = 10,
        val actionMenuIconLimit: Int = 4,
        var showChromecastOnPortrait: Boolean = false
    )

    data class DebugOptions(val disableAutoHide: Boolean = false, val showSkipAdsButton: Boolean = false)

    enum class ControlsType {
        Audio,
        VoD,
        Live,
        Ad,
        Error,
        Loading,
        Recommendations,
        ;

        companion object {
            /**
             * The order of the branches sets their priority. An ad with an error gives Error, an
             * ad not yet ready gives Loading, and a livestream with visible recommendations gives
             * Live. isAudioOnly is compared with true, so a null value counts as not audio.
             */
            fun fromState(uiState: UiState, recommendationState: RecommendationState) = when {
                uiState.error != null -> Error
                !uiState.isReadyForPlayback -> Loading
                uiState.isAudioOnly == true -> Audio
                uiState.isAd -> Ad
                uiState.isLivestream -> Live
                recommendationState.isVisible -> Recommendations
                else -> VoD
            }
        }
    }

    /**
     * TV is assigned only when isTv is true; the other values come from getScreenBreakpoint's
     * width buckets.
     */
    enum class ScreenBreakpoint {
        TINY,
        SMALL,
        MEDIUM,
        LARGE,
        TV
    }

    companion object {
        const val ANIMATION_DURATION = 300L

        /**
         * The shared objects are built first because the view models receive one another through
         * their constructors, and controlsViewModel feeds nearly all of them.
         * NextVideoTeaserViewModel is created after the constant registrations because it resolves
         * its arguments from the locator. The remaining types are registered as bindings rather
         * than instances.
         */
        fun createUiServiceLocator(context: Context): ServiceLocator {
            val serviceLocator = ServiceLocator()
            // The wrapper carries the locator, so views inflated with the registered Context can
            // reach it.
            val serviceLocatorContextWrapper = ServiceLocatorContextWrapper(context, serviceLocator)
            val configurationHolderDelegate = OasisUiConfigurationHolder()
            val debugOptionHolderDelegate = OasisUiDebugOptionsHolder()
            val viewPlayerHolder = ViewPlayerHolder(serviceLocator)
            // Shares the debug-option holder and player holder that are registered below, so the
            // view's delegated properties and this view model see the same objects.
            val controlsViewModel = ControlsViewModelImpl(debugOptionHolderDelegate, viewPlayerHolder)
            val disclaimerViewModel = DisclaimerViewModel(configurationHolderDelegate, controlsViewModel)
            val recommendationViewModel = RecommendationViewModel(controlsViewModel)
            val seekbarViewModel = SeekbarViewModelImpl(controlsViewModel)
            val thumbnailViewModel = ThumbnailViewModel(controlsViewModel, seekbarViewModel)
            val actionBarViewModel = ActionBarViewModel(controlsViewModel, configurationHolderDelegate, debugOptionHolderDelegate)
            val jumpControlsViewModel = JumpControlsViewModel(controlsViewModel, seekbarViewModel)
            val playlistViewModel = PlaylistViewModel(controlsViewModel, configurationHolderDelegate)

            serviceLocator.constant(OasisNextVideoTeaserItemProvider::class.java, NextVideoTeaserItemProviderImpl())
            serviceLocator.constant(Context::class.java, serviceLocatorContextWrapper)
            serviceLocator.constant(OasisUiConfigurationHolder::class.java, configurationHolderDelegate)
            serviceLocator.constant(OasisUiDebugOptionsHolder::class.java, debugOptionHolderDelegate)
            serviceLocator.constant(ViewPlayerHolder::class.java, viewPlayerHolder)
            serviceLocator.constant(ControlsViewModel::class.java, controlsViewModel)
            serviceLocator.constant(DisclaimerViewModel::class.java, disclaimerViewModel)
            serviceLocator.constant(RecommendationViewModel::class.java, recommendationViewModel)
            serviceLocator.constant(PlayPauseViewModel::class.java, PlayPauseViewModel(controlsViewModel))
            serviceLocator.constant(ThumbnailViewModel::class.java, thumbnailViewModel)
            serviceLocator.constant(SeekbarViewModel::class.java, seekbarViewModel)
            serviceLocator.constant(ActionBarViewModel::class.java, actionBarViewModel)
            serviceLocator.constant(JumpControlsViewModel::class.java, jumpControlsViewModel)
            serviceLocator.constant(PlaylistViewModel::class.java, playlistViewModel)
            serviceLocator.constant(AdCountdownViewModel::class.java, AdCountdownViewModel(controlsViewModel))

            // Each get() resolves its type from the parameter it fills, so this must follow the
            // constant registrations above.
            val nextVideoTeaserViewModel = NextVideoTeaserViewModel(
                serviceLocator.get(),
                serviceLocator.get(),
                serviceLocator.get(),
                nextVideoTeaserItemProvider = serviceLocator.get(),
            )
            serviceLocator.constant(NextVideoTeaserViewModel::class.java, nextVideoTeaserViewModel)

            serviceLocator.constant(FocusCatcher::class.java, FocusCatcher())
            serviceLocator.singleton(ScreenBreakpointThemeProducer::class.java, ScreenBreakpointThemeProducerBinding)
            serviceLocator.singleton(ControlsViewFactory::class.java, ControlsViewFactoryBinding)
            serviceLocator.prototype(ControlsViewProducer::class.java, ControlsViewProducerBinding)
            serviceLocator.prototype(BottomContainerAdapter::class.java, BottomContainerAdapterBinding)
            serviceLocator.singleton(BottomContainerController::class.java, BottomContainerControllerBinding)

            // Load OasisTvUi-Plugin dynamically. The TV-module will provide overwrites for the OasisUi-components.
            loadOasisTvUiPlugin(context)?.extend(serviceLocator)

            // Apply the Oasis theme to the context, which the plugin may have replaced.
            serviceLocator.constant(Context::class.java, applyOasisThemeIfNeeded(serviceLocator.get<Context>()))

            // Returned only after the plugin has had a chance to extend the locator and after
            // Context has been re-registered with the theme applied, so the view's field
            // initializers resolve the final registrations.
            return serviceLocator
        }
    }
}
