/*
 * Renders a menu as a header row, holding the title and an optional close button, above a
 * vertically scrollable list of the data's sub-items. Each sub-item is a clickable row with an
 * icon slot, a title and a divider. On first composition a launched effect moves focus to one list
 * row through a shared FocusRequester, and per-row focus callbacks record which row holds focus.
 * Clicking a row that has an action first reports dismissal through onDismiss, then runs the
 * action. Two previews render the composable with null data.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusIndication
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import timber.log.Timber

/**
 * onDismiss receives true when the clicked item has no icon, and false when it has one or when the
 * close button is pressed. Null data gives an empty title and no rows.
 */
@Composable
fun LanguageMenuContent(
    modifier: Modifier = Modifier,
    onDismiss: (Boolean) -> Unit = {},
    data: ActionMenuItemData?,
    showCloseButton: Boolean = true,
) {
    val dimensions = LocalDimensions.current

    // A single requester is shared by the effect below and the one row picked as focus target; the
    // index check on each row keeps it attached to at most one row.
    val requester = remember { FocusRequester() }
    // Stays -1 until a row reports focus, then holds that row's index.
    var focusedItemIndex by remember {
        mutableIntStateOf(-1)
    }
    // While this is -1 the focus target is row 0; any other value moves the target and is consumed
    // by the next focus event.
    var previousFocusedItemIndex by remember {
        mutableIntStateOf(-1)
    }
    // Starts true so the effect below requests focus on first composition.
    var requestItemFocus by remember {
        mutableStateOf(true)
    }

    // The first run requests focus and then clears the flag. Clearing it changes the key and
    // relaunches the effect, but that run sees false and does nothing, so focus is requested only
    // once.
    LaunchedEffect(requestItemFocus) {
        if (requestItemFocus) {
            // requestFocus throws when the requester is not attached to any node, for example when
            // subItems is null or empty; the error is only logged.
            try {
                requester.requestFocus()
            } catch (e: Exception) {
                Timber.d("Focus request has resulted in error: $e")
            }
        }
        requestItemFocus = false
    }
    Column(
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .wrapContentWidth()
                .wrapContentHeight()
                .padding(
                    start = dimensions.mediumPadding,
                    top = dimensions.mediumPadding,
                    bottom = dimensions.mediumPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = data?.title ?: "",
                color = colorResource(id = R.color.white_87)
            )
            // Takes the free width so the close button sits at the end of the header.
            Spacer(modifier = Modifier.weight(1F))
            if (showCloseButton) {
                // The close button always reports false, unlike item clicks, whose flag depends on
                // the item's icon.
                IconButton(onClick = { onDismiss(false) }) {
                    Icon(imageVector = Icons.Default.Close, contentDescription = null)
                }
            }
        }

        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
        ) {
            // Rows follow subItems order, so index is the list position used for focus
            // bookkeeping.
            data?.subItems?.forEachIndexed { index, item ->
                // The focus requester goes to the previously focused item, or to the first one
                Row(
                    modifier = Modifier
                        .then(
                            if ((if (previousFocusedItemIndex != -1) previousFocusedItemIndex else 0) == index) {
                                // Example: with previousFocusedItemIndex at -1 the target index is
                                // 0, so only the first row gets the requester; with 2, only the
                                // third row does.
                                Modifier.focusRequester(
                                    requester
                                )
                            } else Modifier
                        )
                        .fillMaxWidth()
                        .background(Color(android.graphics.Color.parseColor("#1B2020")))
                        .clickable(
                            interactionSource = remember {
                                MutableInteractionSource()
                            },
                            indication = remember {
                                FocusIndication(
                                    color = Color(
                                        android.graphics.Color.parseColor(
                                            "#B0B3BB"
                                        )
                                    )
                                )
                            },
                            onClick = {
                                item.clickAction?.let { onClick ->
                                    onDismiss(item.iconCompose == null)
                                    // Dismissal is reported before the action runs. Items without
                                    // a clickAction ignore clicks, so they neither dismiss nor
                                    // act.
                                    onClick.invoke()
                                }
                            }
                        )
                        .onFocusChanged {
                            // hasFocus also counts focus that lands on a child of the row.
                            if (it.isFocused || it.hasFocus) {
                                // A pending previous index wins over the row that actually gained
                                // focus. It is then reset so later focus events record their own
                                // index.
                                if (previousFocusedItemIndex != -1) {
                                    focusedItemIndex = previousFocusedItemIndex
                                    previousFocusedItemIndex = -1
                                } else {
                                    focusedItemIndex = index
                                }
                            }
                        }
                        .padding(all = dimensions.mediumPadding),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A transparent painter keeps an icon-sized gap for items without an icon, so
                    // all titles start at the same offset.
                    val iconPainter = item.iconCompose ?: ColorPainter(Color.Transparent)
                    // An unspecified tint draws the painter in its own colors.
                    Icon(
                        painter = iconPainter,
                        contentDescription = null,
                        modifier = Modifier
                            .size(dimensions.tickIconSize),
                        tint = Color.Unspecified
                    )
                    Text(
                        text = item.title,
                        modifier = Modifier
                            .padding(start = dimensions.mediumPadding),
                        color = colorResource(id = R.color.white_87)
                    )
                }

                // Drawn after every row, including the last.
                Divider(
                    color = colorResource(id = R.color.menu_separator_background),
                    thickness = 1.dp
                )
            }
        }
    }
}

/**
 * Null data shows an empty title, the default close button and no rows.
 */
@Preview
@Composable
fun LanguageMenuContentPreview() {
    OasisTheme {
        LanguageMenuContent(
            data = null,
        )
    }
}

/**
 * Uses the default showCloseButton, which is true.
 */
@Preview
@Composable
fun LanguageMenuContentWithCloseButtonPreview() {
    OasisTheme {
        LanguageMenuContent(
            data = null,
        )
    }
}
