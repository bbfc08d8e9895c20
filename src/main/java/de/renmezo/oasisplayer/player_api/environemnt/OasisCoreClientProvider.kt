package de.renmezo.oasisplayer.player_api.environemnt

import android.content.Context
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.config.model.RuntimeConfiguration
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.tracking.om.OpenMeasurementTracker

internal suspend fun createOasisCoreClient(
  context: Context,
  configuration: Configuration,
  jsBridgeHolder: JsBridgeHolder
): OasisCoreClient {
  // Only used here to supply appVersion to the tracker.
  val runtimeConfiguration = RuntimeConfiguration(context)
  // The tracker is null when the configuration is missing or disabled, and create receives that
  // null.
  val openMeasurementTracker = configuration.openMeasurementConfiguration
    ?.takeIf { it.isEnabled }
    ?.let { omConfig ->
      OpenMeasurementTracker(
        context,
        omConfig,
        runtimeConfiguration.appVersion
      )
    }

  return OasisCoreClient.create(
    context,
    configuration,
    jsBridgeHolder,
    openMeasurementTracker
  )
}

/** In sec */
private const val REFILL_POOL_INTERVAL_SEC = 8L
