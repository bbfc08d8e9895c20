package com.velrolia.sdk_core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Hands the SDK's events (taps, tracked events, renderer events) on to whoever collects [events]. */
class EventHandler {
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    val events: SharedFlow<Event> = _events

    fun emitEvent(event: Event) {
        _events.tryEmit(event)
    }
}
