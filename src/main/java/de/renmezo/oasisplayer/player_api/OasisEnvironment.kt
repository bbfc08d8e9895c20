/*
 * Holds what players share: the application context, a root coroutine scope, the configuration and
 * a core client provider, plus factories for player scopes, UI holders and fullscreen
 * coordinators. provideOasisCoreClient fails once the environment is destroyed. Teardown runs
 * once, on the main dispatcher: it destroys the core client provider, then cancels the root scope,
 * which also cancels every player scope made by the default factory. A finalizer starts teardown
 * if no caller did.
 */
package de.renmezo.oasisplayer.player_api

import android.content.Context
import de.renmezo.oasisplayer.config.OasisConfigurationException
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.oasiscore.OasisCoreClient
import de.renmezo.oasisplayer.oasisui.UiHolder
import de.renmezo.oasisplayer.player_api.environemnt.OasisCoreClientDefaultProvider
import de.renmezo.oasisplayer.player_api.environemnt.OasisCoreClientProvider
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OasisEnvironment @Throws(OasisConfigurationException::class) constructor(
    val context: Context,
    internal val scope: CoroutineScope,
    val playerConfiguration: PlayerConfiguration,
    private val oasisCoreClientProvider: OasisCoreClientProvider,
    // Each player gets a child scope of its own, so that destroying one player leaves the environment running.
    private val playerCoroutineScopeProvider: () -> CoroutineScope = { CoroutineScope(scope.coroutineContext + SupervisorJob(scope.coroutineContext[Job])) },
    private val uiHolderProvider: () -> UiHolder = { UiHolder() },
    private val fullscreenCoordinatorProvider: () -> FullscreenCoordinator = { FullscreenCoordinator() }
) {
    companion object {
        @JvmStatic
        var isLoggingEnabled: Boolean = false
            set(value) {
                // Planting only on a change keeps repeated true assignments from adding a second
                // debug tree; turning logging off removes every planted tree, not just this one.
                if (value != field) {
                    field = value
                    if (value) {
                        Timber.plant(object : Timber.DebugTree() {})
                    } else {
                        Timber.uprootAll()
                    }
                }
            }

        @JvmStatic
        var useJsDebugger: Boolean = false
            set(value) {
                field = value
            }
    }

    // Set only by destroyAndJoin; read by destroy, finalize and ensureActive.
    private val isDestroyed = AtomicBoolean(false)

    init {
        Timber.d("OasisEnvironment INIT")
        NetworkClient.enableCache(context)
    }

    // Keeps the application context and a fresh MainScope, so the root scope that destroyAndJoin
    // cancels belongs to this environment.
    @Throws(OasisConfigurationException::class)
    constructor(
        context: Context,
        playerConfiguration: PlayerConfiguration,
        playerPoolSize: Int = 2
    ) : this(context.applicationContext, MainScope(), playerConfiguration, playerPoolSize)

    // playerPoolSize reaches only the default core client provider, which receives the same
    // context and scope as the environment.
    @Throws(OasisConfigurationException::class)
    private constructor(
        context: Context,
        scope: CoroutineScope,
        playerConfiguration: PlayerConfiguration,
        playerPoolSize: Int = 2
    ) : this(
        context,
        scope,
        playerConfiguration,
        OasisCoreClientDefaultProvider(context, scope, playerConfiguration, playerPoolSize)
    )

    internal suspend fun provideOasisCoreClient(): OasisCoreClient {
        ensureActive()
        return oasisCoreClientProvider.get()
    }

    internal fun providePlayerCoroutineScope(): CoroutineScope = playerCoroutineScopeProvider()

    internal fun provideUiHolder(): UiHolder = uiHolderProvider()

    internal fun providerFullscreenCoordinator(): FullscreenCoordinator =
        fullscreenCoordinatorProvider()

    fun destroy() {
        // A quick exit only: the compareAndSet in destroyAndJoin ensures teardown runs once, even
        // when several destroy calls get past this check.
        if (isDestroyed.get()) return

        scope.launch {
            destroyAndJoin()
        }
    }

    suspend fun destroyAndJoin() {
        withContext(Dispatchers.Main) {
            if (isDestroyed.compareAndSet(false, true)) {
                oasisCoreClientProvider.destroy()
                scope.cancel()
            }
        }
    }

    protected fun finalize() {
        if (isDestroyed.get()) {
            return
        }

        Timber.w("OasisEnvironment instance has been garbage-collected but was not properly destroyed. Destroying it now...")

        destroy()
    }

    private fun ensureActive() {
        check(!isDestroyed.get()) { "OasisEnvironment is already destroyed." }
    }
}
