/*
 * Renders the player's top action bar: an optional close button on the start side and, on the end
 * side, an optional Chromecast route button followed by menu icons built from
 * ActionBarState.menuItems. Each ActionMenuItem is turned by toMenuItem into an ActionMenuItemData
 * with a title, icon, optional click action, sub-items and selection. When there are more items
 * than the configured icon limit allows, the overflow is folded into a single "more" entry. Items
 * with their own click action report straight to actionBarPublisher. Items without one open a
 * language menu, shown as a bottom sheet in portrait or a popup in landscape, until its dismiss
 * callback clears the shared menu state.
 */
package de.renmezo.oasisplayer.oasisui.compose.action_bar

import android.content.res.Configuration
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.cast.OasisCast
import de.renmezo.oasisplayer.cast.areDevicesAvailable
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData
import de.renmezo.oasisplayer.oasisui.actionbar.Selection
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet.LanguageMenuBottomSheet
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.bottom_sheet.rememberBottomSheetState
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.LanguageMenuPopup
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.rememberPopupState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.recommendation.RecommendationState
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle

/**
 * Draws the bar and owns the language-menu state. Every user action leaves through
 * actionBarPublisher as an ActionBarAction, so the caller decides what Close, Share, track
 * selection and similar actions do.
 */
@Composable
internal fun ActionBar(
    actionBarState: ActionBarState,
    recommendationState: RecommendationState,
    configurationState: OasisControlsView.Configuration = OasisControlsView.Configuration(),
    actionBarPublisher: (ActionBarAction) -> Unit = {},
) {
    // Supplies every size and padding used below, so the bar's height and icon sizes come from the
    // surrounding dimensions and not from literals.
    val dimensions = LocalDimensions.current
    val cast = OasisCast.getInstance()
    // The language menu is shown only while this flag is true and clickedLanguageMenu is non-null.
    // Both are set together on click and reset together on dismiss.
    val openLanguageMenu = remember { mutableStateOf(false) }
    val clickedLanguageMenu = remember { mutableStateOf<ActionMenuItemData?>(null) }
    val bottomSheetState = rememberBottomSheetState()
    val popupState = rememberPopupState()

    // Holds the height in pixels of the most recently measured menu icon. Every icon writes to
    // this one value, so the last measurement wins; it is handed to the landscape popup for
    // placement.
    val imageHeight = remember { mutableIntStateOf(0) }

    // The bar's height is fixed to dimensions.actionBarHeight. Both children link their top and
    // bottom to the parent, so they are centred vertically within that height.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.actionBarHeight),
    ) {
        // The menuButton reference constrains the whole row of cast and menu icons, not a single
        // button.
        val (backButton, menuButton) = createRefs()

        // The close button is composed only while showCloseButton is true, and pressing it only
        // publishes ActionBarAction.Close.
        if (actionBarState.showCloseButton) {
            IconButton(
                onClick = { actionBarPublisher(ActionBarAction.Close) },
                modifier = Modifier
                    .testTag("actionCloseButton")
                    .wrapContentWidth()
                    .wrapContentHeight()
                    .padding(dimensions.smallPadding)
                    .constrainAs(backButton) {
                        start.linkTo(parent.start, margin = dimensions.smallPadding)
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                    }
                    .size(dimensions.fullscreenIconSize),
            ) {
                Icon(
                    painterResource(id = actionBarState.closeButtonDrawable),
                    "close",
                    tint = Color.White,
                )
            }
        }

        // While recommendations are visible, the cast button is suppressed through the condition
        // below.
        val isVisible = recommendationState.isVisible

        // Example: in portrait with showChromecastOnPortrait false, isFullscreen false makes this
        // false even when devices are available. In fullscreen it is true only if devices are
        // available and recommendations are hidden.
        val showCastButton = (actionBarState.isFullscreen ||
                configurationState.showChromecastOnPortrait)
                && cast.areDevicesAvailable && !isVisible

        // Built anew on each composition. toMenuItem is composable, so it resolves strings and
        // painters here and keeps its click lambdas across recompositions through remember.
        val itemList = actionBarState.menuItems.map {
            it.toMenuItem(
                actionBarPublisher = actionBarPublisher,
            )
        }
        // A visible cast button uses one of the configured icon slots. Example: a limit of 3 with
        // the cast button leaves 2 slots for menu items.
        val maxItems = configurationState.actionMenuIconLimit.let {
            if (showCastButton) it - 1 else it
        }
        // Example: a limit of 3, the cast button shown and 4 items give maxItems 2. The list
        // becomes the first item plus "more", which is 2 icons. The "more" entry has no click
        // action and carries the full itemList as sub-items, including the item already shown.
        val currentList = if (actionBarState.menuItems.size > maxItems) {
            val moreItem = ActionMenuItemData(
                title = stringResource(id = R.string.more_button),
                iconCompose = painterResource(id = R.drawable.ic_more),
                subItems = itemList,
            )
            // coerceAtLeast keeps subList from getting a negative end. With maxItems 0 or below,
            // only the "more" entry is shown, and it holds every item.
            itemList
                .subList(0, (maxItems - 1).coerceAtLeast(0))
                .plus(moreItem)
        } else {
            itemList
        }

        // Anchored to the parent's end, so the cast button and menu icons sit on the right in
        // left-to-right layouts.
        Row(
            modifier = Modifier
                .wrapContentSize()
                .constrainAs(menuButton) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                }
                .padding(vertical = dimensions.smallPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showCastButton) {
                // The factory runs once to create the MediaRouteButton and wire it to the Cast
                // framework. update runs after creation and again on recomposition, passing the
                // same view to cast.setupChromecastButton.
                AndroidView(
                    factory = { context ->
                        MediaRouteButton(context).also {
                            CastButtonFactory.setUpMediaRouteButton(context, it)
                        }
                    },
                    modifier = Modifier
                        .size(dimensions.fullscreenIconSize)
                        .padding(start = dimensions.smallPadding),
                    update = { mediaRouteButton ->
                        cast.setupChromecastButton(mediaRouteButton)
                    },
                )
            }

            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Icons appear in the order of currentList, which follows
                // actionBarState.menuItems, with any "more" entry last.
                currentList.forEach { item ->
                    Column(
                        modifier = Modifier.fillMaxHeight(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Only a Selection.Switch can mark an icon as selected. Text selections
                        // and a null selection both count as unselected.
                        val selectionState =
                            (item.selection as? Selection.Switch)?.boolean ?: false
                        // A null clickAction covers the multi-entry audio and subtitle items and
                        // the "more" entry. Clicking them stores the item, and the block at the
                        // end of this layout then shows its sub-items.
                        val onItemClick = item.clickAction
                            ?: {
                                // Items without an own action open the language menu
                                openLanguageMenu.value = true
                                clickedLanguageMenu.value = item
                            }
                        // The same handler serves both the IconButton and the selectable modifier,
                        // so either path triggers the same action. onSizeChanged reports the
                        // measured height in pixels into imageHeight.
                        IconButton(
                            onClick = onItemClick,
                            modifier = Modifier
                                .size(dimensions.fullscreenIconSize)
                                .padding(start = dimensions.smallPadding)
                                .selectable(
                                    selected = selectionState,
                                    onClick = onItemClick,
                                )
                                .onSizeChanged { size ->
                                    imageHeight.intValue = size.height
                                }
                                .semantics {
                                    // Uses the item's localized title as the test tag, so tests
                                    // look up icons by their displayed title.
                                    testTag = item.title
                                },
                        ) {
                            // An item without a painter still gets a clickable button, just with
                            // no visible icon.
                            item.iconCompose?.let { painter ->
                                Icon(
                                    painter = painter,
                                    contentDescription = item.title,
                                    tint = Color.White,
                                    modifier = Modifier,
                                )
                            }
                        }
                    }
                }
            }
        }

        // Either show a ModalBottomSheet or Popup, depending on the current orientation
        if (openLanguageMenu.value && clickedLanguageMenu.value != null) {
            // This call sits in the composition body, so it publishes LanguageMenu(true) on every
            // composition that reaches this branch, not only once when the menu opens.
            actionBarPublisher(ActionBarAction.LanguageMenu(true))

            // Only portrait and landscape are handled. For any other orientation value nothing is
            // drawn, although the open flag stays set and the action above is still published.
            when (LocalConfiguration.current.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    // Open the ModalBottomSheet menu for Language/Sub-Language when in portrait mode
                    bottomSheetState.showModal()
                    // The !! relies on the non-null check in the enclosing condition. The dismiss
                    // callback publishes LanguageMenu(false) and clears both state values, which
                    // ends this branch on the next composition.
                    LanguageMenuBottomSheet(
                        bottomSheetState,
                        clickedLanguageMenu.value!!,
                        dismissAction = {
                            actionBarPublisher(ActionBarAction.LanguageMenu(false))
                            openLanguageMenu.value = false
                            clickedLanguageMenu.value = null
                        },
                    )
                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    // Open the Popup for Language/Sub-Language when in landscape mode
                    if (!popupState.openPopup) {
                        popupState.showPopup()
                    }
                    // Receives the measured icon height in pixels, taken from the last icon laid
                    // out, so it can place itself relative to the menu icons.
                    LanguageMenuPopup(
                        popupState,
                        item = clickedLanguageMenu.value!!,
                        languageIconHeight = imageHeight.intValue,
                        onPopupDismiss = {
                            actionBarPublisher(ActionBarAction.LanguageMenu(false))
                            openLanguageMenu.value = false
                            clickedLanguageMenu.value = null
                        },
                    )
                }
            }
        }
    }
}

