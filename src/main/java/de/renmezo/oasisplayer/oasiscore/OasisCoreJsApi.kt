/*
 * Native view of the JS core object created in OasisCoreClient.create; each call runs the matching
 * method on the JS side through the bridge's NativeToJsInterface mapping. Most commands return
 * nothing, while getPosition and isLivestream suspend until JS returns a value. The client calls
 * on for every OasisCoreEvent name to receive events. destroy defaults to an undefined argument
 * when no parameter is given.
 */
package de.renmezo.oasisplayer.oasiscore

import de.renmezo.oasisjsbridge.JsValue
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisjsbridge.NativeToJsInterface
import kotlinx.coroutines.Deferred

interface OasisCoreJsApi : NativeToJsInterface {
  fun setToken(token: String, value: String)
  fun setContent(contentResource: JsonObjectWrapper)
  fun setNativeUi(nativeUi: JsValue)
  fun addContent(contentResources: Array<JsonObjectWrapper>)
  suspend fun getPosition(): Double
  suspend fun isLivestream(): Boolean
  fun getPlaylistIndex(): Int?
  fun mute()
  fun pause()
  fun play()
  fun seekTo(secondsOrTimestamp: Double)
  fun setContentResourceEnhancer(enhancer: ((JsonObjectWrapper) -> Deferred<JsonObjectWrapper>)?)
  fun removeContentAtIndex(index: Int)
  fun removeNativeUi()
  fun setPlaylistIndex(index: Int)
  fun setRecommendations(contentResources: Array<JsonObjectWrapper>)
  fun track(eventName: String, payload: JsonObjectWrapper)
  fun unmute()
  fun validateEvents(events: JsonObjectWrapper)
  fun destroy(param: JsonObjectWrapper = JsonObjectWrapper.Undefined)
  fun on(eventName: String, cb: (JsonObjectWrapper) -> Unit)

  fun addTrackingProvider(trackingProvider: JsValue)
  fun addAdvertisementViewabilityProvider(provider: JsValue)
  fun registerTokenCallback(callback: () -> JsonObjectWrapper)

  fun loadUserSettings(): Unit
}
