/*
 * Hosts the Oasis controls view for an active cast session. onCreate inflates the layout and
 * creates a fullscreen coordinator already set to fullscreen. It then hands the controls' view
 * model to a CastingUiAdapter and starts the service locator. The activity finishes when the cast
 * state reports nothing playing or when the close button is pressed. onDestroy unregisters the
 * listener, destroys the adapter and stops the locator.
 */
package de.renmezo.oasisplayer.cast

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatActivity

import de.renmezo.oasisplayer.cast.databinding.ActivityExpandedControlsBinding
import de.renmezo.oasisplayer.oasisui.UiInterface
import de.renmezo.oasisplayer.oasisui.controls.ControlsViewModel
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.servicelocator.ServiceLocator
import de.renmezo.oasisplayer.player_api.FullscreenCoordinator

class ExpandedControlsActivity : AppCompatActivity() {

    private val oasisCast = OasisCast.getInstance()

    private var uiAdapter: CastingUiAdapter? = null
    private var serviceLocator: ServiceLocator? = null

    /**
     * Closes the screen as soon as the cast session has nothing playing.
     */
    private val oasisCastListener: (OasisCastState) -> Unit = { state ->
        if (state.nowPlaying == null) finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set up basic Activity
        val binding = ActivityExpandedControlsBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        binding.expandedControls.configuration = OasisControlsView.Configuration(showCloseButton = { finish() })
        val coordinator = FullscreenCoordinator()
        // This coordinator belongs to this screen only and is set to fullscreen before the adapter
        // reads it.
        coordinator.setFullscreen(true)
        window.statusBarColor = Color.TRANSPARENT

        // Start up OasisUiComponent
        val serviceLocator = binding.expandedControls.serviceLocator.also {
            this.serviceLocator = it
        }
        // The view model is expected to implement UiInterface; otherwise this cast throws
        // ClassCastException.
        val ui = serviceLocator.get(ControlsViewModel::class.java) as UiInterface
        uiAdapter = CastingUiAdapter(
            context = this,
            cast = oasisCast,
            uiInterface = ui,
            fullscreenCoordinator = coordinator
        )

        oasisCast.addListener(oasisCastListener)
        // The locator is started last, after the adapter has installed its UI actions.
        serviceLocator.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        oasisCast.removeListener(oasisCastListener)
        uiAdapter?.destroy()
        serviceLocator?.stop()
    }
}
