// Stand-in for the maker's JS bridge (not served), which hands on to Mozilla Rhino. Each bridge runs all its JS on
// one thread of its own (a Rhino Context belongs to one thread); calls made on that thread run at once, others are
// queued in order. Values cross as follows: JsonObjectWrapper as parsed JSON, JsValue as the value it names,
// numbers, strings and booleans as they are, arrays as JS arrays, Kotlin functions as JS functions and Deferred as
// a Promise. An object exposed to JS has each public method as a function of the same name, and each getX() also
// as a property x. Through a native-to-JS interface, suspend functions wait for a returned Promise, other functions
// with a result block, and functions without one are queued. Errors that no caller is thrown go to the listeners.
// Scripts also get setTimeout / clearTimeout, whose callbacks run on the JS thread.
package de.renmezo.oasisjsbridge

import android.content.Context
import android.util.Log
import java.io.IOException
import java.lang.reflect.GenericArrayType
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import org.mozilla.javascript.Callable
import org.mozilla.javascript.JavaScriptException
import org.mozilla.javascript.LambdaFunction
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.json.JsonParser
import org.mozilla.javascript.Context as JsContext

/**
 * Evaluation, registration and native-to-JS calls all go through callJs, which runs a block on the
 * single JS thread, or at once when already on it, and settles a CompletableFuture after toJs and
 * fromJs convert the values. waitFor blocks on that future, reportFailure and report pass failures
 * to the log and the error listeners, and release shuts down both the JS executor and the timer
 * executor.
 */
class JsBridge(private val config: JsBridgeConfig, @Suppress("UNUSED_PARAMETER") context: Context? = null) {

    enum class JsFileEvaluationType { Global, Module }

    abstract class ErrorListener(internal val coroutineContext: CoroutineContext? = null) {
        /** Called in the listener's coroutine context, or on the JS thread when it has none. */
        abstract fun onError(error: JsBridgeError)
    }

    @Volatile
    internal var released = false
        private set

    @Volatile
    private var jsThread: Thread? = null
    private lateinit var scope: ScriptableObject
    private val errorListeners = CopyOnWriteArrayList<ErrorListener>()
    private val heldValues = ConcurrentHashMap.newKeySet<JsValue>()
    private val okHttpClient by lazy { config.xhrConfig.okHttpClient ?: OkHttpClient() }
    private val executor = Executors.newSingleThreadExecutor { task ->
        Thread({
            jsThread = Thread.currentThread()
            val cx = JsContext.enter()
            cx.languageVersion = JsContext.VERSION_ECMASCRIPT
            cx.setInterpretedMode(true)
            try {
                task.run()
            } finally {
                JsContext.exit()
            }
        }, "JsBridge-${config.namespace}").apply { isDaemon = true }
    }

    private val timers = Executors.newSingleThreadScheduledExecutor { task -> Thread(task, "JsBridge-${config.namespace}-timers").apply { isDaemon = true } }

    init {
        callJs(JsBridgeError::StartError, { cx ->
            scope = cx.initStandardObjects()
            val globals = cx.evaluateString(scope, GLOBALS_JS, "globals", 1, null) as Callable
            globals.call(cx, scope, scope, arrayOf(scope, jsFunction { sendXhr(it) }, jsFunction { log(it) }, jsFunction { wait(it) }))
        }) {}.reportFailure()
    }

    fun registerErrorListener(listener: ErrorListener) {
        errorListeners.add(listener)
    }

    fun unregisterErrorListener(listener: ErrorListener) {
        errorListeners.remove(listener)
    }

    /** The value of [js] as T; null where JS gives null or undefined. */
    inline fun <reified T : Any> evaluateBlocking(js: String): T? = evaluation(js, T::class.java).waitFor() as T?

    suspend inline fun <reified T : Any> evaluate(js: String): T? = evaluation(js, T::class.java).await() as T?

