package de.renmezo.oasisplayer.player_api.environemnt

import android.content.Context
import de.renmezo.oasisplayer.config.OasisConfigurationFetcher
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.config.model.RuntimeConfiguration
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.tracking.om.OpenMeasurementTracker
import kotlinx.coroutines.CoroutineScope

/** Hands an OasisEnvironment's players their core clients. */
interface OasisCoreClientProvider {
  suspend fun get(): OasisCoreClient
  suspend fun destroy()
}

/**
 * Keeps up to playerPoolSize core clients ready in a pool, each on its own JS bridge under the configuration
 * fetched for playerConfiguration; the pool refills REFILL_POOL_INTERVAL_SEC after each get.
 */
internal class OasisCoreClientDefaultProvider(
  private val context: Context,
  scope: CoroutineScope,
  private val playerConfiguration: PlayerConfiguration,
  playerPoolSize: Int
) : OasisCoreClientProvider {
  private val jsBridgeProvider = createDefaultJsBridgeProvider(context)
  private val pool = Pool(
    scope.coroutineContext,
    create = ::createClient,
    destroy = { client: OasisCoreClient -> client.destroy("pool destroyed") },
    capacity = playerPoolSize,
    refillInterval = REFILL_POOL_INTERVAL_SEC * 1000
  ).apply { start() }

  private suspend fun createClient(): OasisCoreClient {
    val configuration = OasisConfigurationFetcher.fetchConfig(playerConfiguration, context.cacheDir)
    val jsBridgeHolder = JsBridgeHolder(jsBridgeProvider())
    // The client retains the bridge for itself; the holder's first count is this function's.
    try {
      return createOasisCoreClient(context, configuration, jsBridgeHolder)
    } finally {
      jsBridgeHolder.release()
    }
  }

  override suspend fun get(): OasisCoreClient = pool.get()

  override suspend fun destroy() = pool.stop()
}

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
