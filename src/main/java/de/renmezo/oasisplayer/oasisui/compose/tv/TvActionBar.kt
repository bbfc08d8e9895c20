/*
 * Draws the TV player's action bar as a row of round icon buttons placed right to left: close,
 * then optional replay and back-to-live, then one button per menu item. Each click goes out as an
 * ActionBarAction through actionBarPublisher. A menu item with no click action of its own opens a
 * LanguageMenuPopup instead, driven by two local state values that the popup's dismiss callback
 * clears again. Focus moves by D-pad: left and right go between buttons, up and down hand focus to
 * the slider, and Back calls hideControls. When shouldRequestInitialFocus is set, a side effect
 * gives the bar focus the first time it can, and the preview functions show the bar with different
 * state combinations.
 */
package de.renmezo.oasisplayer.oasisui.compose.tv

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import androidx.compose.ui.res.painterResource
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItem
import de.renmezo.oasisplayer.oasisui.actionbar.ActionMenuItemData
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.action_bar.toMenuItem
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.LanguageMenuPopup
import de.renmezo.oasisplayer.oasisui.compose.action_bar.language_menu.popup.rememberPopupState
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.player.OasisAudioTrack
import de.renmezo.oasisplayer.player.Subtitle
import timber.log.Timber

/**
 * Lays out the buttons from actionBarState and publishes clicks. tvActionBarFocusRequester is
 * attached to the whole bar and sliderFocusRequester is the target for vertical moves.
 * focusUpdater is told whenever the bar or any of its buttons gains focus. The
 * shouldRequestInitialFocus flag does two jobs: it turns on the one-time initial focus request,
 * and while it is true it turns off the hand-off to the slider on up and down.
 */
