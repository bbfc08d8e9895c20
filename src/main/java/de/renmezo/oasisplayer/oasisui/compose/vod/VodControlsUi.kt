/*
 * Draws the on-demand video player overlay over a full-screen box that takes taps and remote keys.
 * On top of that box it shows jump controls, a fading overlay for when the controls are hidden
 * (disclaimer, ad countdown, next-video teaser), and the fading controls with seekbar, timestamps,
 * thumbnail, fullscreen button and an optional bottom playlist. State comes in through parameters,
 * and every user intent leaves only through the publisher callbacks. Remembered state links the
 * key handler, three launched effects and the child content: focus requesters, the control that
 * last held focus, a pending TV play/pause toggle, and the playlist's swipe and drag state.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.foundation.lazy.list.TvLazyListState
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarAction
import de.renmezo.oasisplayer.oasisui.actionbar.ActionBarState
import de.renmezo.oasisplayer.oasisui.compose.ControlsUi
import de.renmezo.oasisplayer.oasisui.compose.OasisTheme
import de.renmezo.oasisplayer.oasisui.compose.playlist.BottomPlaylist
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.rememberSwipeableState
import de.renmezo.oasisplayer.oasisui.compose.tv.FocusedComposable
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleClickable
import de.renmezo.oasisplayer.oasisui.compose.utils.noRippleCombinedClickable
import de.renmezo.oasisplayer.oasisui.controls.ControlsAction
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.oasisui.controls.OasisControlsView
import de.renmezo.oasisplayer.oasisui.controls.LocalDimensions
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserAction
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserState
import de.renmezo.oasisplayer.oasisui.seekbar.SeekbarActions
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsAction
import de.renmezo.oasisplayer.oasisui.vod.JumpControlsState
import de.renmezo.oasisplayer.oasisui.vod.PlaylistAction
import de.renmezo.oasisplayer.oasisui.vod.PlaylistState
import de.renmezo.oasisplayer.player_api.ContentResource
import timber.log.Timber
import de.renmezo.oasisplayer.widget.control.PlayPauseAction
import de.renmezo.oasisplayer.widget.control.PlayPauseState
import de.renmezo.oasisplayer.widget.control.TvPlayPauseAction
import de.renmezo.oasisplayer.widget.control.TvPlayPauseState

/**
 * Controls stay on screen while the caller marks them visible, while a jump overlay shows, while
 * the user seeks or drags the playlist, or while the playlist panel is expanded. Nothing is stored
 * outside this composition.
 */
