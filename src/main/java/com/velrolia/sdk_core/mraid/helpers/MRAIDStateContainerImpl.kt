package com.velrolia.sdk_core.mraid.helpers

import android.content.Context
import com.velrolia.sdk_core.mraid.entities.MRAIDDisplayState
import com.velrolia.sdk_core.mraid.entities.MRAIDFeature
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * `MRAIDStateContainerImpl` implements the `MRAIDStateContainer` interface and provides concrete
 * behavior for managing MRAID states and features.
 *
 * @param context The Android Context needed to verify support for certain features.
 * @param mutex   Synchronization primitive guarding access to the state and the feature list.
 * @param displayState Initial display state of the ad when it starts.
 * @param supportedFeatures Initial list of features supported by the device.
 */
class MRAIDStateContainerImpl(
    internal val context: Context,
    private val mutex: Mutex = Mutex(),
    private var displayState: MRAIDDisplayState = MRAIDDisplayState.LOADING,
    private val supportedFeatures: List<MRAIDFeature> = MRAIDFeature.sealedSubclasses
        .filter { it.isSupported(context) }
) : MRAIDStateContainer {

    /**
     * Retrieves the current display state of the ad. Uses a mutex to ensure the state isn't
     * read during an update.
     */
    override suspend fun displayState() = mutex.withLock { displayState }

    /**
     * Retrieves the list of MRAID features supported by the device. Reads it while holding the mutex.
     */
    override suspend fun supportedFeatures() = mutex.withLock {
        // The list is fixed when the object is built. With the default, features are checked once,
        // so a permission granted later is not reflected. The same instance is returned every
        // time.
        supportedFeatures
    }

    /**
     * Sets the current display state of the ad. Uses a mutex to ensure the state update is atomic.
     *
     * @param state The new display state to set.
     */
    override suspend fun setDisplayState(state: MRAIDDisplayState) = mutex.withLock {
        // The lock makes displayState() wait for an update in progress, so readers see either the
        // old state or the new one.
        displayState = state
    }
}
