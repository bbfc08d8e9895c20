package de.renmezo.oasisplayer.oasisui.actionbar

import android.content.Context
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
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationViewModel
import de.renmezo.oasisplayer.oasisui.servicelocator.getServiceLocator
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
    private val scope = MainScope()

    private val actionBarViewModel =
        context.getServiceLocator().get(ActionBarViewModel::class.java)
    private val recommendationViewModel =
        context.getServiceLocator().get(RecommendationViewModel::class.java)
    private val binding = ActionBarBinding.inflate(LayoutInflater.from(context), this)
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
        oasisCast.setupChromecastButton(binding.chromecastButton)

        scope.launch {
            actionBarViewModel.flow.collect(::render)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels only the children so the scope can launch again when the view is reattached.
        scope.coroutineContext.cancelChildren()
        // An open action menu is dismissed with the view.
        menuAdapter.dismissActionMenu()
    }

    private fun render(state: ActionBarState) {
        // On TV the bar always stays hidden, whatever the state says.
        if (Utils.isTV(context)) {
            visibility = View.GONE
            return
        }

        val attributes =
            context.obtainStyledAttributes(
                attrs,
                R.styleable.ActionBarView,
                0,
                R.style.Oasis
            )
        // The attribute must resolve, or getIntOrThrow throws; its value is used as a MenuType
        // ordinal and must be in range.
        val menuType =
            MenuType.values()[attributes.getIntOrThrow(R.styleable.ActionBarView_oasisMenuType)]
        // Styled attributes are read once and recycled before anything else runs.
        attributes.recycle()

        menuAdapter.menuType = menuType

        visibility = if (state.isVisible) View.VISIBLE else View.GONE
        // Read once per render, not collected, so a recommendation change alone does not re-render
        // this view.
        val isRecommendationVisible = (recommendationViewModel.flow.value).isVisible

        binding.chromecastButton.visibility =
            if ((state.isFullscreen || configuration.showChromecastOnPortrait) && oasisCast.areDevicesAvailable && !isRecommendationVisible) View.VISIBLE else View.GONE
        binding.actionBarButtonList.visibility =
            if (isRecommendationVisible) View.GONE else View.VISIBLE
        binding.closeButton.visibility =
            if (state.showCloseButton) View.VISIBLE else View.GONE

        val list = state.menuItems.mapNotNull { it.toMenuItem(resources, actionBarViewModel) }
        if (list != menuAdapter.itemList) {
            val maxNoOfItemsForPortrait = configuration.actionMenuIconLimit

            var noOfItemsForPortrait = maxNoOfItemsForPortrait
            // Reads the visibility set just above, so the cast button check must stay before this
            // block.
            if (binding.chromecastButton.visibility == View.VISIBLE) { // At least OasisCast button will be visible
                --noOfItemsForPortrait
            }

            if (state.menuItems.size > noOfItemsForPortrait) {
                val moreMenuItem = ActionMenuItemData(
                    title = resources.getString(R.string.more_button),
                    icon = ResourcesCompat.getDrawable(resources, R.drawable.ic_more, null),
                    subItems = list,
                )
                // Overflow keeps one slot for "More": with a limit of 4 and the cast button shown,
                // 3 slots remain, so 5 items show the first 2 plus "More", which holds all 5.
                // coerceAtLeast(0) keeps subList from getting a negative end when no slots remain.
                menuAdapter.itemList =
                    list.subList(0, (noOfItemsForPortrait - 1).coerceAtLeast(0)) + moreMenuItem
            } else {
                menuAdapter.itemList = list
            }

            menuAdapter.notifyDataSetChanged()
        }
    }
}
