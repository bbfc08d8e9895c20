/*
 * Answers device and build questions: device type from UI mode and a tablet resource flag,
 * emulator detection from build properties, a cached asynchronous device-name lookup, a
 * main-thread check that only warns, and unit conversions. getDeviceModelName builds on
 * getDeviceInfo, which keeps its Deferred in shared state so the lookup result is reused.
 */
package de.renmezo.oasisplayer.utils

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Looper
import android.util.TypedValue

import com.jaredrummler.android.device.DeviceName

import de.renmezo.oasisplayer.R

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import timber.log.Timber

internal object Utils {

    enum class DeviceType {
        TV, PHONE, TABLET
    }

    val isFireTV get() = Build.MODEL.startsWith("AFT")

    val buildModel: String get() = Build.MODEL

    fun pxToDp(context: Context, px: Int): Int {
        // Treats px as a dp value and multiplies it by display density, then truncates: 10 at
        // density 2.75 gives 27.5, returned as 27.
        val dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px.toFloat(),
            context.resources.displayMetrics)
        return dp.toInt()
    }

    fun isTV(context: Context): Boolean {
        return (context
                .getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
                .currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun isPhone(context: Context): Boolean {
        // Any device whose isTablet resource is false counts as a phone.
        return !context.resources.getBoolean(R.bool.isTablet)
    }

    fun getDeviceType(context: Context): DeviceType {
        // TV is tested first, so a television UI mode wins regardless of the tablet flag.
        return when {
            isTV(context) -> DeviceType.TV
            isPhone(context) -> DeviceType.PHONE
            else -> DeviceType.TABLET
        }
    }

    /**
     * Computed once on first access; any single matching build property marks the device as an
     * emulator.
     */
    val isEmulator: Boolean by lazy {
        (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("generic")
                || android.os.Build.FINGERPRINT.startsWith("unknown")
                || android.os.Build.HARDWARE.contains("goldfish")
                || android.os.Build.HARDWARE.contains("ranchu")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || android.os.Build.PRODUCT.contains("sdk_google")
                || android.os.Build.PRODUCT.contains("google_sdk")
                || android.os.Build.PRODUCT.contains("sdk")
                || android.os.Build.PRODUCT.contains("sdk_x86")
                || android.os.Build.PRODUCT.contains("vbox86p")
                || android.os.Build.PRODUCT.contains("emulator")
                || android.os.Build.PRODUCT.contains("simulator"))
    }

    private var deviceInfo: Deferred<DeviceName.DeviceInfo>? = null

    // The lookup is started once and its result shared with later callers
    suspend fun getDeviceInfo(context: Context): DeviceName.DeviceInfo {
        return deviceInfo?.await() ?: GlobalScope.async(Dispatchers.IO) {
            // Emulators skip the library lookup and report a fixed codename.
            if (isEmulator) return@async DeviceName.DeviceInfo(
                Build.MANUFACTURER,
                Build.MODEL,
                "Simulator",
                Build.MODEL
            )
            val info = DeviceName.getDeviceInfo(context)
            if (info == null) Timber.w("No device information found, returning default DeviceInfo")
            // Each field missing from the lookup falls back to a Build value or a fixed text.
            DeviceName.DeviceInfo(
                info?.manufacturer ?: Build.MANUFACTURER,
                info?.marketName ?: Build.MODEL,
                info?.codename ?: "Unknown code name",
                info?.model ?: Build.MODEL
            )
        }.also { deviceInfo = it }.await()
    }

    suspend fun getDeviceModelName(context: Context): String {
        val deviceInfo = getDeviceInfo(context)
        val manufacturer = deviceInfo.manufacturer ?: "Unknown manufacturer"
        // For example model M1, manufacturer Maker and market name Phone 5 give 'M1. Maker Phone
        // 5'.
        return "${deviceInfo.model}. $manufacturer ${deviceInfo.marketName}"
    }

    val osVersion get() = "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"

    fun checkMainThread() {
        try {
            // On the main thread nothing is logged; a RuntimeException from the Looper calls also
            // ends the check silently.
            if (Looper.myLooper() == Looper.getMainLooper()) return
        } catch (e: RuntimeException) {
            return
        }
        val stackTrace = Thread.currentThread().stackTrace
        // The frame after checkMainThread is its caller
        val checkThreadMethodIndex = stackTrace.indexOfFirst { it.methodName == "checkMainThread" }
        // When no checkMainThread frame is found the generic message is used; either way the check
        // only logs a warning and never throws.
        val callee = if (checkThreadMethodIndex >= 0 && stackTrace.size >= checkThreadMethodIndex) {
            stackTrace[checkThreadMethodIndex + 1]?.let { "${it.className}::${it.methodName}()" }
        } else null
        val message = callee?.let {
            "$callee was expected to run in the main thread, current thread: ${Thread.currentThread()}!"
        } ?: "Thread error: main thread expected, current thread: ${Thread.currentThread()}!"
        Timber.w("WARNING: $message")
    }

    val playerVersion get() = "18.3.3"

    fun millisToSeconds(millis: Long): Double { return millis / 1000.0 }
    /**
     * Fractions of a millisecond are truncated toward zero: 1.2345 s gives 1234 ms, while 1500 ms
     * gives 1.5 s the other way.
     */
    fun secondsToMillis(seconds: Double): Long { return (seconds * 1000).toLong() }
}
