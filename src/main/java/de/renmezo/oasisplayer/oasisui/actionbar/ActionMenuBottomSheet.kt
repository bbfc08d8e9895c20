/*
 * Presents the action menu inside a Material bottom sheet dialog that is shown as soon as the
 * object is constructed. The init block creates the dialog and sets the inflated layout as its
 * content before calling initRecyclerView. It then sets the expanded state before show.
 * findRecyclerView returns the menu list from that binding, bind fills the header row with one
 * item and wires its close button, and dismiss closes the dialog.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import de.renmezo.oasisplayer.databinding.ActionMenuBottomSheetLayoutBinding

internal class ActionMenuBottomSheet(
    context: Context,
    items: List<ActionMenuItemData>,
    header: ActionMenuItemData? = null
) :
    ActionMenu(context, items, header) {

    private val bottomSheetDialog: BottomSheetDialog
    private val binding: ActionMenuBottomSheetLayoutBinding

    override fun findRecyclerView(): RecyclerView {
        return bottomSheetDialog.findMenuList()
    }

    override fun bind(
        menuItem: ActionMenuItemData,
        callback: (ActionMenuItemData) -> Unit,
        closeAction: () -> Unit
    ) {
        binding.header.title.setText(menuItem.title)
        binding.header.icon.setImageDrawable(menuItem.icon)
        // The header icon view is collapsed when the item has no drawable.
        binding.header.icon.visibility =
            if (menuItem.icon != null) View.VISIBLE else View.GONE
        // Since && binds tighter than ||, a root item is never clickable. A non-root item with
        // null subItems but a click action is clickable.
        val isRootOrItemNotClickable = menuItem.isRoot ||
                menuItem.subItems == null && menuItem.clickAction == null
        binding.root.isClickable = !isRootOrItemNotClickable
        if (!isRootOrItemNotClickable) {
            binding.root.setOnClickListener { callback(menuItem) }
        }
        // The close button is wired for every header item, the root included.
        binding.header.close.setOnClickListener { closeAction() }
    }

    init {
        bottomSheetDialog = BottomSheetDialog(context)
        binding = ActionMenuBottomSheetLayoutBinding.inflate(LayoutInflater.from(context))
        bottomSheetDialog.setContentView(binding.root)
        initRecyclerView()
        // Expand the bottom sheet to full size right after it is showing up
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED;
        bottomSheetDialog.show()
    }

    override fun dismiss() {
        bottomSheetDialog.dismiss()
    }

    // The menu list is taken from the inflated layout binding
    private fun BottomSheetDialog.findMenuList(): RecyclerView {
        return binding.actionMenu.menuList
    }
}
