/*
 * Tracks the device's location through the fused location provider at low-power priority and keeps
 * the latest fix in location. Updates run only while both the user flag and the coarse-location
 * permission allow them. Setting userEnabledLocationTracking starts or stops updates, and stopping
 * also clears the stored location. The class is itself the callback given to the provider, so
 * starting and removing updates refer to the same object.
 */
package com.galrerel.sevenoneads.controllers

import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.galrerel.sevenoneads.utils.Logger

internal class LocationController() : LocationCallback() {

  private val TAG = LocationController::class.java.name
  /**
   * Construction reads SevenOneAds.context, so it must be set before this object is built.
   */
  private var fusedLocationClient: FusedLocationProviderClient =
    LocationServices.getFusedLocationProviderClient(SevenOneAds.context)
  private val locationRequest = LocationRequest()

  internal var location: Location? = null
    private set
  internal var userEnabledLocationTracking: Boolean = false
    set(isEnabled) {
      field = isEnabled
      // Each assignment reapplies the rule, so setting true without the permission stops updates
      // rather than starting them.
      if (locationTrackingAllowed) startLocationUpdates() else stopLocationUpdates()
    }
  private val osEnabledLocationTracking: Boolean
    get() = ActivityCompat.checkSelfPermission(
      SevenOneAds.context,
      android.Manifest.permission.ACCESS_COARSE_LOCATION
    ) == PackageManager.PERMISSION_GRANTED
  internal val locationTrackingAllowed: Boolean
    get() = userEnabledLocationTracking && osEnabledLocationTracking

  init {
    locationRequest.priority = LocationRequest.PRIORITY_LOW_POWER
    if (locationTrackingAllowed) startLocationUpdates()
  }

  override fun onLocationResult(locationResult: LocationResult?) {
    super.onLocationResult(locationResult)
    // A null result sets location to null.
    location = locationResult?.lastLocation
    Logger.debug(TAG, "Location updated [${location?.latitude}, ${location?.longitude}]")
  }

  private fun startLocationUpdates() {
    // Results are delivered on the main looper.
    fusedLocationClient.requestLocationUpdates(
      locationRequest,
      this,
      Looper.getMainLooper()
    )
    Logger.debug(TAG, "Started location updates")
  }

  private fun stopLocationUpdates() {
    fusedLocationClient.removeLocationUpdates(this)
    location = null
    Logger.debug(TAG, "Deleted location and stopped location updates")
  }
}
