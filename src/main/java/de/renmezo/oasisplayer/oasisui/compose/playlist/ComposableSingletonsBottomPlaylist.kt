/*
 * Holds four composable lambdas that each build a fixed preview scene for BottomPlaylist. Each
 * scene has a four-entry ContentResource list, a UiStateData that wraps the list with a selected
 * position, and a ControlsState with controls visible. It also has a collapsed SwipeableState and
 * list and TV list scroll states that start at the top. Every value is built with a plain
 * constructor inside the lambda, without remember, so each run creates fresh state and no lambda
 * shares state with another. Only the selected position and the full-screen flag change between
 * the scenes.
 */
package de.renmezo.oasisplayer.oasisui.compose.playlist

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.tv.foundation.lazy.list.TvLazyListState

import de.renmezo.oasisplayer.oasisui.UiState
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.PanelStateEnum
import de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel.SwipeableState
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * Sample compositions of [BottomPlaylist] showing a collapsed panel with a four-item playlist.
 */
public object `ComposableSingletons$BottomPlaylistKt` {
  /**
   * Baseline scene with the first entry (index 0) selected, controls visible and the panel
   * collapsed. Both list states start at item 0 with zero offset, and isFullScreenMode is not
   * passed, so BottomPlaylist uses its own default.
   */
  internal val `lambda-1`: @Composable () -> Unit = {
    val s: PanelStateEnum = PanelStateEnum.COLLAPSED
    val swipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(s)
    val playlist: List<ContentResource> = run {
      // Only title and subtitle are given, so every other ContentResource parameter takes its
      // default and the entries differ only by these strings.
      val item1: ContentResource = ContentResource(title = "title 1", subtitle =
          "subtitle 1")
      val item2: ContentResource = ContentResource(title = "title 2", subtitle =
          "subtitle 2")
      val item3: ContentResource = ContentResource(title = "title 3", subtitle =
          "subtitle 3")
      val item4: ContentResource = ContentResource(title = "title 4", subtitle =
          "subtitle 4")
      // The order of this list fixes the indices that positionToSelectInPlaylist refers to: item1
      // is 0 and item4 is 3.
      listOf<ContentResource>(item1, item2, item3, item4)
    }
    val playlistPosition: Int = 0
    val state: ControlsState = run {
      // positionToSelectInPlaylist indexes this same list, so with four entries the meaningful
      // values are 0 through 3.
      val sharedState: UiState = UiStateData(playlist = playlist, positionToSelectInPlaylist
          = playlistPosition)
      // The playlist reaches BottomPlaylist only through this ControlsState's sharedState, since
      // it is not passed as a separate argument.
      ControlsState(isControlsVisible = true, sharedState = sharedState)
    }
    val playlistState: PanelStateEnum = PanelStateEnum.COLLAPSED
    val playlistSwipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(
        playlistState)
    val listState: LazyListState = LazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    val tvListState: TvLazyListState = TvLazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    BottomPlaylist(state = state, swipeableState = playlistSwipeableState, tvListState = tvListState,
        listState = listState)
  }

  /**
   * Builds exactly the same inputs as lambda-1: position 0, a collapsed panel, lists at the top
   * and no full-screen argument.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
    val s: PanelStateEnum = PanelStateEnum.COLLAPSED
    val swipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(s)
    val playlist: List<ContentResource> = run {
      val item1: ContentResource = ContentResource(title = "title 1", subtitle =
          "subtitle 1")
      val item2: ContentResource = ContentResource(title = "title 2", subtitle =
          "subtitle 2")
      val item3: ContentResource = ContentResource(title = "title 3", subtitle =
          "subtitle 3")
      val item4: ContentResource = ContentResource(title = "title 4", subtitle =
          "subtitle 4")
      listOf<ContentResource>(item1, item2, item3, item4)
    }
    val playlistPosition: Int = 0
    val state: ControlsState = run {
      val sharedState: UiState = UiStateData(playlist = playlist, positionToSelectInPlaylist
          = playlistPosition)
      ControlsState(isControlsVisible = true, sharedState = sharedState)
    }
    val playlistState: PanelStateEnum = PanelStateEnum.COLLAPSED
    val playlistSwipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(
        playlistState)
    val listState: LazyListState = LazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    val tvListState: TvLazyListState = TvLazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    BottomPlaylist(state = state, swipeableState = playlistSwipeableState, tvListState = tvListState,
        listState = listState)
  }

  /**
   * Same as lambda-1 except that the second entry is selected instead of the first.
   */
  internal val `lambda-3`: @Composable () -> Unit = {
    val s: PanelStateEnum = PanelStateEnum.COLLAPSED
    val swipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(s)
    val playlist: List<ContentResource> = run {
      val item1: ContentResource = ContentResource(title = "title 1", subtitle =
          "subtitle 1")
      val item2: ContentResource = ContentResource(title = "title 2", subtitle =
          "subtitle 2")
      val item3: ContentResource = ContentResource(title = "title 3", subtitle =
          "subtitle 3")
      val item4: ContentResource = ContentResource(title = "title 4", subtitle =
          "subtitle 4")
      listOf<ContentResource>(item1, item2, item3, item4)
    }
    val playlistPosition: Int = 1
    val state: ControlsState = run {
      // A position of 1 selects item2, titled "title 2", while listState and tvListState still
      // start at index 0.
      val sharedState: UiState = UiStateData(playlist = playlist, positionToSelectInPlaylist
          = playlistPosition)
      ControlsState(isControlsVisible = true, sharedState = sharedState)
    }
    val playlistState: PanelStateEnum = PanelStateEnum.COLLAPSED
    val playlistSwipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(
        playlistState)
    val listState: LazyListState = LazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    val tvListState: TvLazyListState = TvLazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    BottomPlaylist(state = state, swipeableState = playlistSwipeableState, tvListState = tvListState,
        listState = listState)
  }

  /**
   * Same inputs as lambda-1 plus isFullScreenMode set to true, and it is the only one of the four
   * lambdas that passes this argument.
   */
  internal val `lambda-4`: @Composable () -> Unit = {
    val s: PanelStateEnum = PanelStateEnum.COLLAPSED
    val swipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(s)
    val playlist: List<ContentResource> = run {
      val item1: ContentResource = ContentResource(title = "title 1", subtitle =
          "subtitle 1")
      val item2: ContentResource = ContentResource(title = "title 2", subtitle =
          "subtitle 2")
      val item3: ContentResource = ContentResource(title = "title 3", subtitle =
          "subtitle 3")
      val item4: ContentResource = ContentResource(title = "title 4", subtitle =
          "subtitle 4")
      listOf<ContentResource>(item1, item2, item3, item4)
    }
    val playlistPosition: Int = 0
    val state: ControlsState = run {
      val sharedState: UiState = UiStateData(playlist = playlist, positionToSelectInPlaylist
          = playlistPosition)
      // Controls stay visible here as in the other scenes, so only the full-screen flag separates
      // this scene from the baseline.
      ControlsState(isControlsVisible = true, sharedState = sharedState)
    }
    val playlistState: PanelStateEnum = PanelStateEnum.COLLAPSED
    val playlistSwipeableState: SwipeableState<PanelStateEnum> = SwipeableState<PanelStateEnum>(
        playlistState)
    val listState: LazyListState = LazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    val tvListState: TvLazyListState = TvLazyListState(firstVisibleItemIndex = 0,
        firstVisibleItemScrollOffset = 0)
    BottomPlaylist(state = state, swipeableState = playlistSwipeableState, tvListState = tvListState,
        listState = listState, isFullScreenMode =
        true)
  }
}
