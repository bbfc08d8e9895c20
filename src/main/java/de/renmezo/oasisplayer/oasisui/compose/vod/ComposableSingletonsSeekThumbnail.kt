/*
 * Holds three composable lambdas, each decoding the bundled thumbnail drawable into an ARGB_8888
 * bitmap and rendering SeekThumbnail with a ThumbnailState of 5.0 and the label "10". The three
 * bodies are identical and differ only in the key handed to composableLambdaInstance. Each is
 * built once as a singleton Function2 of Composer and Int, so callers reuse one instance.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.platform.LocalContext
import de.renmezo.oasisplayer.R
import de.renmezo.oasisplayer.oasisui.seekbar.ThumbnailState

/**
 * composableLambdaInstance does not return a Function2, so each result is cast to Function2 of
 * Composer and Int; the suppression silences that unchecked cast for every property.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$SeekThumbnailKt` {
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -141153967,
      false,
      @Composable {
        // Composition locals can only be read while composing, so the context is fetched inside
        // the lambda body rather than when the property is created.
        val context = LocalContext.current
        // Nothing caches the bitmap, so the drawable is decoded again each time this body runs.
        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.thumbnail,
            BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        )
        // All three lambdas pass this same state and label, so they render the same output.
        SeekThumbnail(ThumbnailState(5.0, bitmap = bitmap), "10")
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1675087610,
      false,
      @Composable {
        val context = LocalContext.current
        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.thumbnail,
            BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        )
        SeekThumbnail(ThumbnailState(5.0, bitmap = bitmap), "10")
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -2109862161,
      false,
      @Composable {
        val context = LocalContext.current
        val bitmap = BitmapFactory.decodeResource(
            context.resources,
            R.drawable.thumbnail,
            BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
        )
        SeekThumbnail(ThumbnailState(5.0, bitmap = bitmap), "10")
      }
    ) as Function2<Composer, Int, Unit>
}