/**
 * Maps one ActionMenuItem to its display data. Share, ad info, skip ad and a single-subtitle
 * toggle carry a click action that publishes at once. Audio tracks and multi-entry subtitles carry
 * only sub-items, which leaves the click to ActionBar's language menu. It must be called from
 * composition because it reads resources and uses remember.
 */
@Composable
fun ActionMenuItem.toMenuItem(
    actionBarPublisher: (ActionBarAction) -> Unit = {},
): ActionMenuItemData {
    // The when covers exactly the six cases below and returns one ActionMenuItemData for each.
    return when (this) {
        // The click lambda is remembered with actionBarPublisher as its key, so the same instance
        // is reused until a different publisher is passed. The two branches below follow the same
        // pattern.
        ActionMenuItem.ShareMenuItem -> {
            ActionMenuItemData(
                title = stringResource(id = R.string.share_button),
                iconCompose = painterResource(id = R.drawable.ic_share),
                clickAction = remember(actionBarPublisher) {
                    { actionBarPublisher(ActionBarAction.Share) }
                },
            )
        }

        // Publishes ActionBarAction.Info, the action for the ad's more-info entry.
        ActionMenuItem.AdMenuItem -> {
            ActionMenuItemData(
                title = stringResource(id = R.string.ad_more_info),
                iconCompose = painterResource(id = R.drawable.ic_info),
                clickAction = remember(actionBarPublisher) {
                    { actionBarPublisher(ActionBarAction.Info) }
                },
            )
        }

        // Publishes ActionBarAction.SkipAd. Other skip-ad handling is left to whoever receives the
        // action.
        ActionMenuItem.SkipAdMenuItem -> {
            ActionMenuItemData(
                title = stringResource(id = R.string.ad_skip),
                iconCompose = painterResource(id = R.drawable.ic_skip_next),
                clickAction = remember(actionBarPublisher) {
                    { actionBarPublisher(ActionBarAction.SkipAd) }
                },
            )
        }

        is ActionMenuItem.AudioTracksMenuItem -> {
            // If no id matches selectedTrackId, the first track is treated as selected, and with
            // no tracks nothing is selected.
            val selectedTrack: OasisAudioTrack? = trackList.firstOrNull {
                // Example: with tracks whose ids are A and B and selectedTrackId C, the selection
                // falls back to A. An empty list gives null.
                it.id == selectedTrackId
            } ?: trackList.firstOrNull()
            // Only the selected track gets the check-mark icon and the others get none. Each
            // entry's lambda is keyed on both publisher and track. The selection text is the
            // selected id, or an empty string when there is no track or the id is null.
            ActionMenuItemData(
                title = stringResource(id = R.string.audio_tracks_menu),
                iconCompose = painterResource(id = R.drawable.ic_language),
                subItems = trackList.map { track ->
                    ActionMenuItemData(
                        title = track.id ?: "",
                        iconCompose = if (track == selectedTrack) {
                            painterResource(id = R.drawable.ic_icons_check_mark)
                        } else {
                            null
                        },
                        clickAction = remember(actionBarPublisher, track) {
                            { actionBarPublisher(ActionBarAction.SelectAudioTrack(track)) }
                        },
                    )
                },
                selection = Selection.Text(selectedTrack?.id ?: ""),
            )
        }

        is ActionMenuItem.SubtitleMenuItem -> {
            // The icon depends only on whether any subtitle id is selected, not on whether that id
            // appears in subtitleList.
            val iconId = if (selectedSubtitleId != null) {
                R.drawable.ic_subtitles_on
            } else {
                R.drawable.ic_subtitles_off
            }

            // If more than one entry is in the list, open a submenu with the languages and display
            // the currently selected subtitle language (e.g. "Off" or "DE" etc.).
            if (subtitleList.size != 1) {
                // The appended "disable" entry shows the check mark exactly when no subtitle is
                // selected.
                val disableIcon = if (selectedSubtitleId == null) {
                    painterResource(id = R.drawable.ic_icons_check_mark)
                } else {
                    null
                }
                // Example: subtitles DE and EN with DE selected give sub-items DE (checked), EN
                // and disable, and a selection of Text("DE"). An empty list, which also takes this
                // branch, yields only the disable entry. With no matching id, selection is null.
                ActionMenuItemData(
                    title = stringResource(id = R.string.subtitles),
                    iconCompose = painterResource(id = iconId),
                    subItems = subtitleList.map { track ->
                        ActionMenuItemData(
                            title = track.id ?: "",
                            iconCompose =
                            if (track.id == selectedSubtitleId) {
                                painterResource(id = R.drawable.ic_icons_check_mark)
                            } else {
                                null
                            },
                            clickAction = remember(actionBarPublisher, track) {
                                { actionBarPublisher(ActionBarAction.SelectSubtitle(track)) }
                            },
                        )
                    }.plus(
                        ActionMenuItemData(
                            title = stringResource(id = R.string.subtitles_disable),
                            iconCompose = disableIcon,
                            clickAction = remember(actionBarPublisher) {
                                { actionBarPublisher(ActionBarAction.SelectSubtitle(null)) }
                            },
                        )
                    ),
                    selection = subtitleList.firstOrNull {
                        it.id == selectedSubtitleId
                    }?.let { Selection.Text(it.id ?: "") },
                )
                // If there is only one subtitle language, display a toggle switch
            } else {
                // This branch runs only when the list size is exactly one, so index 0 exists.
                val track = subtitleList[0]
                // Compares nullable ids, so a null selectedSubtitleId also counts as selected when
                // the only track's id is null.
                val selected = selectedSubtitleId == track.id

                // With a click action and no sub-items, a press publishes ToggleSubtitles directly
                // without opening the language menu. The Switch selection drives the selectable
                // state in ActionBar.
                ActionMenuItemData(
                    title = stringResource(id = R.string.subtitles),
                    iconCompose = painterResource(id = iconId),
                    clickAction = remember(actionBarPublisher) {
                        { actionBarPublisher(ActionBarAction.ToggleSubtitles) }
                    },
                    selection = Selection.Switch(selected),
                )
            }
        }
    }
}

