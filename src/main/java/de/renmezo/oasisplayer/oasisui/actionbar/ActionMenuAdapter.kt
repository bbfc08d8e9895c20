/*
 * Shows a list of ActionMenuItemData rows in a RecyclerView and hands each clicked item to the
 * callback given to the constructor. onCreateViewHolder inflates one row binding per holder, and
 * onBindViewHolder passes the item at that position in currentList, together with the callback, to
 * ViewHolder.bind. bind fills the title and icon, decides whether the row is clickable, and picks
 * the right-side widget from the item's selection. ListAdapter uses DiffCallback to compare
 * submitted lists, treating two items as the same entry only when they are equal.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.databinding.ActionMenuItemBinding

internal class ActionMenuAdapter(
    val callback: (ActionMenuItemData) -> Unit
) : ListAdapter<ActionMenuItemData, ActionMenuAdapter.ViewHolder>(DiffCallback()) {

    class ViewHolder(val binding: ActionMenuItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * A row is clickable when it has sub items or a click action. For example, subItems =
         * emptyList() with a null clickAction is still clickable, because only a null list counts
         * as having no sub items.
         */
        fun bind(menuItem: ActionMenuItemData, callback: (ActionMenuItemData) -> Unit) {
            binding.title.setText(menuItem.title)
            binding.icon.setImageDrawable(menuItem.icon)
            // If there are no sub items and no click action was set to the menu item,
            // the menu item can not be clicked
            val isItemClickable =
                if (menuItem.subItems == null && menuItem.clickAction == null) false else true
            binding.root.isClickable = isItemClickable
            if (isItemClickable) {
                binding.root.setOnClickListener { callback(menuItem) }
            }
            // Each selection kind hides the other right-side widgets. A switch selection shows
            // only the switch, a text selection shows only the text, and no selection shows at
            // most the arrow.
            when (menuItem.selection) {
                is Selection.Switch -> {
                    // Show the switch on the right side of the menu item. Hide the arrow
                    // indicating sub items and also the text for selection.
                    binding.textSelection.visibility = View.GONE
                    binding.arrow.visibility = View.GONE
                    binding.switchSelection.visibility = View.VISIBLE
                    binding.switchSelection.isChecked = menuItem.selection.boolean
                    binding.icon.isActivated = menuItem.selection.boolean
                    // This replaces the plain listener set above, so a click on a switch row
                    // toggles the view before the callback runs.
                    if (isItemClickable) {
                        // Update the switch position as well as the icon state if the menu item
                        // can be clicked.
                        binding.root.setOnClickListener {
                            // Only the switch and icon views are flipped here;
                            // menuItem.selection.boolean keeps the value it was bound with.
                            binding.switchSelection.isChecked = !binding.switchSelection.isChecked
                            binding.icon.isActivated = binding.switchSelection.isChecked
                            callback(menuItem)
                        }
                    }
                }
                is Selection.Text -> {
                    binding.switchSelection.visibility = View.GONE
                    binding.arrow.visibility = View.GONE
                    binding.textSelection.visibility = View.VISIBLE
                    binding.textSelection.setText(menuItem.selection.string)
                }
                null -> {
                    binding.textSelection.visibility = View.GONE
                    binding.switchSelection.visibility = View.GONE
                    // The arrow appears only for a non-empty subItems list. An empty list gives a
                    // clickable row with no arrow.
                    binding.arrow.visibility = if (menuItem.subItems.isNullOrEmpty()) View.GONE
                    else View.VISIBLE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ActionMenuItemBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Items come from currentList, the list last submitted to the ListAdapter.
        holder.bind(currentList[position], callback)
    }

    internal class DiffCallback : DiffUtil.ItemCallback<ActionMenuItemData>() {

        override fun areItemsTheSame(
            oldItem: ActionMenuItemData,
            newItem: ActionMenuItemData
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(
            oldItem: ActionMenuItemData,
            newItem: ActionMenuItemData
        ): Boolean {
            return false
        }
    }
}