@Composable
internal fun VodControlsUi(
  controlsState: ControlsState,
  modifier: Modifier = Modifier,
  configuration: OasisControlsView.Configuration = OasisControlsView.Configuration(),
  playPauseState: PlayPauseState = PlayPauseState.ShowLoading,
  tvPlayPauseState: TvPlayPauseState = TvPlayPauseState.ShowLoading,
  playPausePublisher: (PlayPauseAction) -> Unit = {},
  tvPlayPausePublisher: (TvPlayPauseAction) -> Unit = {},
  playlistState: PlaylistState = PlaylistState(),
  playlistActionPublisher: (PlaylistAction) -> Unit = {},
  controlsPublisher: (ControlsAction) -> Unit = {},
  seekbarPublisher: (SeekbarActions) -> Unit = {},
  actionBarPublisher: (ActionBarAction) -> Unit = {},
  actionBarState: ActionBarState = ActionBarState(),
  jumpControlsState: JumpControlsState = JumpControlsState(),
  jumpControlsActionPublisher: (JumpControlsAction) -> Unit = {},
  thumbnailState: ThumbnailState = ThumbnailState(),
  actionBarContent: @Composable() RowScope.() -> Unit = {},
  disclaimerContent: @Composable() RowScope.() -> Unit = {},
  adCountdownContent: @Composable() RowScope.() -> Unit = {},
  nextVideoTeaserContent: @Composable() RowScope.() -> Unit = {},
  nextVideoTeaserState: NextVideoTeaserState = NextVideoTeaserState(),
  nextVideoTeaserPublisher: (NextVideoTeaserAction) -> Unit = {},
  isTv: Boolean = false,
  isUserSeeking: Boolean = false,
  seekHeadPositionMillis: Long = 0,
  bottomContainerMargin: Dp = 0.dp,
  playlistLazyState: LazyListState = LazyListState(),
  tvPlaylistLazyState: TvLazyListState = TvLazyListState(),
  scrollSpaceAdjustment: Dp = 0.dp,
  playerViewHeight: Int = 0,
  useDefaultBottomContainer: Boolean = true,
  swipeFractionPublisher: (Float) -> Unit = {},
  ) {
  val dimensions = LocalDimensions.current
  // Holds the last seen (isPlaying, isPaused) pair, so a switch between playing and paused can be
  // detected across recompositions.
  var playingState by remember { mutableStateOf(Pair(controlsState.isPlaying, controlsState.isPaused)) }

  // Matches only a flip: stored paused and now playing, or stored playing and now paused. For
  // example, stored (true, false) with isPaused now true matches, sends Show if controls are
  // visible, and stores (false, true), so each flip is handled once.
  if (playingState.second && controlsState.isPlaying || playingState.first && controlsState.isPaused) {
    if (controlsState.isVisible) {
      controlsPublisher.invoke(ControlsAction.Show)
    }

    playingState = Pair(controlsState.isPlaying, controlsState.isPaused)
  }

  // Both click modifiers are remembered once, so their lambdas keep the controlsPublisher from the
  // first composition. This variant also registers an empty double-click handler beside the
  // toggle.
  val delayedVisibilityChangeModifier = remember { mutableStateOf(Modifier
    .fillMaxSize()
    .noRippleCombinedClickable(
      onDoubleClick = {},
      onClick = { controlsPublisher(ControlsAction.ToggleVisibility) })) }

  val visibilityChangeModifier = remember { mutableStateOf(Modifier
    .fillMaxSize()
    .noRippleClickable { controlsPublisher(ControlsAction.ToggleVisibility) }) }

  // The double-click variant is used only when playlist buttons are configured and the user is not
  // seeking, which is the same condition that shows JumpControls below.
  val visibilityModifier = if (configuration.showPlaylistButtons && !isUserSeeking) {
    delayedVisibilityChangeModifier.value
  } else {
    visibilityChangeModifier.value
  }

  // The bottom playlist needs the default container and at least two entries, so the one-entry
  // previews never draw it.
  val showBottomPlaylist = useDefaultBottomContainer && controlsState.playlist.size >= 2

  // Written by BottomPlaylist's drag callback. It keeps the controls visible while a drag is in
  // progress.
  val isBottomPlaylistDragging = remember { mutableStateOf(false) }

  // Both values are handed to MiddleOrTvPlayPauseContent and read by BottomPlaylist.
  val scrollItemIndex = remember { mutableIntStateOf(0) }
  val shouldScrollToSelectedItem = remember { mutableStateOf(false) }


  val swipeAbleState =
    rememberSwipeableState(PanelStateEnum.COLLAPSED)

  // If any one of these is true, the controls are treated as visible, even when
  // controlsState.isVisible is false.
  val isControlsVisible = controlsState.isVisible || jumpControlsState.isForwardVisible ||
    jumpControlsState.isBackwardVisible || isUserSeeking || isBottomPlaylistDragging.value ||
    swipeAbleState.currentValue == PanelStateEnum.EXPANDED

  // Adds largePadding only when the bottom playlist is drawn, leaving space for it under the
  // controls.
  var bottomMargin = bottomContainerMargin

  if (showBottomPlaylist) {
    bottomMargin += dimensions.largePadding
  }

  // Focus handling
  val (focusRequesterOfPlayer, focusRequesterOfActionBar, focusRequesterOfSeekBar, focusRequesterOfBottom) =
    remember { FocusRequester.createRefs() }
  // Starts at Slider. It is shared with the seekbar content and VodControlsFocusCallback, and read
  // by the effect that runs when controlsFocusRequested changes.
  val focusedComposable = remember { mutableStateOf(FocusedComposable.Slider) }
  // Starts as null and is set here only by the left and right keys. Until one of those arrives,
  // the visibility effect below moves no focus onto the controls.
  val focusedComposableState: MutableState<FocusedComposable?> = remember { mutableStateOf(null) }
  // Starts as the opposite of isUserSeeking. The second effect acts only while this is false and
  // sets it true once its request succeeds.
  val controlsFocusRequested = remember { mutableStateOf(!isUserSeeking) }

  // The fields are (pending, isPlaying at press, isSeeking at press). The all-false value means no
  // toggle is waiting.
  val initialToggleState = Triple(false, false, false)
  val tvPlayPauseToggleState = remember { mutableStateOf(initialToggleState) }

  // Runs again on every change of effective visibility, moving focus to the remembered control or
  // back to the player box.
  LaunchedEffect(isControlsVisible) {
    try {
      if (isControlsVisible && !nextVideoTeaserState.isVisible) {
        when (focusedComposableState.value) {
          FocusedComposable.TvActionBar -> focusRequesterOfActionBar.requestFocus()
          FocusedComposable.Slider -> focusRequesterOfSeekBar.requestFocus()
          else -> {
          }
        }
      } else {
        // With the controls hidden or the teaser shown, focus returns to the player box, so
        // keyHandler keeps receiving remote keys.
        focusRequesterOfPlayer.requestFocus()
      }

    } catch (e: Exception) {
      Timber.d("Focus request has resulted in error: $e")
    }
  }

  // A failed request leaves the flag false. The effect then stays idle until the flag's value
  // changes again.
  LaunchedEffect(controlsFocusRequested.value) {
    if (controlsFocusRequested.value.not()) {
      if (isControlsVisible && !nextVideoTeaserState.isVisible) {
        try {
          when (focusedComposable.value) {
            FocusedComposable.TvActionBar -> focusRequesterOfActionBar.requestFocus()
            FocusedComposable.Slider -> focusRequesterOfSeekBar.requestFocus()
            else -> {
            }
          }
          controlsFocusRequested.value = true
        } catch (e: Exception) {
          Timber.d("Focus request has resulted in error: $e")
        }
      }
    }
  }


  // Finishes a toggle scheduled by Enter once the player state allows it. If seeking at the press,
  // it waits for playback outside an ad. Otherwise it fires only while isPlaying still equals the
  // value saved at the press. Example: Enter while paused gives (true, false, false), and
  // isPlaying false matches at once, so Toggle is sent and the state is reset.
  LaunchedEffect(
    tvPlayPauseToggleState.value,
    controlsState.isPlaying,
    controlsState.isAd
  ) {
    tvPlayPauseToggleState.value.let {
      if (it.first) {
        if (it.third && controlsState.isPlaying && controlsState.isAd.not() ||
          it.third.not() && (it.second && controlsState.isPlaying ||
            (it.second.not() && controlsState.isPlaying.not()))
        ) {
          tvPlayPausePublisher(TvPlayPauseAction.Toggle)
          tvPlayPauseToggleState.value = initialToggleState
        }
      }
    }
  }

  // Returns true to consume an event. The first check runs for every event except Back while
  // controls, teaser and ad are all absent. It reveals the controls, and the key is still handled
  // below.
  val keyHandler = { keyEvent: KeyEvent ->
    val it = keyEvent.nativeKeyEvent
    when {
      (!isControlsVisible && !nextVideoTeaserState.isVisible) && !controlsState.isAd && keyEvent.key != Key.Back -> {
        controlsPublisher(ControlsAction.ToggleVisibility)
      }
    }

    when (keyEvent.key) {
      // Only the release is acted on and consumed. The press returns false.
      Key.DirectionCenter, Key.Enter -> {
        if (it.action == android.view.KeyEvent.ACTION_UP) {
          // While the playlist panel is expanded, the release is consumed without any action.
          if (swipeAbleState.currentValue != PanelStateEnum.EXPANDED) {
            // During a teaser or an ad, Enter starts the teaser's content if it has one, and does
            // nothing otherwise.
            if (nextVideoTeaserState.isVisible || controlsState.isAd) {
              val contentResource = nextVideoTeaserState.contentResource
              contentResource?.let { playNextVideo ->
                nextVideoTeaserPublisher(NextVideoTeaserAction.PlayNext(playNextVideo, false))
              }
            } else {
              // Rather than toggling directly, this records the state at the press and lets the
              // effect above publish Toggle.
              tvPlayPauseToggleState.value =
                Triple(true, controlsState.isPlaying, controlsState.isSeeking)
            }
          }
          true
        } else {
          false
        }
      }
      // During an ad the key is swallowed, so no seek happens. With the teaser shown, it dismisses
      // the teaser and shows the controls. Otherwise it marks the slider for focus and sends
      // rewind press or release. The last two branches return false, so focus navigation still
      // sees the key.
      Key.DirectionLeft -> {
        when {
          controlsState.isAd -> {
            true
          }
          nextVideoTeaserState.isVisible -> {
            nextVideoTeaserPublisher(NextVideoTeaserAction.Dismiss)
            controlsPublisher(ControlsAction.Show)
            false
          }
          else -> {
            focusedComposableState.value = FocusedComposable.Slider
            if (it.action == android.view.KeyEvent.ACTION_DOWN) {
              seekbarPublisher(SeekbarActions.KeyRewindDown)
            } else {
              seekbarPublisher(SeekbarActions.KeyRewindUp)
            }
            false
          }
        }
      }
      // This mirrors the left key, sending fast-forward press or release instead of rewind.
      Key.DirectionRight -> {
        when {
          controlsState.isAd -> {
            true
          }
          nextVideoTeaserState.isVisible -> {
            nextVideoTeaserPublisher(NextVideoTeaserAction.Dismiss)
            controlsPublisher(ControlsAction.Show)
            false
          }
          else -> {
            focusedComposableState.value = FocusedComposable.Slider
            if (it.action == android.view.KeyEvent.ACTION_DOWN) {
              seekbarPublisher(SeekbarActions.KeyFastForwardDown)
            } else {
              seekbarPublisher(SeekbarActions.KeyFastForwardUp)
            }
            false
          }
        }
      }
      // Acts only on the press and leaves the release unconsumed. The first check above skips
      // Back, so Back never reveals the controls.
      Key.Back -> {
        when {
          it.action != android.view.KeyEvent.ACTION_DOWN -> {
            false
          }
          nextVideoTeaserState.isVisible -> {
            nextVideoTeaserPublisher(NextVideoTeaserAction.Dismiss)
            true
          }
          // With the controls hidden, Back sends Close to the action bar. With them visible, it is
          // consumed and nothing happens.
          isControlsVisible.not() -> {
            actionBarPublisher(ActionBarAction.Close)
            true
          }
          else -> {
            true
          }
        }
      }
      else -> false
    }
  }

  // This box is the focus target that gets keyHandler, and it holds focusRequesterOfPlayer, so the
  // effects can return focus here.
  Box(
    visibilityModifier
      .onKeyEvent(keyHandler)
      .focusRequester(focusRequesterOfPlayer)
      .focusTarget()
  )

  if (configuration.showPlaylistButtons && !isUserSeeking) {
    JumpControls(jumpControlsState, jumpControlsActionPublisher, controlsPublisher)
  }

  // Uses a narrower test than isControlsVisible: dragging or an expanded playlist does not hide
  // this overlay.
  AnimatedVisibility(
    visible = !controlsState.isVisible && !jumpControlsState.isForwardVisible &&
      !jumpControlsState.isBackwardVisible && !isUserSeeking,
    enter = fadeIn(),
    exit = fadeOut()
  ) {
    Row(verticalAlignment = Alignment.Top) {
      disclaimerContent()
    }
    // focusable(false) keeps the overlay from taking focus away from the player box.
    Box(
      modifier = Modifier
        .focusable(false)
        .fillMaxSize()
    ) {
      // The ad countdown sits at the bottom start and the teaser at the bottom end.
      Row(Modifier.align(Alignment.BottomStart), verticalAlignment = Alignment.Top) {
        adCountdownContent()
      }
      Row(Modifier.align(Alignment.BottomEnd), verticalAlignment = Alignment.Top) {
        nextVideoTeaserContent()
      }
    }
  }

  // The controls fade in and out with the effective visibility computed above.
  AnimatedVisibility(
    visible = isControlsVisible,
    enter = fadeIn(),
    exit = fadeOut()
  ) {
    // The child contents share the focus requesters, focusedComposable and the pending toggle
    // state with this function's effects and key handler.
    ControlsUi(
      modifier = modifier
        .focusable(false)
        .testTag("controls"),
      mobileTopControlsContent = actionBarContent,
      tvTopControlsContent = NowPlayingContent(controlsState),
      middleControlsContent = MiddleOrTvPlayPauseContent(
        isTv, bottomMargin.value, dimensions, playPauseState, playPausePublisher, playlistState,
        playlistActionPublisher, jumpControlsActionPublisher, configuration, controlsState,
        shouldScrollToSelectedItem, scrollItemIndex, tvPlayPauseState
      ),
      controlsContent = {
        VodControls(
          progressBarContent = {
            with(VodControlsSeekbarContent(
              controlsState, isTv, seekbarPublisher, thumbnailState, seekHeadPositionMillis, isUserSeeking,
              showBottomPlaylist, focusedComposable, isControlsVisible, controlsPublisher, tvPlayPausePublisher,
              tvPlayPauseToggleState, initialToggleState, focusRequesterOfSeekBar, focusRequesterOfActionBar,
              focusRequesterOfBottom
            )) { invoke() }
          },
          timestampContent = {
            with(VodControlsTimestampContent(isTv, isUserSeeking, thumbnailState, controlsState)) { invoke() }
          },
          seekThumbnailContent = {
            with(VodControlsThumbnailContent(isUserSeeking, controlsState, thumbnailState, isTv, seekHeadPositionMillis)) { invoke() }
          },
          fullscreenButtonContent = {
            with(VodControlsFullscreenContent(
              isTv, configuration, thumbnailState, isUserSeeking, dimensions, controlsState, controlsPublisher
            )) { invoke() }
          },
          bottomContainerMargin = bottomMargin,
          actionBarPublisher = actionBarPublisher,
          actionBarState = actionBarState,
          tvActionBarFocusRequester = focusRequesterOfActionBar,
          sliderFocusRequester = focusRequesterOfSeekBar,
          focusUpdater = VodControlsFocusCallback(isControlsVisible, controlsPublisher, focusedComposable),
          hideControls = VodControlsToggleCallback(isControlsVisible, controlsPublisher),
          isUserSeeking = isUserSeeking,
          isTv = isTv,
        )
      },
      isTv = isTv
    )

    // Drawn inside the controls' AnimatedVisibility, so it fades with them. Its swipe state and
    // drag callback in turn keep the controls visible.
    if (showBottomPlaylist) {
      BottomPlaylist(
        controlsState,
        swipeAbleState,
        controlsPublisher,
        swipeFractionPublisher,
        { isBottomPlaylistDragging.value = it },
        playlistLazyState,
        tvPlaylistLazyState,
        scrollSpaceAdjustment,
        shouldScrollToSelectedItem.value,
        scrollItemIndex.intValue,
        playerViewHeight,
        focusRequesterOfBottom,
        focusRequesterOfSeekBar,
        isTv
      )
    }
  }
}