    /** Queues [js]; a failure goes to the error listeners. */
    fun evaluateUnsync(js: String) = evaluation(js, Unit::class.java).reportFailure()

    /** Queues the asset [fileName]; a failure goes to the error listeners. */
    fun evaluateLocalFile(context: Context, fileName: String, asModule: Boolean) =
        callJs({ JsBridgeError.JsFileEvaluationError(fileName, it) }, { cx ->
            val content = context.assets.open(fileName).bufferedReader().use { it.readText() }
            evaluateFile(cx, content, fileName, if (asModule) JsFileEvaluationType.Module else JsFileEvaluationType.Global)
        }) {}.reportFailure()

    /** A module runs in a scope of its own: its declarations stay out of the global scope. */
    fun evaluateFileContentBlocking(content: String, fileName: String, type: JsFileEvaluationType) {
        callJs({ JsBridgeError.JsFileEvaluationError(fileName, it) }, { cx -> evaluateFile(cx, content, fileName, type) }) {}.waitFor()
    }

    /** The value as [type]; with [awaitJsPromise], what a Promise resolves to. */
    suspend fun evaluateJsValue(value: JsValue, type: KType, awaitJsPromise: Boolean): Any? =
        callJs({ JsBridgeError.JsValueEvaluationError(value.associatedJsName, it) }, { lookup(value) }, awaitJsPromise) {
            fromJs(it, javaType(type))
        }.await()

    /** Exposes [obj] to JS as an object; the JsValue names it. */
    fun <T : Any> registerJsToNativeInterface(kClass: KClass<T>, obj: T): JsValue = JsValue.named(this).also { value ->
        callJs({ JsBridgeError.JsToNativeRegistrationError(kClass, it) }, { putGlobal(value.associatedJsName, NativeObject(obj, kClass.java)) }) {}
            .reportFailure()
    }

    inline fun <reified T : Any> registerJsToNativeInterface(obj: T): JsValue = registerJsToNativeInterface(T::class, obj)

    /** Exposes [function] to JS; [types] are its parameter types and then its return type. */
    fun registerJsToNativeFunction(function: Function<*>, types: List<KType>): JsValue = JsValue.named(this).also { value ->
        callJs({ JsBridgeError.JsToNativeFunctionRegistrationError(it) }, {
            putGlobal(value.associatedJsName, functionToJs(function, types.map(::javaType)))
        }) {}.reportFailure()
    }

    /** Calls the JS object [value] through [kClass]; with [check], fails unless it has a function for each method. */
    fun <T : Any> registerNativeToJsInterfaceBlocking(value: JsValue, kClass: KClass<T>, check: Boolean, classLoader: ClassLoader?): T {
        val methods = kClass.java.methods.filter(::isCallable)
        if (check) {
            callJs({ JsBridgeError.NativeToJsRegistrationError(kClass, it) }, { lookup(value) }) { obj ->
                val missing = methods.map { it.name }.filter { obj !is Scriptable || ScriptableObject.getProperty(obj, it) !is Callable }
                if (missing.isNotEmpty()) throw JsBridgeError.NativeToJsRegistrationError(kClass, null, "$value has no function ${missing.distinct()}")
            }.waitFor()
        }
        try {
            return kClass.java.cast(Proxy.newProxyInstance(classLoader ?: kClass.java.classLoader, arrayOf(kClass.java)) { proxy, method, args ->
                when {
                    method.declaringClass == Any::class.java -> when (method.name) {
                        "equals" -> proxy === args[0]
                        "hashCode" -> System.identityHashCode(proxy)
                        else -> "${kClass.simpleName}($value)"
                    }
                    else -> callJsFunction(value, method, args ?: emptyArray())
                }
            })
        } catch (e: IllegalArgumentException) {
            throw JsBridgeError.NativeToJsRegistrationError(kClass, e)
        }
    }

    /** Drops the JS values; work queued before still runs, nothing after. */
    fun release() {
        released = true
        heldValues.clear()
        executor.shutdown()
        timers.shutdownNow()
    }

