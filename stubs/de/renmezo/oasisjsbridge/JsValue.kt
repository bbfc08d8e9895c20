// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino: a handle on a JS value. The
// value lives in the bridge's global scope under associatedJsName, which is also the handle's string form, so
// "$value.f()" is JS that calls f on it. The global is dropped when the handle is collected, unless it is held.
package de.renmezo.oasisjsbridge

import java.lang.ref.Cleaner
import java.util.concurrent.atomic.AtomicLong

class JsValue private constructor(private val bridge: JsBridge) {
    val associatedJsName = "__jsValue${counter.incrementAndGet()}"

    /** The bridge, or null once it is released. */
    val jsBridge: JsBridge? get() = bridge.takeUnless { it.released }

    /** Why the value's code failed, if it did. */
    @Volatile
    internal var error: Throwable? = null

    init {
        cleaner.register(this, bridge.forgetAction(associatedJsName))
    }

    /** The value of the JS expression [code], evaluated on the bridge after what was queued before. */
    constructor(jsBridge: JsBridge, code: String) : this(jsBridge) {
        jsBridge.define(this, code)
    }

    /** Makes the value a global of [name] as well. */
    fun assignToGlobal(name: String) = bridge.assignToGlobal(this, name)

    /** Keeps the value until the bridge is released, even when this handle is collected. */
    fun hold() = bridge.hold(this)

    suspend inline fun <reified T : Any> evaluate(): T =
        (jsBridge ?: throw JsBridgeError.JsValueEvaluationError(associatedJsName, null, "The JS bridge is released"))
            .evaluate<T>(associatedJsName) as T

    override fun toString() = associatedJsName

    internal companion object {
        private val counter = AtomicLong()
        private val cleaner = Cleaner.create()

        /** A handle whose value the bridge puts in place. */
        fun named(bridge: JsBridge) = JsValue(bridge)

        /** A handle on [value], which came from JS; called on the JS thread. */
        fun of(bridge: JsBridge, value: Any?) = JsValue(bridge).also { bridge.putGlobal(it.associatedJsName, value) }
    }
}
