/*
 * Downloads a player's configuration over HTTP, decrypts the Base64 body with XXTEA and decodes
 * the JSON into a Configuration, then adjusts it from the PlayerConfiguration. fetchConfig creates
 * one shared OkHttpClient on its first call, with a 512 KiB disk cache when a cache directory is
 * given, and reuses it afterwards. Network, HTTP, read and parse failures are all raised as
 * OasisConfigurationException. The most recent result is kept with its PlayerConfiguration and the
 * body's hash, so an unchanged download returns the same Configuration instance.
 */
package de.renmezo.oasisplayer.config

import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.json.JSON
import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import timber.log.Timber
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.xxtea.XXTEA

internal object OasisConfigurationFetcher {
    /**
     * Written as the string "500000" into max_bandwidth when forceBandwidthLimit is set.
     */
    private const val SMALLEST_BANDWIDTH = 500000

    /**
     * Set on the first fetchConfig call, so the cacheDir of later calls has no effect.
     */
    internal var httpClient: OkHttpClient? = null

    private data class ConfigurationCache(
        val playerConfig: PlayerConfiguration,
        val hash: Int,
        val configuration: Configuration
    )

    /**
     * Holds only the latest parse and is replaced each time a body is parsed.
     */
    private var configurationCache: ConfigurationCache? = null

    suspend fun fetchConfig(playerConfig: PlayerConfiguration, cacheDir: File? = null): Configuration {
        val client = httpClient ?: createHttpClient(cacheDir).also { httpClient = it }
        // The system property oasis.configBaseUrl points the placeholder host at another server.
        val baseConfigUrl = System.getProperty("oasis.configBaseUrl") ?: "https://config.example/native/config/"

        // The call blocks in execute, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("$baseConfigUrl${playerConfig.configId}.json")
                .build()

            val rawResponse = try {
                client.newCall(request).execute()
            } catch (e: Throwable) {
                throw OasisConfigurationException(
                    message = "Cannot load configuration",
                    playerConfig = playerConfig,
                    httpUrl = request.url,
                    cause = e
                )
            }

            val body = rawResponse?.let { response ->
                val currentCache = configurationCache
                // A non-null cacheResponse means OkHttp's disk cache supplied or validated the
                // response; this is only logged.
                if (response.cacheResponse != null) {
                    Timber.d("Cache hit. Using OasisConfiguration from cache.")
                }

                if (!response.isSuccessful) {
                    // The exception reads the body for its message before the response is closed.
                    response.use {
                        throw OasisConfigurationException(
                            message = "External config was not fetched.",
                            playerConfig = playerConfig,
                            httpUrl = request.url,
                            response = response
                        )
                    }
                }

                val rawString = try {
                    // string() reads the whole body and closes it.
                    response.body?.string()
                } catch (e: Throwable) {
                    throw OasisConfigurationException(
                        message = "Error while reading configuration response.",
                        playerConfig = playerConfig,
                        httpUrl = request.url,
                        response = response
                    )
                }

                if (rawString == null) {
                    throw OasisConfigurationException(
                        message = "Empty configuration.",
                        playerConfig = playerConfig,
                        httpUrl = request.url,
                        response = response
                    )
                }

                // The hash stands in for the raw text, so equal hashes are treated as unchanged
                // content.
                val hash = rawString.hashCode()

                // The cached instance is reused only if both the player config and the hash match,
                // e.g. a second fetch of an unchanged body for the same config skips decryption
                // and parsing.
                if (currentCache != null && playerConfig == currentCache.playerConfig && hash == currentCache.hash) {
                    Timber.i("Returning cached Configuration instance")
                    currentCache.configuration
                } else {
                    Timber.i("Parsing configuration and creating a new Configuration instance...")
                    parseConfig(playerConfig, request.url, rawString).also { conf ->
                        configurationCache = ConfigurationCache(playerConfig, hash, conf)
                    }
                }
            }

            body ?: throw OasisConfigurationException(
                message = "Empty configuration at $baseConfigUrl",
                playerConfig = playerConfig
            )
        }
    }

    @Throws(OasisConfigurationException::class)
    private fun parseConfig(playerConfig: PlayerConfiguration, url: HttpUrl, rawString: String): Configuration {
        // The decrypted result is nullable, and the !! below sits inside the try, so a failed
        // decryption is reported as a malformed configuration.
        val rawConfig = XXTEA.decryptBase64StringToString(rawString, "<XXTEA_KEY_PLACEHOLDER>")
        Timber.v("Decrypted configuration: $rawConfig")

        return try {
            JSON.decodeFromString<Configuration>(rawConfig!!)
        } catch (e: Throwable) {
            throw OasisConfigurationException(
                message = "Malformed external configuration (${e.message}",
                playerConfig = playerConfig,
                httpUrl = url
            )
        }.apply {
            // The client's tracking setting overrides whatever the remote configuration sent.
            openMeasurementConfiguration?.isEnabled = playerConfig.isOpenMeasurementTrackingEnabled

            // A mutable copy is needed to replace max_bandwidth, and all other entries are kept.
            if(sourceFetcherConfiguration != null && playerConfig.forceBandwidthLimit) {
                sourceFetcherConfiguration = sourceFetcherConfiguration!!.toMutableMap().apply {
                    put("max_bandwidth", JsonPrimitive(SMALLEST_BANDWIDTH.toString()))
                }
            }
        }
    }


    private fun createHttpClient(cacheDir: File?): OkHttpClient {
        val okHttpBuilder = NetworkClient.newOkHttpClientBuilder()

        // The logging interceptor is built but not attached to the client.
        HttpLoggingInterceptor { message -> Timber.tag("OkHttp(config)").v(message) }
            .apply { level = HttpLoggingInterceptor.Level.HEADERS }

        // Without a cache directory there is no HTTP cache, so every call goes to the network.
        if(cacheDir != null) {
            okHttpBuilder.cache(Cache(
                directory = cacheDir,
                maxSize = 512 * 1024L           // 512 Kb
            ))
        }

        return okHttpBuilder.build()
    }
}
