package de.renmezo.oasisplayer.oasisui.compose.playlist

// Default dragging publisher that ignores all updates
internal val noOpDraggingPublisher: (Boolean) -> Unit = {}
