package de.renmezo.oasisplayer.network

import android.content.Context
import timber.log.Timber
import java.io.File
import okhttp3.Cache
import okhttp3.OkHttpClient

object NetworkClient {
    /**
     * Used when enableCache is given no size.
     */
    private var cacheSize = 2596864L
    private var cacheDir: File? = null
    private var wasOkHttpClientCreated = false

    /**
     * Creates a common OkHttpClient instance for all oasisplayer calls.
     *
     * Note: If you want a custom configuration, you can build a new instance by applying additional
     * configuration to [newOkHttpClientBuilder].
     */
    val okHttpClient: OkHttpClient by lazy {
        newOkHttpClientBuilder()
                .apply {
                    // The cache is attached only if enableCache ran before the first access; later
                    // calls cannot change the built instance.
                    cacheDir?.also { cacheDir -> cache(Cache(cacheDir, cacheSize)) }
                }
                .also { wasOkHttpClientCreated = true }
                .build()
    }

    /**
     * Builders from newOkHttpClientBuilder start from this instance, not okHttpClient, so they
     * never carry the cache.
     */
    private val internalOkHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .build()
    }

    /**
     * Creates a new OkHttpClient.Builder instance allowing for custom configurations while also having
     * a common base configuration with oasisplayer.
     */
    fun newOkHttpClientBuilder() = internalOkHttpClient.newBuilder()

    /**
     * Enables the caching for the common OkHttpClient instance.
     *
     * Note: This has to be set before the first client creation otherwise a warning message will be showed.
     * @param context used for resolving cache directory
     * @param size if not provided, the size won't be changed
     */
    fun enableCache(context: Context, size: Long? = null) {
        // The size is stored even when the warning follows, but then no longer reaches the client.
        size?.also { cacheSize = it }
        if (wasOkHttpClientCreated) {
            Timber.w("Cannot enable OkHttpClient cache because the common instance has been already created!")
        } else {
            cacheDir = context.cacheDir
        }
    }
}
