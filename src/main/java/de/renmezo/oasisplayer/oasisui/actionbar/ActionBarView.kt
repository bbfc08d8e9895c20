/*
 * Shows the player's action bar: a close button, a cast button and a horizontal list of menu
 * entries, all driven by ActionBarViewModel state. While the view is attached it collects the view
 * model's flow on the main thread and redraws on each state. Each ActionMenuItem is turned into
 * ActionMenuItemData by toMenuItem, and the click actions dispatch ActionBarActions back to the
 * same view model. Collection starts in onAttachedToWindow and stops in onDetachedFromWindow,
 * which also closes any open menu.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.res.getIntOrThrow
import androidx.recyclerview.widget.LinearLayoutManager
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.areDevicesAvailable
import de.renmezo.oasisplayer.databinding.ActionBarBinding
import de.renmezo.oasisplayer.oasisui.OasisUiConfigurationHolder
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Info
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.SelectAudioTrack
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.SelectSubtitle
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.Share
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.SkipAd
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction.ToggleSubtitles
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.AdMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.AudioTracksMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.ShareMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.SkipAdMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem.SubtitleMenuItem
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.utils.Utils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ActionBarView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val oasisCast = OasisCast.getInstance()
    /**
     * One scope lasts for the view's whole life and is reused on each attach, so it must never be
     * cancelled itself; only its children are.
     */
    private val scope = MainScope()

    private val actionBarViewModel =
        context.getServiceLocator().get(ActionBarViewModel::class.java)
    private val recommendationViewModel =
        context.getServiceLocator().get(RecommendationViewModel::class.java)
    private val binding = ActionBarBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Read through the holder's delegate on each access, so render always sees the holder's
     * current configuration.
     */
    private val configuration: OasisControlsView.Configuration by
        context.getServiceLocator().get(OasisUiConfigurationHolder::class.java)

    private val menuAdapter = ActionBarAdapter()

    init {
        binding.closeButton.setOnClickListener {
            actionBarViewModel.dispatch(ActionBarAction.Close)
        }

        binding.actionListView.apply {
            adapter = menuAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Wired up again on every attach, before state collection starts.
        oasisCast.setupChromecastButton(binding.chromecastButton)

        scope.launch {
            actionBarViewModel.flow.collect(::render)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling only the children stops the current collection but keeps the scope active.
        // Cancelling the scope itself would make the launch on the next attach do nothing.
        scope.coroutineContext.cancelChildren()
        menuAdapter.dismissActionMenu()
    }

    private fun render(state: ActionBarState) {
        // On TV the bar stays hidden and none of the remaining state is applied.
        if (Utils.isTV(context)) {
            visibility = View.GONE
            return
        }

        // Re-read on every render. If oasisMenuType is in neither the XML attributes nor the Oasis
        // style, getIntOrThrow throws. The value is an index into MenuType.values(), so a value
        // out of range also throws.
        val attributes =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.ActionBarView,
                0,
                R.style.Oasis
            )
        val menuType =
            MenuType.values()[attributes.getIntOrThrow(R.styleable.ActionBarView_oasisMenuType)]
        attributes.recycle()

        menuAdapter.menuType = menuType

        visibility = if (state.isVisible) View.VISIBLE else View.GONE
        // Takes a snapshot of the current value rather than collecting it. A change in
        // recommendation visibility alone does not trigger a new render here.
        val isRecommendationVisible = (recommendationViewModel.flow.value).isVisible

        binding.chromecastButton.visibility =
            if ((state.isFullscreen || configuration.showChromecastOnPortrait) && oasisCast.areDevicesAvailable && !isRecommendationVisible) View.VISIBLE else View.GONE
        binding.actionBarButtonList.visibility =
            if (isRecommendationVisible) View.GONE else View.VISIBLE
        binding.closeButton.visibility =
            if (state.showCloseButton) View.VISIBLE else View.GONE

        // The adapter is updated only when the mapped list differs from what it already shows.
        val list = state.menuItems.mapNotNull { it.toMenuItem(resources, actionBarViewModel) }
        if (list != menuAdapter.itemList) {
            val maxNoOfItemsForPortrait = configuration.actionMenuIconLimit

            // The cast button uses one icon slot. For example, with a limit of 4 and the cast
            // button visible, 3 slots remain. With 5 items, the first 2 are shown plus a More
            // entry that holds all 5. If 0 or 1 slots remain, coerceAtLeast(0) leaves only the
            // More entry.
            var noOfItemsForPortrait = maxNoOfItemsForPortrait
            if (binding.chromecastButton.visibility == View.VISIBLE) { // At least OasisCast button will be visible
                --noOfItemsForPortrait
            }

            if (state.menuItems.size > noOfItemsForPortrait) {
                val moreMenuItem = ActionMenuItemData(
                    title = resources.getString(R.string.more_button),
                    icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_more, null),
                    subItems = list,
                )
                menuAdapter.itemList =
                    list.subList(0, (noOfItemsForPortrait - 1).coerceAtLeast(0)) + moreMenuItem
            } else {
                menuAdapter.itemList = list
            }

            // Rebinds the whole list, because no finer change set is computed.
            menuAdapter.notifyDataSetChanged()
        }
    }
}

