package de.renmezo.oasisplayer.oasisui.compose.playlist.sliding_panel

import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlin.math.abs

/**
 * State of a [swipeable] panel: the anchored value it rests at, the value it is heading to and its
 * offset in pixels (NaN until the anchors are known).
 */
class SwipeableState<T>(initialValue: T) {
    var currentValue: T by mutableStateOf(initialValue)
        private set
    var targetValue: T by mutableStateOf(initialValue)
        private set
    var isDragging: Boolean by mutableStateOf(false)
        internal set
    private val offsetState = mutableFloatStateOf(Float.NaN)
    val offset: State<Float> get() = offsetState
    internal var anchors: Map<Float, T> by mutableStateOf(emptyMap())

    /** How far the panel has moved from [currentValue] towards the other anchor, 0 to 1. */
    val progress: SwipeProgress<T>
        get() {
            val from = anchors.entries.firstOrNull { it.value == currentValue }?.key
            val to = anchors.keys.firstOrNull { it != from }
            if (from == null || to == null || offset.value.isNaN()) {
                return SwipeProgress(currentValue, currentValue, 1f)
            }
            return SwipeProgress(currentValue, anchors.getValue(to), ((offset.value - from) / (to - from)).coerceIn(0f, 1f))
        }

    suspend fun animateTo(targetValue: T) {
        this.targetValue = targetValue
        val to = anchors.entries.firstOrNull { it.value == targetValue }?.key
        if (to != null && !offset.value.isNaN()) {
            animate(offset.value, to) { value, _ -> offsetState.floatValue = value }
        }
        currentValue = targetValue
    }

    internal fun updateAnchors(newAnchors: Map<Float, T>) {
        anchors = newAnchors
        newAnchors.entries.firstOrNull { it.value == currentValue }?.let { offsetState.floatValue = it.key }
    }

    internal fun dragBy(delta: Float) {
        if (anchors.isEmpty() || offset.value.isNaN()) return
        offsetState.floatValue = (offset.value + delta).coerceIn(anchors.keys.min(), anchors.keys.max())
    }

    /** Settles at the anchor the fling points to, or else at the nearest one. */
    internal suspend fun settle(velocity: Float, velocityThreshold: Float) {
        if (anchors.isEmpty() || offset.value.isNaN()) return
        val target = when {
            velocity > velocityThreshold -> anchors.keys.filter { it >= offset.value }.minOrNull()
            velocity < -velocityThreshold -> anchors.keys.filter { it <= offset.value }.maxOrNull()
            else -> null
        } ?: anchors.keys.minBy { abs(it - offset.value) }
        animateTo(anchors.getValue(target))
    }
}

@Composable
fun <T : Any> rememberSwipeableState(initialValue: T): SwipeableState<T> =
    rememberSaveable(saver = androidx.compose.runtime.saveable.Saver<SwipeableState<T>, T>(
        save = { it.currentValue }, restore = { SwipeableState(it) })) { SwipeableState(initialValue) }

/**
 * Lets the user drag the content between [anchors] (pixel offset to value) along [orientation]; a
 * released drag settles at an anchor. [resistance] is taken for the callers' form: the drag stops
 * at the outer anchors.
 */
fun <T> Modifier.swipeable(
    state: SwipeableState<T>,
    anchors: Map<Float, T>,
    orientation: Orientation,
    enabled: Boolean = true,
    @Suppress("UNUSED_PARAMETER") resistance: ResistanceConfig? = null,
): Modifier = composed {
    if (state.anchors != anchors) state.updateAnchors(anchors)
    val velocityThreshold = with(LocalDensity.current) { 125.dp.toPx() }
    draggable(
        state = rememberDraggableState { state.dragBy(it) },
        orientation = orientation,
        enabled = enabled,
        onDragStarted = { state.isDragging = true },
        onDragStopped = { velocity ->
            state.isDragging = false
            state.settle(velocity, velocityThreshold)
        },
    )
}
