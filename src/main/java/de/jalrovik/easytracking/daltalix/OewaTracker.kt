package de.jalrovik.easytracking.daltalix

import android.content.Context

/**
 * Tracker "oewa": DaltaLix measurement with an OEWA session.
 */
class OewaTracker(context: Context) : DaltaLixTracker(DaltaLixType.oewa, DaltaLixFactoryDefault(context))
