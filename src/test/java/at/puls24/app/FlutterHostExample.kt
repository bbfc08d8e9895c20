package at.puls24.app

import adserver.LocalAdServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import de.renmezo.oasisplayer.player_api.OasisEnvironment
import localserver.ConfigServer

/**
 * The README's run example, not part of the normal test run: starts MainActivity under Robolectric and plays a
 * calls file (-Dcalls=FILE) line by line, printing every reply and every call the app sends back.
 *   call CHANNEL METHOD [JSON]   a method call from Dart on CHANNEL
 *   view TYPE ID [JSON]          creates a platform view of a registered TYPE with creation params
 *   page NAME JSON               posts JSON to the JavaScript interface NAME of the app's web views
 *   dispose ID                   disposes the platform view ID
 *   wait MS                      lets the app run for MS milliseconds
 *   cast ACTION [NAME]           the cast device (CastReceiverStandIn) does ACTION: available, connecting NAME,
 *                                connect NAME, finish (the media ends), disconnect or status; then prints what
 *                                reached the receiver and the dialog last shown
 *   tap NAME                     taps the shown view called NAME (id name, content description or text)
 *   touch NAME X                 touches the shown view NAME at the fraction X of its width (a seek bar)
 *   shot FILE                    draws the app's window into the PNG FILE
 * -DadServer=UNIT,UNIT starts the ad server stand-in (stubs/adserver) first, with ads for those content units.
 * With -Dserve=DIR the stand-in configuration server serves DIR (see localserver.ConfigServer) and ${server} in a
 * line stands for its address. With -Dlog the app's log, the player's included, goes to the output.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FlutterHostExample {
    @Test
    fun run() {
        val calls = File(System.getProperty("calls") ?: error("give the calls file as -Dcalls=FILE"))
        val adServer = System.getProperty("adServer")?.let { LocalAdServer(it.split(",").toSet()).start() }
        val server = System.getProperty("serve")?.let { ConfigServer(File(it)).apply { useForPlayerConfig() } }
        if (System.getProperty("log") != null) {
            ShadowLog.stream = System.out
            OasisEnvironment.isLoggingEnabled = true
        }
        val host = FlutterHost { println(it) }
        for (line in calls.readLines().map { it.trim().replace("\${server}", server?.baseUrl ?: "") }
            .filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val parts = line.split(Regex("\\s+"), limit = 4)
            when (parts[0]) {
                "call" -> host.call(parts[1], parts[2], parts.getOrNull(3)?.let { FlutterHost.fromJson(it) })
                "view" -> host.createView(parts[1], parts[2].toInt(), parts.getOrNull(3)?.let { FlutterHost.fromJson(it) })
                "page" -> host.postToPage(parts[1], line.split(Regex("\\s+"), limit = 3)[2])
                "dispose" -> host.disposeView(parts[1].toInt())
                "wait" -> host.idle(parts[1].toLong())
                "cast" -> castDevice(host, parts[1], parts.drop(2).joinToString(" "))
                "tap" -> host.tap(line.split(Regex("\\s+"), limit = 2)[1])
                "touch" -> host.touch(parts[1], parts[2].toFloat())
                "shot" -> host.screenshot(File(parts[1]))
                else -> println("unknown line: $line")
            }
        }
        host.idle(200)
        adServer?.stop()
        server?.close()
    }

    private fun castDevice(host: FlutterHost, action: String, name: String) {
        when (action) {
            "available" -> CastReceiverStandIn.devicesAvailable()
            "connecting" -> CastReceiverStandIn.connecting(name)
            "connect" -> CastReceiverStandIn.connect(name)
            "finish" -> CastReceiverStandIn.finishMedia()
            "disconnect" -> CastReceiverStandIn.disconnect()
        }
        host.idle(100)
        println("cast $action: receiver loads ${CastReceiverStandIn.loads.map { it.mediaInfo?.contentId }}, " +
            "commands ${CastReceiverStandIn.commands}, last dialog ${ShadowDialog.getLatestDialog()?.javaClass?.simpleName}")
    }
}
