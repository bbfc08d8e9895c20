// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino: the marker types of the
// interfaces that cross between Kotlin and JS.
package de.renmezo.oasisjsbridge

/** A Kotlin interface whose implementation JS calls (JsBridge.registerJsToNativeInterface). */
interface JsToNativeInterface

/** A Kotlin interface through which Kotlin calls a JS object (JsBridge.registerNativeToJsInterfaceBlocking). */
interface NativeToJsInterface
