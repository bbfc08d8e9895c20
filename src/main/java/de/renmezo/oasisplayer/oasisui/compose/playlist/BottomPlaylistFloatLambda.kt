package de.renmezo.oasisplayer.oasisui.compose.playlist

// Default swipe fraction publisher that ignores all updates
internal val noOpSwipeFractionPublisher: (Float) -> Unit = {}
