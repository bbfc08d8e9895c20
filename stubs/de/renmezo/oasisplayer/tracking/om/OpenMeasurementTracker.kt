// PLACEHOLDER, not the open-measurement tracker: the type and the members that the core calls, so the core
// compiles while src/main/java/.../tracking/om (and the OM SDK it needs) is kept out of the build. Delete it when
// the cast, radio, media-session and open-measurement issue brings the real OpenMeasurementTracker in. It measures
// nothing; the core builds one only when the configuration enables "omsdkTracking".
package de.renmezo.oasisplayer.tracking.om

import android.content.Context
import android.view.View
import de.renmezo.oasisjsbridge.JsToNativeInterface
import de.renmezo.oasisjsbridge.JsonObjectWrapper
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration

class OpenMeasurementTracker(context: Context, configuration: OpenMeasurementConfiguration, appVersion: String?) :
    JsToNativeInterface {
    fun destroy() {}
    fun setAdView(adView: View) {}
    fun addFriendlyObstruction(view: View) {}
    fun removeFriendlyObstruction(view: View) {}
    fun track(eventName: String, payload: JsonObjectWrapper) {}
}
