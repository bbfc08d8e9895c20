/*
 * Turns a held seek key into repeated jumps passed to action. The first down() jumps 5000 ms at
 * once. A repeated down() while the key is held starts a loop that jumps every 20 ms by growing
 * amounts. up() stops the loop and restarts the sequence.
 */
package de.renmezo.oasisplayer.oasisui.seekbar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.internal.toImmutableList

class SeekKeyDebouncer(
    private val scope: CoroutineScope,
    private val action: (value: Long) -> Unit
) {
    private var step: Int = 0
    private var job: Job? = null

    // Jump amount per 20 ms tick while the key stays pressed; grows with the number of ticks
    private val thresholdTable =
        (List(20) { 1000L } + List(20) { 2000L } + List(25) { 4000L } + List(25) { 6000L } + 10000L).toImmutableList()

    fun down() {
        if (job?.isActive == true) return
        if (step == 0) {
            action(5000)
            step++
        } else {
            job = scope.launch {
                while (true) {
                    // The loop starts at step 1, so the first jump is 1000 ms. Step 20 reaches
                    // 2000 ms, and from step 90 on the jump stays clamped at 10000 ms.
                    action(thresholdTable[step.coerceAtMost(thresholdTable.size - 1)])
                    delay(20)
                    step++
                }
            }
        }
    }

    fun up() {
        job?.cancel()
        step = 0
    }
}
