package de.jalrovik.easytracking.daltalix

import android.content.Context

/**
 * Tracker "ivw": DaltaLix measurement with an SZM session.
 */
class IVWTracker(context: Context) : DaltaLixTracker(DaltaLixType.ivw, DaltaLixFactoryDefault(context))
