/*
 * Gathers the targeting values for ad requests: page domains and content URL, a stored per-user
 * ID, the opt-out flag, advertising ID, location and custom key-values. pageUpdated replaces the
 * page data and renames the caller's key-values through the configured key mapping. Setting
 * allowPersonalisedAds switches between a persisted random ID with opt-out "0" and an empty ID
 * with opt-out "1". advertisingId likewise returns "0" unless personalised ads are allowed.
 */
package com.galrerel.sevenoneads.controllers

import android.location.Location
import com.galrerel.sevenoneads.model.CustomMapping
import com.galrerel.sevenoneads.utils.Logger
import com.galrerel.sevenoneads.utils.StorageInterface
import interfaces.DeviceAdSettingsInterface
import kotlin.random.Random

internal class TargetingController(
  private val configController: ConfigController,
  private val locationController: LocationController,
  private val storage: StorageInterface,
  private val deviceAdSettings: DeviceAdSettingsInterface,
  pageTopDomain: String,
  pageSubDomain: String?,
  contentUrl: String?
) {

  private val TAG = TargetingController::class.java.name
  internal var pageTopDomain: String = pageTopDomain
  internal var pageSubDomain: String? = pageSubDomain
  internal var contentUrl: String? = contentUrl
    /**
     * A null URL keeps the previous value, and an empty one is stored as null.
     */
    private set(url) {
      if (url != null) field = if (url.isNotEmpty()) url else null
    }
  internal var ppid: String = ""
    private set
  internal var optoutFlag: String = "0" // 0 is off, 1 is on
    private set
  private val initialLocation: Location? = locationController.location
  internal var customPageTargeting: Map<String, Array<String>> = LinkedHashMap()
    private set
  internal var allowPersonalisedAds: Boolean = false
    set(allowPersonalisedAds) {
      field = allowPersonalisedAds
      Logger.debug(TAG, "Setting allowPersonalisedAds to $allowPersonalisedAds")
      // When personalised ads are allowed, the stored ID is reused or created; otherwise the ID is
      // dropped and the opt-out flag is set.
      if (allowPersonalisedAds) {
        ppid = loadPpid()
        optoutFlag = "0"
      } else {
        ppid = ""
        optoutFlag = "1"
      }
    }
  internal val currentAdUnit: String?
    get() = configController.getAdUnit(pageTopDomain, pageSubDomain)
  internal val advertisingId: String
    get() = if (allowPersonalisedAds) deviceAdSettings.advertisingId else "0"
  internal val location: Location?
    get() = locationController.location

  internal fun pageUpdated(
    pageTopDomain: String,
    pageSubDomain: String?,
    contentUrl: String?,
    customPageTargeting: MutableMap<String, Array<String>>?
  ) {
    this.pageTopDomain = pageTopDomain
    this.pageSubDomain = pageSubDomain
    this.contentUrl = contentUrl
    this.customPageTargeting = translateKeyValues(customPageTargeting, configController.customKeyMapping)
  }

  internal fun loadPpid(): String {
    // Load ppid from storage
    val ppid: String = storage.load("ppid", "")

    // An empty stored value counts as absent, so a new ID is generated and saved once, then reused
    // on later calls.
    return if (ppid.isEmpty()) {
      // Need to generate a new ppid
      val newPpid = generatePpid()
      storage.save("ppid", newPpid)
      Logger.info(TAG, "Successfully generated and stored PPID")
      newPpid
    } else {
      Logger.debug(TAG, "Loaded PPID from storage")
      ppid
    }
  }

  internal fun generatePpid(): String {
    val allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXTZabcdefghiklmnopqrstuvwxyz0123456789"

    // Builds 32 characters, each picked independently from allowedChars.
    return (1..32)
      .map { allowedChars.random(Random) }
      .joinToString("")
  }

  internal fun translateKeyValues(
    userPageTargeting: MutableMap<String, Array<String>>?,
    customKeyMapping: Array<CustomMapping>?
  ): Map<String, Array<String>> {
    val customPageTargeting: MutableMap<String, Array<String>> = LinkedHashMap()

    // Transform customTargeting to use new translated keys
    userPageTargeting?.keys?.forEach { key: String ->

      customKeyMapping?.forEach { mapping: CustomMapping ->
        if (mapping.key == key) userPageTargeting[key]?.let { customPageTargeting[mapping.value] = it }
      }
    }

    // Return translated object
    return customPageTargeting
  }

  internal fun transformCustomPageTargetingToString(map: Map<String, Array<String>>): String {
    var returnString = ""

    var i = 0
    // Entries follow map iteration order; e.g. {a:[1,2], b:[3]} gives a=1,2&b=3, and an empty map
    // gives an empty string.
    for (key: String in map.keys) {
      val value: Array<String>? = map[key]

      returnString += "$key=${value?.joinToString(",")}"
      // Append `&` to all entries except for the last
      if (i < map.keys.size - 1) returnString += "&"
      i++
    }

    return returnString
  }
}