// Previews

@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarWithCloseButtonPreview() {
    // An empty menu list renders only the close button, plus the cast button if devices are
    // available.
    OasisTheme {
        // Relies on the default Configuration, so the icon limit and portrait cast setting come
        // from its defaults.
        ActionBar(
            ActionBarState(
                menuItems = listOf(),
                isFullscreen = true,
                showCloseButton = true,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
        )
    }
}

/**
 * Sets an icon limit of 3 and enables the cast button in portrait, but the cast button still
 * appears only when devices are available.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarWithSkipAdMenuPreview() {
    // A single item stays under the limit, so no "more" entry is created.
    OasisTheme {
        ActionBar(
            ActionBarState(
                menuItems = listOf(ActionMenuItem.SkipAdMenuItem),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
            OasisControlsView.Configuration(
                actionMenuIconLimit = 3,
                showChromecastOnPortrait = true,
            ),
        )
    }
}

/**
 * Shows four items under the default icon limit. The empty audio list has no selected track, and
 * the empty subtitle list takes the submenu path with only the disable entry.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarWithAdMenuPreview() {
    // Whether a "more" entry replaces part of this row depends on the default actionMenuIconLimit
    // and on cast availability.
    OasisTheme {
        ActionBar(
            ActionBarState(
                menuItems = listOf(
                    ActionMenuItem.AdMenuItem,
                    ActionMenuItem.AudioTracksMenuItem(
                        trackList = listOf(),
                        selectedTrackId = "",
                    ),
                    ActionMenuItem.SubtitleMenuItem(
                        subtitleList = listOf(),
                        selectedSubtitleId = null,
                    ),
                    ActionMenuItem.ShareMenuItem,
                ),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
        )
    }
}

/**
 * Shows one audio-track item with two tracks. It has no click action, so pressing it would open
 * the language menu.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarWithLanguageMenuPreview() {
    // Selection is matched by track id against "DE". If no id matches, the first track is treated
    // as selected.
    OasisTheme {
        ActionBar(
            ActionBarState(
                menuItems = listOf(
                    ActionMenuItem.AudioTracksMenuItem(
                        trackList = listOf(
                            OasisAudioTrack(
                                label = "DE",
                            ),
                            OasisAudioTrack(
                                label = "EN",
                            )
                        ),
                        selectedTrackId = "DE",
                    ),
                ),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
        )
    }
}

/**
 * The empty subtitle list shows the off icon and a submenu holding only the disable entry.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarWithSubtitleMenuPreview() {
    // Enables the cast button in portrait, which still depends on device availability.
    OasisTheme {
        ActionBar(
            ActionBarState(
                menuItems = listOf(
                    ActionMenuItem.SubtitleMenuItem(
                        subtitleList = listOf(),
                        selectedSubtitleId = null,
                    ),
                ),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
            OasisControlsView.Configuration(
                showChromecastOnPortrait = true,
            ),
        )
    }
}

/**
 * With an empty menu list, no item icons are drawn; only the cast button can appear on the end
 * side.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarWithShareButtonPreview() {
    // No close button is requested, so the start side stays empty.
    OasisTheme {
        ActionBar(
            ActionBarState(
                menuItems = listOf(),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
            OasisControlsView.Configuration(
                showChromecastOnPortrait = true,
            ),
        )
    }
}

/**
 * Combines an audio-track menu and a two-entry subtitle menu. Both have sub-items and no click
 * action, so each opens the language menu.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarLanguageSubtitleMenuPreview() {
    // The subtitle selection "DE" is matched by id, which decides the on icon and the check mark.
    OasisTheme {
        ActionBar(
            actionBarState = ActionBarState(
                menuItems = listOf(
                    ActionMenuItem.AudioTracksMenuItem(
                        trackList = listOf(
                            OasisAudioTrack(
                                label = "DE",
                            ),
                            OasisAudioTrack(
                                label = "EN",
                            )
                        ),
                        selectedTrackId = "EN",
                    ),
                    ActionMenuItem.SubtitleMenuItem(
                        subtitleList = listOf(
                            Subtitle(
                                label = "DE",
                            ),
                            Subtitle(
                                label = "EN",
                            )
                        ),
                        selectedSubtitleId = "DE",
                    ),
                ),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
        )
    }
}

/**
 * Lists subtitles before audio tracks, and icons follow menuItems order, so the subtitle icon
 * comes first.
 */
@Composable
@Preview(showBackground = true, showSystemUi = true)
fun ActionBarSkipAdMenuPreview() {
    // Also enables the cast button in portrait, which takes one icon slot when shown.
    OasisTheme {
        ActionBar(
            actionBarState = ActionBarState(
                menuItems = listOf(
                    ActionMenuItem.SubtitleMenuItem(
                        subtitleList = listOf(
                            Subtitle(
                                label = "DE",
                            ),
                            Subtitle(
                                label = "EN",
                            )
                        ),
                        selectedSubtitleId = "DE",
                    ),
                    ActionMenuItem.AudioTracksMenuItem(
                        trackList = listOf(
                            OasisAudioTrack(
                                label = "DE",
                            ),
                            OasisAudioTrack(
                                label = "EN",
                            )
                        ),
                        selectedTrackId = "EN",
                    ),
                ),
                isFullscreen = true,
                showCloseButton = false,
            ),
            recommendationState = RecommendationState().copy(
                recommendations = emptyList(),
                isVisible = false,
            ),
            configurationState = OasisControlsView.Configuration(
                showChromecastOnPortrait = true,
            ),
        )
    }
}
