/*
 * Checks that a preroll ad in a player view opens one open measurement session and that its events
 * reach the OM SDK. The test serves a temporary folder from a local config server. serve writes a
 * configuration with open measurement on, a service script and a VAST preroll with one
 * verification into that folder. The player view is then created and playVideo is called with that
 * preroll. The session count taken before the view is created means the checks look only at
 * sessions started after that point.
 */
package at.puls24.app

import com.iab.omid.library.sevenone.Omid
import java.io.File
import java.nio.file.Files
import localserver.ConfigServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Open measurement of the ads in the player view, with the OM SDK stand-in recording the sessions. */
@RunWith(RobolectricTestRunner::class)
class OpenMeasurementTest {
    /**
     * A fresh temporary directory for each test instance. The test relies on the server answering
     * server.baseUrl plus media/... with the file of that path under this folder.
     */
    private val folder = Files.createTempDirectory("om").toFile()

    /** The start's configuration with open measurement on, and a preroll with one verification script. */
    private fun serve(server: ConfigServer) {
        File(folder, "config").mkdirs()
        // Adds the omsdkTracking block by trimming the example configuration and cutting its last
        // closing brace, so the result stays one JSON object. This relies on the example file
        // ending with its top-level brace. The script URL points back at the same server.
        File(folder, "config/puls24.json").writeText(File("examples/config/puls24.json").readText().trim()
            .removeSuffix("}") + """, "omsdkTracking": { "isEnabled": true, "partnerName": "puls24",
            "omSdkJsUrl": "${server.baseUrl}media/omsdk.js" } }""")
        File("examples/media").copyRecursively(File(folder, "media"))
        // This text is asserted verbatim below as the session context's omidJsScriptContent, so
        // the two strings must stay equal.
        File(folder, "media/omsdk.js").writeText("var omidSdk = 'om sdk service script';")
        // The single Verification here becomes the one verification resource checked at the end.
        // The 2 s Duration matches the 2.0 in the expected start event.
        File(folder, "media/preroll.xml").writeText("""
            <VAST version="4.1"><Ad id="ad-1"><InLine><AdVerifications>
              <Verification vendor="verifier.example"><JavaScriptResource apiFramework="omid">
                <![CDATA[https://verifier.example/omid.js]]></JavaScriptResource>
                <VerificationParameters><![CDATA[campaign=1]]></VerificationParameters></Verification>
            </AdVerifications><Creatives><Creative><Linear><Duration>00:00:02</Duration><MediaFiles>
              <MediaFile type="video/mp4"><![CDATA[${server.baseUrl}media/ad.mp4]]></MediaFile>
            </MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>""")
    }

    @Test
    fun aPrerollStartsAnOmSessionWhoseImpressionQuartilesAndCompletionReachTheSdk() {
        ConfigServer(folder).use { server ->
            serve(server)
            server.useForPlayerConfig()
            val host = FlutterHost()
            val sessions = Omid.getSessions().size
            host.createView("at.puls24/videoplayer", 4, mapOf("showUi" to false, "onlyTriggeredAdsInStream" to false))
            host.call("at.puls24/videoplayer-4-in", "playVideo", mapOf("id" to "clip-1", "contentType" to "vod",
                "adUrl" to "${server.baseUrl}media/preroll.xml",
                "sources" to listOf(mapOf("url" to "${server.baseUrl}media/clip.mp4", "mimetype" to "video/mp4"))))
            // Waits up to 15 s until a new session has recorded finish, the last expected event.
            host.waitFor(15000) { Omid.getSessions().drop(sessions).any { "finish" in it.events } }

            // single() fails the test if the preroll opened no session or more than one.
            val session = Omid.getSessions().drop(sessions).single()
            assertEquals(listOf("start", "loaded PREROLL autoplay", "impressionOccurred", "start 2.0 1.0",
                "firstQuartile", "midpoint", "thirdQuartile", "complete", "finish"), session.events)
            assertEquals("var omidSdk = 'om sdk service script';", session.context.omidJsScriptContent)
            val verification = session.context.verificationScriptResources.single()
            assertEquals("https://verifier.example/omid.js", verification.resourceUrl.toString())
            assertEquals("verifier.example", verification.vendorKey)
        }
    }
}
