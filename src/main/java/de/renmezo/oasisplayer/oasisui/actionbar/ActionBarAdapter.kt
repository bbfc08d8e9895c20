/*
 * Fills a RecyclerView with action bar icons taken from itemList. Each icon is an ImageView.
 * Clicking it runs the item's action, or, when the item has sub-items, opens a popup window or a
 * bottom sheet menu depending on menuType. menuType must be set before any binding happens,
 * because it is lateinit. The adapter keeps every holder it creates, so dismissActionMenu can
 * close an open menu in any of them.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import de.renmezo.oasisplayer.databinding.ActionBarItemBinding

internal class ActionBarAdapter() : RecyclerView.Adapter<ActionBarAdapter.ActionBarViewHolder>() {
    var itemList: List<ActionMenuItemData> = emptyList()
    /**
     * onBindViewHolder reads this, so binding before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var menuType: MenuType

    /**
     * Every created holder; dismissActionMenu reaches the menus of all of them through this list.
     */
    private val viewHolders = mutableListOf<ActionBarViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionBarViewHolder {
        val binding = ActionBarItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActionBarViewHolder(binding).also { viewHolders.add(it) }
    }

    override fun onBindViewHolder(holder: ActionBarViewHolder, position: Int) {
        val item = itemList[position]
        holder.bind(item, menuType)
    }

    override fun getItemCount(): Int = itemList.size

    fun dismissActionMenu(): Unit? = viewHolders.forEach { it.dismissActionMenu() }

    class ActionBarViewHolder(
        val binding: ViewBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        var actionMenu: ActionMenu? = null

        fun bind(item: ActionMenuItemData, menuType: MenuType) {
            binding.root.apply {
                contentDescription = item.title
                tag = item.tag
                (this as ImageView).setImageDrawable(item.icon)
                if(item.selection is Selection.Switch) {
                    // Only Switch selections set isActivated, so for other selection kinds a
                    // reused view keeps whatever activation state it had before.
                    isActivated = item.selection.boolean
                }
                if (item.subItems != null) {
                    setOnClickListener {
                        // The menu's header is a copy of the item marked as root with its click
                        // action removed, so the header itself runs nothing.
                        actionMenu = when(menuType) {
                            MenuType.POPUP -> ActionMenuWindow(context = binding.root.context, items = item.subItems, header = item.copy(clickAction = null, isRoot = true), anchorView = binding.root)
                            MenuType.BOTTOM_SHEET -> ActionMenuBottomSheet(context = binding.root.context, items = item.subItems, header = item.copy(clickAction = null, isRoot = true))
                        }
                    }
                } else {
                    setOnClickListener {
                        item.clickAction?.invoke()
                    }
                }
            }
        }
        fun dismissActionMenu() {
            actionMenu?.dismiss()
            actionMenu = null
        }
    }
}