@Composable
fun TvActionBar(
    modifier: Modifier = Modifier,
    actionBarState: ActionBarState,
    actionBarPublisher: (ActionBarAction) -> Unit = {},
    tvActionBarFocusRequester: FocusRequester = remember { FocusRequester() },
    sliderFocusRequester: FocusRequester = remember { FocusRequester() },
    focusUpdater: (FocusedComposable) -> Unit = {},
    hideControls: () -> Unit = {},
    shouldRequestInitialFocus: Boolean = true
) {
    // Supplies the paddings and the focus border width used by every button below.
    val dimensions = LocalDimensions.current
    val focusManager = LocalFocusManager.current
    // Each state item is turned into clickable display data bound to the publisher; this runs
    // again on every recomposition, so it always follows the current state.
    val menuItems = actionBarState.menuItems.map { it.toMenuItem(actionBarPublisher) }

    // Together with languageItemClicked this gates the popup. A menu button with a null
    // clickAction sets both, and the popup's dismiss clears both.
    var languageItemOpen by remember { mutableStateOf(false) }
    var languageItemClicked by remember { mutableStateOf<ActionMenuItemData?>(null) }
    val popupState = rememberPopupState()
    // The window x position, in pixels, of the focused menu button, passed to the popup for
    // placement; it stays 0 until a focused menu button has been laid out.
    var languageIconPosition by remember { mutableIntStateOf(0) }

    // The flag limits the request to one success. If requestFocus throws, for example because the
    // requester is not yet attached, the flag stays false and the SideEffect after the next
    // composition tries again.
    var initialFocusRequested by remember { mutableStateOf(false) }
    if (shouldRequestInitialFocus) {
        SideEffect {
            if (!initialFocusRequested) {
                try {
                    tvActionBarFocusRequester.requestFocus()
                    initialFocusRequested = true
                } catch (e: Exception) {
                    Timber.d("Focus request has resulted in error: $e")
                }
            }
        }
    }

    // This branch runs during composition, so while the popup is open, LanguageMenu(true) is
    // published and showPopup is called on each recomposition, not once per opening.
    if (languageItemOpen && languageItemClicked != null) {
        actionBarPublisher(ActionBarAction.LanguageMenu(true))
        popupState.showPopup()
        // let works on a non-null snapshot of the clicked item, so the popup gets an
        // ActionMenuItemData rather than a nullable value.
        languageItemClicked?.let {
            LanguageMenuPopup(
                popupState = popupState,
                item = it,
                onPopupDismiss = { autoSelected ->
                    actionBarPublisher(ActionBarAction.LanguageMenu(false))
                    languageItemOpen = false
                    languageItemClicked = null
                    if (autoSelected) {
                        // After an automatic selection the popup is gone, so focus moves to the
                        // slider rather than staying on the menu button.
                        requestSliderFocus(sliderFocusRequester)
                    }
                },
                showCloseButton = false,
                languageIconPosition = languageIconPosition,
                isTv = true,
            )
        }
    }

    // Only key-down events are acted on, so one press acts once and is not repeated by its key-up
    // event. Any key not listed is left alone.
    fun handleKeyEvent(keyEvent: KeyEvent) {
        if (keyEvent.nativeKeyEvent.action == NativeKeyEvent.ACTION_DOWN) {
            when (keyEvent.key) {
                Key.DirectionLeft -> {
                    focusManager.moveFocus(FocusDirection.Left)
                }

                Key.DirectionRight -> {
                    focusManager.moveFocus(FocusDirection.Right)
                }

                // Down and up both go to the slider, but only when the bar is not in initial-focus
                // mode; in that mode they do nothing here.
                Key.DirectionDown -> {
                    if (!shouldRequestInitialFocus) {
                        requestSliderFocus(sliderFocusRequester)
                    }
                }

                Key.DirectionUp -> {
                    if (!shouldRequestInitialFocus) {
                        requestSliderFocus(sliderFocusRequester)
                    }
                }

                // Back hides the whole control overlay rather than moving focus.
                Key.Back -> {
                    hideControls()
                }
            }
        }
    }

    ConstraintLayout(
        modifier = modifier
            .focusRequester(tvActionBarFocusRequester)
            .focusProperties {
                // With no initial-focus request, vertical focus moves go to the slider. Otherwise
                // up and down point back at the bar's own requester, so the focus search does not
                // leave the bar.
                val nextFocus = if (!shouldRequestInitialFocus) {
                    sliderFocusRequester
                } else {
                    tvActionBarFocusRequester
                }
                up = nextFocus
                down = nextFocus
            }
            .onFocusChanged {
                // hasFocus is true when a child button is focused, so focus on any button reports
                // the bar as the focused composable.
                if (it.isFocused || it.hasFocus) {
                    focusUpdater(FocusedComposable.TvActionBar)
                }
            }
            .onKeyEvent {
                handleKeyEvent(it)
                // Returning true consumes every key event that reaches the bar, including ones
                // handleKeyEvent ignored, so none of them travel further up the tree.
                true
            }
            .padding(dimensions.smallPadding)
    ) {
        // The refs form a chain anchored at the right edge: each element links its end to the
        // start of the one before it.
        val (closeButton, replayButton, backToLiveButton, actionBarButtonRow) = createRefs()

        // Each button keeps its own focus flag. The border is drawn white when focused and
        // transparent otherwise, so the button's size is the same either way.
        var closeButtonFocused by remember { mutableStateOf(false) }
        IconButton(
            onClick = { actionBarPublisher(ActionBarAction.Close) },
            modifier = Modifier
                .border(
                    dimensions.tvActionButtonBorderWidth,
                    if (closeButtonFocused) Color.White else Color.Transparent,
                    CircleShape
                )
                .onFocusChanged { closeButtonFocused = it.isFocused || it.hasFocus }
                .constrainAs(closeButton) {
                    // The close button is the anchor; every other element is placed relative to
                    // it, directly or through the chain.
                    end.linkTo(parent.end)
                },
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = colorResource(id = R.color.oasisTvButtonBackgroundColor),
            ),
        ) {
            Image(
                painter = closeIcon(),
                contentDescription = null,
            )
        }
        // Replay is shown only when the state asks for it.
        if (actionBarState.showReplayButton) {
            var replayButtonFocused by remember { mutableStateOf(false) }
            IconButton(
                onClick = { actionBarPublisher(ActionBarAction.Replay) },
                modifier = Modifier
                    .padding(dimensions.tinyPadding, 0.dp, 0.dp, 0.dp)
                    .border(
                        dimensions.tvActionButtonBorderWidth,
                        if (replayButtonFocused) Color.White else Color.Transparent,
                        CircleShape
                    )
                    .onFocusChanged { replayButtonFocused = it.isFocused || it.hasFocus }
                    .constrainAs(replayButton) {
                        end.linkTo(closeButton.start)
                    },
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = colorResource(id = R.color.oasisTvButtonBackgroundColor),
                ),
            ) {
                Image(
                    painter = replayIcon(),
                    contentDescription = null,
                )
            }
        } else {
            // An empty Box keeps the replayButton ref constrained when replay is hidden, so
            // back-to-live can still link to replayButton.start; having no content, it takes no
            // width.
            Box(modifier = Modifier.constrainAs(replayButton) {
                end.linkTo(closeButton.start)
            })
        }

        // Back-to-live is shown only when the state asks for it.
        if (actionBarState.showBackToLiveButton) {
            var backToLiveFocused by remember { mutableStateOf(false) }
            // After publishing BackToLive, focus goes to the slider so the user lands on the
            // timeline position.
            IconButton(
                onClick = {
                    actionBarPublisher(ActionBarAction.BackToLive)
                    requestSliderFocus(sliderFocusRequester)
                },
                modifier = Modifier
                    .padding(dimensions.tinyPadding, 0.dp, 0.dp, 0.dp)
                    .border(
                        dimensions.tvActionButtonBorderWidth,
                        if (backToLiveFocused) Color.White else Color.Transparent,
                        CircleShape
                    )
                    .onFocusChanged { backToLiveFocused = it.isFocused || it.hasFocus }
                    .constrainAs(backToLiveButton) {
                        end.linkTo(replayButton.start)
                    },
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = colorResource(id = R.color.oasisTvButtonBackgroundColor),
                ),
            ) {
                Image(
                    painter = backToLiveIcon(),
                    contentDescription = null,
                )
            }
        } else {
            // Placeholder with the same job as the replay one, so the menu row can always link to
            // backToLiveButton.start.
            Box(modifier = Modifier.constrainAs(backToLiveButton) {
                end.linkTo(replayButton.start)
            })
        }

        // The row is composed only when there are menu items; with none, nothing sits left of
        // back-to-live.
        if (menuItems.isNotEmpty()) {
            Row(
                modifier = Modifier.constrainAs(actionBarButtonRow) {
                    end.linkTo(backToLiveButton.start)
                },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The remember inside forEach is tied to the item's position in the list, so if
                // the list is reordered, each focus flag stays with a position rather than with an
                // item.
                menuItems.forEach { data ->
                    var actionBarButtonFocused by remember { mutableStateOf(false) }
                    IconButton(
                        onClick = data.clickAction ?: {
                            languageItemOpen = true
                            languageItemClicked = data
                        },
                        modifier = Modifier
                            .padding(dimensions.tinyPadding, 0.dp, 0.dp, 0.dp)
                            .border(
                                dimensions.tvActionButtonBorderWidth,
                                if (actionBarButtonFocused) Color.White else Color.Transparent,
                                CircleShape
                            )
                            .onFocusChanged { actionBarButtonFocused = it.isFocused || it.hasFocus }
                            .onGloballyPositioned { layoutCoordinates ->
                                if (actionBarButtonFocused) {
                                    // Only the focused button records its position, so the popup
                                    // lines up with the button the user pressed. The value is
                                    // refreshed on every layout pass while that button stays
                                    // focused.
                                    languageIconPosition =
                                        layoutCoordinates.positionInWindow().x.toInt()
                                }
                            }
                            .semantics {
                                // The accessibility click copies the button's own onClick
                                // behaviour and returns true to report it as handled.
                                onClick {
                                    data.clickAction?.invoke() ?: run {
                                        languageItemOpen = true
                                        languageItemClicked = data
                                    }
                                    true
                                }
                            },
                        colors = IconButtonDefaults.iconButtonColors(
                            containerColor = colorResource(id = R.color.oasisTvButtonBackgroundColor),
                        ),
                    ) {
                        Image(
                            painter = menuItemIcon(data),
                            contentDescription = null,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Moves focus to the slider; if the request throws, for example when the slider is not attached,
 * the error is logged at debug level and focus stays where it was.
 */
private fun requestSliderFocus(sliderFocusRequester: FocusRequester) {
    try {
        sliderFocusRequester.requestFocus()
    } catch (e: Exception) {
        Timber.d("Focus request has resulted in error: $e")
    }
}

/**
 * Preview with no menu items, so only the close button and the two empty placeholders are laid
 * out.
 */
@Preview
@Composable
fun TvActionBarWithCloseButtonPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            menuItems = listOf()
        )
    )
}

@Preview
@Composable
fun TvActionBarWithReplayButtonPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            showReplayButton = true
        )
    )
}

