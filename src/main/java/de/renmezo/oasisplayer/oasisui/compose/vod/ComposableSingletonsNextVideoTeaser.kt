/*
 * Holds two composable lambdas that render NextVideoTeaser with identical sample ContentResource
 * data and teaserText 6 to 10. They differ only in showTeaser, so the shown and hidden states can
 * be compared.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.Composable
import de.renmezo.oasisplayer.oasisui.nextvideoteaser.NextVideoTeaserState
import de.renmezo.oasisplayer.player_api.ContentResource
import kotlinx.serialization.json.JsonPrimitive

object `ComposableSingletons$NextVideoTeaserKt` {
  internal val lambda_1: @Composable() () -> Unit = @Composable
  fun() {
    // The brand tag is wrapped in a kotlinx JsonPrimitive rather than given as a plain string,
    // matching the value type of the ytags map.
    NextVideoTeaser(state=NextVideoTeaserState(showTeaser=true, nextVideo=ContentResource(duration=64.0,
        title="title", subtitle="subtitle", posterUrl=
        "http://media.example/native/resources/posters/bunny-poster.jpg", ratingDept=16,
        parentalRating="rating categories", ytags= mapOf("brand" to
        JsonPrimitive("Example TV"))), teaserText=6 to 10))
  }
  internal val lambda_2: @Composable() () -> Unit = @Composable
  fun() {
    // Any on-screen difference from lambda_1 comes from showTeaser being false.
    NextVideoTeaser(state=NextVideoTeaserState(showTeaser=false, nextVideo=ContentResource(duration=64.0,
        title="title", subtitle="subtitle", posterUrl=
        "http://media.example/native/resources/posters/bunny-poster.jpg", ratingDept=16,
        parentalRating="rating categories", ytags= mapOf("brand" to
        JsonPrimitive("Example TV"))), teaserText=6 to 10))
  }
}
