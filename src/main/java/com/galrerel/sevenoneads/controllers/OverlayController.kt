package com.galrerel.sevenoneads.controllers

import com.galrerel.sevenoneads.containers.OverlayContainer
import com.galrerel.sevenoneads.listeners.SevenOneAdsListener
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.StorageInterface

internal class OverlayController(configController: ConfigController, private val storage: StorageInterface) {

  private val TAG = OverlayController::class.java.name
  private var lastShownTime: Long = 0
  /**
   * The interval is in seconds and is turned into milliseconds, e.g. 30 gives 30000. Without
   * frequency capping config this is 0, so capping never blocks.
   */
  private val timeCappingLimit: Int = (configController.frequencyCapping?.interval ?: 0) * 1000

  /**
   * Returns True if 'x' time after last time displaying an overlay is not yet reached,
   * or False if the time has passed so an overlay can be displayed again.
   */
  private val timeCappingReached: Boolean
    get() {
      // 0 is also the storage default and means no overlay was shown yet, so the first one is
      // always allowed.
      if (lastShownTime == 0L) {
        Logger.debug(TAG, "lastShownTime not set yet")
        return false
      }

      val currentTime = System.currentTimeMillis()
      Logger.debug(TAG, "Checking time capping of ${timeCappingLimit}ms, time now: ${currentTime}ms")
      // E.g. shown at 1000000 ms with a 30000 ms limit: blocked until 1030000 ms.
      return currentTime < lastShownTime + timeCappingLimit
    }

  init {
    // Load lastShownTime from storage
    lastShownTime = storage.load("overlayLastTimeShown", 0L)
  }

  internal fun displayOverlay(listener: SevenOneAdsListener?) {
    // Checked before capping, so a blocked call neither reports capping nor moves lastShownTime.
    if (!SevenOneAds.consentController.allowAdRequests) {
      Logger.debug(TAG, "All ad requests have been disabled by the ConsentController.")
      return
    }

    // Only continue when time capping is not reached.
    if (timeCappingReached) {
      listener?.onFrequencyCappingReached()
      Logger.debug(TAG, "Frequency capping reached - No overlay will be shown")
    } else {
      val overlay = OverlayContainer(SevenOneAds.context, SevenOneAds.adUnit, listener)
      overlay.loadAd()

      // The cap window starts when loading is requested, whether or not the ad later appears.
      lastShownTime = System.currentTimeMillis()
      // Same key as read in init, so capping carries over to the next instance.
      storage.save("overlayLastTimeShown", lastShownTime)
      Logger.debug(TAG, "Stored lastShownTime: ${lastShownTime}ms")
    }
  }
}