@Preview
@Composable
fun TvActionBarWithBackToLiveButtonPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            showBackToLiveButton = true
        )
    )
}

@Preview
@Composable
fun TvActionBarWithLanguageMenuPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            menuItems = listOf(
                ActionMenuItem.AudioTracksMenuItem(
                    trackList = listOf(
                        OasisAudioTrack(
                            label = "123",
                            language = "code"
                        ),
                        OasisAudioTrack(
                            label = "456",
                            language = "code"
                        )
                    ),
                    selectedTrackId = ""
                )
            )
        )
    )
}

@Preview
@Composable
fun TvActionBarWithSubtitleMenuPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            menuItems = listOf(
                ActionMenuItem.SubtitleMenuItem(
                    subtitleList = listOf(
                        Subtitle(
                            label = "123",
                            language = "code"
                        ),
                        Subtitle(
                            label = "456",
                            language = "code"
                        )
                    ),
                    selectedSubtitleId = null
                )
            )
        )
    )
}

@Preview
@Composable
fun TvActionBarWithShareButtonPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            menuItems = listOf(
                ActionMenuItem.ShareMenuItem
            )
        )
    )
}

@Preview
@Composable
fun TvActionBarCombinedButtonsPreview() = OasisTheme {
    TvActionBar(
        actionBarState = ActionBarState(
            showBackToLiveButton = true,
            showReplayButton = true,
            menuItems = listOf(
                ActionMenuItem.AudioTracksMenuItem(
                    trackList = listOf(
                        OasisAudioTrack(
                            label = "123",
                            language = "code"
                        ),
                        OasisAudioTrack(
                            label = "456",
                            language = "code"
                        )
                    ),
                    selectedTrackId = ""
                ),
                ActionMenuItem.SubtitleMenuItem(
                    subtitleList = listOf(
                        Subtitle(
                            label = "123",
                            language = "code"
                        ),
                        Subtitle(
                            label = "456",
                            language = "code"
                        )
                    ),
                    selectedSubtitleId = null
                ),
                ActionMenuItem.ShareMenuItem
            )
        )
    )
}

/**
 * The icon helpers are composable because painterResource must be called in composition.
 */
@Composable
private fun closeIcon() = painterResource(R.drawable.ic_oasis_tv_back)

@Composable
private fun replayIcon() = painterResource(R.drawable.ic_replay)

@Composable
private fun backToLiveIcon() = painterResource(R.drawable.ic_back_to_live)

/** An item without an icon of its own shows the "more" icon. */
@Composable
private fun menuItemIcon(data: ActionMenuItemData) = data.iconCompose ?: painterResource(R.drawable.ic_more)
