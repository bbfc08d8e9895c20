/*
 * Creates the ad platform view through the test host against a local ad server, then checks what
 * the view asked for, what it reported on its out channel and what it drew. The first view uses
 * content unit 4711, the id the server is started with, and must report "ready". A second view
 * with 9999 must report "error".
 */
package at.puls24.app

import adserver.LocalAdServer
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdViewTest {
    /**
     * Started when the test instance is built, so each test gets its own server; the After method
     * stops it.
     */
    private val server = LocalAdServer(setOf("4711")).start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun adViewShowsTheAdOfItsContentUnitAndReportsReadyOrError() {
        val host = FlutterHost()
        val params = mapOf("contentUnitId" to "4711", "tcfString" to "TCF-STRING", "externalUserId" to "user-42", "deviceType" to "phone")
        val view = host.createView("at.puls24/adition", 1, params)!!
        host.waitFor(10_000) { "at.puls24/adition-1-out on \"ready\"" in host.appCalls }
        assertTrue(host.appCalls.toString(), "at.puls24/adition-1-out on \"ready\"" in host.appCalls)

        // single fails unless exactly one banner request was made. The asserts below map each
        // creation parameter to its query parameter; the distribution channel comes from the view,
        // not from the parameters.
        val request = Uri.parse(server.requests.single { it.startsWith("/1/banner") })
        assertEquals("4711", request.getQueryParameter("sid"))
        assertEquals("TCF-STRING", request.getQueryParameter("gdpr_consent"))
        assertEquals("user-42", request.getQueryParameter("external_uid"))
        assertEquals("phone", request.getQueryParameter("prf[devicetype]"))
        assertEquals("nativeapp", request.getQueryParameter("prf[distributionchannel]"))
        // The impression tracking call may arrive after "ready", so it is awaited on its own
        // before its sid is checked.
        host.waitFor(5_000) { server.requests.any { it.startsWith("/track?event=1&") } }
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("/track?event=1&sid=4711") })
        // The ad's image is drawn in the view's Compose content as a tappable element.
        val compose = (view.view as ViewGroup).getChildAt(0) as RootForTest
        // Depth-first list of a semantics node and all its descendants, the node itself first.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        assertTrue(compose.semanticsOwner.unmergedRootSemanticsNode.all().any { SemanticsActions.OnClick in it.config })

        // Id 2 gives this view its own channel, "at.puls24/adition-2-out".
        host.createView("at.puls24/adition", 2, params + ("contentUnitId" to "9999"))
        host.waitFor(10_000) { "at.puls24/adition-2-out on \"error\"" in host.appCalls }
        assertTrue(host.appCalls.toString(), "at.puls24/adition-2-out on \"error\"" in host.appCalls)
    }
}
