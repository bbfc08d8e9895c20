/*
 * Tests content resources and player configuration. A ContentResource is read from JSON: its known
 * keys become properties, unknown keys are kept as extras, and it survives a round trip through
 * toJsonString. The configuration test writes JSON files under a temporary config directory and
 * serves them with ConfigServer. It then checks that the fetched result is read and extended, and
 * that missing, malformed and unreachable configurations each fail with their own message prefix.
 */
package de.renmezo.oasisplayer

import de.renmezo.oasisplayer.config.OasisConfigurationException
import de.renmezo.oasisplayer.config.OasisConfigurationFetcher
import de.renmezo.oasisplayer.player_api.ContentResource
import de.renmezo.oasisplayer.player_api.PlayerConfiguration
import de.renmezo.oasisplayer.player_api.VideoMimeType
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import localserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerCoreTest {
    @Test
    fun contentResourceReadsItsKeysAndKeepsTheOthersAsExtras() {
        // cdn on the source and brand on the resource are keys the model does not declare, so they
        // must land in extras.
        val resource = ContentResource.fromJson("""{"id": "a1", "contentType": "live", "position": 12, "title": "News",
            "sources": [{"url": "https://media.example/a1.m3u8", "mimetype": "application/x-mpegURL", "cdn": "x"}],
            "onlyTriggeredAdsInStream": true, "brand": "puls24"}""")
        assertEquals("a1", resource.id)
        assertEquals("live", resource.contentType)
        // The integer 12 is read as the Double 12.0.
        assertEquals(12.0, resource.position)
        // The mimetype string maps to the HLS enum value.
        assertEquals(VideoMimeType.HLS, resource.sources!!.single().mimeType)
        assertEquals(JsonPrimitive("x"), resource.sources!!.single().extras["cdn"])
        assertTrue(resource.onlyTriggeredAdsInStream)
        assertNull(resource.duration)
        assertEquals(mapOf("brand" to JsonPrimitive("puls24")), resource.extras)
        // The round trip must reproduce an equal resource, extras included.
        assertEquals(resource, ContentResource.fromJson(resource.toJsonString()))
    }

    @Test
    fun configurationIsFetchedDecryptedAndItsErrorsAreReported() {
        val root = Files.createTempDirectory("config").toFile()
        File(root, "config").mkdirs()
        // Each configuration id is served from config/<id>.json. The broken file holds only an id.
        File(root, "config/good.json").writeText("""{"id": "good", "tracking": {"clientName": "app"}, "source-fetcher": {"a": "1"}}""")
        File(root, "config/broken.json").writeText("""{"id": "broken"}""")
        ConfigServer(root).use { server ->
            server.useForPlayerConfig()
            // forceBandwidthLimit adds max_bandwidth of "500000" next to the file's own
            // source-fetcher entries.
            val configuration = runBlocking { OasisConfigurationFetcher.fetchConfig(PlayerConfiguration("good", forceBandwidthLimit = true)) }
            assertEquals("app", configuration.tracking.clientName)
            assertEquals(mapOf("a" to JsonPrimitive("1"), "max_bandwidth" to JsonPrimitive("500000")), configuration.sourceFetcherConfiguration)
            // An id with no file and a file that cannot be read as a configuration fail with
            // different messages.
            assertConfigurationError("missing", "External config was not fetched.")
            assertConfigurationError("broken", "Malformed external configuration")
        }
        // Once use has closed the server, even the good id can no longer be loaded.
        assertConfigurationError("good", "Cannot load configuration")
    }

    private fun assertConfigurationError(configId: String, message: String) {
        try {
            runBlocking { OasisConfigurationFetcher.fetchConfig(PlayerConfiguration(configId)) }
            fail("no error for $configId")
        } catch (e: OasisConfigurationException) {
            // Only the message prefix is compared. The actual message is passed as the failure
            // text.
            assertTrue(e.message, e.message.startsWith(message))
        }
    }
}
