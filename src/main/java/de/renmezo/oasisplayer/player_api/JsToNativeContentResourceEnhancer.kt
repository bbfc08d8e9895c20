/*
 * Acts as a function object that bridges JavaScript to a native enhancer. Each call starts an
 * async job on the IO dispatcher in the given scope. The job parses the JSON resource, awaits the
 * native enhancement and wraps the re-serialized result.
 */
package de.renmezo.oasisplayer.player_api

import de.renmezo.oasisjsbridge.JsonObjectWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class JsToNativeContentResourceEnhancer(
    private val scope: CoroutineScope,
    private val nativeEnhancer: ContentResourceEnhancer
) : (JsonObjectWrapper) -> Deferred<JsonObjectWrapper> {
    override fun invoke(jsonContentResource: JsonObjectWrapper): Deferred<JsonObjectWrapper> {
        return scope.async(Dispatchers.IO) {
            val resource = ContentResource.fromJson(jsonContentResource.jsonString)
            val enhanced = nativeEnhancer.enhanceContentResource(resource)
            JsonObjectWrapper(enhanced.toJsonString())
        }
    }
}