    @PublishedApi
    internal fun evaluation(js: String, type: Type): CompletableFuture<Any?> =
        callJs({ JsBridgeError.EvaluationError(js, it) }, { cx -> cx.evaluateString(scope, js, "js", 1, null) }) { fromJs(it, type) }

    @PublishedApi
    internal fun <R> CompletableFuture<R>.waitFor(): R {
        check(isDone || Thread.currentThread() !== jsThread) { "A blocking JS call on the JS thread would wait for itself" }
        try {
            return get()
        } catch (e: ExecutionException) {
            throw e.cause ?: e
        }
    }

    internal fun define(value: JsValue, code: String) {
        callJs({ JsBridgeError.JsValueEvaluationError(value.associatedJsName, it) }, { cx ->
            putGlobal(value.associatedJsName, cx.evaluateString(scope, "(\n$code\n)", value.associatedJsName, 0, null))
        }) {}.whenComplete { _, error ->
            if (error != null) {
                value.error = error
                report(error as JsBridgeError)
            }
        }
    }

    internal fun assignToGlobal(value: JsValue, name: String) =
        callJs({ JsBridgeError.JsValueEvaluationError(value.associatedJsName, it) }, { putGlobal(name, lookup(value)) }) {}.reportFailure()

    internal fun hold(value: JsValue) {
        if (!released) heldValues.add(value)
    }

    /** Drops the global of a collected JsValue; it must not refer to the JsValue. */
    internal fun forgetAction(name: String) = Runnable {
        if (!released) callJs({ JsBridgeError.JsValueEvaluationError(name, it) }, { scope.delete(name) }) {}
    }

    /** Called on the JS thread. */
    internal fun putGlobal(name: String, value: Any?) = ScriptableObject.putProperty(scope, name, value)

    private fun lookup(value: JsValue): Any? {
        value.error?.let { throw it.cause ?: it }
        return scope.get(value.associatedJsName, scope).takeUnless { it === Scriptable.NOT_FOUND } ?: Undefined.instance
    }

    /**
     * Runs [block] on the JS thread and completes with [convert] (also run there) of its result, or of what the
     * result resolves to when [awaitPromise] and it is a Promise; failures complete it with [errorOf] of the cause.
     */
    private fun <R> callJs(
        errorOf: (Throwable) -> JsBridgeError,
        block: (JsContext) -> Any?,
        awaitPromise: Boolean = false,
        convert: (Any?) -> R
    ): CompletableFuture<R> {
        val future = CompletableFuture<R>()
        fun fail(e: Throwable) = future.completeExceptionally(e as? JsBridgeError ?: errorOf(e))
        fun settle(value: Any?) = try {
            future.complete(convert(value))
        } catch (e: Throwable) {
            fail(e)
        }
        val task = Runnable {
            try {
                val cx = JsContext.getCurrentContext()
                val result = block(cx)
                val then = if (awaitPromise) (result as? Scriptable)?.let { ScriptableObject.getProperty(it, "then") } as? Callable else null
                if (then == null) {
                    settle(result)
                } else {
                    then.call(cx, scope, result as Scriptable, arrayOf(
                        jsFunction { settle(it.getOrNull(0)); Undefined.instance },
                        jsFunction { fail(JavaScriptException(it.getOrNull(0), "Promise", 0)); Undefined.instance }
                    ))
                }
            } catch (e: Throwable) {
                fail(if (e is InvocationTargetException) e.targetException else e)
            }
        }
        when {
            Thread.currentThread() === jsThread -> task.run()
            released -> fail(IllegalStateException("The JS bridge is released"))
            else -> try {
                executor.execute { task.run(); JsContext.getCurrentContext().processMicrotasks() }
            } catch (e: RejectedExecutionException) {
                fail(e)
            }
        }
        return future
    }

    private fun CompletableFuture<*>.reportFailure() {
        whenComplete { _, error -> if (error != null) report(error as JsBridgeError) }
    }

