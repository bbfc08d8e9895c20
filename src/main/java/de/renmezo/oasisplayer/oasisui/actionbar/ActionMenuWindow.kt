/*
 * Shows an ActionMenu as a focusable PopupWindow anchored to a view. The layout is inflated once
 * into binding, which serves both as the popup content and as the target of bind. The popup takes
 * its width from a dimension resource and wraps its content in height. The init block runs
 * initRecyclerView before showAsDropDown, and dismiss closes that same popup.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.databinding.ActionMenuWindowLayoutBinding

class ActionMenuWindow(
    context: Context,
    items: List<ActionMenuItemData>,
    header: ActionMenuItemData? = null,
    anchorView: View
) :
    ActionMenu(context, items, header) {

    private val binding = ActionMenuWindowLayoutBinding.inflate(LayoutInflater.from(context))
    private val popupWindow = PopupWindow(
        binding.root,
        context.getPxValue(R.dimen.menu_window_width),
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    )

    init {
        initRecyclerView()

        val location = IntArray(2)
        anchorView.getLocationInWindow(location)

        popupWindow.showAsDropDown(
            /* anchor = */ anchorView,
            /* xOff = */ 0,
            /* yOff = */ 0,
            /* gravity = */ Gravity.BOTTOM or Gravity.END
        )
    }

    override fun dismiss() {
        popupWindow.dismiss()
    }

    override fun findRecyclerView(): RecyclerView = binding.actionMenu.menuList

    override fun bind(
        menuItem: ActionMenuItemData,
        callback: (ActionMenuItemData) -> Unit,
        closeAction: () -> Unit
    ) {
        binding.header.title.text = menuItem.title
        binding.header.icon.setImageDrawable(menuItem.icon)
        // isVisible set to false makes the icon GONE, so a null icon leaves no gap beside the
        // title.
        binding.header.icon.isVisible = menuItem.icon != null

        // Root headers are never clickable; other items only when they lead somewhere
        val hasClickAction = !menuItem.isRoot && (menuItem.subItems != null || menuItem.clickAction != null)
        binding.root.isClickable = hasClickAction

        // The guard matters because setOnClickListener makes the view clickable again, which would
        // undo the false set above.
        if (hasClickAction) {
            binding.root.setOnClickListener {
                callback(menuItem)
            }
        }

        binding.header.close.setOnClickListener { closeAction() }
    }

    /**
     * getDimension returns pixels as a float, and toInt truncates it, so 240.6 becomes 240.
     */
    private fun Context.getPxValue(id: Int) = resources.getDimension(id).toInt()
}
