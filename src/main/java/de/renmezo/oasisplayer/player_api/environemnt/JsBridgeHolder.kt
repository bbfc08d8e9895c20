package de.renmezo.oasisplayer.player_api.environemnt

import de.renmezo.oasisjsbridge.JsBridge
import java.util.concurrent.atomic.AtomicInteger

/**
 * In order to access JsBridge in a safe manner, it's created with retainCounter of 1.
 * [retain] has to be called in place where JsBridge is used. This will increase the counter by 1.
 * [release] will decrease the counter by 1.
 *
 * When [release] is called and it's a moment retain counter is 0, the JsBridge is released.
 */
class JsBridgeHolder(bridge: JsBridge) {
  private var bridge: JsBridge? = bridge

  private val retainCounter: AtomicInteger = AtomicInteger(1)

  fun get(): JsBridge = checkNotNull(bridge) { "BUG: JsBridgeHolder#get called after release" }

  fun retain(): JsBridge {
    // getAndIncrement checks the value before the increment, so retaining fails once the counter
    // has reached 0.
    check(retainCounter.getAndIncrement() > 0) { "BUG: JsBridgeHolder#retain called after release" }

    return this.get()
  }

  fun release() {
    // Only the call that takes the counter to exactly 0 releases the bridge. After that, get()
    // throws because the field is null.
    if (retainCounter.decrementAndGet() == 0) {
      bridge?.release()
      bridge = null
    }
  }
}