    private fun report(error: JsBridgeError) {
        Log.w("JsBridge-${config.namespace}", error.message, error)
        errorListeners.forEach { listener ->
            listener.coroutineContext?.let { CoroutineScope(it).launch { listener.onError(error) } } ?: listener.onError(error)
        }
    }

    private fun evaluateFile(cx: JsContext, content: String, fileName: String, type: JsFileEvaluationType): Any? =
        if (type == JsFileEvaluationType.Module) {
            cx.evaluateString(scope, "(function () { 'use strict';\n$content\n})();", fileName, 0, null)
        } else {
            cx.evaluateString(scope, content, fileName, 1, null)
        }

    /** A call through a native-to-JS interface. */
    private fun callJsFunction(value: JsValue, method: Method, args: Array<Any?>): Any? {
        val isSuspend = method.parameterTypes.lastOrNull() == Continuation::class.java
        val params = method.genericParameterTypes
        val arguments = if (isSuspend) args.copyOf(args.size - 1) else args
        val resultType = if (isSuspend) bound((params.last() as ParameterizedType).actualTypeArguments[0]) else method.genericReturnType
        val future = callJs({ JsBridgeError.EvaluationError("$value.${method.name}()", it) }, { cx ->
            val receiver = lookup(value) as? Scriptable
                ?: throw JsBridgeError.NativeToJsFunctionRegistrationError(method.name, "$value is not an object")
            val function = ScriptableObject.getProperty(receiver, method.name) as? Callable
                ?: throw JsBridgeError.NativeToJsFunctionRegistrationError(method.name)
            function.call(cx, scope, receiver, Array(arguments.size) { toJs(cx, arguments[it], params[it]) })
        }, awaitPromise = isSuspend) { fromJs(it, resultType) }
        return when {
            isSuspend -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = args.last() as Continuation<Any?>
                val awaiting: suspend () -> Any? = { future.await() }
                awaiting.startCoroutineUninterceptedOrReturn(continuation)
            }
            method.returnType == Void.TYPE -> {
                future.reportFailure()
                null
            }
            else -> future.waitFor()
        }
    }

    /** A JS object whose functions call [target]'s public methods. */
    private inner class NativeObject(private val target: Any, type: Class<*>) : ScriptableObject(scope, ScriptableObject.getObjectPrototype(scope)) {
        private val functions = type.methods.filter(::isCallable).groupBy { it.name }.mapValues { (_, overloads) ->
            jsFunction { args -> callNative(overloads.firstOrNull { it.parameterCount == args.size } ?: overloads.first(), args) }
        }
        private val getters = type.methods.filter { isCallable(it) && it.parameterCount == 0 && it.name.length > 3 && it.name.startsWith("get") }
            .associateBy { it.name.substring(3).replaceFirstChar(Char::lowercaseChar) }

        override fun getClassName() = "Object"

        override fun get(name: String, start: Scriptable): Any? =
            functions[name] ?: getters[name]?.let { callNative(it, emptyArray()) } ?: super.get(name, start)

        override fun has(name: String, start: Scriptable) = name in functions || name in getters || super.has(name, start)

        private fun callNative(method: Method, args: Array<Any?>): Any? {
            val params = method.genericParameterTypes
            val result = try {
                method.isAccessible = true
                method.invoke(target, *Array(params.size) { fromJs(args.getOrElse(it) { Undefined.instance }, params[it]) })
            } catch (e: InvocationTargetException) {
                throw JsContext.throwAsScriptRuntimeEx(e.targetException)
            }
            return if (method.returnType == Void.TYPE) Undefined.instance else toJs(JsContext.getCurrentContext(), result, method.genericReturnType)
        }
    }

    private fun isCallable(method: Method) =
        method.declaringClass != Any::class.java && !Modifier.isStatic(method.modifiers) && !method.isSynthetic

    private fun jsFunction(call: (Array<Any?>) -> Any?) = LambdaFunction(scope, 0) { _, _, _, args -> call(args) }

    /** A JS function calling the Kotlin function [function]; [types] are its parameter types and then its return type. */
    private fun functionToJs(function: Function<*>, types: List<Type>) = jsFunction { args ->
        val arguments = types.dropLast(1).mapIndexed { i, type -> fromJs(args.getOrElse(i) { Undefined.instance }, type) }
        @Suppress("UNCHECKED_CAST")
        val result = when (arguments.size) {
            0 -> (function as () -> Any?)()
            1 -> (function as (Any?) -> Any?)(arguments[0])
            else -> (function as (Any?, Any?) -> Any?)(arguments[0], arguments[1])
        }
        toJs(JsContext.getCurrentContext(), result, types.last())
    }

    private fun toJs(cx: JsContext, value: Any?, type: Type?): Any? = when (value) {
        null -> null
        Unit -> Undefined.instance
        is JsonObjectWrapper -> if (value === JsonObjectWrapper.Undefined) Undefined.instance else JsonParser(cx, scope).parseValue(value.jsonString)
        is JsValue -> lookup(value)
        is String, is Boolean -> value
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Deferred<*> -> promiseOf(cx, value)
        is Function<*> -> functionToJs(value, functionTypes(value, type))
        else -> if (value.javaClass.isArray) {
            val component = (type as? GenericArrayType)?.genericComponentType ?: value.javaClass.componentType
            cx.newArray(scope, Array(java.lang.reflect.Array.getLength(value)) { toJs(cx, java.lang.reflect.Array.get(value, it), component) })
        } else {
            JsContext.javaToJS(value, scope)
        }
    }

    /** Called on the JS thread. */
    private fun fromJs(value: Any?, type: Type): Any? {
        val cls = rawClass(type)
        val missing = value == null || value === Undefined.instance
        return when {
            cls == Unit::class.java || cls == Void.TYPE -> Unit
            cls == JsonObjectWrapper::class.java -> (NativeJSON.stringify(JsContext.getCurrentContext(), scope, value, null, null) as? String)
                ?.let(::JsonObjectWrapper) ?: JsonObjectWrapper.Undefined
            cls == JsValue::class.java -> if (missing) null else JsValue.of(this, value)
            missing && !cls.isPrimitive -> null
            cls == String::class.java -> JsContext.toString(value)
            cls == Boolean::class.javaObjectType || cls == Boolean::class.javaPrimitiveType -> JsContext.toBoolean(value)
            cls == Double::class.javaObjectType || cls == Double::class.javaPrimitiveType -> JsContext.toNumber(value)
            cls == Float::class.javaObjectType || cls == Float::class.javaPrimitiveType -> JsContext.toNumber(value).toFloat()
            cls == Long::class.javaObjectType || cls == Long::class.javaPrimitiveType -> JsContext.toNumber(value).toLong()
            cls == Int::class.javaObjectType || cls == Int::class.javaPrimitiveType -> JsContext.toNumber(value).toInt()
            cls.isArray && value is Scriptable -> {
                val length = JsContext.toNumber(ScriptableObject.getProperty(value, "length")).toInt()
                val component = (type as? GenericArrayType)?.genericComponentType ?: cls.componentType
                java.lang.reflect.Array.newInstance(cls.componentType, length).also { array ->
                    repeat(length) { java.lang.reflect.Array.set(array, it, fromJs(ScriptableObject.getProperty(value, it), component)) }
                }
            }
            else -> JsContext.jsToJava(value, cls)
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun promiseOf(cx: JsContext, deferred: Deferred<*>): Any {
        val settle = arrayOfNulls<Any>(2)
        val promise = cx.newObject(scope, "Promise", arrayOf(jsFunction { args -> args.copyInto(settle, 0, 0, 2); Undefined.instance }))
        deferred.invokeOnCompletion { cause ->
            callJs({ JsBridgeError.EvaluationError("Promise of a Deferred", it) }, { c ->
                val result = if (cause == null) toJs(c, deferred.getCompleted(), null) else c.newObject(scope, "Error", arrayOf(cause.toString()))
                (settle[if (cause == null) 0 else 1] as Callable).call(c, scope, scope, arrayOf(result))
            }) {}.reportFailure()
        }
        return promise
    }

    /** The parameter types and the return type of [function], from its declared [type] where it is known. */
    private fun functionTypes(function: Function<*>, type: Type?): List<Type> =
        (type as? ParameterizedType)?.actualTypeArguments?.map(::bound)
            ?: List(if (function is Function0<*>) 1 else if (function is Function1<*, *>) 2 else 3) { Any::class.java }

    private fun bound(type: Type): Type = if (type is WildcardType) type.lowerBounds.firstOrNull() ?: type.upperBounds[0] else type

    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> rawClass(type.rawType)
        is GenericArrayType -> java.lang.reflect.Array.newInstance(rawClass(type.genericComponentType), 0).javaClass
        is WildcardType -> rawClass(bound(type))
        else -> Any::class.java
    }

    private fun javaType(type: KType): Type = (type.classifier as? KClass<*>)?.java ?: Any::class.java

    private fun log(args: Array<Any?>) {
        val level = JsContext.toNumber(args[0]).toInt()
        val message = JsContext.toString(args[1])
        config.consoleConfig.appendMessage?.invoke(level, message) ?: Log.println(level, "JsBridge-${config.namespace}", message)
    }

    /** setTimeout's part: calls the callback on the JS thread after the given milliseconds. */
    private fun wait(args: Array<Any?>) {
        // Unlike setTimeout in browsers, a string given in place of a function is not evaluated:
        // the script's fn.apply fails inside the timer callback, and that error goes to the
        // listeners.
        val callback = args[1] as Callable
        try {
            timers.schedule({
                callJs({ JsBridgeError.EvaluationError("setTimeout callback", it) }, { cx -> callback.call(cx, scope, scope, arrayOf()) }) {}
                    .reportFailure()
            }, JsContext.toNumber(args[0]).toLong().coerceAtLeast(0), TimeUnit.MILLISECONDS)
        } catch (e: RejectedExecutionException) {
            // The bridge is released: no timer runs any more.
        }
    }

    /** XMLHttpRequest.send: method, url, headers as JSON, body, and the callback that gets the answer on the JS thread. */
    private fun sendXhr(args: Array<Any?>) {
        val headers = JSONObject(JsContext.toString(args[2]))
        val names = headers.keys().asSequence().toList()
        val callback = args[4] as Callable
        val method = JsContext.toString(args[0])
        val request = Request.Builder().url(JsContext.toString(args[1]))
        names.forEach { request.header(it, headers.getString(it)) }
        val userAgent = config.xhrConfig.userAgent
        if (userAgent != null && names.none { it.equals("User-Agent", true) }) request.header("User-Agent", userAgent)
        val contentType = names.firstOrNull { it.equals("Content-Type", true) }?.let(headers::getString) ?: "text/plain;charset=UTF-8"
        val body = args[3].takeUnless { it == null || it === Undefined.instance }?.let(JsContext::toString) ?: ""
        request.method(method, if (method == "GET" || method == "HEAD") null else body.toRequestBody(contentType.toMediaTypeOrNull()))
        fun answer(vararg values: Any?) = callJs({ JsBridgeError.EvaluationError("XMLHttpRequest callback", it) }, { cx ->
            callback.call(cx, scope, scope, arrayOf(*values))
        }) {}.reportFailure()
        okHttpClient.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // On a network failure the script's XMLHttpRequest calls onerror with an Error
                // built from this text, where a standard XMLHttpRequest passes a progress event;
                // status stays 0, as in the standard.
                answer(0.0, "", "{}", "", e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { it.body?.string() ?: "" }
                val responseHeaders = JSONObject()
                response.headers.names().forEach { responseHeaders.put(it.lowercase(), response.headers.values(it).joinToString(", ")) }
                // With responseType 'json', the script's JSON.parse throws on a body that is not
                // JSON, so the error goes to the listeners, readyState stays 1 and onload never
                // runs; a standard XMLHttpRequest gives response null instead.
                answer(response.code.toDouble(), response.message, responseHeaders.toString(), text, null)
            }
        })
    }

    /**
     * The script's XMLHttpRequest does less than the standard one: open ignores the async flag and
     * uppercases every method name, not only the standard ones; setRequestHeader replaces a
     * repeated header instead of combining it; readyState moves only to 1 and 4; and abort only
     * drops the answer, without cancelling the request, resetting readyState or firing an abort
     * event.
     */
    private companion object {
        /** Called with the global object, the native XMLHttpRequest sender, console writer and timer. */
        const val GLOBALS_JS = """(function (global, sendXhr, log, wait) {
  function text(args) {
    return Array.prototype.map.call(args, function (arg) {
      if (typeof arg === 'string') return arg;
      try { var json = JSON.stringify(arg); if (json !== undefined) return json; } catch (e) {}
      return String(arg);
    }).join(' ');
  }
  global.console = {};
  [['trace', 2], ['debug', 3], ['log', 4], ['info', 4], ['warn', 5], ['error', 6]].forEach(function (level) {
    global.console[level[0]] = function () { log(level[1], text(arguments)); };
  });

  function XMLHttpRequest() {
    this.readyState = 0; this.status = 0; this.statusText = ''; this.responseText = ''; this.response = '';
    this.responseType = ''; this._headers = {}; this._responseHeaders = {};
  }
  XMLHttpRequest.UNSENT = 0; XMLHttpRequest.OPENED = 1; XMLHttpRequest.DONE = 4;
  var p = XMLHttpRequest.prototype;
  p._setState = function (state) {
    this.readyState = state;
    if (typeof this.onreadystatechange === 'function') this.onreadystatechange();
  };
  p.open = function (method, url) { this._method = String(method).toUpperCase(); this._url = String(url); this._setState(1); };
  p.setRequestHeader = function (name, value) { this._headers[name] = String(value); };
  p.getResponseHeader = function (name) {
    var value = this._responseHeaders[String(name).toLowerCase()];
    return value === undefined ? null : value;
  };
  p.getAllResponseHeaders = function () {
    var headers = this._responseHeaders;
    return Object.keys(headers).map(function (name) { return name + ': ' + headers[name] + '\r\n'; }).join('');
  };
  p.abort = function () { this._aborted = true; };
  p.send = function (body) {
    var xhr = this;
    sendXhr(this._method, this._url, JSON.stringify(this._headers), body == null ? null : String(body),
      function (status, statusText, headers, responseText, error) {
        if (xhr._aborted) return;
        if (error != null) {
          xhr._setState(4);
          if (typeof xhr.onerror === 'function') xhr.onerror(new Error(error));
          return;
        }
        xhr.status = status; xhr.statusText = statusText; xhr._responseHeaders = JSON.parse(headers);
        xhr.responseText = responseText;
        xhr.response = xhr.responseType === 'json' ? JSON.parse(responseText) : responseText;
        xhr._setState(4);
        if (typeof xhr.onload === 'function') xhr.onload();
      });
  };
  global.XMLHttpRequest = XMLHttpRequest;

  var timeouts = {}, nextTimeout = 1;
  global.setTimeout = function (fn, ms) {
    var id = nextTimeout++, args = Array.prototype.slice.call(arguments, 2);
    timeouts[id] = true;
    wait(ms || 0, function () { if (timeouts[id]) { delete timeouts[id]; fn.apply(global, args); } });
    return id;
  };
  global.clearTimeout = function (id) { delete timeouts[id]; };
})"""
    }
}
