/*
 * Creates native views for Flutter. Each create call casts the creation args to a string map and
 * passes them to FlutterAditionView, along with the activity and a method channel for that view.
 */
package at.puls24.app

import android.content.Context

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AditionViewFactory(private val activity: FlutterFragmentActivity, val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val mapArgs: Map<String, String> = args as Map<String, String>

        // The name embeds viewId, so viewId 3 uses "at.puls24/adition-3-out".
        val methodChannel = MethodChannel(messenger, "at.puls24/adition-$viewId-out")

        return FlutterAditionView(context, viewId, activity, methodChannel, mapArgs)
    }

}
