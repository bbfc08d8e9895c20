// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino: the errors that the bridge throws
// or hands to its error listeners.
package de.renmezo.oasisjsbridge

import kotlin.reflect.KClass

sealed class JsBridgeError(message: String?, cause: Throwable?) : RuntimeException(message ?: cause?.message, cause) {
    /** The JS engine could not be set up. */
    class StartError(cause: Throwable?) : JsBridgeError("JS bridge could not start", cause)

    /** A script, or a call of a JS function, failed. */
    class EvaluationError(val js: String, cause: Throwable?) : JsBridgeError("Error in `$js`: ${cause?.message}", cause)

    class JsFileEvaluationError(val fileName: String, cause: Throwable?) :
        JsBridgeError("Error in JS file $fileName: ${cause?.message}", cause)

    class JsValueEvaluationError(val jsName: String, cause: Throwable?, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Could not evaluate JS value $jsName: ${cause?.message}", cause)

    class JsToNativeRegistrationError(val kClass: KClass<*>, cause: Throwable?, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Could not expose ${kClass.simpleName} to JS: ${cause?.message}", cause)

    class JsToNativeFunctionRegistrationError(cause: Throwable?, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Could not expose a native function to JS: ${cause?.message}", cause)

    class NativeToJsRegistrationError(val kClass: KClass<*>, cause: Throwable? = null, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "Could not map a JS value to ${kClass.simpleName}: ${cause?.message}", cause)

    /** The JS object that a native interface maps has no function of the called name. */
    class NativeToJsFunctionRegistrationError(val functionName: String, customMessage: String? = null) :
        JsBridgeError(customMessage ?: "JS function $functionName does not exist", null)
}
