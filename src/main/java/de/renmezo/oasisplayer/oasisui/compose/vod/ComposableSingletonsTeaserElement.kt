/*
 * Holds seven composable lambdas, each rendering TeaserElement with a Teaser built from fixed
 * sample values and the aspect ratio pair 6.0f to 10.0f. Each lambda changes one thing relative to
 * a fully filled teaser: isFocused false, isSelected false, title only, subtitle only, no title or
 * subtitle, or singleContent true. Parameters that are not passed fall back to the defaults of
 * Teaser and TeaserElement. Each lambda is created once as a singleton Function2 and reused.
 */
package de.renmezo.oasisplayer.oasisui.compose.vod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import de.renmezo.oasisplayer.oasisui.teaser.Teaser

/**
 * Each composableLambdaInstance result is cast to Function2 of Composer and Int, and the
 * suppression covers those unchecked casts.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$TeaserElementKt` {
  internal val lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(
      2122970337,
      false,
      @Composable {
        // This is the fully filled baseline: every Teaser field is set, and every TeaserElement
        // flag keeps its default.
        TeaserElement(teaser = Teaser(0, "Test title", "Test subtitle", 60.0, 16, station = "ProSieben", ageRating = "violence"), aspectRatio = 6.0f to 10.0f)
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1450393017,
      false,
      @Composable {
        // Same as the baseline except that isFocused is forced to false.
        TeaserElement(teaser = Teaser(0, "Test title", "Test subtitle", 60.0, 16, station = "ProSieben", ageRating = "violence"), isFocused = false, aspectRatio = 6.0f to 10.0f)
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1775143911,
      false,
      @Composable {
        // Same as the baseline except that isSelected is forced to false.
        TeaserElement(teaser = Teaser(0, "Test title", "Test subtitle", 60.0, 16, station = "ProSieben", ageRating = "violence"), isSelected = false, aspectRatio = 6.0f to 10.0f)
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1563548323,
      false,
      @Composable {
        // Only the id and title are given, so every other Teaser field takes its default.
        TeaserElement(teaser = Teaser(0, "Test title"), aspectRatio = 6.0f to 10.0f)
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(
      1548408099,
      false,
      @Composable {
        // The subtitle is passed by name and the title is skipped, so the title takes its default.
        TeaserElement(teaser = Teaser(0, subtitle = "Test subtitle"), aspectRatio = 6.0f to 10.0f)
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(
      465133945,
      false,
      @Composable {
        // Duration, age restriction, station and age rating are set without a title or subtitle,
        // so TeaserElement is shown with neither.
        TeaserElement(teaser = Teaser(0, duration = 60.0, ageRestriction = 16, station = "ProSieben", ageRating = "violence"), aspectRatio = 6.0f to 10.0f)
      }
    ) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(
      -399106270,
      false,
      @Composable {
        // Same teaser as the baseline, with singleContent switched on.
        TeaserElement(teaser = Teaser(0, "Test title", "Test subtitle", 60.0, 16, station = "ProSieben", ageRating = "violence"), aspectRatio = 6.0f to 10.0f, singleContent = true)
      }
    ) as Function2<Composer, Int, Unit>
}
