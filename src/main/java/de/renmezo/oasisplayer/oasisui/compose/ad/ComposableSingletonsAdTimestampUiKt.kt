/*
 * Holds six composable lambdas, each created once through composableLambdaInstance and each
 * rendering AdTimestampUi inside a ControlsState with isVisible set to true. The cases differ only
 * in the wrapped UiStateData: an ad with a one-entry playlist, no ad, an ad with no playlist, the
 * ad entry selected by playlistIndex, all defaults, and the ad entry selected while isAd keeps its
 * default. Each lambda follows the same order. It first decides whether to skip. On the rendering
 * path it calls AdTimestampUi, and lambda_4 to lambda_6 wrap that call in a trace section.
 */
package de.renmezo.oasisplayer.oasisui.compose.ad

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import de.renmezo.oasisplayer.oasisui.UiStateData
import de.renmezo.oasisplayer.oasisui.controls.ControlsState
import de.renmezo.oasisplayer.player_api.ContentResource

/**
 * Each property casts its lambda to Function2<Composer, Int, Unit>, and this suppression keeps
 * those casts from raising unchecked-cast warnings.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$AdTimestampUiKt` {
  /**
   * Ad playing with duration 1.0 and position 2.0, so position lies past duration, with one ad
   * resource in the playlist while playlistIndex keeps its default.
   */
  internal val lambda_1: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-863641497, false) { composer: Composer, changed: Int ->
        // Skip when nothing changed and the composer allows skipping
        if ((changed and 0xb) != 2 || !composer.skipping) {
          // Worked case for the guard: changed 2 gives 2 and 0xb = 2, so the body is skipped only
          // when composer.skipping is true; changed 3 gives 3 and 0xb = 3, which is not 2, so the
          // body runs regardless of skipping.
          AdTimestampUi(
              ControlsState(
                  isVisible = true,
                  underlying = UiStateData(
                      duration = 1.0,
                      position = 2.0,
                      isAd = true,
                      playlist = listOf<ContentResource>(
                          ContentResource(adUrl = "https://www.broadcaster.example/ad"),
                      ),
                  ),
              ),
          )
        } else {
          // Skipping jumps the composer past the rest of this lambda's group instead of calling
          // AdTimestampUi again.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
  /**
   * Same ControlsState shape with no ad playing.
   */
  internal val lambda_2: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-1936573246, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
          // Only isAd is passed, as false, so duration, position, playlist and playlistIndex all
          // take the UiStateData defaults.
          AdTimestampUi(
              ControlsState(
                  isVisible = true,
                  underlying = UiStateData(
                      isAd = false,
                  ),
              ),
          )
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
  /**
   * Ad playing with duration and position set but an empty playlist.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> =
      composableLambdaInstance(637816867, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
          // Uses the same duration 1.0 and position 2.0 as lambda_1, so these two cases differ
          // only in whether a playlist is passed.
          AdTimestampUi(
              ControlsState(
                  isVisible = true,
                  underlying = UiStateData(
                      isAd = true,
                      duration = 1.0,
                      position = 2.0,
                  ),
              ),
          )
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
  /**
   * Matches lambda_1 plus playlistIndex 0, so the ad resource is the one playing now.
   */
  internal val lambda_4: Function2<Composer, Int, Unit> =
      composableLambdaInstance(570765694, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
          // Trace events are emitted only while a trace is being recorded; the first argument
          // repeats the key given to composableLambdaInstance, and the string labels this lambda
          // in the trace.
          if (isTraceInProgress()) {
            traceEventStart(
                570765694, changed, -1,
                "de.renmezo.oasisplayer.oasisui.compose.ad.ComposableSingletons\$AdTimestampUiKt.lambda-4.<anonymous> (AdTimestampUi.kt:100)",
            )
          }
          AdTimestampUi(
              ControlsState(
                  isVisible = true,
                  underlying = UiStateData(
                      duration = 1.0,
                      position = 2.0,
                      isAd = true,
                      playlist = listOf<ContentResource>(
                          ContentResource(adUrl = "https://www.broadcaster.example/ad"),
                      ),
                      playlistIndex = 0,
                  ),
              ),
          )
          // The end event has its own isTraceInProgress check and comes after AdTimestampUi
          // returns, so the traced section spans the whole call.
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // On the skip path no trace section is opened, so none has to be closed here.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
  /**
   * Every UiStateData field is left at its default.
   */
  internal val lambda_5: Function2<Composer, Int, Unit> =
      composableLambdaInstance(31438409, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
          // Same trace pattern as lambda_4, with key 31438409 passed both to
          // composableLambdaInstance and to traceEventStart.
          if (isTraceInProgress()) {
            traceEventStart(
                31438409, changed, -1,
                "de.renmezo.oasisplayer.oasisui.compose.ad.ComposableSingletons\$AdTimestampUiKt.lambda-5.<anonymous> (AdTimestampUi.kt:118)",
            )
          }
          // Only ControlsState.isVisible is set explicitly, so what AdTimestampUi shows here rests
          // entirely on the UiStateData defaults.
          AdTimestampUi(
              ControlsState(
                  isVisible = true,
                  underlying = UiStateData(),
              ),
          )
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
  /**
   * The ad resource playlist and playlistIndex are set, but isAd is left at its default.
   */
  internal val lambda_6: Function2<Composer, Int, Unit> =
      composableLambdaInstance(-176085243, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) != 2 || !composer.skipping) {
          if (isTraceInProgress()) {
            traceEventStart(
                -176085243, changed, -1,
                "de.renmezo.oasisplayer.oasisui.compose.ad.ComposableSingletons\$AdTimestampUiKt.lambda-6.<anonymous> (AdTimestampUi.kt:131)",
            )
          }
          // Compared with lambda_4, only isAd = true is absent, so this case isolates the default
          // isAd value while the ad resource is selected.
          AdTimestampUi(
              ControlsState(
                  isVisible = true,
                  underlying = UiStateData(
                      duration = 1.0,
                      position = 2.0,
                      playlist = listOf<ContentResource>(
                          ContentResource(adUrl = "https://www.broadcaster.example/ad"),
                      ),
                      playlistIndex = 0,
                  ),
              ),
          )
          // Closes the trace section opened above under key -176085243.
          if (isTraceInProgress()) {
            traceEventEnd()
          }
        } else {
          // As in the other lambdas, the skip path neither renders nor traces.
          composer.skipToGroupEnd()
        }
      } as Function2<Composer, Int, Unit>
}
