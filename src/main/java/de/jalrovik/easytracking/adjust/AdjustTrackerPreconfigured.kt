package de.jalrovik.easytracking.adjust

import android.app.Application

/**
 * Tracker implementation that uses a preconfigured adjust SDK.
 */
class AdjustTrackerPreconfigured(context: Application)
    : AdjustTracker(factory = AdjustFactoryDefault(context), preconfigured = true)