/**
 * Previews pass a playlist of the one content shown, so no bottom playlist is drawn.
 */
@Preview
@Composable
fun VodControlsUiPreview() {
  // Paused state with a play button, using the default configuration and a phone layout.
  OasisTheme {
    VodControlsUi(
      controlsState = ControlsState(underlying = UiStateData(
        playlist = listOf(ContentResource(
        title = "Der gro√üe Bruder",
        subtitle = "Zweite Staffel",
        ageRestriction = 12,
        )),
        playlistIndex = 0,
        isLivestream = false,
        isAd = false,
        position = 0.0,
        duration = 0.0,
        isPlaying = false,
      )),
      playPauseState = PlayPauseState.ShowPlay,
      playPausePublisher = { }
    )
  }
}

/**
 * Same single-entry playlist as the previous preview, but playing and showing a pause button.
 */
@Preview
@Composable
fun VodControlsUiLandscapePreview() {
  OasisTheme {
    VodControlsUi(
      controlsState = ControlsState(underlying = UiStateData(
        playlist = listOf(ContentResource(
        title = "Der groÃŸe Bruder",
        subtitle = "Zweite Staffel",
        ageRestriction = 12,
        )),
        playlistIndex = 0,
        isLivestream = false,
        isAd = false,
        position = 0.0,
        duration = 0.0,
        isPlaying = true,
      )),
      playPauseState = PlayPauseState.ShowPause,
      playPausePublisher = { }
    )
  }
}

/**
 * The playlist and state match the first preview except that it shows pause. isTv keeps its
 * default value.
 */
@Preview
@Composable
fun VodControlsUiTvPreview() {
  OasisTheme {
    VodControlsUi(
      controlsState = ControlsState(underlying = UiStateData(
        playlist = listOf(ContentResource(
        title = "Der groÃŸe Bruder",
        subtitle = "Zweite Staffel",
        ageRestriction = 12,
        )),
        playlistIndex = 0,
        isLivestream = false,
        isAd = false,
        position = 0.0,
        duration = 0.0,
        isPlaying = false,
      )),
      playPauseState = PlayPauseState.ShowPause,
      playPausePublisher = { }
    )
  }
}