/**
 * View mapping for ActionBar Menu items
 */
internal fun ActionMenuItem.toMenuItem(resources: Resources, actionBarViewModel: ActionBarViewModel): ActionMenuItemData? =
  when (this) {
    AdMenuItem -> {
      ActionMenuItemData(
        title = resources.getString(R.string.ad_more_info),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_info, null),
        clickAction = { actionBarViewModel.dispatch(Info) }
      )
    }
    ShareMenuItem -> {
      ActionMenuItemData(
        title = resources.getString(R.string.share_button),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_share, null),
        clickAction = { actionBarViewModel.dispatch(Share) }
      )
    }
    SkipAdMenuItem -> {
      ActionMenuItemData(
        title = resources.getString(R.string.ad_skip),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_skip_next, null),
        clickAction = { actionBarViewModel.dispatch(SkipAd) }
      )
    }
    is AudioTracksMenuItem -> {
      // Marks the track whose id matches selectedTrackId, or the first track if none matches. This
      // throws if trackList is empty.
      val track: OasisAudioTrack = trackList.find { it.id == selectedTrackId } ?: trackList[0]
      ActionMenuItemData(
        title = resources.getString(R.string.audio_tracks_menu),
        icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_language, null),
        subItems = trackList.map {
          ActionMenuItemData(
            icon = if (it == track) ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null) else null,
            title = it.id.orEmpty(),
            clickAction = { actionBarViewModel.dispatch(SelectAudioTrack(it)) }
          )
        },
        selection = Selection.Text(track.id.orEmpty())
      )
    }
    is SubtitleMenuItem -> {
      when {
        // With exactly one subtitle, the entry is a switch that shows whether that subtitle is
        // selected. Clicking it toggles subtitles instead of picking a specific one.
        subtitleList.size == 1 -> {
          val subtitle = subtitleList[0]
          ActionMenuItemData(
            title = resources.getString(R.string.subtitles),
            icon = ResourcesCompat.getDrawable(resources, R.drawable.subtitle_button, null),
            selection = Selection.Switch(selectedSubtitleId == subtitle.id),
            clickAction = { actionBarViewModel.dispatch(ToggleSubtitles) }
          )
        }
        else -> {
          // With any other count, the check mark goes on the disable entry only when no subtitle
          // id is selected.
          val noSubtitle = if(selectedSubtitleId != null) null else ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null)
          val icon = if(selectedSubtitleId != null) R.drawable.ic_subtitles_on else R.drawable.ic_subtitles_off
          // The submenu lists each subtitle, with a check mark on the selected one, followed by a
          // disable entry. The summary text is the id of the selected subtitle. It is null when
          // the selected id matches no subtitle in the list.
          ActionMenuItemData(
            title = resources.getString(R.string.subtitles),
            icon = ResourcesCompat.getDrawable(resources, icon, null),
            subItems = subtitleList.map {
              ActionMenuItemData(
                icon = if (it.id == selectedSubtitleId) ResourcesCompat.getDrawable(resources, R.drawable.ic_icons_check_mark, null) else null,
                title = it.id.orEmpty(),
                clickAction = { actionBarViewModel.dispatch(SelectSubtitle(it)) }
              )
            } + ActionMenuItemData(title = resources.getString(R.string.subtitles_disable),
              icon = noSubtitle,
              clickAction = { actionBarViewModel.dispatch(SelectSubtitle(null)) }),
            selection = subtitleList.firstOrNull { it.id == selectedSubtitleId }?.let { Selection.Text(it.id.orEmpty()) }

          )
        }
      }
    }
  }
