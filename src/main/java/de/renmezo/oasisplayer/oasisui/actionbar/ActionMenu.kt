/*
 * Keeps a RecyclerView menu that can open nested submenus. The current header is bound separately
 * through the subclass's bind, and the remaining items go to the adapter. Opening a submenu pushes
 * the current header plus its list onto a stack, and the new header becomes a back entry that
 * calls goUp. goUp pops that stack, or returns to the root items with no header once the stack is
 * empty.
 */
package de.renmezo.oasisplayer.oasisui.actionbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.R
import java.util.Stack

abstract class ActionMenu(
    val context: Context,
    val items: List<ActionMenuItemData>,
    header: ActionMenuItemData? = null
) {

    protected var header: ActionMenuItemData? = null
    private val backstack = Stack<List<ActionMenuItemData>>()

    /**
     * This must be declared before the init block, because populateRecyclerView uses the adapter
     * and property initializers run in source order.
     */
    private val adapter = ActionMenuAdapter(menuClickCallback())

    init {
        populateRecyclerView(header)
    }

    private fun populateRecyclerView(header: ActionMenuItemData?) {
        this.header = header
        adapter.submitList(items)
    }

    abstract fun findRecyclerView(): RecyclerView
    abstract fun bind(menuItem: ActionMenuItemData, callback: (ActionMenuItemData) -> Unit, closeAction: () -> Unit)

    /**
     * Call this after construction. It binds the header, then attaches the adapter and a vertical
     * layout manager to the subclass's RecyclerView.
     */
    fun initRecyclerView(): RecyclerView {
        val recyclerView = findRecyclerView()
        updateHeader()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        return recyclerView
    }

    private fun updateHeader() {
        header?.let { actionMenuItem ->
            bind(actionMenuItem, menuClickCallback()) {
                dismiss()
            }
        }
    }

    abstract fun dismiss()

    private fun createSubmenu(clicked: String, items: List<ActionMenuItemData>) =
        submenuHeader(clicked) + items

    private fun submenuHeader(clicked: String) = listOf(
        ActionMenuItemData(
            clicked,
            ResourcesCompat.getDrawable(
                context.resources,
                R.drawable.ic_icons_back,
                null
            ),
            dismissOnClick = false,
            clickAction = ::goUp
        )
    )

    internal fun goUp() {
        // An empty stack means the menu is already at the root level, so the root items are shown
        // again with no header.
        if (backstack.isEmpty()) populateRecyclerView(null) else loadMenu(backstack.pop())
    }

    private fun menuClickCallback(): (ActionMenuItemData) -> Unit {
        return { actionMenuItem ->
            actionMenuItem.subItems?.takeUnless { it.isEmpty() }?.let { items ->
                pushToBackstack(adapter.currentList)
                loadMenu(createSubmenu(actionMenuItem.title, items))
            } ?: run {
                // When a click action is set, dismissal is checked 300 ms later on the main
                // looper. Items with dismissOnClick false, such as the back entry, keep the menu
                // open.
                actionMenuItem.clickAction?.invoke()?.also {
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (actionMenuItem.dismissOnClick) {
                            dismiss()
                        }
                    }, 300)
                }
            }
        }
    }

    private fun pushToBackstack(list: List<ActionMenuItemData>) {
        header?.let { oldHeader ->
            backstack.push(
                listOf(oldHeader) + list
            )
        }
    }

    private fun loadMenu(list: List<ActionMenuItemData>) {
        // The list must not be empty, and its first element is always the header. Both submenu
        // lists and stack entries are built that way.
        header = list.first()
        updateHeader()

        adapter.submitList(list.subList(1, list.size))
    }
}
