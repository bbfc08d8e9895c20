package at.puls24.app

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * STAND-IN for the device part of the cast framework: on a device CastContext is answered by Google Play services'
 * cast module, which Robolectric does not have (getSharedInstance throws). This shadow gives one CastContext that
 * sees no cast devices; the example runner and the tests use it through @Config(shadows = [ShadowCastContext::class]).
 */
@Implements(CastContext::class)
class ShadowCastContext {
    @Implementation
    fun getCastState(): Int = CastState.NO_DEVICES_AVAILABLE

    companion object {
        private var instance: CastContext? = null

        @JvmStatic
        @Implementation
        fun getSharedInstance(context: Context): CastContext =
            instance ?: Shadow.newInstanceOf(CastContext::class.java).also { instance = it }
    }
}
